/*
 * Holds the views of a test-setting screen as final fields: close and apply buttons, action texts,
 * read-only value texts, and rows that pair a clickable RelativeLayout with a TextView or EditText
 * showing its value. The generated subclass finds the views and passes them to the single
 * constructor, which stores each one as given.
 */
package com.renvivel.ycf.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TestSettingBinding extends ViewDataBinding {
    /**
     * Fields ending in Button are typed by the view behind them. Here, as in most rows, that is a
     * RelativeLayout, so only View methods such as click listeners apply.
     */
    @NonNull
    public final RelativeLayout adExpiredButton;
    /**
     * adExpiredEdit and countryEdit are EditText, so their row values can be typed in; the other
     * row values are TextView.
     */
    @NonNull
    public final EditText adExpiredEdit;
    @NonNull
    public final TextView adMobMediationSourceText;
    @NonNull
    public final RelativeLayout adMobMediationSourceButton;
    /**
     * clearDataButton, exportDatabaseButton, networkHistoryButton and both crash entries are
     * TextView, not Button. Only deleteFileButton and testSettingApplyButton are Button instances.
     */
    @NonNull
    public final TextView clearDataButton;
    @NonNull
    public final ImageView closeTestSettingButton;
    @NonNull
    public final TextView countlyDomainText;
    @NonNull
    public final RelativeLayout countryButton;
    @NonNull
    public final EditText countryEdit;
    @NonNull
    public final TextView currentBcBuildVersionText;
    @NonNull
    public final TextView currentBuildVersionText;
    @NonNull
    public final Button deleteFileButton;
    /**
     * This is the only LinearLayout among the fields; every other container is a RelativeLayout.
     */
    @NonNull
    public final LinearLayout deleteWriteButtonContainer;
    @NonNull
    public final RelativeLayout enableDownloadFileButton;
    @NonNull
    public final TextView enableDownloadFileText;
    @NonNull
    public final RelativeLayout enableLiveFpsButton;
    @NonNull
    public final TextView enableLiveFpsText;
    @NonNull
    public final TextView exportDatabaseButton;
    @NonNull
    public final RelativeLayout forceAdSourceButton;
    @NonNull
    public final TextView forceAdSourceText;
    @NonNull
    public final RelativeLayout isTestServerButton;
    @NonNull
    public final TextView isTestServerText;
    @NonNull
    public final TextView makeCCrashButton;
    @NonNull
    public final TextView makeJavaCrashButton;
    /**
     * Typed TextView like the other value texts; its id in the layout is nativePointerSize.
     */
    @NonNull
    public final TextView nativePointerSizeText;
    @NonNull
    public final TextView networkHistoryButton;
    /**
     * regIdTitle and regIdText are two separate TextViews, unlike the rows that pair a
     * RelativeLayout with a text.
     */
    @NonNull
    public final TextView regIdText;
    @NonNull
    public final TextView regIdTitle;
    @NonNull
    public final TextView serverUrlField;
    @NonNull
    public final TextView serverUrlText;
    @NonNull
    public final Button testSettingApplyButton;
    /**
     * This is the toolbar row; the close button is a separate ImageView field.
     */
    @NonNull
    public final RelativeLayout testSettingTopToolBar;

    /**
     * Parameters are positional and mostly ordered by field name. The subclass passes views in
     * this exact order, so any reordering here needs the same reordering in its super call.
     * Otherwise views land in the wrong fields, and mismatched types fail the casts there.
     */
    protected TestSettingBinding(Object bindingComponent, View root, int localFieldCount
        , RelativeLayout adExpiredButton, EditText adExpiredEdit, TextView adMobMediationSourceText
        , RelativeLayout adMobMediationSourceButton, TextView clearDataButton, ImageView closeTestSettingButton
        , TextView countlyDomainText, RelativeLayout countryButton, EditText countryEdit
        , TextView currentBcBuildVersionText, TextView currentBuildVersionText, Button deleteFileButton
        , LinearLayout deleteWriteButtonContainer, RelativeLayout enableDownloadFileButton
        , TextView enableDownloadFileText, RelativeLayout enableLiveFpsButton, TextView enableLiveFpsText, TextView exportDatabaseButton
        , RelativeLayout forceAdSourceButton, TextView forceAdSourceText, RelativeLayout isTestServerButton
        , TextView isTestServerText, TextView makeCCrashButton, TextView makeJavaCrashButton, TextView nativePointerSizeText
        , TextView networkHistoryButton, TextView regIdText, TextView regIdTitle, TextView serverUrlField
        , TextView serverUrlText, Button testSettingApplyButton, RelativeLayout testSettingTopToolBar
    ) {
        // localFieldCount goes to ViewDataBinding; the subclass passes 0.
        super(bindingComponent, root, localFieldCount);
        this.adExpiredButton = adExpiredButton;
        this.adExpiredEdit = adExpiredEdit;
        this.adMobMediationSourceText = adMobMediationSourceText;
        this.adMobMediationSourceButton = adMobMediationSourceButton;
        this.clearDataButton = clearDataButton;
        this.closeTestSettingButton = closeTestSettingButton;
        this.countlyDomainText = countlyDomainText;
        this.countryButton = countryButton;
        this.countryEdit = countryEdit;
        this.currentBcBuildVersionText = currentBcBuildVersionText;
        this.currentBuildVersionText = currentBuildVersionText;
        this.deleteFileButton = deleteFileButton;
        this.deleteWriteButtonContainer = deleteWriteButtonContainer;
        this.enableDownloadFileButton = enableDownloadFileButton;
        this.enableDownloadFileText = enableDownloadFileText;
        this.enableLiveFpsButton = enableLiveFpsButton;
        this.enableLiveFpsText = enableLiveFpsText;
        this.exportDatabaseButton = exportDatabaseButton;
        this.forceAdSourceButton = forceAdSourceButton;
        this.forceAdSourceText = forceAdSourceText;
        this.isTestServerButton = isTestServerButton;
        this.isTestServerText = isTestServerText;
        this.makeCCrashButton = makeCCrashButton;
        this.makeJavaCrashButton = makeJavaCrashButton;
        this.nativePointerSizeText = nativePointerSizeText;
        this.networkHistoryButton = networkHistoryButton;
        this.regIdText = regIdText;
        this.regIdTitle = regIdTitle;
        this.serverUrlField = serverUrlField;
        this.serverUrlText = serverUrlText;
        this.testSettingApplyButton = testSettingApplyButton;
        this.testSettingTopToolBar = testSettingTopToolBar;
    }

}
