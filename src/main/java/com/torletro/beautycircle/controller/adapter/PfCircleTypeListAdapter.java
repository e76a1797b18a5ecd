/*
 * Shows circle types in a two-column grid. fetchPage makes no network call and returns whatever
 * the caller has put in the public circleTypes list, so that list must be filled before loading.
 * Each cell shows the type name and loads its image with Glide, and a tap opens that circle type.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.CircleType;
import com.torletro.beautycircle.model.network.ListResult;

import java.util.ArrayList;

/**
 * Grid adapter for circle types.
 */
public class PfCircleTypeListAdapter
        extends PfPagingArrayAdapter<CircleType, PfCircleTypeListAdapter.ItemViewHolder> {

  static class ItemViewHolder extends SimpleViewHolder {
    TextView nameText;
    ImageView imageView;

    public ItemViewHolder(View itemView) {
      super(itemView);
      nameText = (TextView)itemView.findViewById(R.id.sharein_category_text);
      imageView = (ImageView)itemView.findViewById(R.id.search_category_img);
    }
  }
  protected Activity activity;
  public ArrayList<CircleType> circleTypes = new ArrayList<>();

  public PfCircleTypeListAdapter(Activity activity, ViewGroup animationLayout, int layoutId) {
    super(activity, animationLayout, layoutId, 20, null, null, true);

    this.activity = activity;
  }

  @Override
  protected void onBindItem(final CircleType model, int position, ItemViewHolder viewHolder) {
    // Binds from getItem(position) rather than the model argument; a null item leaves both views
    // unchanged.
    CircleType circleType = getItem(position);
    if (viewHolder.nameText != null && circleType != null) {
      viewHolder.nameText.setText(circleType.circleTypeName);
    }
    if (viewHolder.imageView != null && circleType != null) {
      Glide.with(viewHolder.imageView)
        .load(circleType.imgUrl)
        .into(viewHolder.imageView);
    }
  }

  @Override
  protected void onItemLongClick(CircleType model) {

  }

  @Override
  protected void onItemClick(final CircleType model) {
    if (model != null) {
      // Passes the type's name, id and defaultType; the three flags are false and the last
      // argument is null.
      Intents.openCircleType(
        activity, model.circleTypeName, model.id, model.defaultType, false, false, false, null);
    }
  }

  @Override
  protected ListResult<CircleType> fetchPage(int offset, int limit, boolean forward) {
    // Returns the same circleTypes list on every call, whatever the offset and limit.
    ListResult<CircleType> results = new ListResult<>();
    results.results = circleTypes;
    results.totalSize = items.size();
    return results;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    final int span = 2;
    // Two columns; view types -200 and -201 span both, and every other item takes one.
    final GridLayoutManager manager = new GridLayoutManager(this.context, 2);
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int i) {
        return isFullSpanType(getItemViewType(i))? span : 1;
      }

      private boolean isFullSpanType(int type) {
        return type == -200 || type == -201;
      }
    });
    return manager;
  }
}
