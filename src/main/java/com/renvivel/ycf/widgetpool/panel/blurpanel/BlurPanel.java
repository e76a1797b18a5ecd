/*
 * Lets the user blur a photo outside a focus region shaped as a circle, a linear band or an
 * ellipse, with an optional bokeh shape, or blur it by painting a mask with a brush. A touch on
 * the overlay view is hit-tested against the current shape to pick which handle it grabs. Drags
 * and pinches then edit the shared circle, linear and ellipse parameter objects in image pixels,
 * and each edit builds a new DevelopSetting and pushes it to the GPU viewer. The viewer's layout
 * callback supplies the bitmap and view sizes; until both are known, no setting is applied and no
 * fit transform exists. In brush mode, touch events from ImageEventType drive a square magnifier
 * view instead. Apply renders the viewer's bitmap and saves it through StatusManager; in
 * high-quality mode a pending session buffer is registered when the view is created and cleared
 * when the toolbar state updates.
 */
package com.renvivel.ycf.widgetpool.panel.blurpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torletro.clgpuimage.CLBokehEffectFilter;
import com.torletro.clgpuimage.CLBokehEffectFilter.BokehMode;
import com.torletro.clgpuimage.CLBokehEffectFilter.QualityLevel;
import com.torletro.clgpuimage.CLFocusEffectFilter;
import com.torletro.clgpuimage.CLFocusEffectFilter.FocusMode;
import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.CmdSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.BokehParam;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.FocusParam;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.BokehQualityDetector;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomFilter;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomViewer;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomTransformer;
import com.renvivel.ycf.kernelctrl.status.EffectStatus;
import com.renvivel.ycf.kernelctrl.status.SessionState;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.widgetpool.blurview.BlurMaskDrawView;
import com.renvivel.ycf.widgetpool.common.SwipeTabBar;
import com.renvivel.ycf.widgetpool.overlaysview.OverlaysCtrl;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;

/**
 * All focus-shape state is kept in image pixels and mapped to view pixels through fitScale,
 * offsetX and offsetY. setViewer must be called before onActivityCreated, because setupViews uses
 * the viewer outside its null check.
 */
public class BlurPanel extends BaseEffectFragment implements SwipeTabBar.OnTabChangeListener {
	private SwipeTabBar blurTabBar;
	/**
	 * getMaskRadius blends radiusMinRatio and radiusBaseRatio by fitEdgeRatio. With the ratio at
	 * 0.5 this gives 0.5/32 + 0.5 * 4/32 = 2.5/32, the same value as defaultRadiusScale.
	 */
	private final float radiusBaseRatio = 4.5f / 32.0f;
	private final float radiusMinRatio = 0.5f / 32.0f;
	/**
	 * Returned by getMaskRadius only when no viewer is set.
	 */
	private final float defaultRadiusScale = 2.5f / 32.0f;

	/**
	 * Stays null until applyDevelopSetting runs while this panel is current and the bitmap size is
	 * known.
	 */
	private DevelopSetting lastDevelopSetting;

	// Blur mode
	private final float innerRatio = 0.9f;
	/**
	 * initFocusParams multiplies half the shorter image side by these. For a 1000x800 image, half
	 * the short side is 400, so the inner radius is 252 and the outer radius is 360.
	 */
	private final float innerFocusRatio = 0.63f;
	private final float outerRatio = 0.9f;
	private final float outerFocusRatio = 0.63f;
	/**
	 * Set from the selected tab. Only BRUSH changes behaviour, through isBrushMode; the other
	 * values only choose the icon of the None bokeh button.
	 */
	private BlurMode blurMode = BlurMode.NONE;
	/**
	 * FAST_PREVIEW while the slider thumb is held and PREVIEW otherwise. It is passed on only
	 * inside a BokehParam.
	 */
	private CLBokehEffectFilter.ProcessMode processMode = CLBokehEffectFilter.ProcessMode.PREVIEW;
	/**
	 * null means plain focus blur built as a FocusParam; any shape builds a BokehParam instead.
	 */
	private BokehMode bokehMode = null;
	/**
	 * Replaced by the saved preference or by the detection result in the bokeh click listener,
	 * before a shape is applied.
	 */
	private QualityLevel qualityLevel = CLBokehEffectFilter.QualityLevel.LEVEL_1;

	/**
	 * Injected by setViewer and dropped in onDestroyView.
	 */
	private GPUImageViewer viewer = null;

	private BlurMaskDrawView maskDrawView = null;
	/**
	 * True when the overlay was faded at touch-down, so that touch only brings it back. A miss or
	 * a plain tap fades it out only when this is false.
	 */
	private boolean maskHitOnDown = false;

	private View birdView = null;
	/**
	 * Set by updatePanelSize. While it is still 0, alignBirdView falls back to the view's measured
	 * width.
	 */
	private int panelWidth = 0; // after first calculation, the panelWidth is
								// same as birdView's width.

	private double blurAmount = 85;
	/**
	 * Created and registered with ImageEventType in setupViews; removed and nulled again in
	 * unregisterListeners.
	 */
	private BrushDownListener brushDownListener;
	private BrushMoveListener brushMoveListener;
	private BrushReleaseListener brushReleaseListener;

	/**
	 * Created in setupViews only when a viewer exists. It receives every touch event that has two
	 * or more pointers.
	 */
	private ScaleGestureDetector scaleDetector = null;

	// Mask drawing function
	private View extendFunctionPanel = null;
	private View brushButton = null;
	private View eraserButton = null;
	private View fitEdgeButton = null;
	/**
	 * True from a brush touch-down until its touch-up. Move and up events are ignored unless this
	 * is set.
	 */
	private boolean maskDragging = false;

	// Brush/Eraser mode
	private boolean fitEdgeEnabled = true;
	/**
	 * Weight between the minimum and base brush ratios in getMaskRadius. Nothing in this class
	 * reassigns it.
	 */
	private float fitEdgeRatio = 0.5f;

	/* ================================================================================================== */
	/* UI */

	private ImageView noneBokehButton = null;
	private ImageView circleBokehButton = null;
	private ImageView crossBokehButton = null;
	private ImageView heartBokehButton = null;
	private ImageView starBokehButton = null;

	/**
	 * Highlights the tapped button first. None clears bokeh at once. Any shape needs a quality
	 * level: a saved level is used directly, otherwise GPU detection runs on the thread pool
	 * behind a waiting cursor before the shape is applied.
	 */
	private View.OnClickListener bokehModeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			selectBokehButton(viewId);

