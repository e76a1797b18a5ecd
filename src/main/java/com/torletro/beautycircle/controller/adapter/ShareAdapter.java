package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torletro.beautycircle.R;

import java.util.Arrays;
import java.util.List;

/**
 * The apps a link can be shared to, as rows of a share dialog (icon and app name). The list mode
 * decides which of the installed apps that take shared text are offered.
 */
public class ShareAdapter extends ArrayAdapter<ResolveInfo> {

    /** Which apps the share dialog offers. */
    public enum ShareListMode {
        /** The white-listed social apps, without the messaging apps. */
        WhiteListWithoutMessage,
        /** The white-listed apps of event pages (social and messaging apps). */
        EventWhiteList
    }

    private static final List<String> SOCIAL_APPS = Arrays.asList(
            "com.facebook.katana", "com.twitter.android", "com.instagram.android",
            "com.sina.weibo", "com.pinterest", "com.tumblr");
    private static final List<String> MESSAGE_APPS = Arrays.asList(
            "com.tencent.mm", "jp.naver.line.android", "com.whatsapp", "com.facebook.orca",
            "com.kakao.talk");

    private final PackageManager packageManager;

    public ShareAdapter(Context context, ShareListMode mode) {
        super(context, R.layout.bc_view_item_share_out);
        packageManager = context.getPackageManager();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (ResolveInfo info : packageManager.queryIntentActivities(share, 0)) {
            if (info.activityInfo != null && isOffered(mode, info.activityInfo.packageName)) {
                add(info);
            }
        }
    }

    /** Whether the app of the package is offered in the mode. */
    public static boolean isOffered(ShareListMode mode, String packageName) {
        if (SOCIAL_APPS.contains(packageName)) {
            return true;
        }
        return mode == ShareListMode.EventWhiteList && MESSAGE_APPS.contains(packageName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root is a TextView: the app's icon beside its name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        ResolveInfo info = getItem(position);
        if (info != null) {
            row.setText(info.loadLabel(packageManager));
            android.graphics.drawable.Drawable icon = info.loadIcon(packageManager);
            int size = (int) (40 * row.getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
            row.setCompoundDrawables(icon, null, null, null);
        }
        return row;
    }
}
