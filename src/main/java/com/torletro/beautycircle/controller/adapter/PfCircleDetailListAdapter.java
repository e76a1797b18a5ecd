/*
 * Shows a grid of circles in one of three modes chosen by listType: the shown user's circles (1),
 * the circles they follow (2), or a keyword circle search (3). The paging base class calls
 * fetchPage, which routes to loadUserCircles, loadFollowingCircles or searchCircles. Each of these
 * waits on a network task and returns null on any exception. Negative ids mark locally built
 * tiles: -1 is the add tile, -2 a likes circle and -3 a brand training circle, and binding and
 * clicks branch on them. When the shown user is the signed-in user, the own circle and the likes
 * circle are inserted at position 0 by async callbacks, and refreshAddItem appends or drops the
 * add tile.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.PostListActivity;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.CircleButtonUtils;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Date;

/**
 * Circle adapter for a user's circles, followed circles and circle search results.
 */
@SuppressWarnings("unchecked")
public class PfCircleDetailListAdapter
        extends PfPagingArrayAdapter<CircleDetail, PfCircleDetailListAdapter.ItemViewHolder> {

  /**
   * Looks up each tile subview once per holder; a field stays null when the layout has no such id,
   * and onBindItem checks most of them before use.
   */
  static class ItemViewHolder extends SimpleViewHolder {
    View root;
    // Circle type views
    View circlePanel;
    TextView nameText;
    TextView countText;
    View lockIcon;
    TextView editButton;
    ImageView imageOne;
    View imageOnePlus;
    ImageView imageTwo;
    ImageView imageThree;
    // Add circle type views
    View addPanel;

    public ItemViewHolder(View itemView) {
      super(itemView);
      root = itemView;
      circlePanel = itemView.findViewById(R.id.circle_panel);
      addPanel = itemView.findViewById(R.id.circle_add_panel);
      nameText = itemView.findViewById(R.id.circle_name);
      countText = itemView.findViewById(R.id.circle_count);
      lockIcon = itemView.findViewById(R.id.circle_lock);
      editButton = itemView.findViewById(R.id.circle_edit);
      imageOne = itemView.findViewById(R.id.circle_image_one);
      imageOnePlus = itemView.findViewById(R.id.circle_image_one_plus);
      imageTwo = itemView.findViewById(R.id.circle_image_two);
      imageThree = itemView.findViewById(R.id.circle_image_three);
    }
  }

  protected Activity activity;
  protected long userId;
  protected final int listType;
  /**
   * Cursor for the following list: cleared when fetchPage runs with forward set, then replaced
   * from each response's seq, with the string "null" stored when the response has no seq.
   */
  private String nextSeq;
  /**
   * Circle delivered by the own-circle task and inserted at position 0 when it arrives.
   */
  private CircleDetail ownCircle;
  /**
   * Likes tile with id -2, built or reused by loadLikesCircle; loadUserCircles prepends it to the
   * first page only while its postCount is above zero.
   */
  private CircleDetail likesCircle;
  /**
   * Cleared by the async insert callbacks and by updateLikesCount; no code here sets it to true.
   */
  public boolean loading = false;
  /**
   * While this is null, searchCircles returns null, so search mode loads nothing.
   */
  private String searchKeyword = null; // For search circle view

  /** Told when circles are added or removed outside of paging. */
  public interface ItemCountListener {
    void onItemCountChanged(int count);
  }

  /** By default a changed count updates the host's empty view. */
  protected ItemCountListener itemCountListener = new ItemCountListener() {
    @Override
    public void onItemCountChanged(int count) {
      // Passes count == 0 as the first onToggle argument, so a list that has become empty reports
      // true; with no listener set, nothing happens.
      if (listener != null) {
        listener.onToggle(count == 0, false);
      }
    }
  };

  /**
   * Replacing the listener also replaces the default onToggle behaviour above.
   */
  public void setItemCountListener(ItemCountListener itemCountListener) {
    this.itemCountListener = itemCountListener;
  }

  /** Whether a circle with this id is shown (-1 is the add item, -2 the likes circle). */
  protected boolean containsItemId(long id) {
    // Linear scan of every item; null items and null ids never match, and the boxed id is unboxed
    // to compare with the long argument.
    for (CircleDetail detail : items) {
      if (detail != null && detail.id != null && detail.id == id) {
        return true;
      }
    }
    return false;
  }

  /** Removes the shown circles with this id. */
  protected void removeItemById(long id) {
    // Walks from the end so that removing index i does not shift the indices still to visit, and
    // every match is removed. Example: ids [-2, 5, -2] with id -2 remove index 2 and then index 0,
    // leaving [5], with one notifyItemRemoved per removal at its own index.
    for (int i = items.size() - 1; i >= 0; i--) {
      CircleDetail detail = items.get(i);
      if (detail != null && detail.id != null && detail.id == id) {
        items.remove(i);
        notifyItemRemoved(i);
      }
    }
  }

  /**
   * Binds a circle tile on a plain View outside any holder, using the same rules as onBindItem,
   * and also sets the tile's own click listener. The view's tag is set to the circle so that the
   * click handler can read it.
   */
  public static void bindCircleView(final Activity activity, final CircleDetail detail, View view) {
    view.setTag(detail);
    View circlePanel = view.findViewById(R.id.circle_panel);
    View addPanel = view.findViewById(R.id.circle_add_panel);
    View lockIcon = view.findViewById(R.id.circle_lock);
    View imageOnePlus = view.findViewById(R.id.circle_image_one_plus);
    // An id of -1 is the add tile: the circle content is hidden, the add panel is shown, and a
    // click opens the circle editor with a null circle.
    if (Defaults.unboxLong(detail.id) == -1) {
      circlePanel.setVisibility(View.GONE);
      lockIcon.setVisibility(View.GONE);
      imageOnePlus.setVisibility(View.GONE);
      addPanel.setVisibility(View.VISIBLE);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intents.openEditCircle(activity, null, false);
        }
      });
    } else {
      circlePanel.setVisibility(View.VISIBLE);
      addPanel.setVisibility(View.GONE);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the circle from the tag instead of the captured detail, so a view bound again to
          // another circle opens that one.
          if (!(v.getTag() instanceof CircleDetail))
            return;
          Intents.openCircle(activity, (CircleDetail)v.getTag());
        }
      });
      TextView nameText = view.findViewById(R.id.circle_name);
      if (nameText != null) {
        nameText.setText(detail.circleName);
      }
      TextView countText = view.findViewById(R.id.circle_count);
      // A null postCount or a null isSecret leaves the earlier text or lock visibility as it was.
      if (countText != null && detail.postCount != null) {
        countText.setText(detail.postCount.toString());
      }
      if (lockIcon != null && detail.isSecret != null) {
        lockIcon.setVisibility(Boolean.TRUE.equals(detail.isSecret) ? View.VISIBLE : View.GONE);
      }
      TextView editButton = view.findViewById(R.id.circle_edit);
      if (editButton != null) {
        // Likes (-2), brand (-3) and gAttr "R_ON" circles get a view button that opens the circle.
        // Other circles marked editable get an edit button. All the rest are set up by
        // CircleButtonUtils, which receives the button as both of its view arguments.
        if (detail.id == -2 || detail.id == -3 || "R_ON".equals(detail.gAttr)) {
          editButton.setText(StringResourceIds.bc_circle_view_button);
          editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intents.openCircle(activity, detail);
            }
          });
        } else if (detail.isEditable != null && detail.isEditable) {
          editButton.setText(StringResourceIds.bc_edit_circle_edit_button);
          editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intents.openEditCircle(activity, detail, true);
            }
          });
        } else {
          CircleButtonUtils.setupCircleButton(editButton, editButton, detail);
        }
      }

      // With thumbnails present, slot one shows the first thumbnail and hides the plus view, or is
      // cleared with the plus view shown when the list is empty. Slots two and three are cleared
      // when there are too few thumbnails. Example: two thumbnails fill one and two and clear
      // three. A null list leaves all three images untouched.
      if (detail.postThumbnails != null) {
        ImageView imageOne = view.findViewById(R.id.circle_image_one);
        if (imageOne != null && imageOnePlus != null && !detail.postThumbnails.isEmpty()) {
          imageOne.setImageURI(detail.postThumbnails.get(0));
          imageOnePlus.setVisibility(View.GONE);
        } else {
          if (imageOne != null) {
            imageOne.setImageURI(null);
          }
          if (imageOnePlus != null) {
            imageOnePlus.setVisibility(View.VISIBLE);
          }
        }
        ImageView imageTwo = view.findViewById(R.id.circle_image_two);
        if (imageTwo != null && detail.postThumbnails.size() > 1) {
          imageTwo.setImageURI(detail.postThumbnails.get(1));
        } else {
          if (imageTwo != null) {
            imageTwo.setImageURI(null);
          }
        }
        ImageView imageThree = view.findViewById(R.id.circle_image_three);
        if (imageThree != null && detail.postThumbnails.size() > 2) {
          imageThree.setImageURI(detail.postThumbnails.get(2));
        } else {
          if (imageThree != null) {
            imageThree.setImageURI(null);
          }
        }
      }

      // Runs after the button setup so that for -2 and -3 both the tile and its button are
      // redirected, to the liked-posts list or to the brand training post list.
      if (detail.id == -2) {
        // likes circle
        View.OnClickListener likeClick = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intents.openLikedPosts(activity, detail.circleCreatorId);
          }
        };
        view.setOnClickListener(likeClick);
        if (editButton != null) {
          editButton.setOnClickListener(likeClick);
        }
      } else if (detail.id == -3) {
        // Brand Training circle
        View.OnClickListener brandClick = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intents.openPostList(activity, PostListActivity.PostListType.BRAND_TRAINING, false);
          }
        };
        view.setOnClickListener(brandClick);
        if (editButton != null) {
          editButton.setOnClickListener(brandClick);
        }
      }
    }
  }

  /**
   * Page size 20 goes to the base class. The cache key joins the list type, the shown user id and
   * the signed-in user id, so different viewers never share cached pages. Any listType other than
   * 1 to 3 sets no key here, and fetchPage then returns null.
   */
  public PfCircleDetailListAdapter(
          Activity activity, ViewGroup animationLayout, long userId, int listType,
          PostActionListener postActionListener) {
    super(activity, animationLayout, LayoutRes.bc_view_item_circle, 20, null, postActionListener, true);

    this.activity = activity;
    this.userId = userId;
    this.listType = listType;

    switch (listType) {
      case 1: // user's circles
        this.setCacheKey(PfCircleDetailListAdapter.class.getName() + "_User_" + userId + "_" + AccountManager.getUserId());
        break;
      case 2: // followed circles
        this.setCacheKey(PfCircleDetailListAdapter.class.getName() + "_Following_" + userId + "_" + AccountManager.getUserId());
        break;
      case 3: // circle search
        // Will set searchKeyword first, or no data fetched
        this.setCacheKey(null);
        break;
    }
  }

  @Override
  protected void onBindItem(final CircleDetail detail, int position, ItemViewHolder viewHolder) {
    viewHolder.root.setTag(detail);
    if (Defaults.unboxLong(detail.id) == -1) {
      // Add a new circle type
      viewHolder.circlePanel.setVisibility(View.GONE);
      viewHolder.lockIcon.setVisibility(View.GONE);
      viewHolder.imageOnePlus.setVisibility(View.GONE);
      viewHolder.addPanel.setVisibility(View.VISIBLE);
      return;
    } else {
      // Normal circle type view
      viewHolder.circlePanel.setVisibility(View.VISIBLE);
      viewHolder.addPanel.setVisibility(View.GONE);
    }

    if (viewHolder.nameText != null) {
      viewHolder.nameText.setText(detail.circleName);
    }
    if (viewHolder.countText != null && detail.postCount != null) {
      viewHolder.countText.setText(detail.postCount.toString());
    }
    if (viewHolder.lockIcon != null && detail.isSecret != null) {
      viewHolder.lockIcon.setVisibility(Boolean.TRUE.equals(detail.isSecret) ? View.VISIBLE : View.GONE);
    }
    if (viewHolder.editButton != null) {
      // Same button rules as bindCircleView: view for -2, -3 and "R_ON", edit when editable,
      // otherwise CircleButtonUtils.
      if (detail.id == -2 || detail.id == -3 || "R_ON".equals(detail.gAttr)  ) {
        viewHolder.editButton.setText(StringResourceIds.bc_circle_view_button);
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intents.openCircle(activity, detail);
          }
        });
      } else if (detail.isEditable != null && detail.isEditable) {
        viewHolder.editButton.setText(StringResourceIds.bc_edit_circle_edit_button);
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intents.openEditCircle(activity, detail, true);
          }
        });
      } else {
        CircleButtonUtils.setupCircleButton(viewHolder.editButton, viewHolder.editButton, detail);
      }
    }
    // Slots two and three are cleared when thumbnails run short, so a recycled holder drops images
    // left by an earlier circle. A null thumbnail list leaves every slot as it was.
    if (detail.postThumbnails != null) {
      if (viewHolder.imageOne != null && viewHolder.imageOnePlus != null &&
              !detail.postThumbnails.isEmpty()) {
        viewHolder.imageOne.setImageURI(detail.postThumbnails.get(0));
        viewHolder.imageOnePlus.setVisibility(View.GONE);
      } else {
        if (viewHolder.imageOne != null) {
          viewHolder.imageOne.setImageURI(null);
        }
        if (viewHolder.imageOnePlus != null) {
          viewHolder.imageOnePlus.setVisibility(View.VISIBLE);
        }
      }
      if (viewHolder.imageTwo != null && detail.postThumbnails.size() > 1) {
        viewHolder.imageTwo.setImageURI(detail.postThumbnails.get(1));
      } else {
        if (viewHolder.imageTwo != null) {
          viewHolder.imageTwo.setImageURI(null);
        }
      }
      if (viewHolder.imageThree != null && detail.postThumbnails.size() > 2) {
        viewHolder.imageThree.setImageURI(detail.postThumbnails.get(2));
      } else {
        if (viewHolder.imageThree != null) {
          viewHolder.imageThree.setImageURI(null);
        }
      }
    }

    // Points both the root and the button at the same target for the likes and brand tiles,
    // replacing the button listener set above.
    if (detail.id == -2) {
      // likes circle
      View.OnClickListener likeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intents.openLikedPosts(activity, detail.circleCreatorId);
        }
      };
      viewHolder.root.setOnClickListener(likeClick);
      if (viewHolder.editButton != null) {
        viewHolder.editButton.setOnClickListener(likeClick);
      }
    } else if (detail.id == -3) {
      // Brand Training circle
      View.OnClickListener brandClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intents.openPostList(activity, PostListActivity.PostListType.BRAND_TRAINING, false);
        }
      };
      viewHolder.root.setOnClickListener(brandClick);
      if (viewHolder.editButton != null) {
        viewHolder.editButton.setOnClickListener(brandClick);
      }
    }
  }

  @Override
  protected void onItemLongClick(CircleDetail detail) {

  }

  @Override
  protected void onItemClick(CircleDetail detail) {
    // Taps are ignored while isLoading() is true or the circle has no id; otherwise the id picks
    // the add editor, liked posts, brand training or the circle page.
    if (detail != null && detail.id != null && !isLoading()) {
      if (detail.id == -1) {
        // Create new
        Intents.openEditCircle(activity, null, false);
      } else if (detail.id == -2) {
        // likes circle
        Intents.openLikedPosts(activity, detail.circleCreatorId);
      } else if (detail.id == -3) {
        Intents.openPostList(this.activity, PostListActivity.PostListType.BRAND_TRAINING, false);
      } else {
        Intents.openCircle(activity, detail);
      }
    }
  }

  /**
   * Only the signed-in user's own list is refreshed. The Long is unboxed to compare with userId.
   * Only a done callback is attached, so a failed task inserts nothing. On success the circle goes
   * in at position 0, the count listener is told, loading is cleared, and the add tile is
   * re-evaluated.
   */
  private void refreshOwnCircle() {
    final Long ownId = AccountManager.getUserId();
    if (ownId == null || ownId != userId) {
      return; // No need to refresh
    }

    CircleDetailPostListAdapter.getCircleDetailTask()
            .done(new PromisedTask.TaskCallback<CircleDetail>() {
              @Override
              protected void onDone(CircleDetail circleDetail) {
                ownCircle = circleDetail;
                insertItem(ownCircle, 0);
                notifyListChanged();
                itemCountListener.onItemCountChanged(getCount());
                loading = false;
                onDataLoaded();
                refreshAddItem(true);
              }
            });
  }

  /**
   * Requests the following list from nextSeq with the given limit and copies the circles section
   * into a ListResult. A response without a circles section yields null, and so does any
   * exception.
   */
  private ListResult<CircleDetail> loadFollowingCircles(int limit) {
    ListResult<CircleDetail> results;
    final Long ownId = AccountManager.getUserId();
    try {
      final PromisedTask pt = NetworkUser.listFollowing(
              userId, ownId, "All", nextSeq, limit);
      PromisedTask<NetworkUser.ListFollowingResult, Void, ListResult<CircleDetail>> convertTask =
              new PromisedTask<NetworkUser.ListFollowingResult, Void, ListResult<CircleDetail>>() {
                @Override
                protected ListResult<CircleDetail> run(NetworkUser.ListFollowingResult followingResult) {
                  NetworkUser.ListFollowingResult.Circles circles = followingResult.circles;
                  if (circles == null) {
                    return null;
                  }
                  ListResult<CircleDetail> list = new ListResult<>();
                  list.results = circles.results;
                  list.totalSize = circles.totalSize;
                  String seq = circles.seq;
                  nextSeq = seq == null ? "null" : seq;
                  return list;
                }

                @Override
                protected void onError(int errorCode) {
                  super.onError(errorCode);
                  // Non-zero error codes go to the activity's handleError, which requires the
                  // activity to be a BaseActivity.
                  if (errorCode != 0) {
                    ((BaseActivity) activity).handleError(errorCode);
                  }
                }
              };
      // Chains the conversion onto the network task; get() returns the converted result or throws,
      // and the throw is caught below.
      pt.then(convertTask);
      results = convertTask.get();
    } catch (Exception ex) {
      Log.e("PfCircleDetailListAdapter", "", ex);
      results = null;
    }
    return results;
  }

  /**
   * Passes offset and limit straight through to the search, along with the signed-in user id.
   */
  private ListResult<CircleDetail> searchCircles(int offset, int limit) {
    ListResult<CircleDetail> results = null;
    try {
      if (this.searchKeyword != null) {
        results = NetworkSearch.searchCircles(this.searchKeyword, AccountManager.getUserId(), offset, limit)
          .get();
      }
    } catch (Exception ex) {
      Log.e("PfCircleDetailListAdapter", "", ex);
    }
    return results;
  }

  /**
   * The network call takes no offset or limit, so each page request fetches the user's whole
   * circle list. passTask forwards the result unchanged and only adds the error hook.
   */
  private ListResult<CircleDetail> loadUserCircles(int offset) {
    ListResult<CircleDetail> results = null;

    final Long ownId = AccountManager.getUserId();
    try {
      final PromisedTask pt = NetworkCircle.listCircles(userId, ownId);
      PromisedTask<ListResult<CircleDetail>, Void, ListResult<CircleDetail>> passTask =
              new PromisedTask<ListResult<CircleDetail>, Void, ListResult<CircleDetail>>() {

                @Override
                protected ListResult<CircleDetail> run(ListResult<CircleDetail> result) {
                  return result;
                }

                @Override
                protected void onError(int errorCode) {
                  super.onError(errorCode);
                  if (errorCode != 0) {
                    ((BaseActivity) activity).handleError(errorCode);
                  }

                }
              };
      pt.then(passTask);
      results = passTask.get();
    } catch (Exception ex) {
      Log.e("PfCircleDetailListAdapter", "", ex);
      results = null;
    }

    // Only the first page gets the likes tile, and totalSize grows by one to match. Example: seven
    // circles become eight results.
    if (offset == 0 && results != null && results.results != null && likesCircle != null && likesCircle.postCount != null && likesCircle.postCount > 0) {
      results.results.add(0, likesCircle);
      if (results.totalSize != null) {
        results.totalSize = results.totalSize + 1;
      }
    }

    // Each successful first-page load also starts the own-circle refresh.
    if (offset == 0 && results != null && results.results != null) {
      refreshOwnCircle();
    }
    return results;
  }

  /**
   * An existing likes tile only gets its count updated in place, with its thumbnails kept; without
   * one, the tile is built from scratch.
   */
  private void updateLikesCount(int postCount) {
    if (likesCircle != null) {
      loading = false;
      likesCircle.postCount = (long)postCount;
      notifyListChanged();
    } else {
      loadLikesCircle(postCount);
    }
  }

  /**
   * Uses a separate PfUserLikeListAdapter for the shown user whose onDataLoaded builds the likes
   * tile. reload() starts that adapter's load, and the result is applied to this adapter.
   */
  public void loadLikesCircle(final int postCount) {
    PfUserLikeListAdapter adapter = new PfUserLikeListAdapter(
            activity, null, 0, new Long[] {userId}, null) {
      @Override
      protected void onDataLoaded() {
        ArrayList<Post> posts = getAll();
        if (posts == null)
          return;
        // Reuses a -2 item that is already shown, so its fields are updated in place instead of a
        // second copy being made.
        for (CircleDetail circle : PfCircleDetailListAdapter.this.getAll()) {
          if (circle.id != null && circle.id.equals(-2L)) {
            likesCircle = circle;
            break;
          }
        }
        // An earlier likesCircle is kept when no -2 item is shown. A new tile is built only when
        // both are absent.
        if (likesCircle == null) {
          likesCircle = new CircleDetail();
          likesCircle.id = -2L;
          likesCircle.circleName = activity.getString(StringResourceIds.bc_post_like);
          likesCircle.lastModified = new Date(System.currentTimeMillis());
          likesCircle.isSecret = false;
        }
        likesCircle.circleCreatorId = PfCircleDetailListAdapter.this.userId;
        likesCircle.postCount = (long)postCount;
        likesCircle.postThumbnails = new ArrayList<>();

        // Collects at most three thumbnails, in order of the liked posts. Example: five posts give
        // three thumbnails; one post gives one.
        for (Post post : posts) {
          Uri uri = post.getOriginalUrl();
          likesCircle.postThumbnails.add(uri);
          if (likesCircle.postThumbnails.size() >= 3)
            break;
        }
        // With no liked posts the tile is removed; otherwise it is inserted at position 0 only if
        // it is not already shown.
        if (likesCircle.postCount <= 0)  {
          // Hide the likes circle when it has no posts
          PfCircleDetailListAdapter.this.removeItemById((long)-2);
        } else {
          if (!PfCircleDetailListAdapter.this.containsItemId(-2L))
            PfCircleDetailListAdapter.this.insertItem(likesCircle, 0);
          PfCircleDetailListAdapter.this.notifyListChanged();
          PfCircleDetailListAdapter.this.itemCountListener.onItemCountChanged(PfCircleDetailListAdapter.this.getCount());
        }
        PfCircleDetailListAdapter.this.loading = false;
        // Calls the inner like adapter's own onDataLoaded, not this adapter's.
        super.onDataLoaded();
        PfCircleDetailListAdapter.this.refreshAddItem(true);
      }
    };
    adapter.reload();
  }

  /**
   * Each keyword gets its own cache key. Search mode needs this call before loading, since the
   * constructor leaves the key null.
   */
  public void setSearchKeyword(final String searchKeyword) {
    this.searchKeyword = searchKeyword;
    this.setCacheKey(PfCircleDetailListAdapter.class.getName() + "_Search_" + this.searchKeyword);
  }

  /**
   * A count above zero updates a shown likes tile or builds a missing one. A count of zero or less
   * removes a shown tile and otherwise does nothing.
   */
  public void onPostCountChanged(int postCount) {
    boolean needLikeCircle = postCount > 0;
    boolean containLikeCircle = containsItemId(-2L);
    if (needLikeCircle) {
      if (containLikeCircle) {
        updateLikesCount(postCount);
      } else {
        loadLikesCircle(postCount);
      }
    } else if (containLikeCircle) {
      removeItemById((long)-2);
    }
  }

  /**
   * A forward fetch clears nextSeq, so the following list starts again without a cursor. Only the
   * search uses both offset and limit. The following list uses limit and the cursor, and the user
   * list uses offset only to decide on first-page extras.
   */
  @Override
  protected ListResult<CircleDetail> fetchPage(int offset, int limit, boolean forward) {
    ListResult<CircleDetail> results = null;
    if (forward) {
      nextSeq = null;
    }
    switch (this.listType) {
      case 1:
        results = loadUserCircles(offset);
        break;
      case 2:
        results = loadFollowingCircles(limit);
        break;
      case 3:
        results = searchCircles(offset, limit);
        break;
    }
    return results;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    // The column count comes from BcTools.getSpanSmall(). View types -200 and -201 take the whole
    // row; every other item takes one column.
    final GridLayoutManager manager = new GridLayoutManager(this.context, BcTools.getSpanSmall());
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int i) {
        return isFullSpanType(getItemViewType(i))? BcTools.getSpanSmall() : 1;
      }

      private boolean isFullSpanType(int type) {
        return type == -200 || type == -201;
      }
    });
    return manager;
  }

  @Override
  protected void refreshAddItem(boolean showAddItem) {
    final Long ownId = AccountManager.getUserId();
    if (ownId == null || ownId != userId) {
      return; // No add button for other users
    }
    int lastCount = 0;
    switch (this.listType) {
      case 1:
        lastCount = containsItemId(-1) ? 1 : 0;
        // Example: a header, one circle and no add tile give 2 - 1 = 1 > 0, so a tile is appended.
        // A header plus only the add tile gives 1 <= 1, so it is removed.
        if (!showAddItem || getCount() - (headerView == null ? 0 : 1) <= lastCount) {
          removeItemById((long)-1);
        } else if (lastCount == 0) {
          CircleDetail addItem = new CircleDetail();
          addItem.id = (long)-1;
          addItem(addItem);
        }
        break;
    }
  }
}
