/*
 * Top bar fragment for the scene page. It inflates the shared top-bar layout and hides its back,
 * apply and export controls along with the parent of the camera back container. It wires click
 * handlers that close the scene directly, apply the template and then close, or open the result
 * dialog. Views are bound and listeners registered in onActivityCreated, after onCreateView has
 * set rootView, and released in onDestroyView. Each action first checks StatusManager, and the
 * back action disables it, so after back is pressed the other actions do nothing.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

public class SceneTopToolBar extends Fragment implements NetworkManager.ResetListener
{
    private View rootView;
    private View backButton;
    private ImageView applyButton;
    private View disablePanel;
    private View exportButton;
    /**
     * Set by ResultDialogClickListener before showing the dialog and cleared by
     * DismissResetListener, so at most one result dialog is open at a time.
     */
    boolean resultDialogShowing = false;

    private View.OnClickListener exportClickListener = new ResultDialogClickListener(this);

    /**
     * Only ever set to true in this class, so showResultDialog runs its apply flow at most once
     * per fragment instance.
     */
    private boolean navigating = false;

    /**
     * Attached to the apply button; a tap applies the template and then closes the scene.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showResultDialog();
        }
    };

    /**
     * The three buttons are used without null checks, so the layout must provide them and this
     * must run after initViews.
     */
    private void registerListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        applyButton.setOnClickListener(backClickListener);
        exportButton.setOnClickListener(exportClickListener);
        NetworkManager networkManager = NetworkManager.getInstance();
        // getInstance can return null, in which case no reset callback is registered.
        if (networkManager != null)
            networkManager.addResetListener(this);
    }

    private void initViews(){
        backButton = rootView.findViewById(R.id.topToolBarBackBtnContainer);
        exportButton = rootView.findViewById(R.id.topToolBarExportBtn);
        applyButton = (ImageView) rootView.findViewById(R.id.topToolBarApplyBtnContainer);
        disablePanel = rootView.findViewById(R.id.disablePanel);
        TextView moduleTitle = (TextView) rootView.findViewById(R.id.moduleTitle);
        moduleTitle.setText(R.string.common_Scene);
        // Null drawables remove any icons beside the title.
        moduleTitle.setCompoundDrawables(null, null,null,null);

        if(applyButton != null)
            rootView.findViewById(R.id.topToolBarApplyBtnFrame).setVisibility(View.INVISIBLE); // with its word
        if(exportButton != null)
            exportButton.setVisibility(View.INVISIBLE);

        if(backButton != null)
            backButton.setVisibility(View.INVISIBLE);
        // The picker's Back (camera button and word): nothing here listens to it; the page leaves by its Close.
        ((View) rootView.findViewById(R.id.zoomTopToolBarBackCameraContainer).getParent()).setVisibility(View.GONE);
    }

    private void unregisterListeners(){
        backButton.setOnClickListener(null);
        applyButton.setOnClickListener(null);
        exportButton.setOnClickListener(null);
        NetworkManager networkManager = NetworkManager.getInstance();
        // Removal mirrors registration so the manager stops holding this fragment once its view is
        // gone.
        if (networkManager != null) {
            networkManager.removeResetListener(this);
        }
    }

    public void setDisablePanelVisible(boolean visible) {
        if(disablePanel != null)
            disablePanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onReset() {
    }

    public void closeScene() {
        final Activity activity = getActivity();
        // getActivity is null once the fragment is detached, and closing is then skipped;
        // otherwise the host must be a SceneActivity.
        if(activity == null)
            return;
        ((SceneActivity)activity).exitScene();
    }

    public void showResultDialog(){
        if(!StatusManager.getInstance().isEnabled())
            return;

        // The needsSaving flag from the apply callback is ignored; the scene closes either way.
        if(!navigating) {
            navigating = true;
        }else {
            return;
        }
        ((SceneBasicFragment)((SceneActivity)getActivity()).getCurrentFragment()).applyTemplate(new SceneBasicFragment.ApplyCallback() {
            @Override
            public void onFinished(boolean needsSaving) {
                closeScene();
            }
        });
    }

    public void onBackClicked() {
        if(!StatusManager.getInstance().isEnabled())
            return;

        // Disabling before closing makes later taps on this bar and on the export listener return
        // at their status checks.
        StatusManager.getInstance().setEnabled(false);
        closeScene();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first because registerListeners uses the views it finds.
        initViews();
        registerListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_top_bar, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterListeners();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
