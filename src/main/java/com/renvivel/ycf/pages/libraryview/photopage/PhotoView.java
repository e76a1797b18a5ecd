/*
 * Photo grid of the library view, backed by a PhotoAdapter. Outside selection mode, a tap on an
 * item of type 1 first confirms that its image record can be loaded, and shows a format or
 * missing-file message if it can't. Otherwise the tap stores the image id and grid position in
 * process-wide singletons and starts EditViewActivity. Checked items are images already, so their
 * ids serve as image ids.
 */
package com.renvivel.ycf.pages.libraryview.photopage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.renvivel.ycf.DatabaseHolder;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.database.ImageDao;
import com.renvivel.ycf.database.ImageRecord;
import com.renvivel.ycf.kernelctrl.EditSessionManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.libraryview.ContentGridView;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.utility.TextUtil;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.UUID;

public class PhotoView extends ContentGridView {
    /**
     * Generated once when the class loads and shared by every PhotoView; it is passed along with
     * the image id when the current image is set.
     */
    public static UUID instanceId = UUID.randomUUID();
    private PhotoAdapter adapter;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        derivedType = DerivedType.PhotoView;

        adapter = new PhotoAdapter(context, this);
        contentAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public void onHide() {
        super.onHide();
        dispatchWindowFocusChanged(false);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        logMessage("onItemClick(), item clicked: " + Integer.toString(position));
        super.onItemClick(parent, view, position, id);

        if (inSelectionMode) {
            return;
        }

        // Only type 1 items are checked against the database; other types go straight to the edit
        // view.
        if (adapter.getPhotoItem(position).getType() == 1) {
            final ImageDao dao = DatabaseHolder.getImageDao();
            final Context context = view.getContext();
            DialogUtils2 progressDialogHelper = Globals.getInstance().getDialogUtils();
            // The waiting cursor covers only the synchronous record query and is hidden before the
            // result is examined.
            progressDialogHelper.showWaitingCursor(context, null, 0L);

            final ImageRecord record = dao.queryById(id);
            progressDialogHelper.hideFromContext(context);

            if (record == null) {
                final String filePath = dao.getFilePath(id);
                final File file = new File(filePath);

                // An existing regular file whose record can't be loaded is reported as an
                // unsupported format; a path that is not a file is reported as not found.
                int msgResId = (file.isFile()) ? R.string.Message_Dialog_Unsupport_Format : R.string.Message_Dialog_File_Not_Found;
                progressDialogHelper.showOkMessageRes(context, msgResId, null);
                return;
            }
        }

        // launch edit view
        final Intent intent = new Intent(getContext(), EditViewActivity.class);

        // The Intent carries no extras; the edit target is held in these singletons, which are set
        // before the activity starts.
        StatusManager.getInstance().setCurrentImageId(id, instanceId);
        EditSessionManager.getInstance().setCurrentPosition(position);

        getLibraryViewActivity().onEnterEditView();
        getContext().startActivity(intent);
    }

    @Override
    public long[] getCheckedIds() {
        return adapter.getItemIds(getCheckedItemPositions());
    }

    @Override
    public long[] getCheckedImageIds() {
        return getCheckedIds();
    }

    @Override
    protected void logMessage(String message) {
        Log.d("BC_LOG", TextUtil.concat("[PhotoView]", message));
    }
}
