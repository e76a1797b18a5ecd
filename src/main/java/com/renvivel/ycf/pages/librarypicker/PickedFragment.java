/*
 * Keeps the photos picked in a multi-select picker as a list of PickedItem, in the order they were
 * picked, and mirrors that list as one PickedItemView per item in a horizontal container. Each
 * added view starts its own thumbnail load and removes its item when its close badge is tapped.
 * The picked ids survive a rebuilt screen through the saved instance bundle and are added back in
 * onCreateView. On first open they can also come from StatusManager's image ids when a photo was
 * shared into a collage picker. refresh drops items whose image has left the media store and shows
 * or hides the strip by the activity's multi-select state.
 */
package com.renvivel.ycf.pages.librarypicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.youperfect.jniproxy.RoughFaceDetectState;
import com.torletro.youperfect.jniproxy.UIFaceRect;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.librarypicker.photopage.PhotoItemView;
import com.renvivel.ycf.pages.librarypicker.picked.PickedItem;
import com.renvivel.ycf.pages.librarypicker.picked.PickedItemView;
import com.renvivel.ycf.utility.ViewName;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of photos picked so far in a multi-select picker, with the indicator of how many are
 * wanted. A picked photo is removed with its close badge.
 */
public class PickedFragment extends Fragment
{
    /**
     * Bundle key under which onSaveInstanceState writes the picked ids and onCreateView reads them
     * back.
     */
    private static final String BUNDLE_KEY_PICKED_IDS = "PickedFragment_PICKED_IDS";

    /**
     * Face detection state of one picked photo (EmptyNoUIActivity keeps one per picked id).
     */
    public static class FaceDetectInfo
    {
        private RoughFaceDetectState state;
        private UIFaceRect faceRect;
        private FaceDetectCallback callback;

        public FaceDetectInfo(RoughFaceDetectState state)
        {
            this.state = state;
        }

        public RoughFaceDetectState getState()
        {
            return state;
        }

        public void setState(RoughFaceDetectState state)
        {
            this.state = state;
        }

        public UIFaceRect getFaceRect()
        {
            return faceRect;
        }

        public void setFaceRect(UIFaceRect faceRect)
        {
            this.faceRect = faceRect;
        }

        public FaceDetectCallback getCallback()
        {
            return callback;
        }

        public void setCallback(FaceDetectCallback callback)
        {
            this.callback = callback;
        }
    }

    public interface FaceDetectCallback
    {
        void onFaceDetected(UIFaceRect faceRect);
    }

