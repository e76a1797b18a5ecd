/*
 * Maps the app's two data-binding layouts to their generated binding classes. A layout resource id
 * is first turned into a small local constant through layoutIds. The root view's tag must then
 * match the layout's expected tag string, and that match picks the binding implementation.
 * getLayoutId goes the other way, from tag to resource id. Layouts this mapper doesn't know give
 * null or 0, and collectDependencies lists the library's base-adapters mapper alongside it.
 */
package com.renvivel.ycf;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvivel.ycf.databinding.StickerListBindingImpl;
import com.renvivel.ycf.databinding.TestSettingBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * DataBinderMapper
 */
public class LayoutBinderMapper extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a key it doesn't hold,
   * so 0 means the layout isn't one of these.
   */
  private final static int LAYOUT_ACTIVITYMYFUNFILTERS = 1;
  private final static int LAYOUT_ACTIVITYTESTSETTING = 2;
  private static final SparseIntArray layoutIds =new SparseIntArray(2); //初始化一些layout
  static {
    layoutIds.put(R.layout.activity_my_fun_filters,LAYOUT_ACTIVITYMYFUNFILTERS);
    layoutIds.put(R.layout.activity_test_setting, LAYOUT_ACTIVITYTESTSETTING);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // R.layout.activity_test_setting gives 2, for example; any other layout id gives 0 and falls
    // through to the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A mapped layout whose root view has no tag fails with an exception rather than getting no
      // binding.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
          case  LAYOUT_ACTIVITYMYFUNFILTERS:
            // The expected tag is "layout/", the layout name and "_0".
            if ("layout/activity_my_fun_filters_0".equals(tag)) {
              return new StickerListBindingImpl(bindingComponent, view);
          }
          // Reached only when the tag doesn't match. The throw also ends the case, so control
          // never falls into the next case.
          throw new IllegalArgumentException("The tag for activity_my_fun_filters is invalid. Received: " + tag);
          case  LAYOUT_ACTIVITYTESTSETTING:
            if ("layout/activity_test_setting_0".equals(tag)) {
            return new TestSettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_test_setting is invalid. Received: " + tag);

        }
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      // Only the first view's tag is checked, and it throws only when the layout is mapped and the
      // tag is missing; every other path returns null.
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The layout for a root view tag such as "layout/activity_test_setting_0"; 0 for a tag this mapper
   * does not know.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is handled first because a switch on a null String throws NullPointerException.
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
