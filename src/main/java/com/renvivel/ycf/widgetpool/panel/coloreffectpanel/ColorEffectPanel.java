package com.renvivel.ycf.widgetpool.panel.coloreffectpanel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.panel.effectpanel.EffectUtility;
import com.renvivel.ycf.widgetpool.panel.effectpanel.PreParsePresetSettingTask;
import com.torletro.clgpuimage.Rotation;

/**
 * The colour effect panel of the camera, the video camera and the auto beautifier: the effects
 * of {@link ColorEffectProvider} in one horizontal list, with one tab button per effect group
 * that scrolls the list to its group. Picking an effect hands its develop setting to the
 * {@link ColorEffectListener}; the pick of each group and the last group are kept, so the panel
 * opens on the effect picked last.
 */
public class ColorEffectPanel extends Fragment {

    private static final String ARG_FOR_EDIT = "forEdit";
    private static final String PREFS = "COLOR_EFFECT_PANEL";
    private static final String KEY_LAST_TAB = "COLOR_EFFECT_LAST_TAB";
    private static final long ANIMATION_MILLIS = 300L;

    /** Receives the effect to apply, and is told while the panel is busy loading effects. */
    public interface ColorEffectListener {
        /** @param param the effect; its develop setting is empty for "Original" */
        void applyEffect(GLViewEngine.EffectParam param);

        void onPanelBusy();

        void onPanelIdle();
    }

    /** The camera that the panel belongs to: its state shown in the panel's status line. */
    public interface PanelListener {
        boolean isFacingBack();

        String getCountdownText();

        String getAspectRatioLabel();

        void onPanelShown();
    }

    /** A screen that shows its own busy indicator while the panel loads its effects. */
    public interface PanelController {
        void showPanel();

        void hidePanel();
    }

    /** The page the camera was opened from, for the events. */
    public String source;
    /** The group, the English name and a description of the effect picked last. */
    public String effectGroup;
    public String effectName;
    public String effectDetail;

    private boolean forEdit;
    private boolean forCamera;
    private boolean forVideo;
    private PanelListener panelListener;
    private ColorEffectListener effectListener;
    private ColorEffectProvider provider;
    private ColorEffectAdapter adapter;
    private HorizontalGridView gridView;
    private TextView statusView;
    private boolean busy;

