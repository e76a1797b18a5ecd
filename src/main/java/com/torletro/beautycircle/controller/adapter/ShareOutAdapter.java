/*
 * Lists share targets as text rows with a leading icon. In a China build only the Weibo entry can
 * appear; otherwise Twitter, WeChat and Weibo are added in that order, each only when its helper
 * reports it available, so the list may be empty.
 */
package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.IntPair;
import com.torletro.beautycircle.utility.ShareHelper;
import com.torletro.beautycircle.utility.TwitterUtils;
import com.torletro.beautycircle.utility.WeiboUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareOutAdapter extends ArrayAdapter<IntPair>{
    Context context;

    public ShareOutAdapter(Context context) {
        super(context, R.layout.bc_view_item_share_out, buildShareList());
        this.context = context;
    }

    /**
     * Builds a fresh list on each call; in each pair, first is the icon drawable id and second is
     * the label string id.
     */
    public static List<IntPair> buildShareList()
    {
        List<IntPair> shareList = new ArrayList<>();

        if(PackageUtils.isChinaBuild()) {
            if (WeiboUtils.isAvailable())
                shareList.add(new IntPair(R.drawable.bc_ico_sns_weibo, R.string.bc_register_weibo));
        }
        else{
            if (TwitterUtils.isAvailable())
                shareList.add(new IntPair(R.drawable.bc_ico_sns_twitter, R.string.bc_register_twitter));

            if (ShareHelper.isAvailable())
                shareList.add(new IntPair(R.drawable.bc_ico_sns_wechat, R.string.bc_register_wechat));

            if (WeiboUtils.isAvailable())
                shareList.add(new IntPair(R.drawable.bc_ico_sns_weibo, R.string.bc_register_weibo));
        }
        return shareList;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or recycles the row; the cast requires the row layout's root to
        // be a TextView.
        View v = super.getView(position, convertView, parent);
        TextView vv = (TextView)v;

        IntPair item = getItem(position);
        if (item != null) {
            String name = context.getResources().getString(item.second);
            Drawable icon = ResUtils.getDrawableStrict(item.first);
            // Bounded to a t40dp square, because setCompoundDrawables draws the icon with the
            // bounds it is given.
            icon.setBounds(0, 0, ResUtils.dimenPx(R.dimen.t40dp), ResUtils.dimenPx(R.dimen.t40dp));
            vv.setCompoundDrawables(icon, null, null, null);
            vv.setText(name);
        }
        return v;
    }

}
