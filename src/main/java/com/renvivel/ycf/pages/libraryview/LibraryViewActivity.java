/*
 * Hosts the library screen, which switches between an album grid and a photo grid inside one
 * activity. onCreate links both grids to this activity, loads the transition animations, and
 * registers a content observer on the database URI. onStart then either adds a layout listener to
 * the album grid or restores the grid that StatusManager's selected id points at. Both
 * showAlbumView and showPhotoView call clear first to cancel the current grid's item tasks, and
 * currentGrid records which grid is showing, which the back key reads. The observer is switched
 * off while the editor is open and on again by onStart, a canceled activity result or
 * setObserverEnabled.
 */
package com.renvivel.ycf.pages.libraryview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.renvivel.utility.TextUtil;
import com.renvivel.ycf.DatabaseHolder;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.database.PhotoRecord;
import com.renvivel.ycf.kernelctrl.Camera;
import com.renvivel.ycf.kernelctrl.EditSessionManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.libraryview.albumpage.AlbumAdapter;
import com.renvivel.ycf.pages.libraryview.albumpage.AlbumView;
import com.renvivel.ycf.pages.libraryview.albumpage.GridDimens;
import com.renvivel.ycf.pages.libraryview.photopage.PhotoAdapter;
import com.renvivel.ycf.pages.libraryview.photopage.PhotoView;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.utility.Log;

public class LibraryViewActivity extends BaseLibraryViewActivity
{
	/**
	 * It is registered in setUpListeners and unregistered in onDestroy; in between, only its
	 * enabled flag is toggled, and that flag is kept across saved instance state.
	 */
	protected LibraryContentObserver contentObserver;
	AlbumView albumView; //use setLibraryViewActivity() linked
	/** The current grid view. */
	ContentGridView currentGrid;

	PhotoView photoView; //use setLibraryViewActivity() linked

	Globals globals;

	Animation enterAnimation;
	private Animation zoomInAnimation;
	/** The zoom out from giant animation. */
	Animation zoomOutFromGiantAnimation;
	private Animation zoomOutToDisappearAnimation;

	private Button goLauncherButton;
	private Button cameraButton;
	private Button backButton;
	private Button logoButton;

	TextView titleText;
	ImageView logoView;

	private ImageSwitcher titleDivider;
	private TextSwitcher albumNameSwitcher;
	private WebView bigBangBanner;

	Context context;

