package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;
import com.torletro.beautycircle.model.Country;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;

/**
 * The country (region) of the signed-in user's profile, picked from the country list (with search
 * bar, the current country and a back button). The pick becomes the region of the stored account
 * info (the country key, as the profile screen reads it back) and is handed back as "Country".
 */
public class CountryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_country);
        final CountryPickerFragment picker = new CountryPickerFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE", AccountManager.getCountryCode());
        args.putBoolean("BUNDLE_KEY_SHOW_SEARCH_BAR", true);
        args.putBoolean("BUNDLE_KEY_SHOW_CURRENT_COUNTRY", true);
        args.putBoolean("BUNDLE_KEY_SHOW_BACK_BTN", true);
        picker.setArguments(args);
        picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = picker.getSelectedCountry();
                if (country == null) {
                    return;
                }
                UserInfo info = AccountManager.getUserInfo();
                if (info != null) {
                    info.region = country.getKey();
                    AccountManager.updateUserInfo(info);
                }
                setResult(RESULT_OK, new Intent().putExtra("Country", country.getKey()));
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(BeautyCircleResourceIds.fragment_main_panel, picker)
                .commit();
    }
}
