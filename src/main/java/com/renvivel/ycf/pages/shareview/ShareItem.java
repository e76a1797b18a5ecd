/*
 * One row of the share list: its kind, plus an action type for ShareAction rows or a ResolveInfo
 * for IntentActivity rows. ShareAdapter2 fills it through setters and reads it back to draw the
 * row and to share.
 */
package com.renvivel.ycf.pages.shareview;

import android.content.pm.ResolveInfo;

import com.renvivel.ycf.kernelctrl.ShareActionProvider;

public class ShareItem {

    public enum ShareItemType {
        ShareAction,
        IntentActivity
    }

    private ShareItemType type;
    /**
     * Both optional fields default to null. Weibo action rows carry an action type and a
     * ResolveInfo together.
     */
    private ShareActionProvider.ShareActionType shareActionType = null;
    private ResolveInfo resolveInfo = null;

    public ShareItemType getType() {
        return type;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public ShareActionProvider.ShareActionType getShareActionType() {
        return shareActionType;
    }

    public void setType(ShareItemType type) {
        this.type = type;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public void setShareActionType(ShareActionProvider.ShareActionType shareActionType) {
        this.shareActionType = shareActionType;
    }
}