	public PhotoView getPhotoView()
	{
		return photoView;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// Each grid must be found and linked with setLibraryViewActivity before its init. context
		// and every button are assigned before setUpListeners, which uses them all.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_libraryview);
		StatusManager.getInstance().setTag(ViewName.libraryView);

		globals = ((Globals) this.getApplicationContext());

		enterAnimation = AnimationUtils.loadAnimation(globals, R.anim.grid_view_enter_content);
		zoomInAnimation = AnimationUtils.loadAnimation(globals, R.anim.grid_view_zoom_in);
		zoomOutFromGiantAnimation = AnimationUtils.loadAnimation(globals, R.anim.grid_view_zoom_out_from_giant);
		zoomOutToDisappearAnimation = AnimationUtils.loadAnimation(globals, R.anim.grid_view_zoom_out_to_disappear);

		context = this;

		albumView = (AlbumView) findViewById(R.id.AlbumView);
		albumView.setLibraryViewActivity(this);
		albumView.init();

		photoView = (PhotoView) findViewById(R.id.PhotoView);
		photoView.setLibraryViewActivity(this);
		photoView.init();

		backButton = (Button) findViewById(R.id.libraryViewBackButton);
		logoButton = (Button) findViewById(R.id.libraryViewLogoButton);
		cameraButton = (Button) findViewById(R.id.libraryViewCameraButton);
		goLauncherButton = (Button) findViewById(R.id.libraryViewGoLauncherButton);
		albumNameSwitcher = (TextSwitcher) findViewById(R.id.libraryViewAlbumName);
		titleDivider = (ImageSwitcher) findViewById(R.id.libraryViewTitleDivider);
		bigBangBanner = (WebView) findViewById(R.id.libraryViewBigBangBanner);
		// Colour 0 is fully transparent ARGB, so the layout behind the banner shows through.
		bigBangBanner.setBackgroundColor(0);
		bigBangBanner.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Must be created before setUpListeners, which registers this observer with the content
		// resolver.
		contentObserver = LibraryContentObserver.create(this);

		goLauncherButton.setVisibility(View.GONE);
		findViewById(R.id.libraryViewLogoLeftSpace).setVisibility(View.GONE);

		setUpListeners();

		// Applies the saved observer flag during onCreate, so it is set before onStart reads or
		// changes it.
		if (savedInstanceState != null)
		{
			onRestoreInstanceState(savedInstanceState);
		}

		// In this class, onPause sets the current view name to libraryView and onResume sets it to
		// null; a match here triggers a StatusManager refresh.
		if (Globals.getInstance().getCurrentViewName() == ViewName.libraryView)
		{
			StatusManager.getInstance().refresh();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters through the same content resolver that setUpListeners registered with.
		unregisterObserver();
		albumView.release();
		photoView.release();
	}

	/** Called when the activity is started. */
	@Override
	protected void onStart()
	{
		super.onStart();

		// While the camera is active, nothing is shown and the observer flag is left untouched.
		if (!Globals.getInstance().getCameraStatus().isCameraActive())
		{
			// The observer is enabled only when arriving from another view; coming from the
			// library itself keeps whatever flag onStop or a restore left.
			if (StatusManager.getInstance().getPreviousView() != ViewName.libraryView)
			{
				contentObserver.setEnabled(true);
			}

			StatusManager.getInstance().setTag(ViewName.libraryView);
			showAlbumOnLayout();
			globals.getBannerManager().showBanner(true, "Banner_Library", bigBangBanner);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// This mirrors onStart: the flag is switched off only when the previous view is not the
		// library.
		if (StatusManager.getInstance().getPreviousView() != ViewName.libraryView)
			contentObserver.setEnabled(false);
	}

	private void setUpListeners()
	{
		// Passing false for notifyForDescendants means changes to URIs below contentUri are not
		// reported to this observer.
		context.getContentResolver().registerContentObserver(DatabaseHolder.contentUri, false, contentObserver);

		backButton.setOnClickListener(new BackButtonClickListener(this));
		logoButton.setOnClickListener(new LogoButtonClickListener(this));
		cameraButton.setOnClickListener(new CameraButtonClickListener(this));
		goLauncherButton.setOnClickListener(new GoLauncherButtonClickListener(this));
		albumNameSwitcher.setFactory(new AlbumNameViewFactory(this));
		titleDivider.setFactory(new TitleDividerViewFactory(this));
	}

	private void unregisterObserver()
	{
		context.getContentResolver().unregisterContentObserver(contentObserver);
	}

	/**
	 * Shows the album view after layout.
	 */
	private void showAlbumOnLayout()
	{
		// A null currentGrid means no grid has been shown since creation, so the album grid
		// becomes current and a global-layout listener is added to it. Later starts restore the
		// grid chosen by the selected id instead.
		if (currentGrid != null)
		{
			restoreCurrentView();
		}
		else
		{
			currentGrid = albumView;
			currentGrid.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
		}
	}

	final void restoreCurrentView()
	{
		long photoId = StatusManager.getInstance().getSelectedId();
		// -1 marks "no selection"; showAlbumView and the missing-record branch of showPhotoView
		// both store it.
		if (photoId == -1)
		{
			showAlbumView();
		}
		else
		{
			showPhotoView(photoId);
		}
	}

	/**
	 * Sets the row count of both grids to what fits into the given height, at least one row.
	 */
	public void updateColumnCount(final int currentWidth, final int currentHeight)
	{
		// Before layout the sizes can be zero; the row counts are then left unchanged.
		if (currentWidth == 0 || currentHeight == 0)
		{
			return;
		}
		final float density = getResources().getDisplayMetrics().density;

		// Padding and spacing come from currentGrid, so it must be non-null, and both grids get
		// its measures. For example, if ITEM_HEIGHT_DP times density were 300 px and the spacing
		// 20 px, a height of 1000 px with 40 px bottom padding gives round(960 / 320) = 3 rows.
		final int rowCount = Math.round((currentHeight - currentGrid.getPaddingBottom()) / ((float) GridDimens.ITEM_HEIGHT_DP * density + currentGrid.getVerticalSpacing()));
		// A height under half a row rounds to 0, and padding larger than the height gives a
		// negative count; both become 1.
		final int albumRowCount = Math.max(rowCount, 1);
		final int photoRowCount = Math.max(rowCount, 1);

		albumView.setNumRows(albumRowCount);
		photoView.setNumRows(photoRowCount);
	}

	/**
	 * Stop all the tasks and clear the UI.
	 *
	 * NOTE: This method can only be called on the UI thread.
	 */
	@Override
	public void clear()
	{
		Log.d("BC_LOG", "clear() begin");
		// Before any grid is current there is nothing to cancel. Otherwise cancelAll runs first,
		// and then only the child views currently attached are walked.
		if (currentGrid != null)
		{
			currentGrid.cancelAll();

			final int childCount = currentGrid.getChildCount();
			Log.d("BC_LOG", TextUtil.concat("childCount: ", String.valueOf(childCount)));

			for (int i = 0; i < childCount; ++i)
			{
				// Every child is cast to GridItemView, so a content grid is expected to hold only
				// that view type.
				final GridItemView view = (GridItemView) currentGrid.getChildAt(i);
				final ItemViewTag tag = (ItemViewTag) view.getTag();
				if (tag == null)
				{
					continue;
				}
				// Every tagged cell is marked Canceling, even one that has no task.
				tag.setState(ItemViewTag.ItemState.Canceling);
				if (tag.getTask() != null)
				{
					tag.getTask().cancel();
				}
			}
			Log.d("BC_LOG", "clear() end");
		}

	}

	/**
	 * Shows the album view.
	 */
	public void showAlbumView()
	{
		Log.d("BC_LOG", "showAlbumView()");

		// The back button is enabled only while the photo grid shows; showPhotoView enables it.
		backButton.setEnabled(false);

		clear();

		albumView.refresh();

		// A null name clears both the album name and the divider image.
		setAlbumTitle(null);

		((AlbumAdapter) albumView.getAdapter()).notifyDataSetChanged();

		// If albums are already current, the photo grid is just hidden. Otherwise the photo grid
		// zooms out and is hidden, the album grid is shown with a pre-draw listener, and the
		// selection resets to -1 so that restoreCurrentView later picks albums.
		if (currentGrid == albumView)
		{
			photoView.setVisibility(GridView.GONE);
		}
		else
		{
			// release the giant image
			photoView.onHide();

			photoView.setAnimation(zoomOutToDisappearAnimation);
			zoomOutToDisappearAnimation.start();

			photoView.setVisibility(GridView.GONE);

			albumView.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
			albumView.setVisibility(GridView.VISIBLE);

			StatusManager.getInstance().setSelectedId(-1);

			currentGrid = albumView;
		}
	}

	/**
	 * Shows the photo view.
	 *
	 * @param selectedPhotoId
	 *            the selected photo identifier
	 */
	@Override
	public void showPhotoView(final long selectedPhotoId)
	{
		Log.d("BC_LOG", "showPhotoView()");

		backButton.setEnabled(true);

		clear();

		final ImageDatabase imageDatabase = DatabaseHolder.getImageDatabase();

		EditSessionManager.getInstance().setPhotoId(selectedPhotoId);

		final PhotoRecord photoRecord = imageDatabase.getPhotoRecord(selectedPhotoId);
		// If no record exists for the id, the selection is reset and the photo grid is shown with
		// an empty title. currentGrid and the album grid's visibility stay as they were.
		if (photoRecord == null)
		{
			StatusManager.getInstance().setSelectedId(-1);
			((PhotoAdapter) photoView.getAdapter()).notifyDataSetChanged();
			photoView.setVisibility(GridView.VISIBLE);
			setAlbumTitle("");
		}
		else
		{
			final String albumName = photoRecord.getAlbumName();

			albumView.hide();
			albumView.setVisibility(GridView.GONE);

			// Animate only when the selection changes
			final boolean needAnimation = selectedPhotoId != StatusManager.getInstance().getSelectedId();
			if (needAnimation)
			{
				albumView.setAnimation(zoomInAnimation);
				zoomInAnimation.start();
				// On the animated path this method does not store the id, show the photo grid or
				// set the title; the id and album name are handed to PhotoAnimationEndListener.
				zoomInAnimation.setAnimationListener(new PhotoAnimationEndListener(this, selectedPhotoId, albumName));
			}
			else
			{
				StatusManager.getInstance().setSelectedId(selectedPhotoId);
				((PhotoAdapter) photoView.getAdapter()).notifyDataSetChanged();
				photoView.setVisibility(GridView.VISIBLE);
				setAlbumTitle(albumName);
			}

			// currentGrid switches at once, even while the zoom animation is still running.
			currentGrid = photoView;
		}
	}

	/**
	 * Gets the current grid.
	 *
	 * @return the current grid
	 */
	public ContentGridView getCurrentGrid()
	{
		return currentGrid;
	}

	/**
	 * Set the title.
	 *
	 * @param name
	 *            the new album name
	 */
	void setAlbumTitle(final String name)
	{
		if (name != null)
		{
			// The name is cut with a trailing ellipsis to the switcher's current pixel width,
			// measured with titleText's paint. An empty string shows no text but still shows the
			// divider.
			int totalLength = albumNameSwitcher.getWidth();
			final String ellipsizedName = (String) TextUtils.ellipsize(name, titleText.getPaint(), totalLength, TextUtils.TruncateAt.END);
			albumNameSwitcher.setText(ellipsizedName);
			titleDivider.setImageDrawable(context.getResources().getDrawable(R.drawable.divider_path));
		}
		else
		{
			albumNameSwitcher.setText("");
			titleDivider.setImageDrawable(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// Track down key action so we can determine if
			// it is a single tap event.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back is handled here only when the fragment back stack is empty and the press was
		// tracked in onKeyDown and not canceled. From the photo grid it returns to the albums;
		// from the album grid it falls through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled())
		{
			// While busy, false is returned without calling super, so the default back handling
			// does not run.
			if (StatusManager.getInstance().getBusy())
			{
				// Do nothing.
				return false;
			}
			if (currentGrid == photoView)
			{
				showAlbumView();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Together with onPause, this leaves the name at libraryView only while this activity is
		// paused; onCreate tests for that value.
		Globals.getInstance().setCurrentViewName(null);
		StatusManager.getInstance().resume();
	}

	@Override
	protected void onPause()
	{
		Globals.getInstance().setCurrentViewName(ViewName.libraryView);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the observer flag is written here; the selected id is held in StatusManager.
		outState.putBoolean("BUNDLE_KEY_LIBRARY_CONTENT_OBSERVER_ENABLE", contentObserver.isEnabled());
		Log.d("BC_LOG", TextUtil.concat("[onSaveInstanceState] outState: ", Globals.bundleToString(outState)));
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("BUNDLE_KEY_LIBRARY_CONTENT_OBSERVER_ENABLE"))
		{
			contentObserver.setEnabled(savedInstanceState.getBoolean("BUNDLE_KEY_LIBRARY_CONTENT_OBSERVER_ENABLE"));
		}
		Log.d("BC_LOG", TextUtil.concat("[onRestoreInstanceState] savedInstanceState: ", Globals.bundleToString(savedInstanceState)));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent dataIntent)
	{
		// Only a canceled result turns the observer back on; other results leave the flag as it
		// was, for example still off after onEnterEditView.
		if (resultCode == RESULT_CANCELED)
		{
			contentObserver.setEnabled(true);
		}
		super.onActivityResult(requestCode, resultCode, dataIntent);
	}

	public void setObserverEnabled(boolean enabled)
	{
		contentObserver.setEnabled(enabled);
	}

	/**
	 * Opens the photo grid of an album, entered through its cover photo.
	 */
	public void openAlbum(long albumId)
	{
		final long coverImageId = ((AlbumAdapter) albumView.getAdapter()).getCoverImageId(albumId);
		// -1 from the adapter means the album has no cover image, and nothing changes. Otherwise
		// the album opens through showPhotoView with its cover photo's id.
		if (coverImageId != -1)
		{
			showPhotoView(coverImageId);
		}
	}

	/**
	 * The editor is about to open: what it writes to the library must not reload the grids.
	 */
	public void onEnterEditView()
	{
		// The observer stays off until onStart, a RESULT_CANCELED activity result or
		// setObserverEnabled turns it back on.
		setObserverEnabled(false);
	}

}
