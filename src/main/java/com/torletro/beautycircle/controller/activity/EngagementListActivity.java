/*
 * Shows a paged list of creators for a list key passed in the intent, with a button that loads
 * more. Each load asks the feed service for up to 20 creators after nextCursor, then stores the
 * returned cursor for the next page. It appends one inflated row per creator, and tapping a row
 * opens that creator's profile.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.FeedTasks;
import com.torletro.beautycircle.model.network.ListResult;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Locale;

public class EngagementListActivity extends BaseActivity {
    private LinearLayout listLayout;
    /**
     * Attached to the more button; each tap fetches the next page starting from the saved cursor.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadCreators();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_like_list);
        listLayout = (LinearLayout) findViewById(BeautyCircleResourceIds.like_list_layout);
        View moreBtn = findViewById(BeautyCircleResourceIds.more_like_list_btn);
        if (moreBtn != null) {
            moreBtn.setOnClickListener(moreClickListener);
        }
        Intent intent = getIntent();
        // Without an intent, listKey stays null and loadCreators returns without fetching, on
        // later more taps as well.
        if (intent != null) {
            listKey = intent.getStringExtra("actKey");
            // The title comes straight from the "Title" extra.
            setTopBarTitle(intent.getStringExtra("Title"));
            loadCreators();
        }
    }

    /**
     * Read from the "actKey" extra. While it is null, no page is ever requested.
     */
    private String listKey;
    /**
     * Null for the first request, then replaced by result.seq after each page, so the next tap
     * continues where the last page ended.
     */
    private String nextCursor;

    private void loadCreators() {
        if (listKey == null) {
            return;
        }
        // The page size is fixed at 20. The cursor sent is the one the previous page returned.
        FeedTasks.fetchCreatorFeed(listKey, nextCursor, 20)
        .done(new PromisedTask.TaskCallback<ListResult<Creator>>() {
            @Override
            protected void onDone(ListResult<Creator> result) {
                // The cursor is saved before the rows are added, so a tap during the row-building
                // that follows already asks for the page after this one.
                nextCursor = result.seq;
                addCreators(result.results);
            }
        });
    }

    private void addCreators(ArrayList<Creator> creators) {
        // A page with a null result list adds nothing, but the cursor has already moved on.
        if (creators == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (Creator creator : creators) {
            View view = inflater.inflate(LayoutRes.bc_view_item_user_list, listLayout, false);
            bindCreatorView(creator, view);
            // Each row is appended, so rows appear in order of arrival. A page
            // A, B, C shows as A, B, C, placed below earlier pages.
            listLayout.addView(view);
        }
    }

    /**
     * The row and its follow label both open the same creator's profile, in Unknown list mode.
     */
    private void bindCreatorView(final Creator creator, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.openUserProfile(EngagementListActivity.this, creator.userId, MeTabItem.MeListMode.Unknown);
            }
        });
        ImageView avatar = (ImageView) view.findViewById(BeautyCircleResourceIds.avatar_image);
        if (avatar != null) {
            avatar.setImageURI(creator.avatar);
        }
        ImageView avatarCrown = (ImageView) view.findViewById(BeautyCircleResourceIds.avatar_crown);
        // The crown image is chosen from the creator's user type.
        BcTools.loadImage(avatarCrown, creator.userType);
        TextView name = (TextView) view.findViewById(BeautyCircleResourceIds.display_name);
        if (name != null) {
            // In developer mode the name is prefixed with the user type, so type X and name Ann
            // shows as "[X] Ann".
            if (DeveloperMode.isDeveloperMode()) {
                name.setText(String.format(Locale.US, "[%s] %s", creator.userType, creator.displayName));
            } else {
                name.setText(creator.displayName);
            }
        }
        // The follow area is always made visible, and its label is always the fixed followings
        // string.
        view.findViewById(BeautyCircleResourceIds.follow).setVisibility(View.VISIBLE);
        TextView followText = (TextView) view.findViewById(BeautyCircleResourceIds.follow_text);
        followText.setVisibility(View.VISIBLE);
        followText.setText(getString(StringResourceIds.bc_me_status_followings));
        followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.openUserProfile(EngagementListActivity.this, creator.userId, MeTabItem.MeListMode.Unknown);
            }
        });
    }
}
