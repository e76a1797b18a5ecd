/*
 * Pageable list page that shows only the empty-page layout and adds no behaviour of its own.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.LayoutRes;

public class EmptyPageFragment extends PageableListViewFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.bc_fragment_page_empty, container, false);
    }
}
