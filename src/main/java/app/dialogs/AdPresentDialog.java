/*
 * Shows an ad in a dialog over its owning activity, with particle showers falling from the top and
 * rising from the bottom around it, and reports how the popup was used. The constructor creates
 * the ad holder and starts a reload. onCreate binds the views and waits for the first global
 * layout, which builds the particle systems and queues four messages to a main-looper handler that
 * emit particles, check the ad's load state and send the show event. Ad views arrive through
 * adListener.onShown or checkAdState; both go through loadAndShowAd and showAd, which fade the
 * panel in after its next layout. Subclasses decide what closeAd does, two elapsed timers supply
 * the stay time and ad-show time for reportEvent, and onStop tears down the particles, animator,
 * ad and handler.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.YCF_Ad_PopupEvent;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.utility.ad.AdConfigFactory;
import com.renvivel.ycf.utility.ad.AdViewHolder;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.model.ElapsedTimer;
import com.pf.common.utility.LifecycleGuards;
import com.lanroRel.AdLoader2;
import com.lanroRel.BaseAdapter2;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Subclasses supply closeAd(boolean). The dialog is also the close button's click listener and,
 * when the holder has no adapter yet, the AdConfigFactory callback.
 */
public abstract class AdPresentDialog extends Dialog implements View.OnClickListener, AdConfigFactory.AdCallback {

    public interface Callback {
        void onClosed();
    }

    private Callback listener;
    private Activity activity;

    protected LinearLayout adContainer;
    protected View adContainerPanel;

    private View emitterTopLeft;
    private View emitterTopCenter;
    private View emitterTopCenterLeft;
    private View emitterTopRight;
    private View emitterTopCenterRight;

    private View emitterBottomLeft;
    private View emitterBottomCenter;
    private View emitterBottomRight;

    /**
     * Filled on the first global layout. Entry i is emitted from the i-th emitter view in emitTop
     * or emitBottom, so the top list must hold five systems and the bottom list three, matching
     * the view arrays there.
     */
    private ArrayList<ParticleSystem> topParticles;
    private ArrayList<ParticleSystem> bottomParticles;
    /**
     * Hex colour strings used to tint particle bitmaps. They are shuffled before each batch and
     * consumed in order through colorIndex.
     */
    private ArrayList<String> colors;

    private View adView;
    private View closeButton;

    private AdViewHolder adManager;

    private ElapsedTimer startTimer;
    private ElapsedTimer endTimer;

    private ObjectAnimator fadeAnimator;
    /**
     * True only until the first ad is displayed. The first onShown fades the panel in with
     * animation; later calls and checkAdState show it without animation.
     */
    protected boolean autoShow = true;

    private RelativeLayout presentLayout;

    private Handler handler = null;
    private int colorIndex = 0;

    private float scale = 1;

    private boolean autoClose = false;
    private boolean closeOnBack = false;

    private boolean adViewed;
    /**
     * Set by loadAndShowAd even when no view could be shown. It is sent with events and decides
     * whether resumeTimers restarts endTimer.
     */
    private boolean adShown;
    private boolean eventSent;

