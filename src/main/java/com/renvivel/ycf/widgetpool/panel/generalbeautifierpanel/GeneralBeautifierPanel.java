/*
 * Drives one face-beautify tool inside the photo editor: a toolbar button picks the panel, the
 * slider sets an intensity, and each change is rendered as a preview and then committed. Effects
 * run through one of two engines, VenusHelper or DianaHelper, chosen per panel; the skin toner
 * switches between them depending on whether the picked colour is the first (whiten) entry of
 * SkinToneColors. applyBeautifier applies the effect through the shared helpers and reloads the
 * viewer, while refreshPanel and applyEffect redo it on the full-resolution buffer and saveEffect
 * submits the result to the image's edit state. The flags pendingApply, seekBarIdle and
 * blendPending are shared by the slider listener, onBuffer and applyBeautifier to throttle
 * previews. setupPanel and registerListeners run before any slider input, and releasePanel reads
 * currentPanel and imageViewer before it clears them.
 */
package com.renvivel.ycf.widgetpool.panel.generalbeautifierpanel;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.torletro.youperfect.jniproxy.Color2;
import com.torletro.youperfect.jniproxy.FaceEffectInfo;
import com.torletro.youperfect.jniproxy.FaceEffectParams;
import com.torletro.youperfect.jniproxy.UIFacePoint;
import com.google.common.base.Joiner;
import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.DatabaseHelper;
import com.renvivel.ycf.kernelctrl.DianaEffect;
import com.renvivel.ycf.kernelctrl.DianaHelper;
import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.VenusEffect;
import com.renvivel.ycf.kernelctrl.VenusHelper;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.registry.ObjectRegistry;
import com.renvivel.ycf.kernelctrl.registry.RegisteredObject;
import com.renvivel.ycf.kernelctrl.registry.RegistryHolder;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.SessionManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.widgetpool.common.skintone.ColorSelectFragment;
import com.renvivel.ycf.widgetpool.common.skintone.SkinToneColors;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFaceDataCenter;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFacePanelParams;
import com.renvivel.ycf.widgetpool.panel.eyelid.EyelidFragment;
import com.renvivel.ycf.widgetpool.panel.eyelid.EyelidHelper;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralBeautifierPanel extends BaseEffectFragment implements StatusManager.BufferListener {

    /**
     * Which engine the skin toner uses: SKIN_WHITEN goes through VenusHelper and SKIN_TONE through
     * DianaHelper, as the isSkinWhitenPanel and isSkinTonePanel checks show.
     */
    public enum SkinToneMode {

        SKIN_TONE,
        SKIN_WHITEN
    }

	/**
	 * Feature set handed to the viewer when a panel opens and released again in releasePanel;
	 * panels missing from this map, such as PANEL_NONE, get null.
	 */
	private static final Map<StatusManager.Panel, ImageViewer.FeatureSets> panelFeatureSets = createFeatureSets();
	protected View contentView = null;
	/** The panel's view: while touches are not handled elsewhere (TouchStateListener) it takes them, so they do not reach the viewer below. */
	protected View touchView;
	/**
	 * Swallows every touch by returning true; it is installed on touchView only while
	 * setTouchInterceptEnabled is called with true.
	 */
	protected final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	/** Shows the edit view's compare (the original image) while the compare button is held. */
	protected final PanelController panelController = new PanelController();
	/** Set while the edit view is being left: the release then also takes the compare away. */
	protected boolean pendingEditExit = false;
	/** The eyelid intensity slider: shown only while an eyelid style is applied. */
	protected View eyelidView;
	/**
	 * Its listener is attached to the root view in onCreateView so that size changes of the panel
	 * refit the image.
	 */
	protected final LayoutHolder layoutHolder = new LayoutHolder();
	/**
	 * Lets one preview render run at a time: applyBeautifier clears it, and onBuffer sets it again
	 * once the viewer has reloaded curView. Commits ignore it.
	 */
	protected boolean pendingApply = true;
	/**
	 * True while the user is not dragging the slider; onBuffer only re-renders a newer slider
	 * value while this is false.
	 */
	protected boolean seekBarIdle = true;
    /**
     * Chooses SKIN_TONE_BLEND over SKIN_TONE for the Diana skin-tone task; it is reset to false
     * after each such task is issued.
     */
    protected boolean blendPending = false;
	/**
	 * Set once the active engine is initialised; applyBeautifier, saveEffect and the slider
	 * listener do nothing until then, and clearDianaEffect sets it back to false.
	 */
	protected boolean beautifierReady = false;
	protected ImageViewer imageViewer;
	protected VenusHelper venusHelper;
	protected DianaHelper dianaHelper;
	/**
	 * Read from the fragment arguments in onCreate and set to null in releasePanel; every dispatch
	 * in this class switches on it.
	 */
	protected StatusManager.Panel currentPanel = null;
	/**
	 * Slider starting values per panel: 35 is used for the panels not named below and as the
	 * fallback intensity in getBestFaceParams.
	 */
	private final Integer defaultIntensity = 35;
	private final Integer complexionIntensity = 45;
	private final Integer skinToneIntensity = 50;
    private final Integer contourFaceIntensity = 50;
    private final Integer eyelidIntensity = 50;
    private final Integer smileIntensity = 80;
	/**
	 * Created in setupPanel and registered with StatusManager in registerListeners, so setupPanel
	 * must come first.
	 */
	protected TouchStateListener statusListener;

	/**
	 * Multipliers from slider value to engine strength. For example, a value of 35 becomes 35 *
	 * 0.7 = 24.5, truncated to 24, for skin smoothing, and 35 * 0.75 = 26.25 for eye enlarging.
	 */
	protected float complexionScale = 0.75f;
	protected float eyeEnlargeScale = 0.75f;
	protected float skinSmoothScale = 0.7f;

    // diana
    protected Integer highlightRed = 234;
    protected Integer highlightGreen = 117;
    protected Integer highlightBlue = 118;
    /**
     * Last slider value read by applyBeautifier; null until the first apply and again after
     * setupPanel or releasePanel. applyEffect unboxes it, so it must be set by then.
     */
    private Integer intensity = null;

    //panel for skin tone and white
    private SkinToneMode skinToneMode = SkinToneMode.SKIN_WHITEN;
    /**
     * Makes the switch to Diana (Venus reset plus initDianaHelper) happen only the first time
     * SKIN_TONE is chosen.
     */
    private boolean skinToneInitialized = false;

	/**
	 * Intensity passed through newInstance; -1 means none. onActivityCreated uses it only for
	 * panels without a fixed starting value, then sets it back to -1.
	 */
	private int pendingIntensity = -1;

	/**
	 * Builds the panel-to-feature-set table once; the map is unmodifiable, so it cannot be changed
	 * at run time.
	 */
	private static Map<StatusManager.Panel, ImageViewer.FeatureSets> createFeatureSets() {
		final Map<StatusManager.Panel, ImageViewer.FeatureSets> panelFeatureSets = new HashMap<StatusManager.Panel, ImageViewer.FeatureSets>();
		panelFeatureSets.put(StatusManager.Panel.PANEL_BEST_FACE, ImageViewer.FeatureSets.SkinSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_SKIN_SMOOTHER, ImageViewer.FeatureSets.SkinSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_SKIN_TONER, ImageViewer.FeatureSets.SkinTonerSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_COMPLEXION, ImageViewer.FeatureSets.SkinSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_OIL_REMOVAL, ImageViewer.FeatureSets.SkinSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_FACE_RESHAPE, ImageViewer.FeatureSets.ReshapeSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_ENLARGE_EYE, ImageViewer.FeatureSets.EyeSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_EYE_BAG, ImageViewer.FeatureSets.EyeSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_CONTOUR_FACE, ImageViewer.FeatureSets.SkinSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_CONTOUR_NOSE, ImageViewer.FeatureSets.ContourNoseSet);
		panelFeatureSets.put(StatusManager.Panel.PANEL_SMILE, ImageViewer.FeatureSets.MouthSet);
        panelFeatureSets.put(StatusManager.Panel.PANEL_SPARKLE_EYE, ImageViewer.FeatureSets.EyeSet);
        panelFeatureSets.put(StatusManager.Panel.PANEL_EYELID, ImageViewer.FeatureSets.EyeSet);
		return Collections.unmodifiableMap(panelFeatureSets);
	}

	/**
	 * Maps the pressed toolbar button to a panel, records it as StatusManager's current panel and
	 * stores it with the intensity in the fragment arguments. An unknown button gives PANEL_NONE,
	 * which has no label in PanelLabelMap.
	 */
	public static GeneralBeautifierPanel newInstance(final int toolbarBtnId, int intensity) {

		StatusManager.Panel panelMode;
		if (toolbarBtnId == R.id.bottomToolBarSkinSmoothenBtn) {
			panelMode = StatusManager.Panel.PANEL_SKIN_SMOOTHER;
		} else if (toolbarBtnId == R.id.bottomToolBarSkinWhitenBtn) {
			panelMode = StatusManager.Panel.PANEL_SKIN_TONER;
		} else if (toolbarBtnId == R.id.bottomToolBarFaceReshapeBtn) {
			panelMode = StatusManager.Panel.PANEL_FACE_RESHAPE;
		} else if (toolbarBtnId == R.id.bottomToolBarComplexionBtn) {
			panelMode = StatusManager.Panel.PANEL_COMPLEXION;
		} else if (toolbarBtnId == R.id.bottomToolBarOilRemovalBtn) {
			panelMode = StatusManager.Panel.PANEL_OIL_REMOVAL;
		} else if (toolbarBtnId == R.id.bottomToolBarEnlargeEyeBtn) {
			panelMode = StatusManager.Panel.PANEL_ENLARGE_EYE;
		} else if (toolbarBtnId == R.id.bottomToolBarEyeBagBtn) {
			panelMode = StatusManager.Panel.PANEL_EYE_BAG;
		} else if (toolbarBtnId == R.id.bottomToolBarContourFaceBtn) {
			panelMode = StatusManager.Panel.PANEL_CONTOUR_FACE;
		} else if (toolbarBtnId == R.id.bottomToolBarContourNoseBtn) {
			panelMode = StatusManager.Panel.PANEL_CONTOUR_NOSE;
        } else if (toolbarBtnId == R.id.bottomToolBarSmileBtn) {
            panelMode = StatusManager.Panel.PANEL_SMILE;
        } else if (toolbarBtnId == R.id.bottomToolBarSparkleEyeBtn) {
            panelMode = StatusManager.Panel.PANEL_SPARKLE_EYE;
        } else if (toolbarBtnId == R.id.bottomToolBarEyelidBtn) {
            panelMode = StatusManager.Panel.PANEL_EYELID;
		} else {
			panelMode = StatusManager.Panel.PANEL_NONE;
			Log.d("BC_LOG", "No match Case, PANEL_NONE");
		}

		// Set before the fragment exists, so StatusManager already reports the new panel while the
		// fragment is being created.
		StatusManager.getInstance().setCurrentPanel(panelMode);
		GeneralBeautifierPanel panel = new GeneralBeautifierPanel();

		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_PANEL_MODE", panelMode);
		bundle.putInt("INPUT_INTENSITY", intensity);

		panel.setArguments(bundle);

		return panel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Arguments survive fragment re-creation, so the panel and intensity are read from
			// here rather than from fields set in newInstance.
			currentPanel = (StatusManager.Panel) bundle.get("EXTRA_PANEL_MODE");
			pendingIntensity = bundle.getInt("INPUT_INTENSITY", -1);
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		globals = Globals.getInstance();
		rootView = inflater.inflate(R.layout.panel_beautifier_general, container, false);
		// The root view doubles as the touch-blocking view used by setTouchInterceptEnabled.
		touchView = rootView;
		dianaHelper = Globals.getInstance().getDianaHelper();
		venusHelper = VenusHelper.getInstance();

        if (layoutHolder != null) {
            rootView.addOnLayoutChangeListener(layoutHolder.layoutListener);
        }
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setupPanel must run before registerListeners because it creates statusListener, which
		// registerListeners registers.
		setupPanel();
		registerListeners();
        if (isFaceBeautyPanel()) {
            if (seekBar != null) {
                // Shows the waiting cursor before the starting value is set: setProgress calls
                // onProgressChanged with fromUser false, which commits a render once
                // beautifierReady is true.
                beginProcessing();
                if (sliderValueText != null) {
                    sliderValueText.setSlider(seekBar);
                }
                if (currentPanel == StatusManager.Panel.PANEL_COMPLEXION) {
                    seekBar.setProgress(complexionIntensity);
                } else if (currentPanel == StatusManager.Panel.PANEL_SKIN_TONER) {
                    seekBar.setProgress(skinToneIntensity);
                } else if (currentPanel == StatusManager.Panel.PANEL_CONTOUR_FACE) {
                    seekBar.setProgress(contourFaceIntensity);
                } else if (currentPanel == StatusManager.Panel.PANEL_EYELID) {
                    seekBar.setProgress(eyelidIntensity);
                } else if (currentPanel == StatusManager.Panel.PANEL_SMILE) {
                    seekBar.setProgress(smileIntensity);
                } else {
                    // Only panels without a fixed starting value take the intensity from
                    // newInstance, e.g. an input of 60 for skin smoothing starts the slider at 60,
                    // while complexion always starts at 45.
                    seekBar.setProgress(pendingIntensity != -1 ? pendingIntensity : defaultIntensity);
                }
                pendingIntensity = -1;
            }
        }
		super.onActivityCreated(savedInstanceState);
		resetBottomToolBar();
		// Clears the busy state once the panel is set up.
		StatusManager.getInstance().setBusy(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dispatching EDIT on the registry here and DEFAULT for true is the whole effect of
		// setPanZoomEnabled.
		setPanZoomEnabled(false);

		unregisterListeners();
		// Listeners are removed first so that no slider or buffer callback reaches the panel while
		// releasePanel tears it down.
		releasePanel();
	}

    private void setPanZoomEnabled(Boolean enabled) {
        final RegistryHolder registryHolder = globals.registryHolder;
        if (enabled) {
            registryHolder.dispatch(ImageEventType.DEFAULT);
        } else {
            registryHolder.dispatch(ImageEventType.EDIT);
        }
    }

    /**
     * Configures controls, finds the image viewer and starts the engine for currentPanel; it runs
     * once per view creation from onActivityCreated.
     */
    protected void setupPanel() {
        // init panel
        intensity = null;

        // init toolbar
        if (currentPanel == StatusManager.Panel.PANEL_EYELID || currentPanel == StatusManager.Panel.PANEL_SKIN_TONER ||
                currentPanel == StatusManager.Panel.PANEL_BEST_FACE) {
            setupControls(SliderMode.SLIDER_IN_EDIT_VIEW, ButtonMode.BTN_SHOW, ButtonMode.BTN_SHOW);
            if (currentPanel == StatusManager.Panel.PANEL_EYELID) {
                eyelidView = sliderPanel;
                if (eyelidView != null) {
                    eyelidView.setVisibility(View.GONE);
                }
            }
        } else {
            setupControls(SliderMode.SLIDER_IN_PANEL, ButtonMode.BTN_SHOW, ButtonMode.BTN_SHOW);
        }

        // getLabelResId returns null for unmapped panels and intValue() unboxes it, so
        // currentPanel must be one of the panels PanelLabelMap lists.
        setupTopToolBar(this, new PanelLabelMap().getLabelResId(currentPanel).intValue());

        // init value
        statusListener = new TouchStateListener();

        // Takes the first live ImageViewer among the registry's weak references; if none is found,
        // imageViewer stays null.
        final ObjectRegistry objectRegistry = this.globals.registryHolder.getRegistryReference().get();
        final Collection<WeakReference<RegisteredObject>> col = objectRegistry.getObjects();
        if (col != null) {
            for (WeakReference<RegisteredObject> registered : col) {
                RegisteredObject ro = registered.get();
                if (ro != null && ro instanceof ImageViewer) {
                    imageViewer = (ImageViewer) ro;
                    break;
                }
            }
        }

        showSubPanelFragment();
        // The engine is started after the viewer lookup because initVenusHelper reads
        // imageViewer.imageInfo.
        initEffectHelper();

        // Disabled until an apply callback re-enables it for a non-zero slider value.
        setButtonEnabled(ButtonType.APPLY, false);

        if (imageViewer != null) {
            imageViewer.setFeatureSet(panelFeatureSets.get(currentPanel));
            ImageLoader.BufferLoadOptions bufferOpts = new ImageLoader.BufferLoadOptions();
            // refresh forces curView to reload with the new feature set.
            bufferOpts.refresh = true;
            imageViewer.loadBuffer(ImageLoader.BufferName.curView, bufferOpts);
        }

        pendingEditExit = false;
    }

    @Override
    protected void setFineTuneSelected(boolean enabled) {
        super.setFineTuneSelected(enabled);
        if (imageViewer != null) {
            imageViewer.setFeaturePtVisibilityAndUpdate(enabled);
        }
    }

    /**
     * Adds the colour picker for the skin toner or the style list for eyelids; both fragments
     * report back to this panel through setListener, via onSkinToneColorPicked and setEyelidIndex.
     * Other panels add nothing.
     */
    protected void showSubPanelFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            if (currentPanel == StatusManager.Panel.PANEL_SKIN_TONER) {
                ColorSelectFragment fragment = new ColorSelectFragment();
                fragment.setListener(this);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.colorSelectContainer, fragment);
                fragmentTransaction.commit();
                View container = rootView.findViewById(R.id.colorSelectContainer);
                container.setVisibility(View.VISIBLE);
            }
        }
        if (fragmentManager != null) {
            if (currentPanel == StatusManager.Panel.PANEL_EYELID) {
                EyelidFragment fragment = new EyelidFragment();
                fragment.setListener(this);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.panel_eyelid, fragment);
                fragmentTransaction.commit();
                View container = rootView.findViewById(R.id.panel_eyelid);
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts Venus or Diana for the panel; a panel in neither group starts nothing, which leaves
     * beautifierReady false.
     */
    protected void initEffectHelper() {
        if (isVenusPanel(currentPanel) || isSkinWhitenPanel(currentPanel, skinToneMode)) {
            initVenusHelper();
        } else if (isDianaPanel(currentPanel) || isSkinTonePanel(currentPanel, skinToneMode)) {
            initDianaHelper();
        }
    }

    /**
     * Picking the colour equal to the first SkinToneColors entry switches to whitening; any other
     * colour switches to skin tone and becomes the Diana RGB adjustment, and the result is
     * committed at once.
     */
    public void onSkinToneColorPicked(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        final DianaHelper.RgbAdjust whiteRgbAdjust = SkinToneColors.colors[0];
        if (whiteRgbAdjust.getRed() == red && whiteRgbAdjust.getGreen() == green && whiteRgbAdjust.getBlue() == blue) {
            //To skin whiten mode
            skinToneMode = SkinToneMode.SKIN_WHITEN;
        } else {
            skinToneMode = SkinToneMode.SKIN_TONE;
        }

        applySkinToneColor(red, green, blue);
        applyBeautifier(true);
    }

    /**
     * Stores the picked style and commits a render; index 0 means no eyelid style.
     */
    public void setEyelidIndex(int index) {
        eyelidIndex = index;
        applyBeautifier(true);
    }

    /**
     * Selected eyelid style index, 0 meaning none; also read by applyEyelidVenus and
     * getBestFaceParams.
     */
    private int eyelidIndex;

    /**
     * With index 0 it removes the effect and refreshes the view without calling resultCallback;
     * otherwise it loads the style's mask from the assets and applies it with fixed template
     * points, a fixed colour and the given intensity.
     */
    private void applyEyelidEffect(int intensity, final VenusHelper.ResultCallback<Boolean> resultCallback) {
        if (eyelidIndex == 0) {
            // no eyelid selected
            eyelidView.setVisibility(View.GONE);
            // Resetting both the beautify state and the destination buffer before reloading
            // curView shows the image without any eyelid.
            venusHelper.resetBeautify();
            venusHelper.resetDstBuffer();
            updateCurView(true);
            clearCachedBuffers();
        } else {
            String path = "assets://eyelid/" + EyelidHelper.getAssetPath(eyelidIndex);
            Bitmap maskBmp = null;
            try (BufferedInputStream maskStream = new BufferedInputStream(Globals.getInstance().getAssets().open(path.substring("assets://".length())))) {
                maskBmp = BitmapFactory.decodeStream(maskStream);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FaceEffectParams faceEffectParams = new FaceEffectParams();

            // The four points are constants, not taken from the detected face; left and right
            // share the y value 288, and top and bottom share the x value 459.
            UIFacePoint p1 = new UIFacePoint();
            p1.setX(285f);
            p1.setY(288f);
            faceEffectParams.setLeftPoint(p1);

            UIFacePoint p2 = new UIFacePoint();
            p2.setX(633f);
            p2.setY(288f);
            faceEffectParams.setRightPoint(p2);

            UIFacePoint p3 = new UIFacePoint();
            p3.setX(459f);
            p3.setY(363f);
            faceEffectParams.setBottomPoint(p3);

            UIFacePoint p4 = new UIFacePoint();
            p4.setX(459f);
            p4.setY(213f);
            faceEffectParams.setTopPoint(p4);

            // The same colour is recorded as the eyelid colour in getBestFaceParams.
            FaceEffectInfo effectInfo = new FaceEffectInfo(true, faceEffectParams, new Color2(0x3B, 0x1A, 0x10), intensity);

            VenusHelper.getInstance().applyEyelid(maskBmp, effectInfo, resultCallback, eyelidIndex);
            eyelidView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves input between engines: whitening stops Diana's status listener and listens to Venus
     * pan events, while skin tone does the reverse and sets Diana's RGB adjustment to the picked
     * colour.
     */
    private void applySkinToneColor(int red, int green, int blue) {
        if (skinToneMode == SkinToneMode.SKIN_WHITEN) {
            // stop Diana
            if (dianaHelper != null) {
                dianaHelper.unregisterStatusListener();
            }

            if (venusHelper != null) {
                venusHelper.registerPanListener();
            }
        } else if (skinToneMode == SkinToneMode.SKIN_TONE) {
            if (venusHelper != null) {
                venusHelper.unregisterPanListener();
            }

            if (!skinToneInitialized) {
                if (venusHelper != null) {
                    // The first switch to skin tone resets the Venus beautify so its whitening
                    // does not remain under the Diana result.
                    venusHelper.resetBeautify();
                }

                initDianaHelper();
                skinToneInitialized = true;
            }

            // start Diana
            if (dianaHelper != null) {
                dianaHelper.registerStatusListener();
                dianaHelper.setRgbAdjust(red, green, blue);
            }

            // Keeps the next Diana skin-tone task on plain SKIN_TONE rather than SKIN_TONE_BLEND.
            blendPending = false;
        }
    }

    /**
     * Panels that get a slider starting value in onActivityCreated; PANEL_BEST_FACE is not among
     * them.
     */
    private boolean isFaceBeautyPanel() {
        return currentPanel == StatusManager.Panel.PANEL_SKIN_SMOOTHER
                || currentPanel == StatusManager.Panel.PANEL_SKIN_TONER
                || currentPanel == StatusManager.Panel.PANEL_OIL_REMOVAL
                || currentPanel == StatusManager.Panel.PANEL_ENLARGE_EYE
                || currentPanel == StatusManager.Panel.PANEL_EYE_BAG
                || currentPanel == StatusManager.Panel.PANEL_FACE_RESHAPE
                || currentPanel == StatusManager.Panel.PANEL_COMPLEXION
                || currentPanel == StatusManager.Panel.PANEL_CONTOUR_FACE
                || currentPanel == StatusManager.Panel.PANEL_CONTOUR_NOSE
                || currentPanel == StatusManager.Panel.PANEL_SPARKLE_EYE
                || currentPanel == StatusManager.Panel.PANEL_EYELID
                || currentPanel == StatusManager.Panel.PANEL_SMILE;
    }

	/**
	 * Undoes setupPanel. Engine and feature-set release run while currentPanel is still set, since
	 * both look it up, and imageViewer is used before being set to null; globals goes last.
	 */
	protected void releasePanel() {
        intensity = null;
        setButtonEnabled(ButtonType.APPLY, false);
		clearListeners();

		rootView = null;
		statusListener = null;

		releaseEffects();
		StatusManager.getInstance().releaseFeatureSet(panelFeatureSets.get(currentPanel));
		currentPanel = null;

		((PanZoomViewer) imageViewer).setPanZoomEnabled(false);
		((PanZoomViewer) imageViewer).resetZoom();

		ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
		options.refresh = true;
		// Reloads curView so the viewer shows the image without this panel's live preview.
		imageViewer.loadBuffer(ImageLoader.BufferName.curView, options);
		imageViewer = null;

		// pendingEditExit makes the release also leave compare mode, once, and then clears
		// the flag.
		if (pendingEditExit) {
			if (panelController != null) {
				panelController.exitCompare();
			}

			pendingEditExit = false;
		}

		globals = null;
	}

	/**
	 * The skin toner clears both engines because it may have used either, depending on the colour
	 * picked.
	 */
	protected void releaseEffects() {
		if (isVenusPanel(currentPanel)) {
			clearVenusEffect();
        } else if (isDianaPanel(currentPanel)) {
            clearDianaEffect();
        } else if (isSkinTonerPanel(currentPanel)) {
            clearVenusEffect();
            clearDianaEffect();
        }
    }

    /**
     * Panels rendered by VenusHelper; PANEL_PIMPLE is included although newInstance never selects
     * it.
     */
    protected boolean isVenusPanel(StatusManager.Panel panelMode) {
        return panelMode == StatusManager.Panel.PANEL_SKIN_SMOOTHER
                || panelMode == StatusManager.Panel.PANEL_OIL_REMOVAL
                || panelMode == StatusManager.Panel.PANEL_CONTOUR_FACE
                || panelMode == StatusManager.Panel.PANEL_CONTOUR_NOSE
                || panelMode == StatusManager.Panel.PANEL_SPARKLE_EYE
                || panelMode == StatusManager.Panel.PANEL_PIMPLE
                || panelMode == StatusManager.Panel.PANEL_EYELID
                || panelMode == StatusManager.Panel.PANEL_FACE_RESHAPE
                || panelMode == StatusManager.Panel.PANEL_SMILE;
    }

    /**
     * Panels rendered by DianaHelper; PANEL_RED_EYE is included although newInstance never selects
     * it.
     */
    protected boolean isDianaPanel(StatusManager.Panel panelMode) {
        return panelMode == StatusManager.Panel.PANEL_ENLARGE_EYE
                || panelMode == StatusManager.Panel.PANEL_EYE_BAG
                || panelMode == StatusManager.Panel.PANEL_COMPLEXION
                || panelMode == StatusManager.Panel.PANEL_RED_EYE;
    }

    protected boolean isSkinTonerPanel(StatusManager.Panel panelMode) {
        return panelMode == StatusManager.Panel.PANEL_SKIN_TONER;
    }

    protected boolean isSkinWhitenPanel(StatusManager.Panel panelMode, SkinToneMode skinToneMode) {
        return panelMode == StatusManager.Panel.PANEL_SKIN_TONER && skinToneMode == SkinToneMode.SKIN_WHITEN;
    }

    protected boolean isSkinTonePanel(StatusManager.Panel panelMode, SkinToneMode skinToneMode) {
        return panelMode == StatusManager.Panel.PANEL_SKIN_TONER && skinToneMode == SkinToneMode.SKIN_TONE;
    }

	/**
	 * Uninitialises Venus asynchronously without a callback; unlike clearDianaEffect it leaves
	 * beautifierReady and the helper reference unchanged.
	 */
	protected void clearVenusEffect() {
		if (this.venusHelper != null) {
			this.venusHelper.uninitBeautifyAsync(null);
		}
	}

	/**
	 * Drops the Diana helper after release, so later calls in this panel see null and skip Diana
	 * work until onCreateView fetches it again.
	 */
	protected void clearDianaEffect() {
		if (this.dianaHelper != null) {
			this.dianaHelper.setView(null);
			this.dianaHelper.release();
			this.dianaHelper = null;
			this.beautifierReady = false;
		}
	}

	/**
	 * Adds this panel as StatusManager flag and buffer listener and wires the slider;
	 * unregisterListeners undoes the same three.
	 */
	protected void registerListeners() {
		StatusManager.getInstance().addFlagListener(this.statusListener);
		StatusManager.getInstance().addBufferListener(this);

		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (sliderValueText != null) {
						sliderValueText.setVisibility(View.GONE);
					}

					seekBarIdle = true;
                    // Releasing the slider commits a render with blending; for example, dragging
                    // from 35 to 50 and releasing runs applyBeautifier(true) at 50.
                    blendPending = true;
                    applyBeautifier(true);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					seekBarIdle = false;
					// Starting a drag turns fine-tune off, which hides the feature points during
					// the drag.
					setFineTuneSelected(false);
					if (sliderValueText != null) {
						sliderValueText.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (beautifierReady) {
                        // User drags render a preview with blending; programmatic changes such as
                        // setProgress in onActivityCreated render a committed result without
                        // blending.
                        blendPending = fromUser;
                        applyBeautifier(!fromUser);
                    }

					// Update slider value
					sliderValueText.setText(Integer.toString(progress));
				}
			});
		}
	}

    @Override
    protected void onCompareStart() {
        if (panelController != null) {
            panelController.enterCompare();
        }
    }

    @Override
    protected void onCompareEnd() {
        if (panelController != null) {
            panelController.exitCompare();
        }
    }

	/**
	 * Also removes any touch interceptor that setTouchInterceptEnabled put on touchView.
	 */
	protected void unregisterListeners() {
		StatusManager.getInstance().removeFlagListener(this.statusListener);
		StatusManager.getInstance().removeBufferListener(this);

		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(null);
		}

		if (touchView != null) {
			touchView.setOnTouchListener(null);
		}
	}

	/**
	 * Called with true when a touch was not handled elsewhere. While pendingEditExit is set, the
	 * panel view's listener and clickability are left as they are, and the slider is blocked in
	 * both cases.
	 */
	private void setTouchInterceptEnabled(boolean enabled) {
		if (seekBar == null || touchView == null) {
			return;
		}

		if (enabled) {
			touchView.setOnTouchListener(touchListener);
        } else {
            if (!pendingEditExit) {
                touchView.setOnTouchListener(null);
            }
        }

        if (!pendingEditExit) {
            touchView.setClickable(enabled);
        }

		// Block touches on the slider while touch handling is disabled
		if (!enabled || pendingEditExit) {
			// Clearing the pressed state and marking the slider idle stops onBuffer from treating
			// an interrupted drag as still in progress.
			resetPressedState(seekBar);
			seekBarIdle = true;

			// A listener that returns true consumes every slider touch, so the value cannot change
			// while touch handling is off.
			seekBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
        } else {
            seekBar.setOnTouchListener(null);
        }
    }

	/**
	 * Clears the pressed look only when it is set.
	 */
	private void resetPressedState(View target) {
		if (target.isPressed()) {
			target.setPressed(false);
		}
	}

	/**
	 * Re-renders the current slider value at full resolution when the image already has an edit
	 * state; otherwise it submits the current result directly through saveEffect.
	 */
	public void refreshPanel() {
		beginProcessing();
        if (StatusManager.getInstance().hasEditState(imageViewer.imageInfo.imageId)) {
            applyEffect();
        } else {
            saveEffect();
        }
    }

    /**
     * Redoes the effect on a new VenusEffect or DianaEffect instead of the shared helpers, stores
     * its result in the image's SessionManager state and then calls saveEffect on the main thread.
     * Failure or cancellation only clears the large-photo flag.
     */
    protected void applyEffect() {
        if (isVenusPanel(currentPanel) || isSkinWhitenPanel(currentPanel, skinToneMode)) {
            final VenusEffect venusEffect = new VenusEffect();

            final long imageId = imageViewer.imageInfo.imageId;
            // Handler on the main looper: saveEffect touches UI state, while the engine callbacks
            // may arrive on other threads.
            final Handler handler = new Handler(Looper.getMainLooper());
            final VenusHelper.ResultCallback<Boolean> resultCallback = new VenusHelper.ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    final SessionManager status = StatusManager.getInstance().getEditState(imageId);
                    status.saveState(StatusManager.getInstance().getImageState(imageId), venusEffect.getResult());

                    // The smile engine is released right after its result is saved and before the
                    // uninit.
                    if (currentPanel == StatusManager.Panel.PANEL_SMILE) {
                        venusEffect.releaseEngine();
                    }

                    venusEffect.uninitBeautifyAsync(new VenusHelper.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveEffect();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            PreferenceHelper.clearApplyLargePhotoFailed();
                        }

                        @Override
                        public void onError(Exception e) {
                            PreferenceHelper.clearApplyLargePhotoFailed();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    Log.d("BC_LOG", "[applyEffect] mVenusHelper has been canceled unexpectedly");
                    PreferenceHelper.clearApplyLargePhotoFailed();
                }

                @Override
                public void onError(Exception e) {
                    Log.d("BC_LOG", "[applyEffect] mVenusHelper error");
                    PreferenceHelper.clearApplyLargePhotoFailed();
                }
            };

            // Buffer at scale 1.0, i.e. full resolution, rather than the viewer's preview image.
            final RenderResult renderResult = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);

            Log.d("BC_LOG", "[initVenusHelper] initBeautify");
            venusEffect.initBeautify(renderResult, imageViewer, new VenusHelper.ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    // The full-resolution render is released in onResult, onCancel and onError.
                    renderResult.release();

                    switch (currentPanel) {
                        case PANEL_SKIN_SMOOTHER:
                            // Uses the same scaling as applyBeautifier, so a saved value of 35
                            // again gives strength 24.
                            venusEffect.applySkinSmooth((int) (intensity.intValue() * skinSmoothScale), resultCallback);
                            break;
                        case PANEL_OIL_REMOVAL:
                            venusEffect.applyOilRemoval(intensity, resultCallback);
                            break;
                        case PANEL_CONTOUR_FACE:
                            venusEffect.applyContourFace(intensity.intValue(), false, resultCallback);
                            break;
                        case PANEL_CONTOUR_NOSE:
                            venusEffect.applyContourNose(intensity.intValue(), resultCallback);
                            break;
                        case PANEL_SMILE:
                            venusEffect.applySmile(intensity.intValue(), resultCallback);
                            break;
                        case PANEL_SPARKLE_EYE:
                            venusEffect.applySparkleEye(intensity.intValue(), resultCallback);
                            break;
                        case PANEL_SKIN_TONER:
                            venusEffect.applySkinToner(intensity.intValue(), resultCallback);
                            break;
                        case PANEL_FACE_RESHAPE:
                            venusEffect.applyFaceReshape(intensity.intValue(), resultCallback);
                            break;
                        case PANEL_EYELID:
                            applyEyelidVenus(venusEffect, intensity.intValue(), resultCallback);
                            break;
                        default:
                            Log.d("BC_LOG", "[applyEffect] Unexpected case. mCurrentPanel=" + currentPanel + ". Do nothing.");
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("BC_LOG", "[initVenusHelper] mVenusHelper.initBeautify has been canceled unexpectedly");
                    renderResult.release();
                    PreferenceHelper.clearApplyLargePhotoFailed();
                }

                @Override
                public void onError(Exception e) {
                    renderResult.release();
                    PreferenceHelper.clearApplyLargePhotoFailed();
                }
            });
        } else if (isDianaPanel(currentPanel) || isSkinTonePanel(currentPanel, skinToneMode)) {
            final DianaEffect dianaEffect = new DianaEffect();
            dianaEffect.setView(getActivity().findViewById(R.id.panZoomViewer));
            // Prepared like the shared helper in initDianaHelper: reset, highlight colour, neutral
            // RGB adjustment of 255 each.
            dianaEffect.reset();
            dianaEffect.setRgb(highlightRed, highlightGreen, highlightBlue);
            dianaEffect.setRgbAdjust(255, 255, 255);

            final Handler handler = new Handler(Looper.getMainLooper());
            final DianaHelper.TaskCallback taskCallback = new DianaHelper.TaskCallback() {
                @Override
                public void onSuccess() {
                    final SessionManager status = StatusManager.getInstance().getEditState(imageViewer.imageInfo.imageId);
                    // Diana saves on top of the current session state, whereas the Venus path
                    // saves against StatusManager's image state.
                    status.saveState(status.getCurrentState(), dianaEffect.getResult());
                    dianaEffect.release();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveEffect();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    Log.d("BC_LOG", "[applyEffect] mDianaHelper error");
                    dianaEffect.release();
                    PreferenceHelper.clearApplyLargePhotoFailed();
                }

                @Override
                public void onCancel() {
                    Log.d("BC_LOG", "[applyEffect] mDianaHelper has been canceled unexpectedly");
                    dianaEffect.release();
                    PreferenceHelper.clearApplyLargePhotoFailed();
                }
            };

            switch (currentPanel) {
                case PANEL_ENLARGE_EYE:
                    dianaEffect.applyEffect(intensity * eyeEnlargeScale, taskCallback, DianaHelper.DianaTask.EYE_ENLARGE);
                    break;
                case PANEL_EYE_BAG:
                    dianaEffect.applyEffect(intensity.floatValue(), taskCallback, DianaHelper.DianaTask.EYE_BAG_REMOVAL);
                    break;
                case PANEL_COMPLEXION:
                    dianaEffect.applyEffect(intensity * complexionScale, taskCallback, DianaHelper.DianaTask.BLUSH);
                    break;
                case PANEL_SKIN_TONER:
                    // The skin-tone colour comes from the shared helper, which must still exist.
                    DianaHelper.RgbAdjust rgbAdjust = dianaHelper.getRgbAdjust();
                    dianaEffect.setRgbAdjust(rgbAdjust.getRed(),
                            rgbAdjust.getGreen(),
                            rgbAdjust.getBlue());

                    // Uses the same blend choice as applyBeautifier and then clears it.
                    if (!blendPending) {
                        dianaEffect.applyEffect(intensity.floatValue(), taskCallback, DianaHelper.DianaTask.SKIN_TONE);
                    } else {
                        dianaEffect.applyEffect(intensity.floatValue(), taskCallback, DianaHelper.DianaTask.SKIN_TONE_BLEND);
                    }

                    blendPending = false;
                    break;
                default:
                    Log.d("BC_LOG", "[applyEffect] Unexpected case. mCurrentPanel=" + currentPanel + ". Do nothing.");
                    break;
            }
        }
    }

	/**
	 * Same mask, points, colour and intensity as applyEyelidEffect, but applied to the given
	 * VenusEffect instead of the shared helper.
	 */
	private void applyEyelidVenus(VenusEffect venusEffect, int intensity, final VenusHelper.ResultCallback<Boolean> resultCallback) {

		String path = "assets://eyelid/" + EyelidHelper.getAssetPath(eyelidIndex);
		Bitmap maskBmp = null;
		try (BufferedInputStream maskStream = new BufferedInputStream(Globals.getInstance().getAssets().open(path.substring("assets://".length())))) {
			maskBmp = BitmapFactory.decodeStream(maskStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		FaceEffectParams faceEffectParams = new FaceEffectParams();

		UIFacePoint p1 = new UIFacePoint();
		p1.setX(285f);
		p1.setY(288f);
		faceEffectParams.setLeftPoint(p1);

		UIFacePoint p2 = new UIFacePoint();
		p2.setX(633f);
		p2.setY(288f);
		faceEffectParams.setRightPoint(p2);

		UIFacePoint p3 = new UIFacePoint();
		p3.setX(459f);
		p3.setY(363f);
		faceEffectParams.setBottomPoint(p3);

		UIFacePoint p4 = new UIFacePoint();
		p4.setX(459f);
		p4.setY(213f);
		faceEffectParams.setTopPoint(p4);

		FaceEffectInfo effectInfo = new FaceEffectInfo(true, faceEffectParams, new Color2(0x3B, 0x1A, 0x10), intensity);
		venusEffect.applyEyelid(maskBmp, effectInfo, resultCallback, eyelidIndex);
	}

	/**
	 * Submits the current result as a PANEL_GENERAL_BEAUTIFY step, building an ImageState from the
	 * viewer's image info when StatusManager has none. Each outcome clears pending, refreshes the
	 * toolbar and hides the waiting cursor.
	 */
	protected void saveEffect() {
		if (this.beautifierReady == false || currentPanel == null) {
			return;
		}

		if (isVenusPanel(currentPanel) || isSkinWhitenPanel(currentPanel, skinToneMode)) {
			if (venusHelper != null) {
				ImageState statusEntry = StatusManager.getInstance().getImageState(imageViewer.imageInfo.imageId);
				if (statusEntry == null) {
					StatusManager.Panel panel = StatusManager.Panel.PANEL_GENERAL_BEAUTIFY;
					statusEntry = ImageState.builder()
							.setImageId(imageViewer.imageInfo.imageId).setWidth(imageViewer.imageInfo.width).setHeight(imageViewer.imageInfo.height).setOrientation(imageViewer.imageInfo.orientation)
							.setFaces(imageViewer.imageInfo.faceList).setFaceIndex(imageViewer.imageInfo.faceIndex).setPanel(panel).build();
				}

				venusHelper.submit(statusEntry, StatusManager.Panel.PANEL_GENERAL_BEAUTIFY, getBestFaceParams(), new ActionCallback() {
					@Override
					public void onSuccess() {
						StatusManager.getInstance().clearPending();
						updateToolBarState();
						endProcessing();
					}

					@Override
					public void onFailure() {
						StatusManager.getInstance().clearPending();
						updateToolBarState();
						endProcessing();
					}

					@Override
					public void onCancel() {
						StatusManager.getInstance().clearPending();
						updateToolBarState();
						endProcessing();
					}
				});
			}
		} else if (isDianaPanel(currentPanel) || isSkinTonePanel(currentPanel, skinToneMode)) {
			if (dianaHelper != null) {
				final long imageId = StatusManager.getInstance().getCurrentImageId();
				// Diana submits only when the current image has a database record and the viewer
				// still exists; otherwise it logs the id and refreshes the toolbar without hiding
				// the waiting cursor.
				if (DatabaseHelper.ImageRecordChecker.check(imageId) && imageViewer != null) {
					ImageState statusEntry = StatusManager.getInstance().getImageState(imageViewer.imageInfo.imageId);
					if (statusEntry == null) {
						StatusManager.Panel panel = StatusManager.Panel.PANEL_GENERAL_BEAUTIFY;
						statusEntry = ImageState.builder()
								.setImageId(imageViewer.imageInfo.imageId).setWidth(imageViewer.imageInfo.width).setHeight(imageViewer.imageInfo.height).setOrientation(imageViewer.imageInfo.orientation)
								.setFaces(imageViewer.imageInfo.faceList).setFaceIndex(imageViewer.imageInfo.faceIndex).setPanel(panel).build();
					}

                    dianaHelper.submitChanges(statusEntry, StatusManager.Panel.PANEL_GENERAL_BEAUTIFY, getBestFaceParams(), new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            StatusManager.getInstance().clearPending();
                            updateToolBarState();
                            endProcessing();
                        }

                        @Override
                        public void onFailure() {
                            StatusManager.getInstance().clearPending();
                            updateToolBarState();
                            endProcessing();
                        }

                        @Override
                        public void onCancel() {
                            StatusManager.getInstance().clearPending();
                            updateToolBarState();
                            endProcessing();
                        }
                    });
                } else {
                    Log.e("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Diana apply: Apply fail: imageID: ", imageId)));
                    updateToolBarState();
                }
            }
        }
    }

	/**
	 * Describes the applied step as a single best-face effect: panel, intensity, skin-tone
	 * settings and, for eyelid or skin tone, one colour. With no apply yet, the intensity is 35.
	 */
	protected BestFacePanelParams getBestFaceParams() {
		BestFaceDataCenter.BestFaceEffect.SkinToneSettings skinToneSettings = new BestFaceDataCenter.BestFaceEffect.SkinToneSettings();
		final int mIntensity = intensity != null ? intensity : defaultIntensity;

		if (currentPanel == StatusManager.Panel.PANEL_SKIN_TONER) {
			skinToneSettings.skinToneMode = skinToneMode;
		}

		//accepts one color only
		List<BestFaceDataCenter.BestFaceColor> faceColors = null;

		if (currentPanel == StatusManager.Panel.PANEL_EYELID) {
			// Same eyelid colour as in applyEyelidEffect; a style without a thumbnail falls back
			// to the default thumbnail.
			int originColor = Color.rgb(0x3B, 0x1A, 0x10);
			String thumbnail = EyelidHelper.getThumbnail(eyelidIndex);
			skinToneSettings.thumbnail = thumbnail != null ? thumbnail : EyelidHelper.DEFAULT_THUMBNAIL;
			BestFaceDataCenter.BestFaceColor faceColor = new BestFaceDataCenter.BestFaceColor(originColor);

			faceColors = new ArrayList<>();
			faceColors.add(faceColor);
		}

		// Only Diana skin tone stores its colour with its own intensity; whitening keeps
		// faceColors null.
		if (isSkinTonePanel(currentPanel, skinToneMode)) {
			DianaHelper.RgbAdjust rgbAdjust = dianaHelper.getRgbAdjust();
			int originColor = Color.rgb(rgbAdjust.getRed(),
					rgbAdjust.getGreen(),
					rgbAdjust.getBlue());

            BestFaceDataCenter.BestFaceColor faceColor = new BestFaceDataCenter.BestFaceColor(originColor);
            faceColor.setIntensity(mIntensity);

            faceColors = new ArrayList<>();
            faceColors.add(faceColor);
        }

        List<BestFaceDataCenter.BestFaceEffect> bestFaceEffects = new ArrayList<>();
        bestFaceEffects.add(new BestFaceDataCenter.BestFaceEffect(currentPanel, faceColors, mIntensity, skinToneSettings));
        return new BestFacePanelParams(bestFaceEffects);
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {
        refreshPanel();
    }

	@Override
	public void refresh() {
		if (isVenusPanel(currentPanel)) {
			if (venusHelper != null) {
				venusHelper.releaseBeautify();
				imageViewer.loadBuffer(ImageLoader.BufferName.fastBg, new ImageLoader.BufferLoadOptions());
				imageViewer.loadBuffer(ImageLoader.BufferName.cachedImage, new ImageLoader.BufferLoadOptions());
			}

			StatusManager.getInstance().clearPending();
            updateToolBarState();
        } else if (isDianaPanel(currentPanel)) {
            finishDianaEdit();
        } else if (isSkinTonerPanel(currentPanel) || currentPanel == StatusManager.Panel.PANEL_BEST_FACE) {
            if (venusHelper != null) {
                venusHelper.releaseBeautify();
            }
            finishDianaEdit();
        } else {
            updateToolBarState();
        }
    }

	/**
	 * Finishes the panel and then runs onSaveDone. For Venus it runs at once; for Diana only after
	 * a successful commit. A failed or cancelled commit, or a missing Diana helper, leaves it
	 * unrun.
	 */
	public void finishPanel(final Runnable onSaveDone) {
		if (isVenusPanel(currentPanel)) {
			if (venusHelper != null) {
				venusHelper.releaseBeautify();
			}

            if (onSaveDone != null) {
			    onSaveDone.run();
            }
        } else if (isDianaPanel(currentPanel)) {
            if (dianaHelper != null) {
                dianaHelper.commitChanges(new DianaHelper.TaskCallback() {

                    @Override
                    public void onSuccess() {
                        // currentPanel is null once releasePanel has run, so a late commit does
                        // not save face parameters or clear pending after release.
                        if (currentPanel != null) {
                            dianaHelper.saveFaceParams();
                            StatusManager.getInstance().clearPending();
                        }

                        if (onSaveDone != null) {
                            onSaveDone.run();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else if (isSkinTonerPanel(currentPanel) || currentPanel == StatusManager.Panel.PANEL_BEST_FACE) {
            if (venusHelper != null) {
                venusHelper.releaseBeautify();
            }

            if (dianaHelper != null) {
                dianaHelper.commitChanges(new DianaHelper.TaskCallback() {

                    @Override
                    public void onSuccess() {
                        if (currentPanel != null) {
                            dianaHelper.saveFaceParams();
                            StatusManager.getInstance().clearPending();
                        }

                        if (onSaveDone != null) {
                            onSaveDone.run();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }

					@Override
					public void onCancel() {
					}
				});
			}
		}
    }

    /**
     * Commits Diana's changes with the waiting cursor shown; each outcome saves face parameters,
     * clears pending and hides the cursor, but only while the panel is not yet released.
     */
    protected void finishDianaEdit() {
        if (dianaHelper != null) {
            beginProcessing();
            dianaHelper.commitChanges(new DianaHelper.TaskCallback() {

                @Override
                public void onSuccess() {
                    if (currentPanel != null) {
                        dianaHelper.saveFaceParams();
                        StatusManager.getInstance().clearPending();

                        endProcessing();
                        updateToolBarState();
                    }
                }

                @Override
                public void onFailure() {
                    if (currentPanel != null) {
                        dianaHelper.saveFaceParams();
                        StatusManager.getInstance().clearPending();

                        endProcessing();
                        updateToolBarState();
                    }
                }

                @Override
                public void onCancel() {
                    if (currentPanel != null) {
                        dianaHelper.saveFaceParams();
                        StatusManager.getInstance().clearPending();

                        endProcessing();
                        updateToolBarState();
                    }
                }
			});
		}
	}

	/**
	 * Marks the panel ready at once, since Diana needs no asynchronous init, points the helper at
	 * the pan-zoom view and sets neutral colour values. If the helper is null, beautifierReady
	 * stays false.
	 */
	protected void initDianaHelper() {
		if (dianaHelper != null) {
			beautifierReady = true;
			dianaHelper.setView(getActivity().findViewById(R.id.panZoomViewer));
			dianaHelper.reset();
			dianaHelper.setRgb(highlightRed, highlightGreen, highlightBlue);
			dianaHelper.setRgbAdjust(255, 255, 255);
		}
	}

	/**
	 * Starts Venus on the full-resolution buffer, then commits a first render; image types -1 and
	 * -2 skip initialisation, so beautifierReady stays false and no render follows.
	 */
	protected void initVenusHelper() {
		Log.d("BC_LOG", "[initVenusHelper]");
		final long imageId = imageViewer.imageInfo.imageId;
		final int imageType = imageViewer.imageInfo.imageType;

		if (imageType != -1 && imageType != -2) {
			beginProcessing();
			Globals.log("[GeneralBeautifierPanel][initVenusHelper] getOriginalBuffer enter imageID:" + imageId);
			final RenderResult renderResult = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
			Globals.log("[GeneralBeautifierPanel][initVenusHelper] getOriginalBuffer leave");

			Log.d("BC_LOG", "[initVenusHelper] initBeautify");
			venusHelper.initBeautify(renderResult, imageViewer, new VenusHelper.ResultCallback<Boolean>() {
				@Override
				public void onResult(Boolean aBoolean) {
					// The render is released in each of the three callbacks once init no longer
					// needs it.
					renderResult.release();

					// A failed initialisation is turned into a RuntimeException thrown from the
					// callback. onError releases the render and hides the busy indicator, and
					// beautifierReady stays false.
					if (!aBoolean) {
						Log.d("BC_LOG", "[initVenusHelper] mVenusHelper.initBeautify fail");
						throw new RuntimeException("UNEXPECTED ERROR: mVenusHelper.initBeautify fail");
					}

					beautifierReady = true;
					applyBeautifier(true);
					endProcessing();
				}

				@Override
				public void onCancel() {
					Log.d("BC_LOG", "[initVenusHelper] mVenusHelper.initBeautify has been canceled unexpectedly");
					renderResult.release();
					endProcessing();
				}

				@Override
				public void onError(Exception e) {
					Log.d("BC_LOG", "[initVenusHelper] mVenusHelper.initBeautify error");
					renderResult.release();
					endProcessing();
				}
			});
		}
	}

	/**
	 * Applies the current slider value through the shared helper. With commitChanges false it is a
	 * throttled preview: after one preview, further ones return early until onBuffer sets
	 * pendingApply again. Commits always go through.
	 */
	protected void applyBeautifier(final boolean commitChanges) {
		Log.d("BC_LOG", "[applyBeautifier]");

		if (currentPanel == null) {
			Log.d("BC_LOG", "[applyBeautifier] no current panel, return");
			return;
		} else if (!beautifierReady) {
			Log.d("BC_LOG", "[applyBeautifier] not initial Beautify, return");
			return;
		} else if (!pendingApply && !commitChanges) {
			return;
		} else {
			pendingApply = false;
		}

		intensity = seekBar.getProgress();

		if (isVenusPanel(currentPanel) || isSkinWhitenPanel(currentPanel, skinToneMode)) {
			final VenusHelper.ResultCallback<Boolean> resultCallback = new VenusHelper.ResultCallback<Boolean>() {
				@Override
				public void onResult(Boolean aBoolean) {
                    if (!aBoolean) {
                        Log.d("BC_LOG", "[applyEffect] " + currentPanel + " apply fail");
                    } else {
                        // Previews force the viewer to redraw; commits clear the cached buffers
                        // instead.
                        updateCurView(!commitChanges);

                        if (commitChanges) {
                            clearCachedBuffers();
                        }
                    }

					if (seekBar != null) {
						// reset button state after update view
						setButtonEnabled(ButtonType.APPLY, seekBar.getProgress() != 0);
					}
					endProcessing();
				}

				@Override
				public void onCancel() {
					Log.d("BC_LOG", "[applyEffect] " + currentPanel + " has been canceled unexpectedly");
					endProcessing();
				}

				@Override
				public void onError(Exception e) {
					Log.d("BC_LOG", "[applyEffect] " + currentPanel + " apply error");
					if (seekBar != null) {
						setButtonEnabled(ButtonType.APPLY, seekBar.getProgress() != 0);
					}
					endProcessing();
				}
			};

			switch (currentPanel) {
				case PANEL_SKIN_SMOOTHER:
					venusHelper.applySkinSmooth((int) (intensity * skinSmoothScale), resultCallback);
					break;
				case PANEL_OIL_REMOVAL:
					venusHelper.applyOilRemoval(intensity, resultCallback);
					break;
				case PANEL_CONTOUR_FACE:
					venusHelper.applyContourFace(intensity, false, resultCallback);
					break;
				case PANEL_CONTOUR_NOSE:
					venusHelper.applyContourNose(intensity, resultCallback);
					break;
				case PANEL_SMILE:
					venusHelper.applySmile(intensity, resultCallback);
					break;
                case PANEL_SPARKLE_EYE:
                    venusHelper.applySparkleEye(intensity, resultCallback);
                    break;
                case PANEL_SKIN_TONER:
                    venusHelper.applySkinToner(intensity, resultCallback);
                    break;
                case PANEL_FACE_RESHAPE:
                    venusHelper.applyFaceReshape(intensity, resultCallback);
                    break;
                case PANEL_EYELID:
                    applyEyelidEffect(intensity, resultCallback);
                    break;
                default:
                    Log.d("BC_LOG", "[applyEffect] Unexpected case. mCurrentPanel=" + currentPanel + ". Do nothing.");
                    // Unknown Venus panels return without hiding the waiting cursor.
                    return;
            }
        } else if (isDianaPanel(currentPanel) || isSkinTonePanel(currentPanel, skinToneMode)) {
            final DianaHelper.TaskCallback taskCallback = new DianaHelper.TaskCallback() {
                @Override
                public void onSuccess() {
                    updateCurView(!commitChanges);

                    if (commitChanges) {
                        clearCachedBuffers();
                    }

                    if (seekBar != null) {
                        setButtonEnabled(ButtonType.APPLY, seekBar.getProgress() != 0);
                    }

                    endProcessing();
                }

                @Override
                public void onFailure() {
                    Log.d("BC_LOG", "[applyEffect] mDianaHelper error");
                    endProcessing();
                }

                @Override
                public void onCancel() {
                    Log.d("BC_LOG", "[applyEffect] mDianaHelper has been canceled unexpectedly");
                    endProcessing();
                }
            };

            // Only commits show the waiting cursor here; previews run without it.
            if (commitChanges) {
                beginProcessing();
            }

            switch (currentPanel) {
                case PANEL_ENLARGE_EYE:
                    dianaHelper.applyEffect(intensity * eyeEnlargeScale, taskCallback, DianaHelper.DianaTask.EYE_ENLARGE);
                    break;
                case PANEL_EYE_BAG:
                    dianaHelper.applyEffect(intensity.floatValue(), taskCallback, DianaHelper.DianaTask.EYE_BAG_REMOVAL);
                    break;
                case PANEL_COMPLEXION:
                    dianaHelper.applyEffect(intensity * complexionScale, taskCallback, DianaHelper.DianaTask.BLUSH);
                    break;
                case PANEL_SKIN_TONER:
                    // A Diana skin-tone render blends only when the slider was dragged or
                    // released; each task clears the flag.
                    if (!blendPending) {
                        dianaHelper.applyEffect(intensity.floatValue(), taskCallback, DianaHelper.DianaTask.SKIN_TONE);
                    } else {
                        dianaHelper.applyEffect(intensity.floatValue(), taskCallback, DianaHelper.DianaTask.SKIN_TONE_BLEND);
                    }

                    blendPending = false;
                    break;
                default:
                    Log.d("BC_LOG", "[applyEffect] Unexpected case. mCurrentPanel=" + currentPanel + ". Do nothing.");
                    // Unknown Diana panels return without hiding the waiting cursor.
                    return;
            }
        } else {
            // Panels handled by neither engine only hide the waiting cursor.
            endProcessing();
        }
    }

    /**
     * Reloads curView for the slider viewer role; forceUpdate is true for previews so the view is
     * re-rendered.
     */
    public void updateCurView(boolean forceUpdate) {
        // Update Current View:
        if (imageViewer != null) {
            final ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
            options.refresh = true;
            options.renderOptions = new ViewEngine.TaskOptions(ViewEngine.TaskRole.ROLE_SV_VIEWER);
            options.renderOptions.forceUpdate = forceUpdate;
            imageViewer.loadBuffer(ImageLoader.BufferName.curView, options);
        }
    }

    /**
     * Reloads fastBg and cachedImage with default options so stale versions of the image are not
     * drawn.
     */
    public void clearCachedBuffers() {
        if (imageViewer != null) {
            ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
            options.refresh = true;

            // Clear Caches:
            imageViewer.loadBuffer(ImageLoader.BufferName.fastBg, new ImageLoader.BufferLoadOptions());
            imageViewer.loadBuffer(ImageLoader.BufferName.cachedImage, new ImageLoader.BufferLoadOptions());
        }
    }

	/**
	 * Shows the waiting cursor only if none is showing; endProcessing hides it.
	 */
	protected void beginProcessing() {
		if (!Globals.getInstance().getDialogUtils().isShowing()) {
			Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(Globals.getInstance().getCurrentActivity());
        }
    }

    protected void endProcessing() {
        Globals.getInstance().getDialogUtils().hideFromContext(Globals.getInstance().getCurrentActivity());
    }

    @Override
    public void onBuffer(ImageLoader.BufferName name, Long bufferKey) {
        if (name == ImageLoader.BufferName.curView) {
            pendingApply = true;
            if (!seekBarIdle) {
                if (seekBar != null) {
                    if (intensity != null && seekBar.getProgress() != intensity) {
                        applyBeautifier(false);
                    }
                }
            }
        }
    }

	@Override
	protected void updateToolBarState() {
		// The smile panel frees its native engine before every toolbar update.
		if (venusHelper != null && currentPanel == StatusManager.Panel.PANEL_SMILE) {
			venusHelper.releaseNativeEngine();
		}
		super.updateToolBarState();
	}

	public int getPanelWidth() {
		// Fixed width read from a dimension resource.
		return Globals.getDimensionPixelSize(R.dimen.t100dp);
	}

	/** Enters and leaves the edit view's compare mode for this panel. */
	protected final class PanelController {
		void enterCompare() {
			if (editViewActivity != null) {
				editViewActivity.enterCompare();
			}
		}

		void exitCompare() {
			if (editViewActivity != null) {
				editViewActivity.exitCompare();
			}
		}
	}

	/** Refits the image in the viewer when the panel changes its size. */
	protected final class LayoutHolder {
		/**
		 * Position-only changes are ignored; only a change of width or height asks the viewer to
		 * update its layout.
		 */
		final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (imageViewer != null && (bottom - top != oldBottom - oldTop || right - left != oldRight - oldLeft)) {
					imageViewer.requestLayoutUpdate();
				}
			}
		};
	}

	private class TouchStateListener implements StatusManager.FlagListener {
		@Override
		public void onFlag(boolean handled) {
			// A handled touch turns interception off; an unhandled one makes the panel swallow
			// touches and block the slider.
			setTouchInterceptEnabled(!handled);
		}
	}

	/**
	 * String resource for the top toolbar title of each panel.
	 */
	private class PanelLabelMap {
		private final EnumMap<StatusManager.Panel, Integer> labels;

		public PanelLabelMap() {
			labels = new EnumMap<StatusManager.Panel, Integer>(StatusManager.Panel.class);
			labels.put(StatusManager.Panel.PANEL_BEST_FACE, R.string.beautifier_auto);
			labels.put(StatusManager.Panel.PANEL_SKIN_SMOOTHER, R.string.bottomToolBar_smoothener);
			labels.put(StatusManager.Panel.PANEL_SKIN_TONER, R.string.common_Tone);
			labels.put(StatusManager.Panel.PANEL_FACE_RESHAPE, R.string.bottomToolBar_reshaper);
			labels.put(StatusManager.Panel.PANEL_COMPLEXION, R.string.beautifier_complexion);
			labels.put(StatusManager.Panel.PANEL_OIL_REMOVAL, R.string.bottomToolBar_oil_free);
			labels.put(StatusManager.Panel.PANEL_ENLARGE_EYE, R.string.bottomToolBar_enlarger);
			labels.put(StatusManager.Panel.PANEL_EYE_BAG, R.string.bottomToolBar_eye_bag);
			labels.put(StatusManager.Panel.PANEL_CONTOUR_FACE, R.string.bottomToolBar_contour);
			labels.put(StatusManager.Panel.PANEL_CONTOUR_NOSE, R.string.beautifier_contour_nose);
			labels.put(StatusManager.Panel.PANEL_SMILE, R.string.beautifier_smile);
			labels.put(StatusManager.Panel.PANEL_SPARKLE_EYE, R.string.beautifier_sparkle_eye);
			labels.put(StatusManager.Panel.PANEL_EYELID, R.string.bottomToolBar_eye_lid);
		}

		/**
		 * Returns null for panels without a label, such as PANEL_NONE.
		 */
		public Integer getLabelResId(StatusManager.Panel panelMode) {
			if (!labels.containsKey(panelMode)) {
				return null;
			}
			return labels.get(panelMode);
		}
	}
}