    public static ColorEffectPanel newInstance(boolean forEdit) {
        final ColorEffectPanel panel = new ColorEffectPanel();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_FOR_EDIT, forEdit);
        panel.setArguments(args);
        return panel;
    }

    public void setForCamera(boolean forCamera) {
        this.forCamera = forCamera;
    }

    public void setForVideo(boolean forVideo) {
        this.forVideo = forVideo;
    }

    public void setListener(PanelListener listener) {
        this.panelListener = listener;
        updateStatus();
    }

    /** The viewer that applies the picked effects itself; null to fall back to the camera or the host screen. */
    public void setEffectListener(ColorEffectListener listener) {
        this.effectListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forEdit = getArguments() != null && getArguments().getBoolean(ARG_FOR_EDIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.color_effect_panel, container, false);
        final Context context = inflater.getContext();
        provider = new ColorEffectProvider(context, forEdit ? EffectUtility.EffectMode.Edit : EffectUtility.EffectMode.Live);
        adapter = new ColorEffectAdapter(context, provider);
        for (ColorEffectAdapter.EffectTabData tab : ColorEffectAdapter.EffectTabData.values()) {
            final int count = provider.getCount(tab.index);
            if (count > 0) {
                adapter.add(new ColorEffectAdapter.TabItem(tab, count));
            }
        }
        gridView = (HorizontalGridView) view.findViewById(R.id.colorEffectGrid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                select(position, true);
            }
        });
        statusView = (TextView) view.findViewById(R.id.colorEffectStatus);
        bindTab(view, R.id.colorEffectTabPortrait, ColorEffectAdapter.EffectTabData.Portrait);
        bindTab(view, R.id.colorEffectTabScenery, ColorEffectAdapter.EffectTabData.Scenery);
        bindTab(view, R.id.colorEffectTabFood, ColorEffectAdapter.EffectTabData.Food);
        bindTab(view, R.id.colorEffectTabArtistic, ColorEffectAdapter.EffectTabData.Artistic);
        bindTab(view, R.id.colorEffectTabAdvance, ColorEffectAdapter.EffectTabData.Advance);
        return view;
    }

    private void bindTab(View root, int id, final ColorEffectAdapter.EffectTabData tab) {
        final View button = root.findViewById(id);
        button.setVisibility(provider.getCount(tab.index) > 0 ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.scrollToPosition(adapter.getPositionForTab(tab.index, 0), true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        updateStatus();
        loadEffects();
        if (panelListener != null) {
            panelListener.onPanelShown();
        }
    }

    @Override
    public void onDestroyView() {
        if (busy) {
            setBusy(false);
        }
        super.onDestroyView();
    }

    /**
     * Parses the effects that are not parsed yet; while that runs the panel is busy. When all
     * are parsed the list is shown again and the effect picked last is applied.
     */
    private void loadEffects() {
        setBusy(true);
        provider.setLoading(true);
        adapter.notifyDataSetChanged();
        PreParsePresetSettingTask.getInstance().preParseAll(provider.getMode(), new PreParsePresetSettingTask.ParseAllPresetCallback() {
            @Override
            public void onComplete() {
                if (provider == null || getActivity() == null) {
                    return;
                }
                provider.setLoading(false);
                setBusy(false);
                restoreSelection();
            }
        });
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
        final ColorEffectListener effectListener = getEffectListener();
        final Activity activity = getActivity();
        if (effectListener != null) {
            if (busy) {
                effectListener.onPanelBusy();
            } else {
                effectListener.onPanelIdle();
            }
        }
        if (activity instanceof PanelController) {
            if (busy) {
                ((PanelController) activity).showPanel();
            } else {
                ((PanelController) activity).hidePanel();
            }
        }
    }

    /** The listener set on the panel, else the camera controller when it takes effects itself, else the host screen when it does. */
    private ColorEffectListener getEffectListener() {
        if (effectListener != null) {
            return effectListener;
        }
        if (panelListener instanceof ColorEffectListener) {
            return (ColorEffectListener) panelListener;
        }
        final Activity activity = getActivity();
        return activity instanceof ColorEffectListener ? (ColorEffectListener) activity : null;
    }

    private SharedPreferences prefs() {
        return getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Selects the effect picked last (the "Original" of the first group the first time). */
    private void restoreSelection() {
        final SharedPreferences prefs = prefs();
        final int tabIndex = prefs.getInt(KEY_LAST_TAB, ColorEffectAdapter.EffectTabData.Portrait.index);
        String prefKey = null;
        for (ColorEffectAdapter.EffectTabData tab : ColorEffectAdapter.EffectTabData.values()) {
            if (tab.index == tabIndex) {
                prefKey = tab.prefKey;
            }
        }
        final int inTab = prefKey == null ? 0 : prefs.getInt(prefKey, 0);
        final int position = inTab < provider.getCount(tabIndex) ? adapter.getPositionForTab(tabIndex, inTab) : 0;
        select(position, false);
        gridView.scrollToPosition(adapter.getSelectedPosition(), false);
    }

    /**
     * Shows the item as picked and applies its effect. An effect that is not loaded yet is
     * loaded first; it is applied when the user picks it again.
     */
    private void select(int position, boolean byUser) {
        final Pair<ColorEffectAdapter.TabItem, Integer> item = adapter.getTabItemAt(position);
        if (item == null || !adapter.enabled) {
            return;
        }
        final ColorEffectAdapter.EffectTabData tab = item.first.tab;
        final int inTab = item.second;
        if (provider.needsDownload(tab.index, inTab)) {
            if (byUser && !busy) {
                loadEffects();
            }
            return;
        }
        final DevelopSetting setting = provider.getDevelopSetting(tab.index, inTab);
        if (setting == null) {
            return;
        }
        provider.markSeen(tab.index, inTab);
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        prefs().edit().putInt(KEY_LAST_TAB, tab.index).putInt(tab.prefKey, inTab).apply();

        effectGroup = tab.name();
        effectName = provider.getName(tab.index, inTab, true);
        effectDetail = tab.name() + "/" + effectName + (forVideo ? "/video" : forCamera ? "/camera" : "")
                + (panelListener != null ? (panelListener.isFacingBack() ? "/back" : "/front") : "");
        final ColorEffectListener effectListener = getEffectListener();
        if (effectListener != null) {
            effectListener.applyEffect(new GLViewEngine.EffectParam(setting, 1.0, Rotation.NORMAL, false, false,
                    GLViewEngine.EffectParam.ExtraFunc.None));
        }
    }

    /** Shows the effects again (after a camera setting changed) and applies the picked one. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        updateStatus();
        final int selected = adapter.getSelectedPosition();
        adapter.notifyDataSetChanged();
        if (selected >= 0) {
            select(selected, false);
        }
    }

    private void updateStatus() {
        if (statusView == null) {
            return;
        }
        if (panelListener == null) {
            statusView.setVisibility(View.GONE);
            return;
        }
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(getString(R.string.color_effect_panel_status, panelListener.getCountdownText(), panelListener.getAspectRatioLabel()));
    }

    /** Fades the panel's content in while the panel slides in. */
    public AnimatorSet getShowAnimator() {
        return fade(0f, 1f);
    }

    /** Fades the panel's content out while the panel slides out. */
    public AnimatorSet getHideAnimator() {
        return fade(1f, 0f);
    }

    private AnimatorSet fade(float from, float to) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(gridView, View.ALPHA, from, to);
        animator.setDuration(ANIMATION_MILLIS);
        final AnimatorSet set = new AnimatorSet();
        set.play(animator);
        return set;
    }
}