    /**
     * Pick order is kept here; the views in container follow the same order, and getPickedIds and
     * getConfirmResult read this list.
     */
    private final List<PickedItem> items = new ArrayList<>();
    private LinearLayout container;
    private TextView indicatorView;
    /**
     * Kept so that text set before the view exists is still shown once onCreateView makes
     * indicatorView.
     */
    private String indicator = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_picker_picked, parent, false);
        container = (LinearLayout) view.findViewById(R.id.pickedItemContainer);
        indicatorView = (TextView) view.findViewById(R.id.pickedIndicator);
        indicatorView.setText(indicator);
        // Only a rebuilt screen has a bundle; each saved id is added again, which queries the
        // media store for its file id and starts a new thumbnail load.
        if (savedInstanceState != null)
        {
            final long[] ids = savedInstanceState.getLongArray(BUNDLE_KEY_PICKED_IDS);
            if (ids != null)
            {
                for (long id : ids)
                {
                    addItem(id);
                }
            }
        }
        return view;
    }

    /**
     * A collage picker opened by a photo shared into it (ACTION_SEND) starts with that photo picked:
     * initShareToCollage puts it in StatusManager's image ids during the activity's onCreate. Only on
     * first open; a rebuilt screen keeps its saved strip.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // All four tests must pass, and they short-circuit left to right, so the activity cast is
        // reached only for an ACTION_SEND intent with non-null ids on a first open.
        final List<Long> ids = StatusManager.getInstance().getImageIds();
        if (savedInstanceState == null && Intent.ACTION_SEND.equals(getActivity().getIntent().getAction()) && ids != null && ((LibraryPickerActivity) getActivity()).getState().getDestView() == ViewName.collageView)
        {
            for (long id : ids)
            {
                addItem(id);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The ids go out in pick order, so the strip comes back in the same order.
        outState.putLongArray(BUNDLE_KEY_PICKED_IDS, getPickedIds());
    }

    public void setIndicator(String text)
    {
        indicator = text;
        if (indicatorView != null)
        {
            indicatorView.setText(text);
        }
    }

    /**
     * Drops picked photos whose image is gone from the library, and shows the strip only for a
     * multi-select picker.
     */
    public void refresh()
    {
        // Example: with three picked items of which one image was deleted, kept holds two, the
        // sizes differ, and the strip is rebuilt with those two; when nothing is gone, the views
        // are left as they are.
        final List<PickedItem> kept = new ArrayList<>();
        for (PickedItem item : items)
        {
            if (DatabaseManager.getMediaStore().queryById(item.getId()) != null)
            {
                kept.add(item);
            }
        }
        if (kept.size() != items.size())
        {
            // addItem appends, so the old list and views must be emptied first, or the kept items
            // would appear twice.
            clear();
            for (PickedItem item : kept)
            {
                addItem(item);
            }
        }

        final Activity activity = getActivity();
        final View view = getView();
        // Nothing changes while the fragment has no view or the activity has no state yet.
        if (view != null && activity instanceof LibraryPickerActivity && ((LibraryPickerActivity) activity).getState() != null)
        {
            view.setVisibility(((LibraryPickerActivity) activity).getState().isMultiSelect() ? View.VISIBLE : View.GONE);
        }
    }

    public void clear()
    {
        items.clear();
        if (container != null)
        {
            container.removeAllViews();
        }
    }

    public void addItem(long imageId)
    {
        final DatabaseHelper2 record = DatabaseManager.getMediaStore().queryById(imageId);
        // When the media store has no record of the image, the image id itself is used as the file
        // id.
        addItem(new PickedItem(imageId, record != null ? record.getFileId() : imageId));
    }

    public void addItem(PhotoItemView photoItemView)
    {
        final LibraryItem item = photoItemView.getItem();
        addItem(new PickedItem(item.getId(), item.getFileId()));
    }

    private void addItem(final PickedItem item)
    {
        items.add(item);
        // Before onCreateView there is no container, so the item is only recorded and no view or
        // thumbnail load is made.
        if (container == null)
        {
            return;
        }
        final PickedItemView view = new PickedItemView(getActivity(), item);
        view.setOnCloseListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The list and the container are changed together, so the ids handed on always
                // match what the strip shows.
                items.remove(item);
                container.removeView(view);
            }
        });
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final PickerThumbnailWorker.ThumbRequestBuilder request = new PickerThumbnailWorker.ThumbRequestBuilder();
        request.setPhotoId(item.getId());
        request.setCacheEnabled(false);
        request.setThumbType(PickerThumbnailWorker.ThumbType.PHOTO_THUMB);
        PickerThumbnailWorker.forView(view).load(request.build(), view.getImageView());
    }

    /**
     * The image ids picked, in the order they were picked.
     */
    public long[] getPickedIds()
    {
        // An empty strip gives an empty array, not null.
        final long[] ids = new long[items.size()];
        for (int i = 0; i < ids.length; ++i)
        {
            ids[i] = items.get(i).getId();
        }
        return ids;
    }

    /**
     * The picked image ids handed on when the selection is applied.
     */
    public Long[] getConfirmResult()
    {
        // Same ids and order as getPickedIds, but boxed.
        final Long[] ids = new Long[items.size()];
        for (int i = 0; i < ids.length; ++i)
        {
            ids[i] = items.get(i).getId();
        }
        return ids;
    }
}