    private final Handler uiHandler = new Handler();
    /**
     * Posted 4000 ms after the first layout when autoClose is set. closeDialog and onBackPressed
     * remove it so it cannot fire after another close path.
     */
    private final Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            closeAd(true);
        }
    };

    /**
     * For subclasses to attach to their own close controls. It reports END (skipped if another
     * event was already reported), notifies the listener and finishes the owning activity rather
     * than only dismissing the dialog.
     */
    protected final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportEvent(YCF_Ad_PopupEvent.Operation.END);
            if (null != listener) {
                listener.onClosed();
            }
            activity.finish();
        }
    };

    private AdLoader2.ShowCallback adListener = new AdLoader2.ShowCallback() {
        @Override
        public void onLoaded(int count) {
        }

        @Override
        public void onShown(int count) {
            // autoShow is true on the first call, so that ad fades in; clearing it afterwards
            // makes every later shown ad replace the view without animation.
            adViewed = loadAndShowAd(autoShow);
            autoShow = false;
        }

        @Override
        public void onClicked(int count) {
            // Reported only if no earlier operation was reported, because reportEvent sends once
            // per dialog.
            reportEvent(YCF_Ad_PopupEvent.Operation.CLICK);
        }

        @Override
        public void onRewarded(int count) {

        }

        @Override
        public void onLoadFailed(int count) {
            // A failed load lets the holder update how its ad view is shown.
            if (null != adManager) {
                adManager.updateAdVisibility();
            }
        }

        @Override
        public void onClosed() {

        }
    };

    public AdPresentDialog(Context context, int themeResId, PFADInitParam adInitParam, boolean autoClose) {
        super(context, themeResId);
        final Resources resources = Globals.getInstance().getResources();
        // Dividing density by 3 gives scale 1 on a 3.0-density screen. On a 2.0-density screen
        // scale is about 0.67, so the particles draw at 0.53 to 0.8 of their bitmap size.
        scale = resources.getDisplayMetrics().density / 3;
        this.autoClose = autoClose;
        // The context must be an Activity or this cast throws ClassCastException. The activity
        // hosts the particle systems, supplies the main looper and is finished on close.
        this.activity = (Activity) context;
        if (null != getWindow()) {
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        // Ad loading starts at construction, before the dialog is shown, so an ad may already be
        // available by the first layout.
        initAdManager(adInitParam);
        startTimer = new ElapsedTimer();
        endTimer = new ElapsedTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_present);
        // endTimer is cleared and stays stopped until loadAndShowAd starts it, while startTimer
        // counts from onCreate; together they give the ad-show and stay times sent by reportEvent.
        endTimer.reset();
        startTimer.restart();
        setAdShown(false);
        initColors();
        bindViews();

        // These lists are created after bindViews registered its layout listener. That ordering
        // works because the listener runs only on a later layout pass.
        topParticles = new ArrayList<>();
        bottomParticles = new ArrayList<>();
        // The handler must exist before the layout listener calls sendMessages, which does nothing
        // while the handler is null.
        createHandler();
        // closeAd receives true when the dialog is not auto-closing and false when it is; what
        // each value does is up to the subclass.
        closeAd(!autoClose);
    }

    /**
     * With animation, the view fades from 30% to full alpha over 300 ms and closeDialog runs when
     * the fade ends. Without animation, closeDialog runs at once and the view is made visible.
     * Either way the pending auto-close is cancelled and closeAd(true) is called.
     */
    private void fadeInView(final View view, final boolean animate) {
        if (null == view) {
            return;
        }
        if (animate) {
            // Kept in a field so onStop can strip its listeners and cancel it.
            fadeAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.3f, 1.0f);
            fadeAnimator.setDuration(300);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    closeDialog();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Alpha is set before the view becomes visible, so the panel never appears at
                    // full opacity before the first frame.
                    view.setAlpha(0.3f);
                    view.setVisibility(View.VISIBLE);
                }
            });
            fadeAnimator.start();
        } else {
            closeDialog();
            view.setVisibility(View.VISIBLE);
        }
    }

    private void emitTop() {
        // Left-to-right order matching topParticles: system i emits from views[i] at 2 particles
        // per second.
        final View[] views = { emitterTopLeft, emitterTopCenterLeft, emitterTopCenter, emitterTopCenterRight, emitterTopRight};
        for (int i = 0; i < topParticles.size(); ++i) {

            // Particles are drawn into presentLayout, so they appear inside the dialog's layout.
            topParticles.get(i).setParentViewGroup(presentLayout);

            // The scale range follows screen density. With scale 1 particles vary between 0.8 and
            // 1.2 of their bitmap size.
            topParticles.get(i).setScaleRange(0.8f *scale , 1.2f *scale);
            topParticles.get(i).emit(views[i],2);
        }
    }

    private void emitBottom() {
        final View[] views = { emitterBottomLeft, emitterBottomCenter, emitterBottomRight};
        for (int i = 0; i < bottomParticles.size(); ++i) {

            bottomParticles.get(i).setParentViewGroup(presentLayout);

            bottomParticles.get(i).setScaleRange(0.8f *scale,1.2f *scale);
            // The bottom emitters run at 1 particle per second, half the top rate.
            bottomParticles.get(i).emit(views[i],1);
        }
    }

    /**
     * Tints with colors[colorIndex] and then advances the index. With six colours, more than six
     * calls between shuffleColors calls would run past the list and throw; the top batch uses five
     * and the bottom batch three, each after a reshuffle.
     */
    private Bitmap tintWithNextColor(Bitmap bitmap) {
        final Bitmap mask = BitmapUtils2.tintBitmap(bitmap, Color.parseColor(colors.get(colorIndex)));
        colorIndex++;
        return mask;
    }

    private boolean showAd(final boolean animate) {
        if (null == adContainer) {
            return false;
        }

        final boolean haveUseful;

        // Any previous ad view is removed first, so the container holds at most the one view this
        // call adds.
        if (null != adView) {
            adContainer.removeView(adView);
            adView = null;
        }
        // Asks the holder to render the back-key ad configuration into adContainer. A null view
        // means nothing could be shown, and error gives the reason.
        final PFAdViewResult viewResult = adManager.showAd(AdConfigFactory.backKeyAdConfig, adContainer, null);
        if ((adView = viewResult.view) == null) {
            haveUseful = false;
            adContainerPanel.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            // An expired ad lets the holder refresh its visibility state.
            if (PFAdViewResult.ViewError.AD_EXPIRED == viewResult.error) {
                adManager.updateAdVisibility();
            }
        } else {
            haveUseful = true;
            adContainerPanel.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            // Raises the panel above its sibling views so the ad sits over the emitters.
            adContainerPanel.bringToFront();

            // The fade waits for the panel's next layout, after the ad view was added. The
            // listener removes itself, so each showAd call fades in once.
            adContainerPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    adContainerPanel.removeOnLayoutChangeListener(this);
                    fadeInView(adContainerPanel, animate);
                }
            });
        }
        return haveUseful;
    }

    /**
     * Reloads at once and listens for shown, clicked and failed events. The dialog registers
     * itself for onReady only when the holder has no adapter yet; onReady then reloads on the UI
     * thread.
     */
    private void initAdManager(PFADInitParam adInitParam) {
        adManager = new AdViewHolder(adInitParam);
        adManager.reloadAd();
        adManager.setViewListener(adListener);
        if (adManager.getAdapter() == null) {
            adManager.setAdCallback(this);
        }
    }

    /**
     * Runs once, from the CHK_AD message after the first layout. If the adapter is still loading,
     * its view is shown without animation and autoShow is cleared, so a later onShown also skips
     * the fade. A failed load only updates visibility. Any other state is left to onShown.
     */
    private void checkAdState() {
        if (null == adManager) {
            return;
        }

        BaseAdapter2 adapter = adManager.getAdapter();
        if (null == adapter) {
            return;
        }
        if (adapter.isLoading()) {
            autoShow = false;
            loadAndShowAd(false);
            return;
        }

        if (adapter.isLoadFailed()) {
            adManager.updateAdVisibility();
        }
    }

    private void initColors() {
        colors = new ArrayList<>();
        colors.add("#F3A5E7");
        colors.add("#D395FF");
        colors.add("#FF8400");
        colors.add("#49A0F0");
        colors.add("#68B0F2");
        colors.add("#C3CC42");
    }

    private void bindViews() {
        adContainer = findViewById(R.id.ad_container);
        adContainer.setVisibility(View.INVISIBLE);
        adContainerPanel = findViewById(R.id.ad_container_panel);
        adContainerPanel.setVisibility(View.INVISIBLE);
        presentLayout = findViewById(R.id.ad_present_rl);
        // particles can only be placed once the layout has been measured
        presentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        presentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        createTopParticles();
                        createBottomParticles();
                        sendMessages(TOP_EMIT, BOTTOM_EMIT, CHK_AD, REGISTE_CLICK);
                        if (autoClose) {
                            uiHandler.postDelayed(autoCloseTask, 4000);
                        }
                    }
                });
        emitterTopLeft = findViewById(R.id.emiter_top_l);
        emitterTopRight = findViewById(R.id.emiter_top_r);
        emitterTopCenter = findViewById(R.id.emiter_top_c);
        emitterTopCenterLeft = findViewById(R.id.emiter_top_cl);
        emitterTopCenterRight = findViewById(R.id.emiter_top_cr);
        emitterBottomLeft = findViewById(R.id.emiter_bottom_l);
        emitterBottomCenter = findViewById(R.id.emiter_bottom_c);
        emitterBottomRight = findViewById(R.id.emiter_bottom_r);
        closeButton = findViewById(R.id.btn_ad_present_close);
        closeButton.setOnClickListener(this);
    }

    private void createHandler() {
        // Bound to the activity's main looper, so emitting and ad calls run on the UI thread, in
        // the order the messages were sent.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TOP_EMIT:
                        emitTop();
                        break;
                    case BOTTOM_EMIT:
                        emitBottom();
                        break;
                    case CHK_AD:
                        checkAdState();
                        break;
                    case REGISTE_CLICK:

                        // Sends the SHOW event with the current network state, separate from the
                        // once-only reportEvent. It then updates visibility if the load has
                        // already failed.
                        final YCF_Ad_PopupEvent.AdPopupBuilder AdPopupBuilder = new YCF_Ad_PopupEvent.AdPopupBuilder(YCF_Ad_PopupEvent.Operation.SHOW);
                        AdPopupBuilder.setNetwork(NetworkManager.isNetworkConnected());
                        AdPopupBuilder.send();
                        releaseAdIfShowing();
                        break;

                    default:

                        break;
                }
            }
        };
    }

    /**
     * Message codes for the handler; only their distinctness matters to the switch.
     */
    private static final int TOP_EMIT = 301;
    private static final int BOTTOM_EMIT = 302;
    private static final int CHK_AD = 300;
    private static final int REGISTE_CLICK = 303;

    /**
     * Returns whether a view was actually shown. adShown is set and endTimer started even when
     * showAd found nothing, so ad-show time counts from the first attempt.
     */
    private boolean loadAndShowAd(boolean auto) {
        boolean haveUseful = false;

        if (null != adManager) {

            haveUseful = showAd(auto);
            setAdShown(true);
            endTimer.start();
        }

        return haveUseful;
    }

    private void shuffleColors() {
        Collections.shuffle(colors);
        // Resetting the index makes each batch take colours from the start of the new order.
        colorIndex = 0;
    }

    private void loadAd() {
        if (null != adManager) {
            adManager.loadAd();
        }
    }

    /**
     * Five systems, each holding up to 80 particles living 10 s, launch at speeds 0 to 0.1 and
     * angles 45 to 135 with a constant 90-degree acceleration, so they spread and drift downward
     * from the five top emitters.
     */
    private void createTopParticles() {

        shuffleColors();

        Bitmap flowerSnow = BitmapUtils2.toBitmap(Globals.getDrawableCompat(R.drawable.flower_snow_01));
        Bitmap starSnow = BitmapUtils2.toBitmap(Globals.getDrawableCompat(R.drawable.star_snow_01));
        Bitmap circleSnow = BitmapUtils2.toBitmap(Globals.getDrawableCompat(R.drawable.circle_snow_01));
        Bitmap noteSnow = BitmapUtils2.toBitmap(Globals.getDrawableCompat(R.drawable.note_snow_01));
        Bitmap loveSnow = BitmapUtils2.toBitmap(Globals.getDrawableCompat(R.drawable.love_snow_01));

        topParticles.add(new ParticleSystem(activity, 80, tintWithNextColor(flowerSnow), 10000).setSpeedModuleAndAngleRange(0f, 0.1f, 45, 135).setRotationSpeed(100).setAcceleration(0.00006f, 90));
        topParticles.add(new ParticleSystem(activity, 80, tintWithNextColor(starSnow), 10000).setSpeedModuleAndAngleRange(0f, 0.1f, 45, 135).setRotationSpeed(100).setAcceleration(0.00006f, 90));
        topParticles.add(new ParticleSystem(activity, 80, tintWithNextColor(circleSnow), 10000).setSpeedModuleAndAngleRange(0f, 0.1f, 45, 135).setRotationSpeed(100).setAcceleration(0.00006f, 90));
        topParticles.add(new ParticleSystem(activity, 80, tintWithNextColor(noteSnow), 10000).setSpeedModuleAndAngleRange(0f, 0.1f, 45, 135).setRotationSpeed(100).setAcceleration(0.00006f, 90));
        topParticles.add(new ParticleSystem(activity, 80, tintWithNextColor(loveSnow), 10000).setSpeedModuleAndAngleRange(0f, 0.1f, 45, 135).setRotationSpeed(100).setAcceleration(0.00006f, 90));

    }

    /**
     * Three systems launch faster, at 0.12 to 0.2, at upward angles and are pulled back by the
     * same 90-degree acceleration. The left system aims 280 to 310, the centre 235 to 310 and the
     * right 235 to 265, so the left and right showers lean toward the middle.
     */
    private void createBottomParticles() {

        shuffleColors();

        Bitmap circleSnow = BitmapUtils2.toBitmap(Globals.getDrawableCompat(R.drawable.circle_snow_01));
        Bitmap noteSnow = BitmapUtils2.toBitmap(Globals.getDrawableCompat(R.drawable.note_snow_01));
        Bitmap loveSnow = BitmapUtils2.toBitmap(Globals.getDrawableCompat(R.drawable.love_snow_01));

        bottomParticles.add(new ParticleSystem(activity, 80, tintWithNextColor(noteSnow), 10000).setSpeedModuleAndAngleRange(0.12f, 0.2f, 280, 310).setRotationSpeed(250).setAcceleration(0.00008f, 90));
        bottomParticles.add(new ParticleSystem(activity, 80, tintWithNextColor(circleSnow), 10000).setSpeedModuleAndAngleRange(0.12f, 0.2f, 235, 310).setRotationSpeed(250).setAcceleration(0.00008f, 90));
        bottomParticles.add(new ParticleSystem(activity, 80, tintWithNextColor(loveSnow), 10000).setSpeedModuleAndAngleRange(0.12f, 0.2f, 235, 265).setRotationSpeed(250).setAcceleration(0.00008f, 90));

    }

    /**
     * Acts only while the dialog is showing: if the adapter's load has failed, the holder updates
     * visibility.
     */
    private void releaseAdIfShowing() {
        if (!isShowing()) {
            return;
        }

        if (null != adManager) {
            BaseAdapter2 adapter = adManager.getAdapter();
            if (null != adapter && adapter.isLoadFailed()) {
                adManager.updateAdVisibility();
            }
        }
    }

    /**
     * Removes the pending auto-close before closing, so closeAd(true) is not called a second time
     * by the timer.
     */
    private void closeDialog() {
        uiHandler.removeCallbacks(autoCloseTask);
        closeAd(true);
    }

    // only the first operation of this dialog is reported
    private void reportEvent(YCF_Ad_PopupEvent.Operation operation) {
        if (!eventSent) {
            final YCF_Ad_PopupEvent.AdPopupBuilder AdPopupBuilder = new YCF_Ad_PopupEvent.AdPopupBuilder(operation);
            AdPopupBuilder.setWithAd(adShown);
            AdPopupBuilder.setStayTime(String.valueOf(startTimer.getElapsedMillis()));
            AdPopupBuilder.setAdShowTime(String.valueOf(endTimer.getElapsedMillis()));
            AdPopupBuilder.send();
        }

        eventSent = true;
    }

    /**
     * Each code becomes its own message. After onStop sets the handler to null, calls are ignored.
     */
    private void sendMessages(final int... what) {
        if (null != handler) {
            for (int msg : what) {
                Message message = handler.obtainMessage();
                message.what = msg;
                handler.sendMessage(message);
            }
        }
    }

    private void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    /**
     * Acts only while showing. It switches to the no-display window animation style and pauses
     * both timers, so time away is not counted in the stay or ad-show time.
     */
    public void pauseTimers() {
        if (!isShowing()) {
            return;
        }
        if (null != getWindow()) {
            getWindow().setWindowAnimations(R.style.NavigatorNoDisplayAnimStyle);
        }
        if (null != startTimer) {
            startTimer.pause();
        }
        if (null != endTimer) {
            endTimer.pause();
        }
    }

    public void resumeTimers() {
        if (!isShowing()) {
            return;
        }
        // endTimer resumes only if an ad was shown, so ad-show time stays zero until then. A fresh
        // ad load starts, and the window gets an animation style without an enter animation.
        if (null != startTimer) {
            startTimer.start();
        }
        if (null != endTimer && adShown) {
            endTimer.start();
        }
        loadAd();
        if (null != getWindow()) {
            getWindow().setWindowAnimations(R.style.DialogAnimationNoEnter);
        }
    }

    public void reloadAd() {
        if (null != adManager) {
            adManager.reloadAd();
        }
    }

    protected void reportCancel() {
        reportEvent(YCF_Ad_PopupEvent.Operation.CANCEL);
    }

    @Override
    public void onReady() {
        // Runs only while the activity passes its lifecycle check. The reload is posted to the UI
        // thread whichever thread reports readiness.
        if (LifecycleGuards.activityCondition(activity).check()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadAd();
                }
            });
        }
    }

    public void releaseAd() {
        if (null != adManager) {
            adManager.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The extra steps run only when closeOnBack is set:
        // they detach the close button, cancel the auto-close and report CANCEL.
        super.onBackPressed();
        if (closeOnBack) {
            if (null != closeButton) {
                closeButton.setOnClickListener(null);
            }
            uiHandler.removeCallbacks(autoCloseTask);
            reportCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the close button takes the same path as the back key.
        onBackPressed();
    }

    /**
     * Called with true by the auto-close task and closeDialog, and with !autoClose from onCreate.
     */
    protected abstract void closeAd(boolean close);

    @Override
    protected void onStop() {
        super.onStop();

        if (null != topParticles) {
            for (ParticleSystem particle : topParticles) {
                particle.cancel();
            }
            topParticles.clear();
        }

        if (null != bottomParticles) {
            for (ParticleSystem particle : bottomParticles) {
                particle.cancel();
            }
            bottomParticles.clear();
        }

        if (null != fadeAnimator) {
            // Listeners are removed before cancel, because cancel notifies onAnimationEnd, which
            // would otherwise call closeDialog during teardown.
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }

        if (null != presentLayout) {
            // Removing all children also drops the emitter and ad views from the layout.
            presentLayout.removeAllViews();
        }

        releaseAd();

        // Queued messages are dropped and the handler is nulled, so no particle emission or ad
        // check runs after stop.
        if (null != handler) {
            handler.removeMessages(CHK_AD);
            handler.removeMessages(TOP_EMIT);
            handler.removeMessages(BOTTOM_EMIT);
            handler.removeMessages(REGISTE_CLICK);
            handler.removeCallbacks(activity.getMainLooper().getThread());
            handler = null;
        }

    }
}
