/*
 * Gives the test-settings activity direct, typed references to the views of its layout, such as
 * the server, country, ad-source and download toggles and the action buttons. The constructor
 * fills a 26-slot array from the view tree and casts each slot to a field. Slot 0 is the root.
 * Slots 1 to 25 come from the id table. The layout declares no variables or expressions. A rebind
 * therefore only raises and clears the dirty flag. bind accepts a view only when its tag names
 * this layout, and otherwise throws.
 */
package com.renvivel.ycf.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;

public class ActivityTestSettingBinding extends ViewDataBinding {

    private static final IncludedLayouts bindingComponent = null;
    /**
     * Maps each view id to its array slot, from 1 to 25 in declaration order; slot 0 is kept for
     * the root, so the array needs 26 entries.
     */
    private static final SparseIntArray viewIndexById;

    static {
        viewIndexById = new SparseIntArray();
        viewIndexById.put(R.id.testSettingTopToolBar, 1);
        viewIndexById.put(R.id.closeTestSettingBtn, 2);
        viewIndexById.put(R.id.clearDataBtn, 3);
        viewIndexById.put(R.id.exportDatabaseBtn, 4);
        viewIndexById.put(R.id.currentBuildVersionText, 5);
        viewIndexById.put(R.id.currentBCBuildVersionText, 6);
        viewIndexById.put(R.id.regIdTitle, 7);
        viewIndexById.put(R.id.regIdText, 8);
        viewIndexById.put(R.id.serverUrlField, 9);
        viewIndexById.put(R.id.serverUrlText, 10);
        viewIndexById.put(R.id.isTestServerBtn, 11);
        viewIndexById.put(R.id.isTestServerText, 12);
        viewIndexById.put(R.id.countryBtn, 13);
        viewIndexById.put(R.id.countryText, 14);
        viewIndexById.put(R.id.enableLiveFpsBtn, 15);
        viewIndexById.put(R.id.enableLiveFpsText, 16);
        viewIndexById.put(R.id.enableDownloadFileBtn, 17);
        viewIndexById.put(R.id.enableDownloadFileText, 18);
        viewIndexById.put(R.id.forceAdSourceBtn, 19);
        viewIndexById.put(R.id.forceAdSourceText, 20);
        viewIndexById.put(R.id.adMobMediationSourceBtn, 21);
        viewIndexById.put(R.id.adMobMediationSSourceText, 22);
        viewIndexById.put(R.id.deleteWriteBtnContainer, 23);
        viewIndexById.put(R.id.deleteFileBtn, 24);
        viewIndexById.put(R.id.testSettingApplyBtn, 25);
    }

    public final TextView adMobSourceText;
    public final RelativeLayout adMobSourceBtn;
    public final Button clearDataBtn;
    public final ImageView closeBtn;
    public final RelativeLayout countryBtn;
    public final EditText countryText;
    public final TextView currentBcBuildVersionText;
    public final TextView currentBuildVersionText;
    public final Button deleteFileBtn;
    public final LinearLayout deleteWriteBtnContainer;
    public final RelativeLayout enableDownloadFileBtn;
    public final TextView enableDownloadFileText;
    public final RelativeLayout enableLiveFpsBtn;
    public final TextView enableLiveFpsText;
    public final Button exportDatabaseBtn;
    public final RelativeLayout forceAdSourceBtn;
    public final TextView forceAdSourceText;
    public final RelativeLayout isTestServerBtn;
    public final TextView isTestServerText;
    /**
     * Kept private, unlike every other view, so callers reach the root through getRoot().
     */
    private final RelativeLayout rootLayout;
    public final TextView regIdText;
    public final TextView regIdTitle;
    public final TextView serverUrlField;
    public final TextView serverUrlText;
    public final Button applyBtn;
    public final RelativeLayout topToolBar;
    /**
     * Starts at -1, with every bit set, so the binding reads as pending from the start; afterwards
     * only 1 or 0 is stored.
     */
    private long dirtyFlags = -1L;

    public ActivityTestSettingBinding(DataBindingComponent component, View view) {
        super(component, view, 0);
        // Each cast below must match the view's type in the layout, or construction fails with a
        // ClassCastException.
        Object[] views = mapBindings(component, view, 26, bindingComponent, viewIndexById);
        // Field names do not always follow the ids: slot 22 comes from adMobMediationSSourceText,
        // slot 2 (closeTestSettingBtn) feeds closeBtn and slot 25 (testSettingApplyBtn) feeds
        // applyBtn, so match fields to ids by slot number.
        this.adMobSourceText = (TextView) views[22];
        this.adMobSourceBtn = (RelativeLayout) views[21];
        this.clearDataBtn = (Button) views[3];
        this.closeBtn = (ImageView) views[2];
        this.countryBtn = (RelativeLayout) views[13];
        // countryText is the only EditText among the fields, so it can be typed into directly,
        // unlike the other text fields.
        this.countryText = (EditText) views[14];
        this.currentBcBuildVersionText = (TextView) views[6];
        this.currentBuildVersionText = (TextView) views[5];
        this.deleteFileBtn = (Button) views[24];
        this.deleteWriteBtnContainer = (LinearLayout) views[23];
        this.enableDownloadFileBtn = (RelativeLayout) views[17];
        this.enableDownloadFileText = (TextView) views[18];
        this.enableLiveFpsBtn = (RelativeLayout) views[15];
        this.enableLiveFpsText = (TextView) views[16];
        this.exportDatabaseBtn = (Button) views[4];
        this.forceAdSourceBtn = (RelativeLayout) views[19];
        this.forceAdSourceText = (TextView) views[20];
        this.isTestServerBtn = (RelativeLayout) views[11];
        this.isTestServerText = (TextView) views[12];
        this.rootLayout = (RelativeLayout) views[0];
        // Clears the root's layout tag string once mapping is done; setRootTag then attaches this
        // binding to the root view.
        this.rootLayout.setTag(null);
        this.regIdText = (TextView) views[8];
        this.regIdTitle = (TextView) views[7];
        this.serverUrlField = (TextView) views[9];
        this.serverUrlText = (TextView) views[10];
        this.applyBtn = (Button) views[25];
        this.topToolBar = (RelativeLayout) views[1];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the single dirty bit; requestRebind then schedules executeBindings, which
            // clears it again.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including the initial -1 before the first invalidateAll.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no bound expressions, nothing reads the copied flags; the reset to 0 is the
            // step that matters.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static ActivityTestSettingBinding bind(View view, DataBindingComponent component) {
        // The tag must equal this exact string, which the layout's root view carries; a null tag
        // fails the equals check and reaches the throw.
        if ("layout/activity_test_setting_0".equals(view.getTag())) {
            return new ActivityTestSettingBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * No layout variables: every id is accepted and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * No observable fields are bound (local field count 0), so no change needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
