/*
 * Drives the library picker's top bar: a title naming the selected album, back and camera buttons,
 * and an apply button. From onCreateView until onDestroyView it listens for StatusManager id
 * changes and, for the selected id, refreshes the title and animates the title's zoom icon.
 * applyConfig switches visibilities, background, camera image and click handlers between library
 * and photo-zoom modes. The host activity's throttler wraps every click handler, so the host must
 * implement ClickThrottler2.Throttleable. View fields exist only after onCreateView has run.
 */
package com.renvivel.ycf.pages.librarypicker;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.database.Album;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.renvivel.ycf.database.ImageInfo;
import com.renvivel.ycf.database.Utility;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.librarypicker.LibraryViewFragment.ViewType;
import com.renvivel.ycf.pages.librarypicker.photozoompage.PhotoZoomFragment;
import com.pf.common.utility.ClickThrottler2;

import java.util.UUID;

public class TopBarFragment extends Fragment implements StatusManager.IdChangeListener {

    static {
        UUID.randomUUID();
    }

    /**
     * Immutable snapshot of a builder; the constructor overwrites every field initializer. Builder
     * defaults show title and camera, hide the back container and back text, and use a white
     * background, the default camera image and PhotoView.
     */
    public static final class TopBarConfig {
        private int titleVisibility = View.VISIBLE;
        private int cameraVisibility = View.VISIBLE;
        private int backContainerVisibility = View.GONE;
        private int backTextVisibility = View.GONE;
        private int toolbarBackground = R.color.white;
        private int cameraImage = R.drawable.image_selector_top_bar_fun_cam_btn;
        private ViewType viewType = ViewType.PhotoView;

        private TopBarConfig(TopBarConfigBuilder topBarConfigBuilder) {
            this.titleVisibility = topBarConfigBuilder.titleVisibility;
            this.cameraVisibility = topBarConfigBuilder.cameraVisibility;
            this.backContainerVisibility = topBarConfigBuilder.backContainerVisibility;
            this.backTextVisibility = topBarConfigBuilder.backTextVisibility;
            this.toolbarBackground = topBarConfigBuilder.toolbarBackground;
            this.cameraImage = topBarConfigBuilder.cameraImage;
            this.viewType = topBarConfigBuilder.viewType;

        }

        /**
         * No setter exists for backContainerVisibility, so every built config keeps the back
         * container GONE.
         */
        public static final class TopBarConfigBuilder {
            private int titleVisibility = View.VISIBLE;
            private int cameraVisibility = View.VISIBLE;
            private int backContainerVisibility = View.GONE;
            private int backTextVisibility = View.GONE;
            private int toolbarBackground = R.color.white;
            private int cameraImage = R.drawable.image_selector_top_bar_fun_cam_btn;
            private ViewType viewType = ViewType.PhotoView;

            public TopBarConfig build() {
                return new TopBarConfig(this);
            }

            public TopBarConfigBuilder setTitleVisibility(int titleVisibility) {
                this.titleVisibility = titleVisibility;
                return this;
            }

            public TopBarConfigBuilder setCameraVisibility(int cameraVisibility) {
                this.cameraVisibility = cameraVisibility;
                return this;
            }

            public TopBarConfigBuilder setBackTextVisibility(int backTextVisibility) {
                this.backTextVisibility = backTextVisibility;
                return this;
            }

            public TopBarConfigBuilder setToolbarBackground(int toolbarBackground) {
                this.toolbarBackground = toolbarBackground;
                return this;
            }

            public TopBarConfigBuilder setCameraImage(int cameraImage) {
                this.cameraImage = cameraImage;
                return this;
            }

            public TopBarConfigBuilder setViewType(ViewType viewType) {
                this.viewType = viewType;
                return this;
            }
        }
    }


    private View toolbar;
    private TextView titleView;
    private View backContainer;
    private TextView backTextButton;
    private ImageView applyContainer;
    private ImageView cameraButton;



