/*
 * Static helpers that build intents and start app activities from a given Activity. The enum has
 * no constants, so it only holds these methods. The collage editor class is resolved by name at
 * run time: the system class loader is tried first, then Class.forName, and if neither finds it
 * the launch is logged and dropped. The two FunCam helpers differ only in their task flags. The
 * library picker helper stores its extras under fixed string keys, which the receiving side must
 * read with the same keys.
 */
package com.renvivel.ycf;

import android.app.Activity;
import android.content.Intent;

import com.google.common.base.Joiner;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.FunCamActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.utility.Log;

import java.util.Arrays;

public enum Intents {
    ;

    /**
     * If both lookups throw ClassNotFoundException, each failure is logged at info level and no
     * activity starts. Each log line joins the list items with no separator and prints null items
     * as "null".
     */
    public static void startCollageEditor(final Activity activity) {
        Class collageActivityClass;
        try {
            // The collage editor activity is looked up by name
            collageActivityClass = ClassLoader.getSystemClassLoader().loadClass("com.renvivel.ycf.activity.CollageEditorActivity");
        } catch (ClassNotFoundException e) {
            Log.i("Intents", Joiner.on("").useForNull("null").join(Arrays.asList(e, "; Retry Class.forName...")));
            try {
                collageActivityClass = Class.forName("com.renvivel.ycf.activity.CollageEditorActivity");
            } catch (ClassNotFoundException e1) {
                Log.i("Intents", Joiner.on("").useForNull("null").join(Arrays.asList(e1)));
                return;
            }
        }

        Intent intent = new Intent();
        intent.setClass(activity, collageActivityClass);
        activity.startActivity(intent);
    }

    /**
     * With CLEAR_TOP, if a FunCamActivity is already in the task, the activities above it are
     * finished instead of a new instance being stacked. All extras of the given intent are copied
     * onto the new intent.
     */
    public static void openFunCamClearTop(Activity activity, Intent extra) {
        activity.startActivity(new Intent(activity, FunCamActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(extra));
    }

    /**
     * NEW_TASK combined with CLEAR_TASK clears the task that will hold FunCamActivity before it
     * starts, so FunCamActivity becomes its root.
     */
    public static void openFunCamNewTask(Activity activity, Intent extra) {
        activity.startActivity(new Intent(activity, FunCamActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtras(extra));
    }

    /**
     * start LibraryPickerActivity
     * @param activity source activity
     * @param state picker state
     * @param lastPicked downloaded template extra
     * @param backTargetViewName back target view
     * @param finish not used
     */
    public static void openLibraryPicker(Activity activity,
                                         LibraryPickerActivity.State state,
                                         EditViewActivity.EditDownloadedExtra lastPicked,
                                         ViewName backTargetViewName,
                                         boolean finish) {
        // A null activity or a null state returns without starting anything. The optional values
        // are added only when they are non-null, so a missing value leaves its key absent from the
        // intent.
        if (activity == null || state == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, LibraryPickerActivity.class);
        intent.putExtra("LibraryPickerActivity_STATE", state);

        if (lastPicked != null) {
            intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", lastPicked);
        }

        if (backTargetViewName != null) {
            intent.putExtra("BaseActivity_BACK_TARGET", backTargetViewName);
        }

        activity.startActivity(intent);
    }
}
