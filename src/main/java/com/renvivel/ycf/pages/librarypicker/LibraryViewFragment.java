package com.renvivel.ycf.pages.librarypicker;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.librarypicker.albumpage.AlbumView;
import com.renvivel.ycf.pages.librarypicker.photopage.PhotoView;
import com.renvivel.ycf.pages.librarypicker.photozoompage.PhotoZoomFragment;

/**
 * The library part of the picker: the album list, the photo grid of the open album, and the
 * full-size preview of one photo. The open album is StatusManager's selected id (-1 while the album
 * list shows); the top bar follows the page shown here.
 */
public class LibraryViewFragment extends Fragment
{
    public enum ViewType
    {
        AlbumView, PhotoView, PhotoZoomView
    }

    private AlbumView albumView;
    private PhotoView photoView;
    private ViewType viewType = ViewType.AlbumView;
    /**
     * The album shown last, so a tap on the title can go back into it from the album list.
     */
    private long lastAlbumId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_library_view, container, false);
        albumView = (AlbumView) view.findViewById(R.id.AlbumView);
        albumView.setLibraryViewFragment(this);
        photoView = (PhotoView) view.findViewById(R.id.PhotoView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    public ViewType getViewType()
    {
        return viewType;
    }

    /**
     * True while the album list or the photo grid shows, false in the photo preview.
     */
    public boolean isLibraryView()
    {
        return viewType != ViewType.PhotoZoomView;
    }

    /**
     * Shows the page that StatusManager's selected id stands for, with fresh data.
     */
    public void reload()
    {
        final long albumId = StatusManager.getInstance().getSelectedId();
        if (albumId == -1)
        {
            showAlbums();
        }
        else
        {
            showPhotos(albumId, StatusManager.getInstance().getStepIndex());
        }
    }

    /**
     * Reloads the data of the page shown (the library may have changed while the picker was away).
     */
    public void refresh()
    {
        if (albumView == null)
        {
            return;
        }
        albumView.refreshAlbums();
        if (viewType == ViewType.PhotoView)
        {
            photoView.loadPhotos(StatusManager.getInstance().getSelectedId(), photoView.getFirstVisiblePosition());
        }
    }

    public void openAlbum(long albumId)
    {
        StatusManager.getInstance().setSelectedId(albumId);
        showPhotos(albumId, 0);
    }

    /**
     * The title toggles between the album list and the album shown last.
     */
    public void onTitleClicked()
    {
        if (viewType == ViewType.PhotoView)
        {
            StatusManager.getInstance().setSelectedId(-1);
            showAlbums();
        }
        else if (viewType == ViewType.AlbumView && lastAlbumId != -1)
        {
            openAlbum(lastAlbumId);
        }
    }

    /**
     * Back steps out one page: preview to grid, grid to album list, album list out of the picker.
     */
    public void goBack()
    {
        switch (viewType)
        {
            case PhotoZoomView:
                returnFromPhotoZoom(StatusManager.getInstance().getSelectedId());
                break;
            case PhotoView:
                StatusManager.getInstance().setSelectedId(-1);
                showAlbums();
                break;
            default:
                final Activity activity = getActivity();
                if (activity instanceof BaseActivity)
                {
                    ((BaseActivity) activity).goBack();
                }
                else if (activity != null)
                {
                    activity.finish();
                }
                break;
        }
    }

    /**
     * Opens the full-size preview of one photo of an album over the grid.
     */
    public void showPreview(long albumId, long photoId)
    {
        final PhotoZoomFragment zoomFragment = PhotoZoomFragment.newInstance(albumId, photoId);
        getFragmentManager().beginTransaction().replace(R.id.PhotoZoomFragment, zoomFragment).commit();
        getView().findViewById(R.id.PhotoZoomFragment).setVisibility(View.VISIBLE);
        setViewType(ViewType.PhotoZoomView);
    }

    /**
     * Closes the preview and shows the grid of the album it came from.
     */
    public void returnFromPhotoZoom(long albumId)
    {
        final Fragment zoomFragment = getFragmentManager().findFragmentById(R.id.PhotoZoomFragment);
        if (zoomFragment != null)
        {
            getFragmentManager().beginTransaction().remove(zoomFragment).commit();
        }
        getView().findViewById(R.id.PhotoZoomFragment).setVisibility(View.GONE);
        if (albumId == -1)
        {
            showAlbums();
        }
        else
        {
            photoView.setVisibility(View.VISIBLE);
            setViewType(ViewType.PhotoView);
        }
    }

    private void showAlbums()
    {
        albumView.refreshAlbums();
        albumView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        setViewType(ViewType.AlbumView);
    }

    private void showPhotos(long albumId, int position)
    {
        lastAlbumId = albumId;
        photoView.loadPhotos(albumId, position);
        photoView.setVisibility(View.VISIBLE);
        albumView.setVisibility(View.GONE);
        setViewType(ViewType.PhotoView);
    }

    private void setViewType(ViewType type)
    {
        viewType = type;
        final TopBarFragment topBar = (TopBarFragment) getFragmentManager().findFragmentById(R.id.fragment_top_bar);
        if (topBar == null || topBar.getView() == null)
        {
            return;
        }
        final TopBarFragment.TopBarConfig.TopBarConfigBuilder builder = new TopBarFragment.TopBarConfig.TopBarConfigBuilder().setViewType(type);
        if (type == ViewType.PhotoZoomView)
        {
            builder.setTitleVisibility(View.INVISIBLE).setBackTextVisibility(View.VISIBLE);
        }
        topBar.applyConfig(builder.build());
    }
}
