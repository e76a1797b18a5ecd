/*
 * Lets the user pick people and groups in a hosted search fragment and returns the chosen user ids
 * to the caller. Users and groups passed in the intent are handed to the fragment as an exclude
 * list. The done button is shown only while something is selected. Pressing it starts a background
 * task that keeps users as they are, expands each group into its member ids, and then sets
 * RESULT_OK with "CheckedList" and finishes. setupButtons has to run before the fragment is wired,
 * because the selection listener touches doneButton.
 */
package com.torletro.you.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.you.BaseFragmentActivity;
import com.torletro.you.FriendRepository;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.ViewIds;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.contactpicker.TagSearchHostFragment;

import java.util.ArrayList;

public class SelectUsersActivity extends BaseFragmentActivity {
    private TagSearchHostFragment selectFollowerFragment;

    private View backButton;
    private View doneButton;

    private LoadCheckedUsersTask searchTask;

    /**
     * Both extras are optional and are merged into one list; with neither present the result is an
     * empty list, not null.
     */
    private ArrayList<SearchPeopleData> getExcludeDatas() {
        ArrayList<SearchPeopleData> excludeDatas = new ArrayList<>();
        if (getIntent().hasExtra("ExcludeUserList")) {
            excludeDatas.addAll(SearchPeopleData.fromFriends(getIntent().getParcelableArrayListExtra("ExcludeUserList")));
        }
        if (getIntent().hasExtra("ExcludeGroupList")) {
            excludeDatas.addAll(SearchPeopleData.fromGroups(getIntent().getParcelableArrayListExtra("ExcludeGroupList")));
        }
        return excludeDatas;
    }

    private void setupFollowerFragment(Bundle savedInstanceState) {
        // A fresh fragment is added only on first creation; on recreation the fragment manager has
        // already restored it under the "SelectFollower" tag.
        if (savedInstanceState == null) {
            selectFollowerFragment = new TagSearchHostFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("ExcludeList", getExcludeDatas());
            selectFollowerFragment.setArguments(bundle);
            selectFollowerFragment.setSelectionListener(followerListener);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewIds.selectFollowerContainer, selectFollowerFragment, "SelectFollower");
            transaction.show(selectFollowerFragment);
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            transaction.commitAllowingStateLoss();
        }else{
            selectFollowerFragment = (TagSearchHostFragment) getSupportFragmentManager().findFragmentByTag("SelectFollower");
            if (selectFollowerFragment != null) {
                // The restored fragment is a new object, so the listener is set again so that
                // selection changes reach this activity instance.
                selectFollowerFragment.setSelectionListener(followerListener);
            }
        }


    }

    private TagSearchHostFragment.OnSelectionChangedListener followerListener = new TagSearchHostFragment.OnSelectionChangedListener() {
        @Override
        public void onSelectionChanged() {
            // Any non-empty selection shows done, and clearing the last selection hides it again.
            final boolean showDone = !selectFollowerFragment.getSelectedDatas().isEmpty();
            doneButton.setVisibility(showDone ? View.VISIBLE : View.GONE);
        }
    };

    private void setupButtons() {
        backButton = findViewById(ViewIds.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneButton = findViewById(ViewIds.done);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ArrayList<SearchPeopleData> result = selectFollowerFragment.getSelectedDatas();
                searchTask = new LoadCheckedUsersTask();
                // The selection is passed as a varargs array, and THREAD_POOL_EXECUTOR runs the
                // task on the shared pool rather than the serial default executor.
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result.toArray(new SearchPeopleData[result.size()]));
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.u_activity_select_user);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupButtons();

        setupFollowerFragment(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backButton.setOnClickListener(null);
        doneButton.setOnClickListener(null);
        if (selectFollowerFragment != null) {
            selectFollowerFragment.setSelectionListener(null);
        }

        // The dialog is dismissed before cancelling so it is not left attached to a destroyed
        // activity, and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so no
        // result is set.
        if (searchTask != null) {
            searchTask.dismissProgress();
            searchTask.cancel(true);
        }
    }

    private class LoadCheckedUsersTask extends AsyncTask<SearchPeopleData, Void, ArrayList<Long>> {
        private ProgressDialog progressDialog;

        public void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected ArrayList<Long> doInBackground(SearchPeopleData... params) {
            // An empty or missing selection yields null, which onPostExecute then puts into
            // "CheckedList" as it is.
            if (params == null || params.length == 0) {
                return null;
            }
            ArrayList<Long> result = new ArrayList<>();
            // The list keeps duplicates: a user chosen directly and also inside a chosen group
            // appears twice, and two groups that share a member add that id once each.
            for (SearchPeopleData data : params) {
                // Users are added directly, groups are expanded into their member ids
                if (SearchPeopleData.Type.USER.equals(data.type)) {
                    result.add(data.id);
                } else {
                    // This repository call runs on the background thread, which is why the
                    // expansion happens in doInBackground.
                    result.addAll(FriendRepository.getInstance().getMemberIds((Long) data.id));
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(ArrayList<Long> result) {
            dismissProgress();
            Intent intent = new Intent();
            intent.putExtra("CheckedList", result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is indeterminate with an empty title and stays up until
            // dismissProgress runs.
            progressDialog = ProgressDialog.show(SelectUsersActivity.this, "", getString(StringIds2.u_loading), true);
        }
    }
}