			if (viewId == R.id.blurBokehModeNoneBtn) {
				setBokehMode(null);
			} else {
				// CIRCLE is kept for any ID not matched below.
				BokehMode selectedMode = BokehMode.CIRCLE;

				if (viewId == R.id.blurBokehModeCircleBtn)
					selectedMode = BokehMode.CIRCLE;
				else if (viewId == R.id.blurBokehModeCrossBtn)
					selectedMode = BokehMode.CROSS;
				else if (viewId == R.id.blurBokehModeHeartBtn)
					selectedMode = BokehMode.HEART;
				else if (viewId == R.id.blurBokehModeStarBtn)
					selectedMode = BokehMode.STAR;

				// Preference value
				int savedLevel = PreferenceHelper.getSavedQualityLevel(-1);
				// -1 is the default handed to getSavedQualityLevel, so it means no level has been
				// saved yet.
				if (savedLevel == -1) {
					// Check GPU performance
					final BokehMode finalSelectedMode = selectedMode;
					new AsyncTask<Void, Void, Integer>() {

						@Override
						protected void onPreExecute() {
							Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(BlurPanel.this.getActivity());
						}

						@Override
						protected Integer doInBackground(Void... params) {
							BokehQualityDetector detector = new BokehQualityDetector();
							detector.detect();

							// The level is returned as an ordinal so it can travel as the task's
							// Integer result; onPostExecute maps it back through values().
							return detector.getResult().getLevel().ordinal();
						}

						@Override
						protected void onPostExecute(Integer qualityLevel) {
							boolean validResult = false;

							// An INVALID level is not saved, so the next shape tap runs detection
							// again.
							if (qualityLevel != QualityLevel.INVALID.ordinal()) {
								PreferenceHelper.saveQualityLevel(qualityLevel);
								BlurPanel.this.qualityLevel = QualityLevel.values()[qualityLevel];
								validResult = true;
							}

							final boolean hasLevel = validResult;

							// onPostExecute runs on the UI thread, so this Handler is bound to the
							// main looper and the runnable runs after the current message has
							// finished.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									Globals.getInstance().getDialogUtils().hideFromContext(getActivity());

									if (hasLevel) {
										setBokehMode(finalSelectedMode);
									} else {
										// If the qualityLevel is invalid, force change to None
										if (noneBokehButton != null) {
											// performClick goes back through this same listener
											// with the None ID. That selects the None button and
											// sets the bokeh mode to null.
											noneBokehButton.performClick();
										}
									}
								}
							});
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// The saved value is an ordinal written by saveQualityLevel in the detection
					// path.
					qualityLevel = QualityLevel.values()[savedLevel];
					setBokehMode(selectedMode);
				}
			}
		}
	};

	/**
	 * Filled from the viewer by the layout listener. While either size is 0, applyDevelopSetting
	 * and fitToView do nothing.
	 */
	private int bitmapWidth = 0; // source image width
	private int bitmapHeight = 0; // source image height
	/**
	 * Set only by fitToView. Used to size hit thresholds and to clamp dragged centers.
	 */
	private int viewWidth = 0; // view width
	private int viewHeight = 0; // view height

	/* ================================================================================================== */
	/* Params */

	// Blur Parameters
	private CLFocusEffectFilter.FocusMode focusMode = CLFocusEffectFilter.FocusMode.CIRCLE;
	/**
	 * These objects are shared by reference. The getters hand them to the overlay for drawing,
	 * drags and pinches change them in place, and each apply passes them into a new FocusParam or
	 * BokehParam. Positions and radii are in image pixels and angles are in radians.
	 */
	private CLFocusEffectFilter.CircleParams circleFocusParams = new CLFocusEffectFilter.CircleParams(); // circle
	private CLFocusEffectFilter.LinearParams linearFocusParams = new CLFocusEffectFilter.LinearParams(); // linear
	private CLFocusEffectFilter.EllipseParams ellipseFocusParams = new CLFocusEffectFilter.EllipseParams();

	/**
	 * view = image * fitScale + offset. All three stay 0 until fitToView runs, and hit testing
	 * divides by fitScale.
	 */
	private float fitScale = 0f;
	private float offsetX = 0f;
	private float offsetY = 0f;

	/* ================================================================================================== */
	/* Touch */

	private int activePointerId = -1;
	/**
	 * Touch-down position in view pixels. Center drags add the finger's offset from this point to
	 * the center saved at touch-down, so repeated move events do not add up.
	 */
	private PointF touchDownPoint = new PointF();

	// Circle
	private PointF circleCenterPoint = new PointF();

	// Linear
	private PointF linearCenterPoint = new PointF();
	/**
	 * Angle of the linear band at touch-down; a rotate drag adds the finger's turn to it.
	 */
	private float linearBaseAngle;
	/**
	 * Normal form n·p + C = 0 of the band's center line in image space. It is computed at
	 * touch-down and reused for every move of that drag.
	 */
	private float lineOffset;
	private float lineNormalX;
	private float lineNormalY;

	// Ellipse
	private PointF ellipseCenterPoint = new PointF();
	/**
	 * Angle of the ellipse at touch-down; a drag on the outer ring adds the finger's turn to it.
	 */
	private float ellipseBaseAngle;

	/**
	 * Names the handle a touch grabbed. hitTestAdjustParameter chooses it and dragAdjustParameter
	 * acts on it.
	 */
	public enum AdjustParameterType {
		UNDEFINED,

		// Circle
		CIRCLE_FOCUS_CENTER, CIRCLE_FOCUS_IN_INNER_CIRCLE, CIRCLE_FOCUS_INNER_RADIUS, CIRCLE_FOCUS_OUTER_RADIUS,

		// Linear
		LINEAR_FOCUS_CENTER, LINEAR_FOCUS_INNER_DISTANCE, LINEAR_FOCUS_OUTER_DISTANCE, LINEAR_FOCUS_ANGLE,

		// Ellipse
		ELLIPSE_FOCUS_CENTER, ELLIPSE_FOCUS_IN_INNER_CIRCLE, ELLIPSE_FOCUS_OUTER_LEFT, ELLIPSE_FOCUS_OUTER_RIGHT, ELLIPSE_FOCUS_OUTER_TOP, ELLIPSE_FOCUS_OUTER_BOTTOM, ELLIPSE_FOCUS_INNER_RADIUS, ELLIPSE_FOCUS_OUTER_RADIUS, ELLIPSE_FOCUS_ANGLE,
	}

	/**
	 * UNDEFINED means the touch-down missed every handle, so no drag starts.
	 */
	private AdjustParameterType adjustParameterType = AdjustParameterType.UNDEFINED;

	/**
	 * Image ID taken in setupViews. renderAndSave writes the saved state under this ID.
	 */
	private long currentSessionId = 0;

	private enum BlurMode {
		CIRCLE, RECTANGLE, ELLIPSE, BRUSH, NONE
	}

	public BlurPanel() {
		/* Nothing */
	}

	/**
	 * Each tab sets both the blur mode and the focus mode. Brush uses FocusMode.NONE, so the
	 * overlay's touch listener ignores focus gestures. An unknown tab ID changes nothing.
	 */
	@Override
	public void onTabSelected(View tab, int position, Object data) {
		int tabId = tab.getId();
		if (tabId == R.id.BlurCircle) {
			setBlurMode(BlurMode.CIRCLE);
			setFocusMode(CLFocusEffectFilter.FocusMode.CIRCLE);
		} else if (tabId == R.id.BlurRectangle) {
			setBlurMode(BlurMode.RECTANGLE);
			setFocusMode(CLFocusEffectFilter.FocusMode.LINEAR);
		} else if (tabId == R.id.BlurEllipse) {
			setBlurMode(BlurMode.ELLIPSE);
			setFocusMode(CLFocusEffectFilter.FocusMode.ELLIPSE);
		} else if (tabId == R.id.BlurBrush) {
			setBlurMode(BlurMode.BRUSH);
			setFocusMode(CLFocusEffectFilter.FocusMode.NONE); // Disable focus
		}
	}

	/**
	 * Comparing shows the original by setting the effect strength to 0.
	 */
	@Override
	protected void onCompareStart() {
		setOriginalShown(true);
	}

	@Override
	protected void onCompareEnd() {
		setOriginalShown(false);
	}

	/**
	 * In high-quality mode, the current render result is registered as the pending session before
	 * the layout is inflated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId())) {
			initSessionState();
		}

		globals = Globals.getInstance();
		rootView = inflater.inflate(R.layout.panel_blur, container, false);
		return rootView;
	}

	/**
	 * setupViews must run before bindListeners, because it looks up the buttons and the slider
	 * that bindListeners attaches to.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
		bindListeners();
		resetBottomToolBar();
	}

	/**
	 * The layout listener is removed while the viewer reference still exists; the viewer must be
	 * non-null here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearClickListeners();
		unregisterListeners();

		viewer.removeOnLayoutChangeListener(layoutChangeListener);
		layoutChangeListener = null;
		viewer = null;
		birdView = null;
	}

	/**
	 * Serves as the apply path, and does nothing until a setting has been built. It hides the
	 * overlay, closes the brush magnifier if it is open, shows a waiting cursor and starts the
	 * render.
	 */
	@Override
	public void setToolBarListener(ToolBarHost toolBarHost) {
		if (lastDevelopSetting != null) {
			if (maskDrawView != null) {
				maskDrawView.setVisibility(View.GONE);
			}

			// In brush mode the magnifier is hidden and mask panning is turned off before the mask
			// is prepared.
			if (isBrushMode()) {
				setPanelVisible(false);
				resetBirdView();
				viewer.prepareMask();
			}
			DevelopSetting developSetting = lastDevelopSetting;
			developSetting.reset();

			developSetting.reset();

			developSetting.reset();

			((Globals) (this.getActivity().getApplicationContext())).getDialogUtils().showDefaultWaitingCursor(Globals.getInstance().getCurrentActivity());
			// finishEditing hides the cursor on the success, failure, cancel, no-state and error
			// paths.
			renderAndSave();
		}
	}

	/**
	 * True only while a pointer is holding the given handle.
	 */
	public boolean isAdjusting(AdjustParameterType adjusting) {
		return activePointerId != -1 && adjustParameterType == adjusting;
	}

	/**
	 * Asks the viewer for its rendered bitmap. On success the bitmap is wrapped in a RenderResult
	 * and saved as a new ImageState under currentSessionId, using the width and height of the
	 * result that is actually saved. Each save callback releases that result and then finishes
	 * editing.
	 */
	private void renderAndSave() {
		viewer.requestBitmap(new GLViewEngine.Callback<Bitmap>() {
			@Override
			public void onSuccess(Object tag, Bitmap bitmap) {
				RenderResult result = new RenderResult();
				result.attachBitmap(bitmap);

				bitmap.recycle();

				RenderResult scaledRenderResult = null;
				// High-quality path: applySessionBitmap keeps a retained full-size result on the
				// effect status, scaleBitmapToView makes a copy at the view buffer's size, and
				// this method's full-size reference is then released.
				if (StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId())) {
					applySessionBitmap(result);
					scaledRenderResult = scaleBitmapToView(result);
					result.release();
				}

				if (scaledRenderResult != null) {
					result = scaledRenderResult;
				}

				// The existing state is looked up by the current image ID and used as the template
				// for the saved state.
				long sessionId = StatusManager.getInstance().getCurrentImageId();
				ImageState entry = StatusManager.getInstance().getImageState(sessionId);
				if (entry != null) {
					final RenderResult finalResult = result;
					StatusManager.saveStatus(ImageState.builderFrom(entry).setImageId(currentSessionId)
							.setWidth(result.getWidth()).setHeight(result.getHeight())
							.setPanel(OverlaysCtrl.getInstance().getPanel()).build(), result, new ActionCallback() {
						@Override
						public void onSuccess() {
							finalResult.release();
							// The pending state is cleared only on success.
							StatusManager.getInstance().clearPending();
							finishEditing();
						}

						@Override
						public void onFailure() {
							finalResult.release();
							finishEditing();
						}

						@Override
						public void onCancel() {
							finalResult.release();
							finishEditing();
						}
					});
				} else {
					// Without an image state nothing is saved; the result is released and the
					// panel finishes.
					result.release();
					finishEditing();
				}
			}

			// A render error still finishes editing, so the waiting cursor is hidden.
			@Override
			public void onError(Object tag, String errorMessage) {
				finishEditing();
			}
		});
	}

	/**
	 * Hides the magnifier, turns off mask panning, resets the mask and updates the toolbar, which
	 * in high-quality mode also clears the pending session.
	 */
	@Override
	public void refresh() {
		setPanelVisible(false);
		resetBirdView();
		viewer.resetMask();
		updateToolBarState();
	}

	/**
	 * The viewer must already be set: the null-checked block only guards the setting and the scale
	 * detector, and the lines after it call the viewer directly.
	 */
	public void setupViews() {
		setupControls(SliderMode.SLIDER_IN_EDIT_VIEW, ButtonMode.BTN_SHOW, ButtonMode.BTN_HIDE);
		setupTopToolBar(this, R.string.common_Blur);
		currentSessionId = StatusManager.getInstance().getCurrentImageId();

		setButtonEnabled(ButtonType.APPLY, true);

		if (viewer != null) {
			if (StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId())) {
				// High-quality mode uses -9L here, the same ID applyDevelopSetting uses, so both
				// calls go to one ID.
				viewer.updateSetting(-9L, DevelopSetting.createDefault(), 1.0D);
			} else {
				viewer.updateSetting(StatusManager.getInstance().getCurrentImageId(), DevelopSetting.createDefault(), 1.0D);
			}
			scaleDetector = new ScaleGestureDetector(viewer.getContext(), new FocusScaleListener());
		}

		// Init bokeh mode buttons
		noneBokehButton = (ImageView) rootView.findViewById(R.id.blurBokehModeNoneBtn);
		circleBokehButton = (ImageView) rootView.findViewById(R.id.blurBokehModeCircleBtn);
		crossBokehButton = (ImageView) rootView.findViewById(R.id.blurBokehModeCrossBtn);
		heartBokehButton = (ImageView) rootView.findViewById(R.id.blurBokehModeHeartBtn);
		starBokehButton = (ImageView) rootView.findViewById(R.id.blurBokehModeStarBtn);

		// Matches the default blurAmount of 85. Because progressToAmount maps 0..100 to itself,
		// progress and amount always agree.
		seekBar.setProgress(85);

		// Init mask drawing function
		extendFunctionPanel = rootView.findViewById(R.id.ExtendFunctionPanel);
		brushButton = rootView.findViewById(R.id.BrushBtn);
		eraserButton = rootView.findViewById(R.id.EraserBtn);
		fitEdgeButton = rootView.findViewById(R.id.FitEdgeBtn);

		brushButton.setVisibility(View.VISIBLE);
		eraserButton.setVisibility(View.VISIBLE);
		brushButton.setSelected(true);
		viewer.setMaskMode(GPUImagePanZoomFilter.MaskMode.BRUSH);

		fitEdgeButton.setSelected(fitEdgeEnabled);
		viewer.setFitEdgeEnabled(fitEdgeEnabled);

		maskDragging = false;
		brushDownListener = new BrushDownListener();
		brushMoveListener = new BrushMoveListener();
		brushReleaseListener = new BrushReleaseListener();

		// The BLUR event is dispatched first, and only then are this panel's touch listeners
		// added.
		Globals.getInstance().registryHolder.dispatch(ImageEventType.BLUR);
		ImageEventType.getInstance().addListener(brushDownListener);
		ImageEventType.getInstance().addListener(brushMoveListener);
		ImageEventType.getInstance().addListener(brushReleaseListener);

		// The overlay view lives in the activity layout, not in this panel's root, so it may be
		// null. Focus touches, fitToView and dragging all depend on it.
		maskDrawView = (BlurMaskDrawView) this.getActivity().findViewById(R.id.blurMaskDrawView);
		if (maskDrawView != null) {
			maskDrawView.setBlurPanel(this);
			maskDrawView.setOnTouchListener(touchListener);
			maskDrawView.scheduleHide();
		}

		birdView = this.getActivity().findViewById(R.id.gpuBirdView);
		// The blur mode is reset before the tab bar is wired up and tab 1 is selected.
		blurMode = BlurMode.NONE;

		blurTabBar = (SwipeTabBar) rootView.findViewById(R.id.BlurOptionTabBar);
		blurTabBar.setOnTabChangeListener(this);
		blurTabBar.selectTab(1, false, false, null);

		checkActivityAttached();
		updateVisibility();
		selectBokehButton(R.id.blurBokehModeNoneBtn);
	}

	public void bindListeners() {
		if (noneBokehButton != null) {
			noneBokehButton.setOnClickListener(bokehModeClickListener);
		}
		if (circleBokehButton != null) {
			circleBokehButton.setOnClickListener(bokehModeClickListener);
		}
		if (crossBokehButton != null) {
			crossBokehButton.setOnClickListener(bokehModeClickListener);
		}
		if (heartBokehButton != null) {
			heartBokehButton.setOnClickListener(bokehModeClickListener);
		}
		if (starBokehButton != null) {
			starBokehButton.setOnClickListener(bokehModeClickListener);
		}
		if (brushButton != null) {
			brushButton.setOnClickListener(brushModeClickListener);
		}
		if (eraserButton != null) {
			eraserButton.setOnClickListener(eraserModeClickListener);
		}
		if (fitEdgeButton != null) {
			fitEdgeButton.setOnClickListener(fitEdgeClickListener);
		}

		// Only user changes are applied, so the programmatic setProgress(85) above does not
		// trigger a render.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBarParm, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				blurAmount = progressToAmount(progress);
				sliderValueText.setText(String.valueOf(progress));
				applyDevelopSetting();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Fast preview is used while the thumb is held. On release the mode goes back to
				// PREVIEW and the setting is reapplied, so the final value is rendered at preview
				// quality.
				processMode = CLBokehEffectFilter.ProcessMode.FAST_PREVIEW;

				if (sliderValueText != null)
					sliderValueText.setVisibility(View.VISIBLE);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				if (sliderValueText != null)
					sliderValueText.setVisibility(View.GONE);

				processMode = CLBokehEffectFilter.ProcessMode.PREVIEW;
				applyDevelopSetting();
			}
		});
	}

	/**
	 * Removes the overlay's panel and touch listener and unregisters the three brush listeners, so
	 * no events reach this fragment after its view is destroyed.
	 */
	public void unregisterListeners() {
		checkActivityDetached();
		setButtonEnabled(ButtonType.APPLY, false);
		this.clearListeners();
		if (maskDrawView != null) {
			maskDrawView.setBlurPanel(null);
			maskDrawView.setOnTouchListener(null);
			maskDrawView = null;
		}

		maskDragging = false;
		ImageEventType.getInstance().removeListener(brushDownListener);
		ImageEventType.getInstance().removeListener(brushMoveListener);
		ImageEventType.getInstance().removeListener(brushReleaseListener);
		brushDownListener = null;
		brushMoveListener = null;
		brushReleaseListener = null;
	}

	public void clearClickListeners() {
		if (brushButton != null) {
			brushButton.setOnClickListener(null);
		}
		if (eraserButton != null) {
			eraserButton.setOnClickListener(null);
		}
		if (fitEdgeButton != null) {
			fitEdgeButton.setOnClickListener(null);
		}
	}

	/**
	 * Brush mode shows the brush/eraser bar and hides the overlay. The other modes hide the bar
	 * and show the overlay, fading it in and scheduling a hide if it had faded.
	 */
	private void updateVisibility() {
		int visibility = isBrushMode() ? View.VISIBLE : View.INVISIBLE;

		if (extendFunctionPanel != null)
			extendFunctionPanel.setVisibility(visibility);

		if (maskDrawView != null) {
			if (!isBrushMode()) {
				maskDrawView.setVisibility(View.VISIBLE);
				if (maskDrawView.isFaded()) {
					maskDrawView.fadeIn();
					maskDrawView.scheduleHide();
				}
			} else {
				maskDrawView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the None bokeh button's icon changes per mode; NONE keeps the current icon.
	 */
	private void setBlurMode(BlurMode newBlurMode) {
		blurMode = newBlurMode;

		if (blurMode == BlurMode.CIRCLE) {
			noneBokehButton.setImageResource(R.drawable.btn_shape_none_n);
		} else if (blurMode == BlurMode.RECTANGLE) {
			noneBokehButton.setImageResource(R.drawable.btn_shape_rectangle_none);
		} else if (blurMode == BlurMode.ELLIPSE) {
			noneBokehButton.setImageResource(R.drawable.btn_shape_ellipse_none);
		} else if (blurMode == BlurMode.BRUSH) {
			noneBokehButton.setImageResource(R.drawable.btn_shape_brush_none);
		}

		updateVisibility();
	}

	public void setViewer(GPUImageViewer gpuImageViewer) {
		this.viewer = gpuImageViewer;

		if (viewer != null) {
			viewer.addOnLayoutChangeListener(layoutChangeListener);
		}
	}

	/**
	 * Does nothing until the viewer reports the image is ready. Strength 0 shows the original and
	 * 1 shows the effect.
	 */
	public void setOriginalShown(boolean originalShown) {
		if (viewer != null && viewer.isImageReady()) {
			viewer.setStrength(DevelopSetting.EffectMode.ALL, originalShown ? 0.0 : 1.0);
		}
	}

	/**
	 * Clamps to 0..100, for example 120 becomes 100 and -5 becomes 0.
	 */
	private double progressToAmount(int progress) {
		// Progress: [0, 100]
		// Amount: [0, 100]
		return Math.max(0, Math.min(progress, 100));
	}

	private void finishEditing() {
		if (isBrushMode()) {
			// Do Nothing
		}		

		// runOnUiThread runs the task at once when called on the UI thread and queues it
		// otherwise, so the render and save callbacks can call this from any thread.
		Globals.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateToolBarState();
				Globals.getInstance().getDialogUtils().hideFromContext(Globals.getInstance().getCurrentActivity());
			}
		});
		if (StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId())) {
			PreferenceHelper.clearApplyLargePhotoFailed();
		}
	}

	/**
	 * In high-quality mode this also unregisters the pending session buffer.
	 */
	@Override
	protected void updateToolBarState() {
		super.updateToolBarState();
		if (StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId())) {
			clearSessionState();
		}
	}

	/* ================================================================================================== */
	private void fitToView(int width, int height) {
		// Aspect-fits the bitmap in the view and centers it. For a 1080x1920 view and a 4000x3000
		// bitmap, the width ratio is 0.27 and the height ratio is 0.64, so the width fits: scale
		// 0.27, offsetX 0, offsetY (1920 - 810) / 2 = 555. Without an overlay or a bitmap size the
		// stored view size is left as it was, so the layout listener tries again on the next
		// layout.
		if (maskDrawView != null && bitmapWidth > 0 && bitmapHeight > 0) {
			viewWidth = width;
			viewHeight = height;

			float widthRatio = (float) viewWidth / (float) bitmapWidth;
			float heightRatio = (float) viewHeight / (float) bitmapHeight;
			if (widthRatio > heightRatio) {
				fitScale = heightRatio; // fit height
				offsetX = (viewWidth - fitScale * (float) bitmapWidth) * 0.5f;
				offsetY = 0.0f;
			} else {
				fitScale = widthRatio; // fit width
				offsetX = 0.0f;
				offsetY = (viewHeight - fitScale * (float) bitmapHeight) * 0.5f;
			}

			maskDrawView.setFocusTransform(fitScale, offsetX, offsetY);
			if (maskDrawView.getVisibility() == View.VISIBLE) {
				maskDrawView.invalidate();
			}
		}
	}

	/**
	 * Thresholds are in view pixels: 5% of the shorter view side, and twice that near the center.
	 * A 1080-wide view gives 54 and 108. Besides returning the handle, it saves the shape's center
	 * and angle at touch-down, computes the line equation in linear mode, and may set pressed
	 * highlights on the overlay.
	 */
	private AdjustParameterType hitTestAdjustParameter(float x, float y) {
		float minFitSize = Math.min(viewWidth, viewHeight);
		float hitThreshold = 0.05f * minFitSize; // Threshold = 5% of min
												 // fit size
		float centerHitThreshold = 2.0f * hitThreshold;

		// Convert touch coordinate to image space
		float x_img = (x - offsetX) / fitScale;
		float y_img = (y - offsetY) / fitScale;

		AdjustParameterType paramType = AdjustParameterType.UNDEFINED;

		if (focusMode == CLFocusEffectFilter.FocusMode.CIRCLE) {
			CLFocusEffectFilter.CircleParams p = circleFocusParams;

			// Radius to view coordinate
			float innRadius = p.innerRadius * fitScale;
			float outRadius = p.outerRadius * fitScale;

			float cx = p.centerX * fitScale + offsetX;
			float cy = p.centerY * fitScale + offsetY;

			// Distance to circle center
			float dist = (float) Math.sqrt((cx - x) * (cx - x) + (cy - y) * (cy - y));

			float centerPointRadius = maskDrawView != null ? maskDrawView.getCenterPointRadius() : 0.0f;

			// Hit test
			boolean hitOnInner = Math.abs(dist - innRadius) < hitThreshold;
			boolean hitOnOuter = Math.abs(dist - outRadius) < hitThreshold;
			boolean hitOnCenter = Math.abs(dist - centerPointRadius) < centerHitThreshold;

			// When a touch is near both rings, the midpoint between them decides. With an inner
			// radius of 100, an outer radius of 140 and a distance of 125, 125 > 120, so the outer
			// ring is chosen.
			if (hitOnInner && hitOnOuter) {
				if (dist > 0.5f * (innRadius + outRadius))
					hitOnInner = false;
				else
					hitOnOuter = false;
			}

			// A touch anywhere inside the inner circle moves the center, the same as a hit on the
			// center dot.
			boolean isInnerCircle = innRadius > dist;

			// Rings are tested before the center and the interior. A touch outside every zone
			// stays UNDEFINED.
			if (hitOnInner) {
				paramType = AdjustParameterType.CIRCLE_FOCUS_INNER_RADIUS;
			} else if (hitOnOuter) {
				paramType = AdjustParameterType.CIRCLE_FOCUS_OUTER_RADIUS;
			} else if (hitOnCenter) {
				maskDrawView.setCenterPressed(true);
				paramType = AdjustParameterType.CIRCLE_FOCUS_CENTER;
			} else if (isInnerCircle) {
				maskDrawView.setCenterPressed(true);
				paramType = AdjustParameterType.CIRCLE_FOCUS_IN_INNER_CIRCLE;
			}

			circleCenterPoint.x = p.centerX;
			circleCenterPoint.y = p.centerY;
		} else if (focusMode == CLFocusEffectFilter.FocusMode.LINEAR) {
			CLFocusEffectFilter.LinearParams p = linearFocusParams;

			// Set line equation 'Ax + By + C = 0' params
			double m_angle = -p.angle;
			// For the line angle a = -p.angle, the normal (sin a, -cos a) has unit length, so |n·p
			// + C| is the perpendicular distance. C is chosen so the band's center lies on the
			// line.
			float cosAngle = (float) Math.cos(m_angle);
			lineNormalX = (float) Math.sin(m_angle);
			lineNormalY = -cosAngle;
			lineOffset = -lineNormalX * p.centerX - lineNormalY * p.centerY;

			// Image coordinate to view coordinate
			float cx = p.centerX * fitScale + offsetX;
			float cy = p.centerY * fitScale + offsetY;

			// The center hit zone is a square that reaches centerHitThreshold along each axis from
			// the center.
			boolean hitOnCenter = Math.max(Math.abs(x - cx), Math.abs(y - cy)) < centerHitThreshold;
			if (hitOnCenter) {
				maskDrawView.setCenterPressed(true);
				paramType = AdjustParameterType.LINEAR_FOCUS_CENTER;
			} else {
				// The distance is measured in image pixels and then scaled to view pixels, so it
				// can be compared with the view-pixel thresholds.
				float dist = Math.abs(lineNormalX * x_img + lineNormalY * y_img + lineOffset) * fitScale;

				// Image coordinate to view coordinate
				float innRadius = p.innerDistance * fitScale;
				float outRadius = p.outerDistance * fitScale;

				// Hit test
				boolean hitOnInner = Math.abs(dist - innRadius) < hitThreshold;
				boolean hitOnOuter = Math.abs(dist - outRadius) < hitThreshold;

				if (hitOnInner && hitOnOuter) {
					if (dist > 0.5f * (innRadius + outRadius))
						hitOnInner = false;
					else
						hitOnOuter = false;
				}

				if (hitOnInner) {
					paramType = AdjustParameterType.LINEAR_FOCUS_INNER_DISTANCE;
				} else if (hitOnOuter) {
					paramType = AdjustParameterType.LINEAR_FOCUS_OUTER_DISTANCE;
				} else {
					// Any other touch rotates the band, so in linear mode every touch-down starts
					// a drag.
					paramType = AdjustParameterType.LINEAR_FOCUS_ANGLE;
				}
			}

			linearCenterPoint.x = p.centerX;
			linearCenterPoint.y = p.centerY;
			linearBaseAngle = p.angle;
		} else if (focusMode == CLFocusEffectFilter.FocusMode.ELLIPSE) {
			// The overlay's vertex handles are tested first and take priority over the rings and
			// the center.
			BlurMaskDrawView.EllipseVerticesHitTestValue hitTestResult = BlurMaskDrawView.EllipseVerticesHitTestValue.NONE;
			if (maskDrawView != null) {
				hitTestResult = maskDrawView.hitTest((int) x, (int) y);
			}

			boolean hitOnLeftVertex = (hitTestResult == BlurMaskDrawView.EllipseVerticesHitTestValue.LEFT);
			boolean hitOnTopVertex = (hitTestResult == BlurMaskDrawView.EllipseVerticesHitTestValue.TOP);
			boolean hitOnRightVertex = (hitTestResult == BlurMaskDrawView.EllipseVerticesHitTestValue.RIGHT);
			boolean hitOnBottomVertex = (hitTestResult == BlurMaskDrawView.EllipseVerticesHitTestValue.BOTTOM);

			CLFocusEffectFilter.EllipseParams p = ellipseFocusParams;
			if (hitOnLeftVertex || hitOnTopVertex || hitOnRightVertex || hitOnBottomVertex) {
				maskDrawView.setEllipsePressed(true);
				if (hitOnLeftVertex) {
					paramType = AdjustParameterType.ELLIPSE_FOCUS_OUTER_LEFT;
				} else if (hitOnTopVertex) {
					paramType = AdjustParameterType.ELLIPSE_FOCUS_OUTER_TOP;
				} else if (hitOnRightVertex) {
					paramType = AdjustParameterType.ELLIPSE_FOCUS_OUTER_RIGHT;
				} else if (hitOnBottomVertex) {
					paramType = AdjustParameterType.ELLIPSE_FOCUS_OUTER_BOTTOM;
				}
			} else {
				// Radius to view coordinate
				float innRadius = p.innerRadius * fitScale;
				float outRadius = p.outerRadius * fitScale;

				float cx = p.centerX * fitScale + offsetX;
				float cy = p.centerY * fitScale + offsetY;

				// Distance to ellipse center
				float dist = (float) Math.sqrt((cx - x) * (cx - x) + (cy - y) * (cy - y));

				float centerPointRadius = maskDrawView != null ? maskDrawView.getCenterPointRadius() : 0.0f;

				// The touch is rotated into the ellipse's frame. In the factor (x/a)² + (y/b)²,
				// the minor radius b is the radius divided by aspectRatio, and the factor equals 1
				// exactly on the edge; the ring hit band is ±0.2 around 1.
				float angle = -p.angle;
				float cosAngle = (float) Math.cos(angle);
				float sinAngle = (float) Math.sin(angle);
				float relX = (x - cx) * cosAngle + (y - cy) * sinAngle;
				float relY = (x - cx) * sinAngle - (y - cy) * cosAngle;
				float inRy = innRadius / p.aspectRatio;
				float outRy = outRadius / p.aspectRatio;
				float distInFactor = relX * relX / (innRadius * innRadius) + relY * relY / (inRy * inRy);
				float distOutFactor = relX * relX / (outRadius * outRadius) + relY * relY / (outRy * outRy);

				// Hit test
				boolean hitOnInner = Math.abs(distInFactor - 1.0f) < 0.2f;
				boolean hitOnOuter = Math.abs(distOutFactor - 1.0f) < 0.2f;
				boolean hitOnCenter = Math.abs(dist - centerPointRadius) < centerHitThreshold;
				boolean isInnerEllipse = distInFactor < 1.0f;

				// When a touch is near both ellipses the outer one wins, unlike the midpoint rule
				// used for the circle.
				if (hitOnInner && hitOnOuter) {
					hitOnInner = false;
				}

				if (hitOnInner) {
					paramType = AdjustParameterType.ELLIPSE_FOCUS_INNER_RADIUS;
				} else if (hitOnOuter) {
					maskDrawView.setEllipsePressed(true);
					paramType = AdjustParameterType.ELLIPSE_FOCUS_OUTER_RADIUS;
				} else if (hitOnCenter) {
					maskDrawView.setCenterPressed(true);
					paramType = AdjustParameterType.ELLIPSE_FOCUS_CENTER;
				} else if (isInnerEllipse) {
					paramType = AdjustParameterType.ELLIPSE_FOCUS_IN_INNER_CIRCLE;
				}
			}

			ellipseCenterPoint.x = p.centerX;
			ellipseCenterPoint.y = p.centerY;
			ellipseBaseAngle = p.angle;
		}

		return paramType;
	}

	/**
	 * Keeps a minimum gap between the inner and outer sizes of 2% of the bitmap's shorter side, in
	 * image pixels; a 3000-pixel side gives 60. After any change the setting is reapplied and the
	 * overlay is redrawn.
	 */
	private void dragAdjustParameter(float x, float y) {
		if (maskDrawView != null) {
			float minFitSize = Math.min(bitmapWidth, bitmapHeight);
			float hitThreshold = 0.02f * minFitSize; // Threshold = 2% of min
													 // fit size

			// Convert touch coordinate to image space
			float x_img = (x - offsetX) / fitScale;
			float y_img = (y - offsetY) / fitScale;

			if (focusMode == CLFocusEffectFilter.FocusMode.CIRCLE) {
				CLFocusEffectFilter.CircleParams p = circleFocusParams;
				if (adjustParameterType == AdjustParameterType.CIRCLE_FOCUS_CENTER || adjustParameterType == AdjustParameterType.CIRCLE_FOCUS_IN_INNER_CIRCLE) {
					// Movement in view coordinate
					float cx_original = circleCenterPoint.x * fitScale + offsetX;
					float cy_original = circleCenterPoint.y * fitScale + offsetY;

					// The center moves by the finger's offset in view pixels and is clamped to the
					// view rectangle, not the image. With offsetY 555 and scale 0.27, a view y of
					// 0 becomes an image y of about -2056.
					float cx_new = cx_original + (x - touchDownPoint.x);
					float cy_new = cy_original + (y - touchDownPoint.y);

					// Clamp to view size
					cx_new = Math.min(Math.max(cx_new, 0), viewWidth);
					cy_new = Math.min(Math.max(cy_new, 0), viewHeight);

					// Convert back to image space
					cx_new = (cx_new - offsetX) / fitScale;
					cy_new = (cy_new - offsetY) / fitScale;

					// Update local variable
					p.centerX = cx_new;
					p.centerY = cy_new;
				} else if (adjustParameterType == AdjustParameterType.CIRCLE_FOCUS_INNER_RADIUS || adjustParameterType == AdjustParameterType.CIRCLE_FOCUS_OUTER_RADIUS) {
					float distX = x_img - p.centerX;
					float distY = y_img - p.centerY;
					float newRadius = (float) Math.sqrt(distX * distX + distY * distY);

					// The inner radius stays at least one gap below the outer radius, and the
					// outer radius stays at least one gap above the inner radius.
					if (adjustParameterType == AdjustParameterType.CIRCLE_FOCUS_INNER_RADIUS)
						p.innerRadius = Math.min(newRadius, p.outerRadius - hitThreshold);
					else
						p.outerRadius = Math.max(newRadius, p.innerRadius + hitThreshold);
				}
			} else if (focusMode == CLFocusEffectFilter.FocusMode.LINEAR) {
				CLFocusEffectFilter.LinearParams p = linearFocusParams;

				if (adjustParameterType == AdjustParameterType.LINEAR_FOCUS_CENTER) {
					// Movement in view coordinate
					float cx_original = linearCenterPoint.x * fitScale + offsetX;
					float cy_original = linearCenterPoint.y * fitScale + offsetY;

					float cx_new = cx_original + (x - touchDownPoint.x);
					float cy_new = cy_original + (y - touchDownPoint.y);

					// Clamp to view size
					cx_new = Math.min(Math.max(cx_new, 0), viewWidth);
					cy_new = Math.min(Math.max(cy_new, 0), viewHeight);

					// Convert back to image space
					cx_new = (cx_new - offsetX) / fitScale;
					cy_new = (cy_new - offsetY) / fitScale;

					// Update local variable
					p.centerX = cx_new;
					p.centerY = cy_new;
				} else if (adjustParameterType == AdjustParameterType.LINEAR_FOCUS_INNER_DISTANCE) {
					// This is the distance from the touch to the center line saved at touch-down;
					// the center does not change during this drag.
					float newDistance = Math.abs(lineNormalX * x_img + lineNormalY * y_img + lineOffset);
					p.innerDistance = Math.min(newDistance, p.outerDistance - hitThreshold);
				} else if (adjustParameterType == AdjustParameterType.LINEAR_FOCUS_OUTER_DISTANCE) {
					float newDistance = Math.abs(lineNormalX * x_img + lineNormalY * y_img + lineOffset);
					p.outerDistance = Math.max(newDistance, p.innerDistance + hitThreshold);
				} else if (adjustParameterType == AdjustParameterType.LINEAR_FOCUS_ANGLE) {
					// Center position
					float cx = p.centerX * fitScale + offsetX;
					float cy = p.centerY * fitScale + offsetY;

					// Absolute angle
					float origAngle = linearBaseAngle;
					// The new angle is the base angle plus the finger's turn around the center.
					// atan2 is negated because screen y grows downward. With a base of 0, a
					// touch-down to the right of the center and a drag to directly above it, the
					// angle becomes π/2. The result is wrapped into [0, 2π).
					float deltaAngle = -(float) Math.atan2(touchDownPoint.y - cy, touchDownPoint.x - cx);
					float currAngle = -(float) Math.atan2(y - cy, x - cx);

					// Angle in texture coordinate
					float angle = (origAngle + currAngle - deltaAngle) % (float) (Math.PI * 2.0);
					if (angle < 0)
						angle += (float) (Math.PI * 2.0);
					p.angle = angle;
				}
			} else if (focusMode == CLFocusEffectFilter.FocusMode.ELLIPSE) {
				CLFocusEffectFilter.EllipseParams p = ellipseFocusParams;

				if (adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_CENTER || adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_IN_INNER_CIRCLE) {
					// Movement in view coordinate
					float cx_original = ellipseCenterPoint.x * fitScale + offsetX;
					float cy_original = ellipseCenterPoint.y * fitScale + offsetY;

					float cx_new = cx_original + (x - touchDownPoint.x);
					float cy_new = cy_original + (y - touchDownPoint.y);

					// Clamp to view size
					cx_new = Math.min(Math.max(cx_new, 0), viewWidth);
					cy_new = Math.min(Math.max(cy_new, 0), viewHeight);

					// Convert back to image space
					cx_new = (cx_new - offsetX) / fitScale;
					cy_new = (cy_new - offsetY) / fitScale;

					// Update local variable
					p.centerX = cx_new;
					p.centerY = cy_new;
				} else if (adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_INNER_RADIUS || adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_OUTER_RADIUS) {
					float angle = -p.angle;
					float cosAngle = (float) Math.cos(angle);
					float sinAngle = (float) Math.sin(angle);
					float relX = (x_img - p.centerX) * cosAngle + (y_img - p.centerY) * sinAngle;
					float relY = (x_img - p.centerX) * sinAngle - (y_img - p.centerY) * cosAngle;

					// relY is scaled up by the aspect ratio into major-axis units, so the result
					// is the major radius of an ellipse with the same aspect that passes through
					// the touch. With aspect 2, a relative point of (0, 50) gives 100.
					float minorRadius = p.aspectRatio; // 1 : ratio
					float newRadius = (float) Math.sqrt(relX * relX + relY * relY * (minorRadius * minorRadius));

					if (adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_INNER_RADIUS) {
						p.innerRadius = Math.min(newRadius, p.outerRadius - hitThreshold);
					} else {
						// Dragging the outer ring also rotates the ellipse, using the same angle
						// rule as the linear band.
						p.outerRadius = Math.max(newRadius, p.innerRadius + hitThreshold);

						// Center position
						float cx = p.centerX * fitScale + offsetX;
						float cy = p.centerY * fitScale + offsetY;

						// Absolute angle
						float origAngle = ellipseBaseAngle;
						float deltaAngle = -(float) Math.atan2(touchDownPoint.y - cy, touchDownPoint.x - cx);
						float currAngle = -(float) Math.atan2(y - cy, x - cx);

						// Angle in texture coordinate
						float angle2 = (origAngle + currAngle - deltaAngle) % (float) (Math.PI * 2.0);
						if (angle2 < 0)
							angle2 += (float) (Math.PI * 2.0);
						p.angle = angle2;
					}
				} else if (adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_OUTER_LEFT || adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_OUTER_RIGHT) {
					// The distance sets the major radius, and the aspect ratio is recomputed so
					// the minor radius (outer / aspect) stays the same. With outer 200 and aspect
					// 2 the minor radius is 100; dragging to 300 gives aspect 3.
					float newRadius = (float) Math.sqrt((x_img - p.centerX) * (x_img - p.centerX) + (y_img - p.centerY) * (y_img - p.centerY));

					float lastRadius = p.outerRadius;
					p.outerRadius = Math.max(newRadius, p.innerRadius + hitThreshold);
					p.aspectRatio = p.outerRadius / (lastRadius / p.aspectRatio);
				} else if (adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_OUTER_TOP || adjustParameterType == AdjustParameterType.ELLIPSE_FOCUS_OUTER_BOTTOM) {
					float newRadius = (float) Math.sqrt((x_img - p.centerX) * (x_img - p.centerX) + (y_img - p.centerY) * (y_img - p.centerY));
					// The distance becomes the minor radius. With outer 200, dragging to 50 gives
					// aspect 4.
					p.aspectRatio = p.outerRadius / newRadius;
				}
			}

			applyDevelopSetting();
			maskDrawView.invalidate();
		}
	}

	/**
	 * A pinch multiplies the inner and outer sizes by the same factor. The whole change is
	 * rejected if the outer size would reach the view diagonal in image pixels, or if the inner
	 * size would not stay above the center dot's radius.
	 */
	private void scaleFocusRegion(float scaleChange) {
		if (maskDrawView != null) {
			// Maximum acceptable
			float maxRadius = (float) ((Math.sqrt(Math.pow(viewWidth, 2) + Math.pow(viewHeight, 2))) / fitScale);
			// For a 1080x1920 view at scale 0.27, the diagonal is about 2203 view pixels, so the
			// maximum is about 8160 image pixels.
			float minRadius = maskDrawView.getCenterPointRadius() / fitScale;
			if (focusMode == CLFocusEffectFilter.FocusMode.CIRCLE) {
				CLFocusEffectFilter.CircleParams p = circleFocusParams;
				float newInnRadius = p.innerRadius * scaleChange;
				float newOutRadius = p.outerRadius * scaleChange;

				if (newOutRadius < maxRadius && newInnRadius > minRadius) {
					p.innerRadius = newInnRadius;
					p.outerRadius = newOutRadius;
				}
			} else if (focusMode == CLFocusEffectFilter.FocusMode.LINEAR) {
				CLFocusEffectFilter.LinearParams p = linearFocusParams;
				float newInnRadius = p.innerDistance * scaleChange;
				float newOutRadius = p.outerDistance * scaleChange;
				if (newOutRadius < maxRadius && newInnRadius > minRadius) {
					p.innerDistance = newInnRadius;
					p.outerDistance = newOutRadius;
				}
			} else if (focusMode == CLFocusEffectFilter.FocusMode.ELLIPSE) {
				CLFocusEffectFilter.EllipseParams p = ellipseFocusParams;
				float newInnRadius = p.innerRadius * scaleChange;
				float newOutRadius = p.outerRadius * scaleChange;
				if (newOutRadius < maxRadius && newInnRadius > minRadius) {
					p.innerRadius = newInnRadius;
					p.outerRadius = newOutRadius;
				}
			}

			applyDevelopSetting();
			maskDrawView.invalidate();
		}
	}

	/* ================================================================================================== */
	private void applyDevelopSetting() {
		// Returns without doing anything unless the blur panel is current and the bitmap size is
		// known.
		if (StatusManager.getInstance().getCurrentPanel() != StatusManager.Panel.PANEL_BLUR || bitmapWidth <= 0 || bitmapHeight <= 0)
			return;

		DevelopSetting setting = new DevelopSetting();
		setting.setVersion(6.0f);

		// Blur setting
		if (bokehMode == null) {
			// Exactly one filter entry is set: Blur when there is no bokeh shape, Bokeh otherwise.
			// Both get the same three shape objects and the current focus mode.
			FocusParam blurParam = new FocusParam(bitmapWidth, bitmapHeight, (float) blurAmount, circleFocusParams, linearFocusParams, ellipseFocusParams, focusMode);
			setting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.Blur, blurParam);
		} else {
			BokehParam blurParam = new BokehParam(bitmapWidth, bitmapHeight, (float) blurAmount, circleFocusParams, linearFocusParams, ellipseFocusParams, focusMode, bokehMode, qualityLevel, processMode);
			setting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.Bokeh, blurParam);
		}

		// Global adjustment
		setting.put("global", new CmdSetting());

		// Local adjustment
		setting.put("local", new CmdSetting());

		// Kept for setToolBarListener, which saves only after at least one setting has been built.
		lastDevelopSetting = setting;

		// High-quality mode uses -9L here, as setupViews does; otherwise the current image ID is
		// used.
		viewer.updateImageSetting(
				StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId()) ? -9L : StatusManager.getInstance().getCurrentImageId(),
				setting, 1.0D, true);
	}

	/**
	 * NONE always resets the mask and reapplies. Any other mode does so only when the overlay
	 * exists and the mode really changes. Either way, a drag in progress is cancelled.
	 */
	public void setFocusMode(FocusMode focusMode) {
		if (focusMode == CLFocusEffectFilter.FocusMode.NONE || maskDrawView != null) {
			if (focusMode == CLFocusEffectFilter.FocusMode.NONE || focusMode != this.focusMode) {
				viewer.resetMask();

				this.focusMode = focusMode;
				applyDevelopSetting();

				if (maskDrawView != null && maskDrawView.getVisibility() == View.VISIBLE) {
					maskDrawView.invalidate();
				}

				// Reset local variables
				activePointerId = -1;
				adjustParameterType = AdjustParameterType.UNDEFINED;
			}
		}
	}

	/**
	 * Applies only on a real change; null turns bokeh off.
	 */
	private void setBokehMode(BokehMode mode) {
		if (this.bokehMode != mode) {
			this.bokehMode = mode;
			applyDevelopSetting();
		}
	}

	/**
	 * Centers all three shapes in the image and sets their angles to 0. It runs every time the
	 * bitmap size changes, which discards the user's shape edits.
	 */
	private void initFocusParams(int width, int height) {
		if (width > 0 && height > 0) {
			float centerX = width * 0.5f;
			float centerY = height * 0.5f;

			// Init main variables
			float radius = Math.min(centerX, centerY) * innerFocusRatio;
			// For a 1000x800 image, the circle and the band get inner 252 and outer 360. The
			// ellipse gets inner 500 * 0.63 = 315, outer 450 and aspect 1.25.
			float outRadius = Math.min(centerX, centerY) * outerRatio;

			float ovalX = centerX * innerFocusRatio;
			float ovalY = centerX * outerRatio;

			// Circle
			circleFocusParams.centerX = centerX;
			circleFocusParams.centerY = centerY;
			circleFocusParams.innerRadius = radius;
			circleFocusParams.outerRadius = outRadius;
			circleFocusParams.aspectRatio = 1.f;

			// Linear
			linearFocusParams.centerX = centerX;
			linearFocusParams.centerY = centerY;
			linearFocusParams.innerDistance = radius;
			linearFocusParams.outerDistance = outRadius;

			linearFocusParams.angle = 0f;

			// 橢圓
			ellipseFocusParams.centerX = centerX;
			ellipseFocusParams.centerY = centerY;
			ellipseFocusParams.innerRadius = ovalX;
			ellipseFocusParams.outerRadius = ovalY;
			// The aspect is the image's width-to-height ratio, so the outer minor radius is 450 /
			// 1.25 = 360.
			ellipseFocusParams.aspectRatio = (centerX + 0.0f) / (centerY + 0.0f);

			ellipseFocusParams.angle = (float) Math.toRadians(0);
		}
	}

	/**
	 * The getters return the live objects that this panel edits, which the overlay reads when it
	 * draws.
	 */
	public FocusMode getFocusMode() {
		return focusMode;
	}

	public CLFocusEffectFilter.CircleParams getCircleFocusParams() {
		return circleFocusParams;
	}

	public CLFocusEffectFilter.LinearParams getLinearFocusParams() {
		return linearFocusParams;
	}

	public CLFocusEffectFilter.EllipseParams getEllipseFocusParams() {
		return ellipseFocusParams;
	}

	/* ================================================================================================== */
	private boolean isBrushMode() {
		return blurMode == BlurMode.BRUSH;
	}

	private boolean isTouchInBirdView(float x, float y) {
		// Screen coordinate to the window.
		int birdViewXY[] = { 0, 0 };
		// x and y are relative to the viewer; adding the viewer's screen position puts them in the
		// same screen space as the magnifier's bounds.
		birdView.getLocationOnScreen(birdViewXY);
		int viewerXY[] = { 0, 0 };
		viewer.getLocationOnScreen(viewerXY);

		// Calculate birdView bounds on screen.
		int birdViewStartX = birdViewXY[0];
		int birdViewStartY = birdViewXY[1];
		int birdViewEndX = birdViewStartX + birdView.getWidth();
		int birdViewEndY = birdViewStartY + birdView.getHeight();
		Rect birdViewRect = new Rect(birdViewStartX, birdViewStartY, birdViewEndX, birdViewEndY);

		return birdViewRect.contains(viewerXY[0] + (int) x, viewerXY[1] + (int) y);
	}

	/**
	 * The magnifier is a square with a side of display width / 2.2, so a 1080-pixel display gives
	 * 490. The viewer's fit size is set to the same square.
	 */
	private void updatePanelSize() {
		WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			if (display != null) {
				Point size = new Point();
				display.getSize(size);
				int width = (int) (size.x / 2.2f);
				birdView.getLayoutParams().width = width;
				birdView.getLayoutParams().height = width;
				panelWidth = width;
				birdView.requestLayout();
				viewer.setFitSize(width, width);
			}
		}
	}

	/**
	 * Only showing it resizes the magnifier; hiding it leaves the size as it is. The viewer's mask
	 * display follows the same flag.
	 */
	private void setPanelVisible(boolean visible) {
		if (visible) {
			updatePanelSize();
		}
		birdView.setVisibility(visible ? View.VISIBLE : View.GONE);
		viewer.setMaskVisible(visible);
	}

	/**
	 * If the magnifier sits at the viewer's left edge it moves to the right edge, otherwise back
	 * to x = 0, so a finger under it pushes it to the other side.
	 */
	private void alignBirdView() {
		// Screen coordinate to the window
		int birdViewXY[] = { 0, 0 };
		birdView.getLocationOnScreen(birdViewXY);
		int viewerXY[] = { 0, 0 };
		viewer.getLocationOnScreen(viewerXY);

		// Align
		if (birdViewXY[0] == viewerXY[0]) {
			// panelWidth is preferred because a width that was just set may not have been laid out
			// yet.
			int birdViewWidth = panelWidth > 0 ? panelWidth : birdView.getWidth();
			int x = viewer.getWidth() - birdViewWidth;
			birdView.setX(x);
		} else {
			birdView.setX(0);
		}
		viewer.enableMaskPan();
	}

	/**
	 * Puts the magnifier back at the left edge and turns off mask panning.
	 */
	private void resetBirdView() {
		birdView.setX(0);
		viewer.disableMaskPan();
	}

	/* ================================================================================================== */
	/* Listeners */
	private View.OnClickListener brushModeClickListener = new View.OnClickListener() {
		// Brush and eraser are exclusive: each click selects one button, clears the other and sets
		// the matching mask mode.
		@Override
		public void onClick(View view) {
			brushButton.setSelected(true);
			eraserButton.setSelected(false);
			viewer.setMaskMode(GPUImagePanZoomFilter.MaskMode.BRUSH);
		}
	};

	private View.OnClickListener eraserModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			brushButton.setSelected(false);
			eraserButton.setSelected(true);
			viewer.setMaskMode(GPUImagePanZoomFilter.MaskMode.ERASER);
		}
	};

	/**
	 * Toggles edge fitting and keeps the viewer and the button's selected state in step.
	 */
	private View.OnClickListener fitEdgeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			fitEdgeEnabled = !fitEdgeEnabled;
			viewer.setFitEdgeEnabled(fitEdgeEnabled);

			fitEdgeButton.setSelected(fitEdgeEnabled);

		}
	};

	/**
	 * Runs on every layout of the viewer, then always reapplies the setting.
	 */
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			int bmpW = viewer.getBitmapWidth();
			int bmpH = viewer.getBitmapHeight();
			int viewW = viewer.getWidth();
			int viewH = viewer.getHeight();

			// A new bitmap size resets all three shapes to their defaults.
			if (bmpW != bitmapWidth || bmpH != bitmapHeight) {
				bitmapWidth = bmpW;
				bitmapHeight = bmpH;

				initFocusParams(bitmapWidth, bitmapHeight); // reinit
			}

			// fitToView leaves the stored view size unchanged when there is no overlay or bitmap
			// size, so the refit is tried again on the next layout.
			if (viewW != viewWidth || viewH != viewHeight) {
				fitToView(viewW, viewH);
			}

			applyDevelopSetting();
		}
	};

	/**
	 * Returns false when the focus mode is NONE, so brush mode leaves focus touches unhandled. Two
	 * or more pointers go to the pinch detector. A single pointer hit-tests on down and drags the
	 * grabbed handle on move and up. Each handled event schedules the overlay to hide.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;

			// No focus mode, ignore
			if (focusMode == CLFocusEffectFilter.FocusMode.NONE) {
				// Do nothing
			} else {
				// Touches with two or more pointers never reach the single-pointer path, so a
				// pinch cannot move or resize a handle.
				if (event.getPointerCount() >= 2) {
					if (maskDrawView.isFaded()) {
						maskDrawView.fadeIn();
					}
					scaleDetector.onTouchEvent(event);
					maskDrawView.scheduleHide();
					handled = true;
				} else {
					int action = event.getActionMasked();

					// A new drag can start only when no pointer is active.
					if (activePointerId == -1) {
						if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
							maskHitOnDown = maskDrawView.isFaded();
							if (maskHitOnDown) {
								maskDrawView.fadeIn();
							}

							// Get PointerIndex & Touch coordinate
							int pointerIndex = event.getActionIndex();
							float curX = event.getX(pointerIndex);
							float curY = event.getY(pointerIndex);

							// Get Params Type
							adjustParameterType = hitTestAdjustParameter(curX, curY);

							// The pointer is tracked only when it grabbed a handle. Otherwise the
							// overlay fades out, unless this touch was what brought it back.
							if (adjustParameterType != AdjustParameterType.UNDEFINED) {
								int pointerId = event.getPointerId(pointerIndex);
								activePointerId = pointerId;
								touchDownPoint.x = curX;
								touchDownPoint.y = curY;
							} else if (!maskHitOnDown) {
								maskDrawView.fadeOut();
							}
						}
					} else {
						// Events from other pointers are ignored. The up event also passes through
						// dragAdjustParameter, so the final position is applied.
						if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
							// Get PointerIndex & Touch coordinate
							int pointerIndex = event.getActionIndex();
							int pointerId = event.getPointerId(pointerIndex);
							if (pointerId == activePointerId) {
								float curX = event.getX(pointerIndex);
								float curY = event.getY(pointerIndex);

								dragAdjustParameter(curX, curY);

								if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
									activePointerId = -1;

									// A linear touch that misses the center and both lines grabs
									// the angle. If the finger never moves, it counts as a tap off
									// the shape and fades the overlay like a miss in the other
									// modes.
									if (adjustParameterType == AdjustParameterType.LINEAR_FOCUS_ANGLE && curX == touchDownPoint.x && curY == touchDownPoint.y) {
										if (!maskHitOnDown) {
											maskDrawView.fadeOut();
										}
									}
								}
							}
						}
					}
					// Pressed highlights are cleared on every up event, whichever pointer it
					// belongs to.
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
						maskDrawView.setCenterPressed(false);

						maskDrawView.setEllipsePressed(false);
					}

					maskDrawView.scheduleHide();
					handled = true;
				}
			}

			return handled;
		}
	};

	/**
	 * In brush mode this sizes the magnifier, moves it aside if the finger is on it, sets the
	 * brush radius, centers the magnified view on the touched point and shows it. The viewer must
	 * be a GPUImagePanZoomViewer for the cast to work.
	 */
	private class BrushDownListener implements ImageEventType.TouchDownListener {

		@Override
		public void onTouchDown(float x, float y) {
			if (isBrushMode()) {
				maskDragging = true;
				if (isTouchInBirdView(x, y)) {
					updatePanelSize();
					alignBirdView();
				}

				// The radius shrinks as the user zooms in; see getMaskRadius.
				viewer.setMaskRadius(getMaskRadius());

				// The touch is converted to an image ratio before the magnifier's view is moved
				// there.
				PanZoomTransformer.PanZoomPoint srcPoint = ((GPUImagePanZoomViewer) viewer).toImageRatio(x, y, true);
				viewer.moveTo(srcPoint.x, srcPoint.y);

				setPanelVisible(true);
			}
		}

	}

	/**
	 * Follows the finger while a brush drag is active, moving the magnifier aside whenever the
	 * finger reaches it.
	 */
	private class BrushMoveListener implements ImageEventType.TouchMoveListener {
		@Override
		public void onTouchMove(float x, float y) {
			if (maskDragging && isBrushMode()) {
				if (isTouchInBirdView(x, y)) {
					alignBirdView();
				}

				PanZoomTransformer.PanZoomPoint srcPoint = ((GPUImagePanZoomViewer) viewer).toImageRatio(x, y, true);
				viewer.moveTo(srcPoint.x, srcPoint.y);
			}
		}

	}

	/**
	 * Ends the brush drag by hiding the magnifier and putting it back at the left edge.
	 */
	private class BrushReleaseListener implements ImageEventType.TouchUpListener {
		@Override
		public void onTouchUp(float x, float y) {
			if (maskDragging && isBrushMode()) {
				setPanelVisible(false);
				resetBirdView();
				maskDragging = false;
			}
		}
	}

	private class FocusScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The scale factor is relative to the previous scale event, so successive calls
			// compound.
			float s = detector.getScaleFactor();
			scaleFocusRegion(s);
			return true;
		}
	}

	/**
	 * Clears all five buttons and then selects one; an unknown ID leaves none selected.
	 */
	private void selectBokehButton(int id) {
		deselectBokehButtons();

		switch (id) {
			case R.id.blurBokehModeNoneBtn: {
				noneBokehButton.setSelected(true);
				break;
			}
			case R.id.blurBokehModeCircleBtn: {
				circleBokehButton.setSelected(true);
				break;
			}
			case R.id.blurBokehModeCrossBtn: {
				crossBokehButton.setSelected(true);
				break;
			}
			case R.id.blurBokehModeHeartBtn: {
				heartBokehButton.setSelected(true);
				break;
			}
			case R.id.blurBokehModeStarBtn: {
				starBokehButton.setSelected(true);
				break;
			}
		}
	}

	private void deselectBokehButtons() {
		noneBokehButton.setSelected(false);
		circleBokehButton.setSelected(false);
		crossBokehButton.setSelected(false);
		heartBokehButton.setSelected(false);
		starBokehButton.setSelected(false);
	}

	/**
	 * Uses the render result of the current edit state, or the engine's result when there is no
	 * state. It registers that result as a buffer and stores the returned ID as the pending
	 * session; clearSessionState undoes this.
	 */
	private void initSessionState() {
		SessionState sessionState = StatusManager.getInstance().getEditState(StatusManager.getInstance().getCurrentImageId()).getCurrState();
		RenderResult renderResult = sessionState == null ? ViewEngine.getInstance().getResult(StatusManager.getInstance().getCurrentImageId()) : sessionState.getRenderResult();
		long pendingSessionId = ViewEngine.getInstance().registerBuffer(renderResult);
		StatusManager.getInstance().setPendingSessionId(pendingSessionId);
	}

	/**
	 * Registering null and setting the ID to -1 drop the pending buffer.
	 */
	private void clearSessionState() {
		ViewEngine.getInstance().registerBuffer((RenderResult) null);
		StatusManager.getInstance().setPendingSessionId(-1);

		PreferenceHelper.clearApplyLargePhotoFailed();
	}

	/**
	 * Stores the full-size result at the current step of the image's status, which must be an
	 * EffectStatus.
	 */
	private void applySessionBitmap(RenderResult result) {
		long sessionId = StatusManager.getInstance().getCurrentImageId();
		EffectStatus status = (EffectStatus) StatusManager.getInstance().getImageStatus(sessionId);
		result.retain(); // the status keeps its own reference; renderAndSave releases the caller's
		status.setResult(status.getCurrentStep(), result);
	}

	/**
	 * Scales the result so it fits inside the current view buffer. A 1600x1200 buffer and a
	 * 4000x3000 result give min(0.4, 0.4) = 0.4.
	 */
	private RenderResult scaleBitmapToView(RenderResult result) {
		RenderResult viewRenderResult = ViewEngine.getInstance().getImageBuffer(StatusManager.getInstance().getCurrentImageId(), 1.0, null);

		int renderViewWidth = (int) viewRenderResult.getWidth();
		int renderViewHeight = (int) viewRenderResult.getHeight();
		int renderWidth = (int) result.getWidth();
		int renderHeight = (int) result.getHeight();

		// The smaller ratio keeps both dimensions within the buffer.
		float scale = Math.min((float) renderViewWidth / renderWidth, (float) renderViewHeight / renderHeight);
		return ViewEngine.getInstance().scaleBuffer(result, scale);
	}

	/**
	 * The blended ratio is multiplied by minScale / scale, so the brush covers less of the image
	 * as the user zooms in. At 2x the minimum zoom, 2.5/32 becomes 1.25/32.
	 */
	private float getMaskRadius() {
		float radius = 0;
		if (viewer != null) {
			float scale = viewer.getScale();
			float minScale = viewer.getMinScale();
			// At the minimum zoom the factor is exactly 1.
			if (scale == minScale) {
				scale = 1.0f;
			} else {
				scale = minScale / scale;
			}
			radius = (radiusMinRatio + fitEdgeRatio * (radiusBaseRatio - radiusMinRatio)) * scale;
		} else {
			radius = defaultRadiusScale;
		}
		return radius;
	}

	/* ================================================================================================== */
	private void checkActivityAttached() {
		if (getActivity() == null) {
		}
	}

	private void checkActivityDetached() {
		if (getActivity() == null) {
		}
	}

	/**
	 * Returns the pixel size of the t135dp dimension resource.
	 */
	public int getDefaultSize() {
		return Globals.getDimensionPixelSize(R.dimen.t135dp);
	}
}