    /**
     * The host activity, cast in onCreateView; its throttler wraps every click listener here.
     */
    private ClickThrottler2.Throttleable clickHelper;

    /**
     * Forwards title taps to the LibraryViewFragment; if the activity does not hold that fragment,
     * findFragmentById returns null and this throws.
     */
    private final OnClickListener titleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final LibraryViewFragment fragment =
                    (LibraryViewFragment) TopBarFragment.this.getActivity().getFragmentManager().findFragmentById(R.id.fragment_library_view);

            fragment.onTitleClicked();
        }
    };

    private final OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            returnToLibrary();
        }
    };

    private final OnClickListener applyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onApplyClicked();
        }
    };

    /**
     * Leaves photo zoom for the currently selected id; does nothing once the fragment is detached
     * from its activity.
     */
    private final OnClickListener photoZoomBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = TopBarFragment.this.getActivity();
            if (activity != null) {
                final LibraryViewFragment fragment = (LibraryViewFragment) activity
                        .getFragmentManager()
                        .findFragmentById(R.id.fragment_library_view);
                fragment.returnFromPhotoZoom(StatusManager.getInstance().getSelectedId());
            }
        }
    };

    /**
     * Does the same as the back listener; onCreateView installs it on the camera, and applyConfig
     * keeps it there only in photo-zoom mode.
     */
    private final OnClickListener cameraClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            returnToLibrary();
        }
    };


    /**
     * Start and end drawable levels for the next zoom icon animation, swapped after each run so
     * the icon toggles between levels 0 and 10000.
     */
    private Pair<Integer, Integer> zoomRange;

    /**
     * Animates the title's right compound drawable, which must exist, between the two zoomRange
     * levels. It skips only when the icon is at level 0 and the id is not -1. Example: from (0,
     * 10000), id -1 animates 0 to 10000 and stores (10000, 0); a later real id finds level 10000
     * and animates back to 0.
     */
    private void updateZoomIcon(final long id) {
        final Drawable zoomIcon = titleView.getCompoundDrawables()[2];
        if (zoomIcon.getLevel() == 0 && id != -1) {
            return;
        }
        final ObjectAnimator animator = ObjectAnimator.ofInt(zoomIcon,
                "level",
                new int[] { zoomRange.first, zoomRange.second });
        animator.start();
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.invalidate();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Reverse the range so the next call animates the other way.
        zoomRange = new Pair<Integer, Integer>(zoomRange.second, zoomRange.first);

    }
    /**
     * Leaves the title unchanged for id -1 or before the view exists. Otherwise it shows the album
     * name, falling back to the All Photos string when the album is missing or its name is null or
     * empty.
     */
    private void updateTitle(final long id) {
        if (titleView == null) {
            return;
        }

        if (id != -1) {
            final Album album = DatabaseManager.getProjectStore().getAlbum(id);
            String title = null;
            if (album != null) {
                title = album.getName();
            }
            if (title == null || title.isEmpty()) {
                title = getActivity().getString(R.string.common_All_Photos);
            }
            titleView.setText(title);
        }
    }

    @Override
    public void onIdChanged(long newId) {
        final StatusManager sm = StatusManager.getInstance();
        if (sm.getSelectedId() != newId) {
            return;
        }
        updateTitle(newId);
        updateZoomIcon(newId);
    }

    /**
     * Needs onCreateView to have run. Default back handlers go on first and the photo-zoom ones
     * then replace them, so applying a library config after zoom mode restores the library
     * handlers. In library mode the camera button gets backClickListener; in zoom mode back
     * returns from zoom and camera returns to the library. The apply button keeps its handler.
     */
    public void applyConfig(TopBarConfig config) {
        titleView.setVisibility(config.titleVisibility);
        cameraButton.setVisibility(config.cameraVisibility);
        cameraButton.setImageResource(config.cameraImage);

        backTextButton.setVisibility(config.backTextVisibility);
        backContainer.setVisibility(config.backContainerVisibility);
        toolbar.setBackgroundResource(config.toolbarBackground);

        //Default OnClickListener
        backContainer.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(backClickListener));
        backTextButton.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(backClickListener));
        cameraButton.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(backClickListener));

        //PhotoZoom OnClickListener
        if (config.viewType == ViewType.PhotoZoomView) {
            backContainer.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(photoZoomBackListener));
            backTextButton.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(photoZoomBackListener));
            cameraButton.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(cameraClickListener));
       }

    }

    /**
     * Needs an attached activity that holds the LibraryViewFragment.
     */
    public void returnToLibrary() {
        final LibraryViewFragment fragment = (LibraryViewFragment) this.getActivity().getFragmentManager().findFragmentById(R.id.fragment_library_view);
        fragment.goBack();
    }

    /**
     * In library view, launches with the picked fragment's confirm result only when
     * canRemoveSelection and canAddMore are both true. In photo zoom, a photo with no media-store
     * record gets the unsupported-format dialog, whose OK action does nothing. A photo whose file
     * item cannot be loaded is ignored; any other photo finishes the activity with that item's id.
     */
    public void onApplyClicked() {
        final LibraryPickerActivity activity = (LibraryPickerActivity) getActivity();

        if (((LibraryViewFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_library_view)).isLibraryView()) {
            boolean changeOrientation = activity.canRemoveSelection() && activity.canAddMore();

            if (changeOrientation) {
                activity.selectAndLaunch(((PickedFragment) getFragmentManager().findFragmentById(R.id.fragment_picker_picked)).getConfirmResult());
            }

        } else {
            final PhotoZoomFragment photoZoomFragment = (PhotoZoomFragment) activity.getFragmentManager().findFragmentById(R.id.PhotoZoomFragment);
            final long id = photoZoomFragment.getCurrentPhotoId();
            DatabaseHelper2 helper = DatabaseManager.getMediaStore().queryById(id);

            boolean isSupportedFormat = helper != null;

            if (isSupportedFormat) {
                final ImageInfo photoInfo = Utility.loadFileItem(id);

                if (photoInfo == null) {
                    return;
                }

                activity.finishWithItem(photoInfo.getId());
            } else {
                Globals.getInstance().getDialogUtils().showOkMessageRes(getActivity(), R.string.Message_Dialog_Unsupport_Format, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Fails with ClassCastException when the host activity is not Throttleable.
        clickHelper = (ClickThrottler2.Throttleable) getActivity();
        final View view = inflater.inflate(R.layout.fragment_top_bar, container, false);

        toolbar = view.findViewById(R.id.normalTopToolBar);

        // Set here because updateZoomIcon reads it on every id change.
        zoomRange = new Pair<Integer, Integer>(0, 10000);
        // title----------
        titleView =  (TextView)view.findViewById(R.id.moduleTitle);
        titleView.setOnClickListener(titleClickListener);

        // Shows the current selection before registering, so the title is right without waiting
        // for a change.
        updateTitle(StatusManager.getInstance().getSelectedId());

        // Removed in onDestroyView; the listener writes to view fields, so registration and
        // removal must stay paired.
        StatusManager.getInstance().addIdListener(this);

        // back button ---------------
        backContainer = view.findViewById(R.id.topToolBarBackBtnContainer);
        backContainer.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(backClickListener));

        backTextButton = (TextView) view.findViewById(R.id.topToolBarBackTextBtn);
        backTextButton.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(backClickListener));

        // apply button ----------------------
        applyContainer = (ImageView)view.findViewById(R.id.topToolBarApplyBtnContainer);
        applyContainer.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(applyClickListener));

        cameraButton = (ImageView) view.findViewById(R.id.zoomTopToolBarBackCameraContainer);
        // Initial camera handler; applyConfig replaces it with backClickListener outside
        // photo-zoom mode.
        cameraButton.setOnClickListener(clickHelper.getThrottler().throttleClickDefault(cameraClickListener));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregister before the view is torn down so no later id change reaches the destroyed
        // views.
        StatusManager.getInstance().removeIdListener(this);

        super.onDestroyView();
    }

}
