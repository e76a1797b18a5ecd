/*
 * Hosts a CollageLayout inflated from collage_basic_view. In onActivityCreated it wires the layout
 * to a thumbnail ImageView taken from the hosting activity, a border drawable and a face-rectangle
 * map read from the activity's intent. loadTemplate parses a template from a path plus a zip file
 * name and hands it to the layout, so it depends on onActivityCreated having run first. The
 * fragment registers itself with the application's kernelController when the activity is created
 * and again on every resume, and releases the layout in onDestroy.
 */
package com.renvivel.ycf.widgetpool.collageBasicView;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageLayout;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTemplateParser;
import com.renvivel.ycf.kernelctrl.callback.CallbackFragment;
import com.renvivel.ycf.kernelctrl.callback.Refreshable;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class CollageBasicViewFragment extends CallbackFragment {

    /**
     * Created in onActivityCreated and null until then, so loadTemplate cannot run earlier.
     */
    private CollageTemplateParser templateParser;
    private CollageLayout collageLayout;
    private View rootView;

    public CollageLayout getCollageLayout() {
        return collageLayout;
    }


    @Override
    public void bindFragment(Fragment fragment) {

    }

    public void showNeedUpdateDialog() {
        Globals.getInstance().getDialogUtils().showConfirmListener(getActivity(), getString(R.string.collage_need_to_update_app));
    }

    /**
     * The two arguments are joined only for the log line; the parser receives them separately.
     */
    public void loadTemplate(String path, String categoryZipFileName) {
        Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(new String[]{"CollageBasicView",
                "setCollageTemplateXMLPath, xmlPath = " + path.concat(categoryZipFileName)})));

        CollageTemplateParser.Collage template = templateParser.parseCollage(path, categoryZipFileName);

        // A null parse result posts the missing-file toast through Globals.runOnMainThread, so
        // this method may be called off the main thread. It then returns without touching the
        // layout's current template.
        if (template == null) {
            Globals.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CollageBasicViewFragment.this.getActivity(), CollageBasicViewFragment.this.getResources().getString(R.string.collage_template_file_missing), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        collageLayout.setTemplate(template);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView because onActivityCreated looks up the collage
        // layout inside it.
        return rootView = inflater.inflate(R.layout.collage_basic_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        templateParser = new CollageTemplateParser(getActivity());

        collageLayout = (CollageLayout) rootView.findViewById(R.id.collageLayout);

        // Looked up in the activity's view hierarchy, not in rootView, so this thumbnail view
        // comes from the hosting activity's layout.
        ImageView thumbnailImageView = (ImageView) getActivity().findViewById(R.id
                .collageThumbnail);
        collageLayout.setThumbnailView(thumbnailImageView);
        int collage_border_background_id = R.drawable.collage_border_background;

        {
            collageLayout.setBorderDrawable(getResources().getDrawable
                    (collage_border_background_id));
        }

        {
            // Read from the activity's intent; if the extra is absent, getSerializableExtra
            // returns null and that null is passed on to the layout.
            collageLayout.setFaceRectMap((HashMap) getActivity()
                    .getIntent().getSerializableExtra("EXTRA_KEY_IMAGE_FACE_RECTS"));
        }
        {
            ((Globals) this.getActivity().getApplicationContext()).kernelController.register
                    (this);
        }
        {
            Log.d("BC_LOG", "totalMemory:" + Runtime.getRuntime().totalMemory());
            Log.d("BC_LOG", "totalMemory (in-used):" + (Runtime.getRuntime()
                    .totalMemory() - Runtime.getRuntime().freeMemory()));
            Log.d("BC_LOG", "nativeHeapAllocatedSize:" +
                    Debug.getNativeHeapAllocatedSize());
            Log.d("BC_LOG", "nativeHeapSize:" + Debug.getNativeHeapSize());
        }
    }


    @Override
    public void onDestroy() {
        {
            // Lets the layout release its resources before the fragment itself is torn down by
            // super.onDestroy.
            collageLayout.release();
        }
        super.onDestroy();
    }

    public void onLayoutChanged() {
    }

    @Override
    public void onResume() {
        // Registers again on each resume, in addition to the registration made in
        // onActivityCreated.
        super.onResume();
        {
            ((Globals) this.getActivity().getApplicationContext()).kernelController.register
                    (this);
        }
    }

    @Override
    public Collection<WeakReference<Refreshable>> getCallbacks() {
        return null;
    }

}
