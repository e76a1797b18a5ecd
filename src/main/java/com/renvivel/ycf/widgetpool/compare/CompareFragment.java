package com.renvivel.ycf.widgetpool.compare;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ImageBufferWrapperHelper;
import com.renvivel.ycf.kernelctrl.status.SessionManager;
import com.renvivel.ycf.kernelctrl.status.SessionState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;

/**
 * The edit screen's compare view: while the compare button is held, EditViewActivity places this
 * fragment over the viewer (R.id.compareView) and it shows the current image as it was before any
 * edit (the initial state of its edit session). release() drops the picture when compare ends.
 */
public class CompareFragment extends Fragment {
    private ImageView imageView;
    private Bitmap original;
    private LoadTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compare_view, container, false);
        imageView = (ImageView) view.findViewById(R.id.compareImage);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTask = new LoadTask(StatusManager.getInstance().getCurrentImageId());
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        release();
        imageView = null;
        super.onDestroyView();
    }

    /** Stops a pending load and frees the original picture. */
    public void release() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        if (original != null) {
            original.recycle();
            original = null;
        }
    }

    /** Reads the session's initial buffer into a bitmap off the main thread. */
    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final long imageId;

        LoadTask(long imageId) {
            this.imageId = imageId;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            SessionManager session = StatusManager.getInstance().getEditState(imageId);
            SessionState initial = session != null ? session.getInitialState() : null;
            if (initial == null) {
                // No edit session yet: the image as the engine has it is the original.
                return ImageBufferWrapperHelper.getBitmapFromViewEngine(imageId);
            }
            ImageBufferWrapper wrapper = initial.getWrapper();
            if (wrapper == null) {
                return null;
            }
            try {
                return ImageBufferWrapperHelper.createBitmapFromImage(wrapper, false);
            } finally {
                // getWrapper added a reference for this caller.
                wrapper.release();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            if (isCancelled() || imageView == null) {
                bitmap.recycle();
                return;
            }
            original = bitmap;
            imageView.setImageBitmap(bitmap);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
