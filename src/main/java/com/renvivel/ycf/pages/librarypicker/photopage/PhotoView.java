/*
 * Grid of an album's photos under an intro header. setup, run from both constructors, wires in a
 * PhotoAdapter and a throttled click handler, and loadPhotos passes an album id and scroll
 * position to the adapter's background load. A click previews the photo in pickerMode. Otherwise,
 * after the file is validated, the click adds the photo to the picked fragment in multi-select
 * mode or finishes the activity with the chosen image.
 */
package com.renvivel.ycf.pages.librarypicker.photopage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.database.ImageInfo;
import com.renvivel.ycf.database.Utility;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.librarypicker.LibraryViewFragment;
import com.renvivel.ycf.pages.librarypicker.PickedFragment;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;

import w.HeaderGridView;

public final class PhotoView extends HeaderGridView
{
    private PhotoAdapter adapter;
	/**
	 * When true, clicks only open a preview, skipping validation and picking.
	 */
	public boolean pickerMode;

    public PhotoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup(context);
    }

	private void setup(final Context context)
	{
		if (isInEditMode())
        {
            return;
        }

        // The context must be a LibraryPickerActivity; the cast throws otherwise.
        final LibraryPickerActivity activity = (LibraryPickerActivity) context;

        // Header view
        View headerView = activity.getLayoutInflater().inflate(R.layout.fun_cam_picker_intro, this, false);
        addHeaderView(headerView, null, false);

        // Main images container
        adapter = new PhotoAdapter(activity, this);
		setAdapter(adapter);
		setOnItemClickListener(activity.getThrottler().throttleItemClickDefault(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Only PhotoItemView cells are handled. Any other clicked view is logged with a
                // stack trace and ignored.
                if (!(v instanceof PhotoItemView))
                {
                    Log.e("PhotoView", "View isn't instance of PhotoItemView. parent=" + parent + ", view=" + v + ", position=" + position + ", id=" + id, new IllegalArgumentException());
                    return;
                }

				final PhotoItemView photoItemView = (PhotoItemView) v;
                final long selectedPhotoId = photoItemView.getItem().getId();

                if (pickerMode)
                {
                    LibraryViewFragment libraryViewFragment = (LibraryViewFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_library_view);
                    // The album id for the preview comes from StatusManager's selected id, not
                    // from the photo.
                    libraryViewFragment.showPreview(StatusManager.getInstance().getSelectedId(), selectedPhotoId);
                    return;
                }

                // If the selected image is corrupt, return without setting the image.
                if (!Utility.validateFile(context, selectedPhotoId))
                {
                    Log.i("PhotoView", "Image is invalid: " + selectedPhotoId);
                    return;
                }

                // Clear edit state when starting a new photo choose
                StatusManager.getInstance().clearEditStates();
				// Remember the scroll position.
				StatusManager.getInstance().setStepIndex(PhotoView.this.getFirstVisiblePosition());

                if (activity.getState().isMultiSelect())
                {
                    // In multi-select mode, the photo is added only when the activity accepts one
                    // more item.
                    if (activity.canAddCount(1))
                    {
                        PickedFragment pickFragment = (PickedFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_picker_picked);
                        pickFragment.addItem(photoItemView);
                    }
                }
                else
                {
                    ImageInfo imageInfo = Utility.loadFileItem(selectedPhotoId);
                    if (imageInfo != null)
                    {
                        // Removing the listener before finishing keeps a second tap from picking
                        // again while the activity closes.
                        PhotoView.this.setOnItemClickListener(null);

						final long selectedImageId = imageInfo.getId();
						// The activity is finished with the id from the loaded ImageInfo.
						activity.finishWithItem(selectedImageId);
					}
					else
                    {
						Log.i("PhotoView", "imageObj == null");
					}
				}
			}
        }));
	}

    /**
     * The position is selected once the new photos are in place.
     */
    public void loadPhotos(long albumId, int position)
    {
        PhotoAdapter.loadPhotos(albumId, position, new WeakReference<>(adapter));
    }
}
