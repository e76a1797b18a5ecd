/*
 * Maps two layouts to their binding classes for the data binding framework. layoutIds turns a
 * layout resource id into a small key, 1 or 2. getDataBinder then compares the root view's tag
 * string with the expected one and builds the matching binding. A layout that is not in the table
 * gives null instead of an error, while a known layout with a missing or wrong tag throws.
 */
package com.renvivel.ycf;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvivel.ycf.databinding.SwipeLayoutBindingImpl;
import com.renvivel.ycf.databinding.TestSettingBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * SparseIntArray.get returns 0 for a missing key, so 0 means an unknown layout and the real
     * keys start at 1.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(2);

    static {
        layoutIds.put(R.layout.activity_my_fun_filters, 1);
        layoutIds.put(R.layout.activity_test_setting, 2);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base adapters mapper is returned as the only dependency mapper.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.activity_test_setting gives 2 and goes to the second case; any other
        // layout gives 0 and falls through to return null.
        int id = layoutIds.get(layoutId);
        if(id > 0) {
            // For a known layout, a null tag is an error, not a miss.
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(id) {
                case  1: {
                    // The tag must match exactly, suffix included; any other tag throws instead of
                    // returning null.
                    if("layout/activity_my_fun_filters_0".equals(tag)) {
                        return new SwipeLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_my_fun_filters is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/activity_test_setting_0".equals(tag)) {
                        return new TestSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_test_setting is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The multi-root overload only checks that the first view of a known layout has a tag; it
        // never builds a binding, so every path ends in null.
        if(views == null || views.length == 0) {
            return null;
        }
        int id = layoutIds.get(layoutId);
        if(id > 0) {
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * The layout for a root view tag such as "layout/activity_test_setting_0"; 0 for a tag this mapper
     * does not know.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_my_fun_filters_0":
                return R.layout.activity_my_fun_filters;
            case "layout/activity_test_setting_0":
                return R.layout.activity_test_setting;
            default:
                return 0;
        }
    }

    /**
     * Names of the binding variable ids. The layouts bind no variables, so only id 0 ("_all", every
     * variable) has a name.
     */
    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
