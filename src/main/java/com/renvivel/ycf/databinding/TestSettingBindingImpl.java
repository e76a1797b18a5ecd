/*
 * Resolves the test-setting layout's views by id into a 33-slot array, passes 32 of them to
 * TestSettingBinding, and keeps the root RelativeLayout itself. A dirty flag starts set, is set
 * again by invalidateAll, and is cleared by executeBindings. Nothing else is bound, since the
 * binding has no variables or observable fields.
 */
package com.renvivel.ycf.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvivel.ycf.R;

public class TestSettingBindingImpl extends TestSettingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to a fixed slot, and slots 1 to 32 are each used once. Slot 0 is the root,
        // which the private constructor reads.
        sViewsWithIds.put(R.id.testSettingTopToolBar, 1);
        sViewsWithIds.put(R.id.closeTestSettingBtn, 2);
        sViewsWithIds.put(R.id.clearDataBtn, 3);
        sViewsWithIds.put(R.id.exportDatabaseBtn, 4);
        sViewsWithIds.put(R.id.makeJavaCrashBtn, 5);
        sViewsWithIds.put(R.id.makeCCrashBtn, 6);
        sViewsWithIds.put(R.id.networkHistoryBtn, 7);
        sViewsWithIds.put(R.id.countlyDomainText, 8);
        sViewsWithIds.put(R.id.currentBuildVersionText, 9);
        sViewsWithIds.put(R.id.currentBCBuildVersionText, 10);
        sViewsWithIds.put(R.id.regIdTitle, 11);
        sViewsWithIds.put(R.id.regIdText, 12);
        sViewsWithIds.put(R.id.serverUrlField, 13);
        sViewsWithIds.put(R.id.serverUrlText, 14);
        sViewsWithIds.put(R.id.nativePointerSize, 15);
        sViewsWithIds.put(R.id.isTestServerBtn, 16);
        sViewsWithIds.put(R.id.isTestServerText, 17);
        sViewsWithIds.put(R.id.countryBtn, 18);
        sViewsWithIds.put(R.id.countryText, 19);
        sViewsWithIds.put(R.id.enableLiveFpsBtn, 20);
        sViewsWithIds.put(R.id.enableLiveFpsText, 21);
        sViewsWithIds.put(R.id.enableDownloadFileBtn, 22);
        sViewsWithIds.put(R.id.enableDownloadFileText, 23);
        sViewsWithIds.put(R.id.forceAdSourceBtn, 24);
        sViewsWithIds.put(R.id.forceAdSourceText, 25);
        sViewsWithIds.put(R.id.adMobMediationSourceBtn, 26);
        // Some ids differ from the field they fill: adMobMediationSSourceText in slot 27 becomes
        // adMobMediationSourceText, and countryText in slot 19 becomes countryEdit.
        sViewsWithIds.put(R.id.adMobMediationSSourceText, 27);
        sViewsWithIds.put(R.id.adExpiredBtn, 28);
        sViewsWithIds.put(R.id.adExpiredText, 29);
        sViewsWithIds.put(R.id.deleteWriteBtnContainer, 30);
        sViewsWithIds.put(R.id.deleteFileBtn, 31);
        sViewsWithIds.put(R.id.testSettingApplyBtn, 32);
    }

    /**
     * -1 is nonzero, so bindings count as pending from construction until executeBindings first
     * runs.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final RelativeLayout rootLayout;

    public TestSettingBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 33 is the array size: the root plus the ids mapped to slots 1 through 32.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 33, sIncludes, sViewsWithIds));
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks bindings as pending; 1 is the only bit, since there are no
            // variables to track separately.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is written to the views: clearing the flag is the whole pass, so
            // hasPendingBindings turns false.
            dirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    private TestSettingBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. The first is
        // slot 28 (adExpiredBtn), which becomes adExpiredButton, and the second is slot 29
        // (adExpiredText), which becomes adExpiredEdit. Each cast must match the view the layout
        // has at that id.
        super(bindingComponent, view, 0
            , (RelativeLayout) bindings[28]
            , (EditText) bindings[29]
            , (TextView) bindings[27]
            , (RelativeLayout) bindings[26]
            , (TextView) bindings[3]
            , (ImageView) bindings[2]
            , (TextView) bindings[8]
            , (RelativeLayout) bindings[18]
            , (EditText) bindings[19]
            , (TextView) bindings[10]
            , (TextView) bindings[9]
            , (Button) bindings[31]
            , (LinearLayout) bindings[30]
            , (RelativeLayout) bindings[22]
            , (TextView) bindings[23]
            , (RelativeLayout) bindings[20]
            , (TextView) bindings[21]
            , (TextView) bindings[4]
            , (RelativeLayout) bindings[24]
            , (TextView) bindings[25]
            , (RelativeLayout) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[15]
            , (TextView) bindings[7]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (Button) bindings[32]
            , (RelativeLayout) bindings[1]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Drops the layout tag from the root now that mapping is done; setRootTag then tags the
        // view with this binding.
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Requests a rebind at once, so the first pending state and its scheduling follow the same
        // path as later invalidations.
        invalidateAll();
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
