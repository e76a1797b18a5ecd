/*
 * Shows the Extras menu of five item views, each of which launches a download screen with a "type"
 * extra. Collages and frames open ExtraDownloadCategoryActivity; presets, imagechefs and bubbles
 * open ExtraDownloadActivity. Every tap makes all items and the back button unclickable until
 * onResume enables them again, which blocks a second launch while the first is starting. On
 * resume, the Extras badge is cleared and each item's "new" icon is set from NewBadgeState. A
 * NetworkManager reset callback can show icons again, and back navigation returns to the camera
 * activity.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.moreview.ExtrasItemView;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;

import java.util.UUID;

public class ExtrasActivity extends BaseActivity implements NetworkManager.ResetListener {
    static {
        UUID.randomUUID();
    }
    private ExtrasItemView collageItem;
    private ExtrasItemView frameItem;
    private ExtrasItemView effectItem;
    private ExtrasItemView sceneItem;
    private ExtrasItemView bubbleTextItem;
    private View backButton;
    /**
     * Only the collage entry calls onBetaChanged(false); the category screen's group click calls
     * it with true.
     */
    private View.OnClickListener collageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setItemsClickable(false);
            Globals.getInstance().onBetaChanged(false);
            final Intent i = new Intent(ExtrasActivity.this, ExtraDownloadCategoryActivity.class);
            i.putExtra("type", "collages");
            startActivity(i);
        }
    };
    private View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setItemsClickable(false);
            final Intent i = new Intent(ExtrasActivity.this, ExtraDownloadCategoryActivity.class);
            i.putExtra("type", "frames");
            startActivity(i);
        }
    };
    private View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setItemsClickable(false);
            final Intent i = new Intent(ExtrasActivity.this, ExtraDownloadActivity.class);
            i.putExtra("type", "presets");
            startActivity(i);
        }
    };
    private View.OnClickListener imageChefClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setItemsClickable(false);
            final Intent i = new Intent(ExtrasActivity.this, ExtraDownloadActivity.class);
            i.putExtra("type", "imagechefs");
            startActivity(i);
        }
    };
    private View.OnClickListener bubbleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setItemsClickable(false);
            final Intent i = new Intent(ExtrasActivity.this, ExtraDownloadActivity.class);
            i.putExtra("type", "bubbles");
            startActivity(i);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setItemsClickable(false);
            handleBackPressed();
        }
    };

    /**
     * Toggles all five items and the back button together. Tap handlers pass false and onResume
     * passes true, so a visible screen always ends up clickable.
     */
    private void setItemsClickable(boolean isClickable) {
        collageItem.setClickable(isClickable);
        frameItem.setClickable(isClickable);
        effectItem.setClickable(isClickable);
        sceneItem.setClickable(isClickable);
        bubbleTextItem.setClickable(isClickable);
        backButton.setClickable(isClickable);
    }

    /**
     * Clears the Extras badge itself, then sets each item's icon from its own badge. INVISIBLE
     * rather than GONE keeps the icon's space in the layout. It returns with nothing changed when
     * there is no NetworkManager instance.
     */
    private void updateNewIcons() {

        NetworkManager nwManager = NetworkManager.getInstance();
        if (nwManager == null) {
            return;
        }
        NewBadgeState badgeState = nwManager.getNewBadgeState();
        badgeState.clearItemBadge(NewBadgeState.BadgeItemType.ExtrasItem);

        if (collageItem != null) {
            if (badgeState.isItemNew(NewBadgeState.BadgeItemType.CollageItem)){
                collageItem.setNewIconVisibility(View.VISIBLE);
            } else {
                collageItem.setNewIconVisibility(View.INVISIBLE);
            }
        }
        if (frameItem != null) {
            if (badgeState.isItemNew(NewBadgeState.BadgeItemType.FrameItem)){
                frameItem.setNewIconVisibility(View.VISIBLE);
            } else {
                frameItem.setNewIconVisibility(View.INVISIBLE);
            }
        }
        if (effectItem != null) {
            if (badgeState.isItemNew(NewBadgeState.BadgeItemType.EffectItem)){
                effectItem.setNewIconVisibility(View.VISIBLE);
            } else {
                effectItem.setNewIconVisibility(View.INVISIBLE);
            }
        }
        if (sceneItem != null) {
            // The scene item is backed by the ImageChefItem badge and launches the "imagechefs"
            // type.
            if (badgeState.isItemNew(NewBadgeState.BadgeItemType.ImageChefItem)){
                sceneItem.setNewIconVisibility(View.VISIBLE);
            } else {
                sceneItem.setNewIconVisibility(View.INVISIBLE);
            }
        }
        if (bubbleTextItem != null) {
            if (badgeState.isItemNew(NewBadgeState.BadgeItemType.BubbleItem)){
                bubbleTextItem.setNewIconVisibility(View.VISIBLE);
            } else {
                bubbleTextItem.setNewIconVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onReset() {
        // Returns when the lifecycle guard check fails. Unlike updateNewIcons, this only turns
        // icons on and never hides them.
        if (!LifecycleGuards.activityCondition(this).check()) return;

        if (collageItem != null && MoreViewUtils.hasNewBadge(NewBadgeState.BadgeItemType.CollageItem)) {
            collageItem.setNewIconVisibility(View.VISIBLE);
        }
        if (frameItem != null && MoreViewUtils.hasNewBadge(NewBadgeState.BadgeItemType.FrameItem)) {
            frameItem.setNewIconVisibility(View.VISIBLE);
        }
        if (effectItem != null && MoreViewUtils.hasNewBadge(NewBadgeState.BadgeItemType.EffectItem)) {
            effectItem.setNewIconVisibility(View.VISIBLE);
        }
        if (sceneItem != null && MoreViewUtils.hasNewBadge(NewBadgeState.BadgeItemType.ImageChefItem)) {
            sceneItem.setNewIconVisibility(View.VISIBLE);
        }
        if (bubbleTextItem != null && MoreViewUtils.hasNewBadge(NewBadgeState.BadgeItemType.BubbleItem)) {
            bubbleTextItem.setNewIconVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("BC_LOG", Joiner.on("").useForNull("null").join("[onActivityResult] ", "requestCode: ", requestCode, ", resultCode: ", resultCode, ", data: ", Globals.nullSafeToString(data)));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extras);

        StatusManager.getInstance().setTag(ViewName.extrasPage);
        if (Globals.getInstance().getCurrentViewName() == ViewName.extrasPage) {
            StatusManager.getInstance().clearFragments();
        }

        collageItem = (ExtrasItemView) findViewById(R.id.extrasCollageItem);
        frameItem = (ExtrasItemView) findViewById(R.id.extrasFrameItem);
        effectItem = (ExtrasItemView) findViewById(R.id.extrasEffectItem);
        sceneItem = (ExtrasItemView) findViewById(R.id.extrasSceneItem);
        bubbleTextItem = (ExtrasItemView) findViewById(R.id.extrasBubbleTextItem);


        View topToolBar = findViewById(R.id.general_top_bar);
        if (topToolBar != null) {
            // backButton is looked up only inside the top bar; setItemsClickable and the listener
            // setup below both use it.
            backButton = topToolBar.findViewById(R.id.topToolBarBackBtnContainer);
            TextView titleTv = (TextView) topToolBar.findViewById(R.id.moduleTitle);
            titleTv.setText(R.string.more_extra);
            // Same view id as backButton, here cast to ImageView so its image can be replaced.
            ImageView backBtnIv = (ImageView) topToolBar.findViewById(R.id.topToolBarBackBtnContainer);

            backBtnIv.setImageResource(R.drawable.image_selector_camera_gohome_btn);
        }
        collageItem.setOnClickListener(collageClickListener);
        frameItem.setOnClickListener(frameClickListener);
        // The effect item launches the "presets" type, and the scene item launches "imagechefs".
        effectItem.setOnClickListener(presetClickListener);
        sceneItem.setOnClickListener(imageChefClickListener);
        bubbleTextItem.setOnClickListener(bubbleClickListener);
        backButton.setOnClickListener(backClickListener);

        if (Globals.pushEnabled && !Globals.isBaiduPush) {
            if (!NetworkManager.checkGooglePlayServices(this)) {
                Log.i("BC_LOG", "No Google Play Services.");
            }
        }

        Log.d("BC_LOG", "initNetworkManager");
        NetworkManager.getInstance();

        NetworkManager nwManager = NetworkManager.getInstance();
        if (nwManager != null) {
            // Registered here and removed in onDestroy, so reset callbacks stop once this activity
            // is destroyed.
            nwManager.addResetListener(this);
        }
    }


    @Override
    public void onDestroy() {
        Log.d("BC_LOG", "[onDestroy]");

        NetworkManager nwManager = NetworkManager.getInstance();
        if (nwManager != null) {
            // Removed before super.onDestroy so the listener is gone while the activity is being
            // torn down.
            nwManager.removeResetListener(this);
        }

        super.onDestroy();
    }

    @Override
    public boolean onNavigateBack() {
        // Returns to the camera activity with ShowLauncherAnimation set to false, finishes this
        // screen, and slides it out toward the bottom.
        Intent i = new Intent(this, Globals.getFunCamActivityClass());
        i.putExtra("ShowLauncherAnimation", false);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            handleBackPressed();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.d("BC_LOG", "[onPause]");
        // Records this page as the last paused one; onCreate compares against it to decide whether
        // to clear fragments.
        Globals.getInstance().setCurrentViewName(ViewName.extrasPage);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("BC_LOG", "[onResume]");
        super.onResume();

        // I'm active!
        Globals.getInstance().setCurrentViewName(null);
        // Re-enables the items disabled by the last tap, covering a return from any screen it
        // launched.
        setItemsClickable(true);
        updateNewIcons();
    }

    @Override
    protected void onStart() {
        Log.d("BC_LOG", "[onStart]");
        super.onStart();
        StatusManager.getInstance().setTag(ViewName.extrasPage);
        StatusManager.getInstance().setEnabled(true);
    }
}
