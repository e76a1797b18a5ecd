/*
 * Shows one cloud-album item, either a photo or a video, named by the launch extras. It fetches
 * the item's details from the server and lets the user save, delete, edit or try its look, or open
 * product links. onCreate reads the extras, and bindViews wires the buttons, shows the thumbnail
 * and calls loadFileDetail. That call's result fills lookDownloadUrl, imageUrl, mediaUrl and
 * metadata and builds the DetailAdapter list. Saving goes through a permission check and the
 * BackupConfirmFlow gate, then a download Single. Scroll and layout changes recompute section
 * positions, so the product_show and detail_show events fire at most once per resume.
 */
package com.torletro.beautycircle.controller.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseRecyclerAdapter;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.DetailAdapter;
import com.torletro.beautycircle.controller.clflurry.CloudAlbumDetail;
import com.torletro.beautycircle.controller.clflurry.CloudAlbumUpload;
import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.CloudAlbumDetailMetadata;
import com.torletro.beautycircle.model.network.ApiParams;
import com.torletro.beautycircle.model.network.CloudTasks;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.StateListener;
import com.torletro.beautycircle.utility.ToastUtils;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.torletro.beautycircle.view.widgetpool.common.DownloadProgressDialog;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.google.common.base.Joiner;
import com.renvivel.model.Model;
import com.renvivel.utility.PermissionHelperEx;
import com.pf.common.AppContext;
import com.pf.common.android.DeveloperMode;
import com.pf.common.android.StorageDirs;
import com.pf.common.io.IO;
import com.pf.common.network.DownloadEvent;
import com.pf.common.network.FileDownloadBuilder;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.ErrorConsumers;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import w.PfImageView;
import app.dialogs.AlertDialog;
import ui.utility.callback.BackupConfirmFlow;

public class CloudAlbumDetailActivity extends BaseActivity {

    /**
     * Custom-scheme prefix that toRedirectUrl puts before an encoded web URL, carried in the
     * RedirectUrl query parameter. The host comes from a string resource read while the class is
     * initialized, so AppContext must already be set up before this class is first used.
     */
    public static final String redirectUrlPrefix = "ymk://" + AppContext.get().getString(StringResourceIds.host_redirect) + "/?RedirectUrl=";

    /**
     * Set from the launch extras in onCreate; userId, version, fileName and createdTime together
     * identify the file for getFileDetail and deleteFile.
     */
    private Long userId;
    private Long version;
    private String fileName;
    private Long createdTime;
    private String thumbnailUrl;
    /**
     * Non-null only when the server result had both a look and metadata. Throughout the class this
     * choice picks the "with_sku" event kind over "photo_only" and the look-based edit links.
     */
    private String lookDownloadUrl;
    private String imageUrl;
    /**
     * Filled only in handleResult, when a media URL exists and the metadata JSON parses; onResume
     * reports nothing while it is still null.
     */
    private CloudAlbumDetailMetadata metadata;

    private View videoPlayIcon;
    private View videoDownloadIcon;
    private DownloadProgressDialog waitingDialog;
    private View editButton;
    private View tryItButton;
    private View photoWaitingCursor;
    private PfImageView thumbnailView;
    private PfImageView photoView;
    private RecyclerView recyclerView;
    /**
     * Download URL of the video, or else of the "after" file. It is the source for save, play
     * fallback and the plain photo edit link; when it stays null the item is treated as missing.
     */
    private String mediaUrl;
    private String videoPlayUrl;
    private DetailAdapter adapter;
    /**
     * Per-resume flags that keep each section impression from being reported twice; onResume
     * clears them.
     */
    private boolean productShown;
    private boolean detailShown;
    /**
     * Screen Y coordinates of the product and detail section rows, written by
     * updateSectionPositions; they stay 0 until those rows have been laid out.
     */
    private int productSectionTop;
    private int detailSectionTop;
    /**
     * loading blocks a second request while one is in flight, and loaded blocks reloads after
     * success; onError clears both so a retry can pass the guard.
     */
    private boolean loading;
    private boolean loaded;
    private boolean isVideo;
    @Nullable
    private io.reactivex.disposables.Disposable downloadDisposable;
    /**
     * "video" or "photo", passed to every CloudAlbumDetail and CloudAlbumUpload call made here.
     */
    private String eventSource;
    /**
     * Runs once the download Single succeeds. Under scoped storage the file was written to the
     * cache directory, so it is copied into MediaStore Downloads and the cache copy is removed. If
     * the copy fails, the error observer takes over and the dialog is cancelled, not completed.
     */
    private final io.reactivex.functions.Consumer<DownloadEvent.DownloadResult> downloadSuccessObserver = new io.reactivex.functions.Consumer<DownloadEvent.DownloadResult>() {
        @Override
        public void accept(@NonNull DownloadEvent.DownloadResult result) throws Exception {
            File file = result.getFile();
            if (StorageDirs.isScopedStorage()) {
                //Do copy to media dir
                try (InputStream is = new FileInputStream(file);
                     OutputStream os = openDownloadOutputStream(file.getPath(), getMimeType(file.getPath()))
                ) {
                    // IO.copyAndClose is given true, and both streams are also in
                    // try-with-resources.
                    IO.copyAndClose(is, os, true);
                } catch (Exception e) {
                    Log.e("CloudAlbumDetail", "saveVideoFile: ", e);
                    CloudAlbumDetailActivity.this.downloadErrorObserver.accept(e);
                    // The return skips the dialog completion below. The finally block still
                    // deletes the temporary cache file first.
                    return;
                } finally {
                    file.delete();
                }
            }
            // The dialog is a view object, so it is touched only on the UI thread; the thread this
            // consumer runs on depends on the download Single.
            AppContext.runOnUiThread(new Runnable() {
                public void run() {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.complete();
                    }
                }
            });
            MediaScannerConnection.scanFile(CloudAlbumDetailActivity.this, new String[]{result.getFile().getPath()}, null, null);
        }

    };
    /**
     * Shared error path for a failed download, a failed MediaStore copy and a missing mediaUrl.
     * Cancelling the dialog triggers the cancel listener set in initDialogs, which disposes
     * downloadDisposable if it is still active.
     */
    private final io.reactivex.functions.Consumer<Throwable> downloadErrorObserver = new io.reactivex.functions.Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) {
            com.pf.common.utility.Log.e("CloudAlbumDetail", "downloadMedia failed: ", e);
            AppContext.runOnUiThread(new Runnable() {
                public void run() {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.cancel();
                    }
                }
            });
        }

    };
    private NetworkTaskManager networkTaskManager;
    /**
     * One gate instance is reused for every save tap on this screen.
     */
    private final BackupConfirmFlow downloadGate = new BackupConfirmFlow();
    /**
     * Attached to the save button in bindViews and, for videos without a play URL, to the video
     * download icon.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        // The download is subscribed from both onShown and onError, so it starts when the gate
        // shows its dialog or when the gate fails. onDismissed starts nothing.
        private void startDownload() {
            downloadGate.start(CloudAlbumDetailActivity.this, new BipaDialogBridge(CloudAlbumDetailActivity.this, new StateListener() {
                @Override
                public void onShown() {
                    downloadDisposable =
                            createDownloadObservable()
                                    .subscribe(downloadSuccessObserver, downloadErrorObserver)
                    ;
                }

                @Override
                public void onDismissed() {
                }

                @Override
                public void onError() {
                    downloadDisposable =
                            createDownloadObservable()
                                    .subscribe(downloadSuccessObserver, downloadErrorObserver)
                    ;
                }
            }));

        }

        @Override
        @SuppressLint("CheckResult")
        public void onClick(View v) {
            // The offline check comes before any event or permission prompt, so an offline tap
            // only shows the network error.
            if (!ConnectivityUtil.isConnected()) {
                showNetworkError(false);
                return;
            }
            if (lookDownloadUrl != null) {
                new CloudAlbumDetail("download", "with_sku", null, eventSource);
            } else {
                new CloudAlbumDetail("download", "photo_only", null, eventSource);
            }
            // Without storage permission the click only asks for it; the download starts from
            // onGranted once the user grants it, never before.
            if (!PermissionRequest.areGranted(CloudAlbumDetailActivity.this, storagePermissions())) {
                PermissionRequest request = createPermissionRequest().build();
                request.requestObservable().subscribe(new PermissionRequest.RetryPermissionCallback(request) {
                    @Override
                    public void onGranted() {
                        startDownload();
                    }
                }, ErrorConsumers.errorConsumer);
                return;
            }
            this.startDownload();
        }

    };

    // Opens the "Me" tab when needed, then goes back
    private void returnToMe() {
        // When AppContext reports this as the last activity, the main screen opens on the ME tab
        // before going back, so backing out leaves that tab on screen.
        if (AppContext.isLastActivity(this)) {
            Intents.openMainTab(this, MainActivity.TabPage.ME);
        }

        this.onBackPressed();
    }

    /**
     * Builds a VIEW intent limited to this app's package, so one of the app's own components
     * handles the SKU link. The target URI goes through toRedirectUrl, then SkuId and SkuItemGuid
     * are added to that outer URL.
     */
    @NonNull
    public static Intent createPurchaseIntent(@NonNull String skuId, @NonNull String skuItemGuid, URI uri) {
        final String url = toRedirectUrl(uri);
        final Uri skuUri = buildSkuUri(skuId, skuItemGuid, url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, skuUri).setPackage(AppContext.get().getPackageName());
        return intent;
    }

    private static Uri buildSkuUri(@NonNull String skuId, @NonNull String skuItemGuid, @NonNull String redirectUrl) {
        // The SKU parameters are added to the outer redirect URL, not to the encoded inner URL
        // inside RedirectUrl.
        HttpRequest request = new HttpRequest(redirectUrl);
        request.addParam("SkuId", skuId);
        request.addParam("SkuItemGuid", skuItemGuid);
        return Uri.parse(request.buildUrl());
    }

    /**
     * Picks the target file and shows the progress dialog before checking mediaUrl. A missing URL
     * therefore still shows the dialog briefly and then cancels it through the error observer.
     */
    private io.reactivex.Single<DownloadEvent.DownloadResult> createDownloadObservable() {
        String downloadFileName = createDownloadFileName();
        File file;
        // Scoped storage downloads into the cache directory first; the success observer later
        // copies that file into MediaStore. Otherwise it is written straight to
        // Cloud.sSavePhotoPath.
        if (StorageDirs.isScopedStorage()) {
            File cacheDir = AppContext.get().getCacheDir();
            file = new File(cacheDir + "/" + downloadFileName);
        } else {
            file = new File(Cloud.sSavePhotoPath + "/" + downloadFileName);
        }
        // Shown only if not already showing, so a repeated start does not show it twice; video
        // mode follows isVideo.
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.setVideoMode(isVideo);
            waitingDialog.show();
        }
        if (mediaUrl != null) {
            FileDownloadBuilder builder = new FileDownloadBuilder();
            builder.setUri(URI.create(mediaUrl));
            builder.setFile(file);
            builder.setPriority(NetworkTaskManager.TaskPriority.NORMAL);
            return builder.start(networkTaskManager).observe();
        }
        return io.reactivex.Single.error(new Throwable("mImageUrl is null"));
    }

    @NonNull
    private static String toRedirectUrl(@NonNull URI uri) {
        final String url = uri.toString();
        return ("ymk".equalsIgnoreCase(uri.getScheme()))
                ? url
                : redirectUrlPrefix + UriUtils.encode(url);
    }

    /**
     * Used when the server reports the file missing. On OK it sends the same Delete event to
     * RefreshManager.profileEvent that a real delete sends, then closes the screen.
     */
    private void showFileNotFoundDialog() {
        final AlertDialog.StyledBuilder dataErrorDlgBuilder = new AlertDialog.StyledBuilder(CloudAlbumDetailActivity.this);
        dataErrorDlgBuilder.useNoTitleStyle();
        dataErrorDlgBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The launch extras are copied so listeners get the same keys that opened this
                // screen, plus the event type.
                Bundle args = new Bundle(getIntent().getExtras());
                args.putString("CloudAlbumEventType", RefreshManager.CloudAlbumEventType.Delete.name());

                RefreshManager.profileEvent.notifyListeners(args);
                finish();
            }
        });

        dataErrorDlgBuilder.setMessage(StringResourceIds.bc_cloud_album_file_not_found);
        dataErrorDlgBuilder.show();
    }

    /**
     * Looks up the MIME type from the URL's file extension, for example ".mp4" gives "video/mp4".
     * It returns null when MimeTypeMap knows no type for it.
     */
    public static String getMimeType(String url) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Creates a new Downloads entry named after the last path segment, for example "/cache/a.jpg"
     * becomes "a.jpg", and opens a stream to it. If the insert returns no URI, requireNonNull
     * throws and the caller's catch sends it to the error observer.
     */
    private static OutputStream openDownloadOutputStream(final String pathname, final String mimeType) throws FileNotFoundException {
        final String displayName = pathname.substring(pathname.lastIndexOf('/') + 1);
        final ContentResolver resolver = AppContext.get().getContentResolver();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        final Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        return resolver.openOutputStream(Objects.requireNonNull(uri));
    }

    /**
     * Fetches the file's details and sets up the screen in two steps. process builds the
     * DetailAdapter from the metadata JSON, then onDone calls handleResult to update the views.
     * bindViews calls it at startup, and networkReceiver calls it again after a failed load.
     */
    private void loadFileDetail() {
        // Guards against a second request from the network receiver while one is running, or after
        // one has succeeded.
        if (loading || loaded) {
            return;
        }
        loading = true;
        CloudTasks.getFileDetail(userId, version, fileName, createdTime).then(new PromisedTask() {
            protected Cloud.GetCloudFileResult createAdapter(Cloud.GetCloudFileResult result) {
                adapter = new DetailAdapter(CloudAlbumDetailActivity.this, Model.fromJson(CloudAlbumDetailMetadata.class, result.metadata));
                return result;
            }

            protected void handleResult(final Cloud.GetCloudFileResult result) {
                synchronized (this) {
                    // When LifecycleFilter rejects the activity, no view is touched.
                    if (!LifecycleFilter.forActivity(CloudAlbumDetailActivity.this).check()) return;

                    com.pf.common.utility.Log.d("CloudAlbumDetail", "[getFileDetail] MetaData: " + result.metadata);
                    // Both look and metadata are needed for the "with_sku" state. The Try It
                    // button stays hidden when the metadata does not parse or its lookGuid is
                    // "default_original_looks".
                    if (result.look != null && result.metadata != null) {
                        final CloudAlbumDetailMetadata metadata = Model.fromJson(CloudAlbumDetailMetadata.class, result.metadata);
                        new CloudAlbumDetail("show", "with_sku", null, eventSource);
                        lookDownloadUrl = result.look.downloadUrl;
                        // The local metadata here shadows the field; the field is assigned further
                        // down.
                        boolean showTryButton = (null != metadata && !TextUtils.equals(metadata.lookGuid, "default_original_looks"));
                        tryItButton.setVisibility(showTryButton ? View.VISIBLE : View.GONE);
                    } else {
                        new CloudAlbumDetail("show", "photo_only", null, eventSource);
                    }
                    if (result.image != null) {
                        imageUrl = result.image.downloadUrl;
                    }
                    // The video URL wins over the "after" file URL when both exist.
                    if (result.video != null) {
                        mediaUrl = result.video.downloadUrl;
                        videoPlayUrl = buildVideoUrl(fileName, result.video.createdTime);
                    } else if (result.after != null) {
                        mediaUrl = result.after.downloadUrl;
                        videoPlayUrl = buildVideoUrl(fileName, result.after.createdTime);
                    }
                    com.pf.common.utility.Log.d("[getFileDetail] ", mediaUrl);
                    // With no media URL the not-found dialog is shown and the list is never set
                    // up.
                    if (mediaUrl == null) {
                        showFileNotFoundDialog();
                        return;
                    } else if (result.metadata != null) {
                        metadata = Model.fromJson(CloudAlbumDetailMetadata.class, result.metadata);
                        // Edit is offered only when the metadata has no filterGuid, and never for
                        // videos.
                        if (metadata != null && TextUtils.isEmpty(metadata.filterGuid)) {
                            editButton.setVisibility(isVideo ? View.GONE : View.VISIBLE);
                        }
                    }
                    // Videos get a play icon when a play URL is known; otherwise a download icon
                    // wired to the same save flow.
                    if (isVideo) {
                        if (videoPlayUrl != null) {
                            videoPlayIcon.setVisibility(View.VISIBLE);
                            videoPlayIcon.setOnClickListener(playVideoClickListener);
                        } else {
                            videoDownloadIcon.setVisibility(View.VISIBLE);
                            videoDownloadIcon.setOnClickListener(saveClickListener);
                        }
                    }
                    // When the full image arrives, the thumbnail placeholder and the waiting
                    // cursor are hidden and the container is resized to the real image. Returning
                    // false lets Glide still deliver the bitmap to the view.
                    photoView.setImageLoadingListener(new PfImageView.BitmapLoadingListener() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (thumbnailView != null) {
                                thumbnailView.setVisibility(View.INVISIBLE);
                            }
                            if (photoWaitingCursor != null) {
                                photoWaitingCursor.setVisibility(View.GONE);
                            }
                            if (resource != null) {
                                adjustPhotoHeight(resource.getWidth(), resource.getHeight());
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (photoWaitingCursor != null) {
                                photoWaitingCursor.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    });
                    // A video shows its "after" image as the still. Without one, an empty URI is
                    // given.
                    if (isVideo) {
                        photoView.setImageURI(Uri.parse(result.after != null ? result.after.downloadUrl : ""));
                    } else {
                        photoView.setImageURI(Uri.parse(videoPlayUrl != null ? videoPlayUrl : mediaUrl));
                        // In developer mode, tapping the photo opens the raw media URL.
                        if (DeveloperMode.isDeveloperMode()) {
                            photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intents.openUri(CloudAlbumDetailActivity.this, Uri.parse(mediaUrl));
                                }
                            });
                        }
                    }
                    // Needs the adapter that createAdapter built in process before onDone ran.
                    setupItemList();

                    loaded = true;
                    loading = false;
                }
            }

            @Override
            protected Object process(Object input) {
                Cloud.GetCloudFileResult result = (Cloud.GetCloudFileResult) input;
                createAdapter(result);
                return result;
            }

            @Override
            protected void onError(int errorCode) {
                super.onError(errorCode);
                com.pf.common.utility.Log.i("errorCode: " + errorCode);
                // 703: the file no longer exists on the server
                if (errorCode == 703) {
                    ToastUtils.showDebug("Photo Not Found: " + errorCode);
                    showFileNotFoundDialog();
                } else {
                    handleError(errorCode);
                    ConnectivityUtil.registerReceiver(getApplicationContext(), networkReceiver);
                    networkReceiverRegistered = true;
                }
                loaded = false;
                loading = false;
            }

            @Override
            protected void onDone(Object output) {
                handleResult((Cloud.GetCloudFileResult) output);
            }
        });
    }

    /**
     * Plays videoPlayUrl, or mediaUrl when that is null, full screen in portrait. It passes the
     * thumbnail's bitmap size and thumbnailUrl.
     */
    private final View.OnClickListener playVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Uri playUri = Uri.parse(videoPlayUrl != null ? videoPlayUrl : mediaUrl);
            Intents.startVideoPlayer(CloudAlbumDetailActivity.this, playUri, VideoPlayCtrl.ViewType.FULLSCREEN, VideoPlayCtrl.Orientation.PORTRAIT, thumbnailView.getBitmapWidth(), thumbnailView.getBitmapHeight(), 0, Uri.parse(thumbnailUrl));
        }
    };

    private static String buildVideoUrl(final String fileName, final Long createdTime) {
        return null;
    }

    /**
     * The single storage permission, used both by the areGranted check and by the request builder,
     * so the two always agree.
     */
    private static List<String> storagePermissions() {
        return Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Clicks on PRODUCT rows go to purchaseClickListener. Nested scrolling is turned off so the
     * enclosing NestedScrollView does the scrolling, and its listener drives the impression
     * checks. The layout listener re-runs those checks as rows are laid out.
     */
    private void setupItemList() {
        adapter.setClickHandler(DetailAdapter.ViewType.PRODUCT.ordinal(), purchaseClickListener);
        recyclerView = findViewById(BeautyCircleResourceIds.cloud_album_detail_items);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Created lazily and only once. Cancelling the dialog disposes a running download and shows a
     * cancel toast; nothing happens if the download has already ended.
     */
    private void initDialogs() {
        if (networkTaskManager == null) {
            networkTaskManager = new NetworkTaskManager();
        }
        if (waitingDialog == null) {
            waitingDialog = new DownloadProgressDialog(this);
            waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
                        downloadDisposable.dispose();
                        ToastUtils.showText(ResUtils.getString(StringResourceIds.bc_dialog_button_cancel));
                    }
                }
            });
        }
    }

    /**
     * Must run after onCreate has found editButton and tryItButton, since listeners are set on
     * them here. It ends by resetting the load flags and starting loadFileDetail.
     */
    private void bindViews() {
        findViewById(BeautyCircleResourceIds.cloud_album_detail_save).setOnClickListener(saveClickListener);
        findViewById(BeautyCircleResourceIds.cloud_album_detail_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lookDownloadUrl != null) {
                    new CloudAlbumDetail("delete", "with_sku", null, eventSource);
                } else {
                    new CloudAlbumDetail("delete", "photo_only", null, eventSource);
                }
                showDeleteConfirmDialog();
            }
        });

        // With a look, it opens either the share-look link or the makeup collection link, chosen
        // by CloudAlbumDetailMetadata.isActionTypeEmpty; both get the shared pack and background
        // parameters. Without a look, the media URL is sent to the image editor link. Any
        // exception is logged and the tap does nothing more.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (lookDownloadUrl != null) {
                        HttpRequest request;
                        if (CloudAlbumDetailMetadata.isActionTypeEmpty(metadata)) {
                            new CloudAlbumDetail("edit", "with_sku", null, eventSource);
                            request = new HttpRequest("ymk://action_getShareLook/?");
                            request.addParam("version", metadata.makeupVer);
                            request.addParam("guid", metadata.lookGuid);
                            request.addParam("filterGuid", metadata.filterGuid);
                            request.addParam("downloadurl", lookDownloadUrl);
                            request.addParam("imageURL", imageUrl);
                            request.addParam("SourceType", "cloud_album_edit");
                        } else {
                            request = new HttpRequest("ymk://action/tryMKCollection/?");
                            request.addParam("MkVer", metadata.makeupVer);
                            request.addParam("CoVer", metadata.CoVer);
                            // guid is added only when CoGuid is non-empty.
                            if (!TextUtils.isEmpty(metadata.CoGuid)) {
                                request.addParam("guid", metadata.CoGuid);
                            }
                            request.addParam("LkGuid", metadata.lookGuid);
                            request.addParam("filterGuid", metadata.filterGuid);
                            request.addParam("DlUrl", lookDownloadUrl);
                            request.addParam("showSelectionMenu", "true");
                            request.addParam("SourceType", "cloud_album_edit");
                            request.addParam("originalImageURL", imageUrl);
                            request.addParam("imageURL", mediaUrl);
                            // Premium patterns are sent as one comma-joined value, so ["a","b"]
                            // becomes "a,b".
                            if (!CollectionUtils.isEmpty(metadata.premiumPatterns)) {
                                request.addParam("premiumPatterns", Joiner.on(",").join(metadata.premiumPatterns));
                            }
                        }
                        // These parameters are added to whichever of the two links was built
                        // above.
                        request.addParam("packGuid", metadata.packGuid);
                        request.addParam("itemGuid", metadata.itemGuid);
                        request.addParam("packVer", ApiParams.getPackVersion());
                        request.addParam("bgGuid", metadata.bgGuid);
                        request.addParam("bgVer", metadata.bgVer);
                        Intents.openDeepLink(CloudAlbumDetailActivity.this, Uri.parse(request.buildUrl()));
                    } else {
                        new CloudAlbumDetail("edit", "photo_only", null, eventSource);
                        HttpRequest httpRequest = new HttpRequest("ymk://action/edit_image_url/?");
                        httpRequest.addParam("imageURL", mediaUrl);
                        Intents.openDeepLink(CloudAlbumDetailActivity.this, Uri.parse(httpRequest.buildUrl()));
                    }
                } catch (Exception ex) {
                    com.pf.common.utility.Log.w("Edit Photo Error. ", ex);
                }
            }
        });
        // Same link choice as Edit but with SourceType cloud_album_try and no image URLs. The
        // final URI is passed through PostUtility.PostItemView.buildTryItUri along with the tapped
        // view.
        tryItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new CloudAlbumDetail("try_it", "with_sku", null, eventSource);
                    HttpRequest request;
                    if (CloudAlbumDetailMetadata.isActionTypeEmpty(metadata)) {
                        request = new HttpRequest("ymk://action_getShareLook/?");
                        request.addParam("version", metadata.makeupVer);
                        request.addParam("guid", metadata.lookGuid);
                        request.addParam("filterGuid", metadata.filterGuid);
                        request.addParam("downloadurl", lookDownloadUrl);
                        request.addParam("SourceType", "cloud_album_try");
                    } else {
                        request = new HttpRequest("ymk://action/tryMKCollection/?");
                        request.addParam("MkVer", metadata.makeupVer);
                        request.addParam("CoVer", metadata.CoVer);
                        if (!TextUtils.isEmpty(metadata.CoGuid)) {
                            request.addParam("guid", metadata.CoGuid);
                        }
                        request.addParam("LkGuid", metadata.lookGuid);
                        request.addParam("filterGuid", metadata.filterGuid);
                        request.addParam("DlUrl", lookDownloadUrl);
                        request.addParam("showSelectionMenu", "true");
                        request.addParam("SourceType", "cloud_album_try");
                        if (!CollectionUtils.isEmpty(metadata.premiumPatterns)) {
                            request.addParam("premiumPatterns", Joiner.on(",").join(metadata.premiumPatterns));
                        }
                    }
                    request.addParam("packGuid", metadata.packGuid);
                    request.addParam("itemGuid", metadata.itemGuid);
                    request.addParam("packVer", ApiParams.getPackVersion());
                    request.addParam("bgGuid", metadata.bgGuid);
                    request.addParam("bgVer", metadata.bgVer);
                    Intents.openDeepLink(CloudAlbumDetailActivity.this, PostUtility.PostItemView.buildTryItUri(CloudAlbumDetailActivity.this, v, Uri.parse(request.buildUrl())));

                } catch (Exception ex) {
                    com.pf.common.utility.Log.w("Try It Error. ", ex);
                }
            }
        });

        // thumbnailView must be found before the thumbnail block below uses it.
        photoWaitingCursor = findViewById(BeautyCircleResourceIds.cloud_album_detail_photo_waiting_cursor);
        thumbnailView = findViewById(BeautyCircleResourceIds.cloud_album_thumb_photo);
        photoView = findViewById(BeautyCircleResourceIds.cloud_album_detail_photo);
        videoPlayIcon = findViewById(BeautyCircleResourceIds.video_play_icon);
        videoDownloadIcon = findViewById(BeautyCircleResourceIds.video_download_icon);
        ((TextView) findViewById(BeautyCircleResourceIds.cloud_album_detail_date)).setText(DateTimeUtils.formatDateShort(new Date(createdTime)));
        // The thumbnail is shown first and sizes the container. Its listener removes itself after
        // the first success or failure, so only this first load resizes from the thumbnail; the
        // full photo resizes again later.
        if (thumbnailUrl != null) {
            thumbnailView.setImageLoadingListener(new PfImageView.BitmapLoadingListener() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    if (thumbnailView != null) {
                        thumbnailView.setImageLoadingListener(null);
                    }
                    if (resource != null) {
                        adjustPhotoHeight(resource.getWidth(), resource.getHeight());
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (thumbnailView != null) {
                        thumbnailView.setImageLoadingListener(null);
                    }
                    return false;
                }
            });

            thumbnailView.setImageURI(Uri.parse(thumbnailUrl));
        }
        loading = false;
        loaded = false;
        loadFileDetail();
    }

    /**
     * Tracks whether networkReceiver is registered, so onDestroy unregisters it only when it was.
     */
    private boolean networkReceiverRegistered;

    // Retries loading the file detail once the network is back
    final BroadcastReceiver networkReceiver = (new BroadcastReceiver() {
        @Override
        public void onReceive(@Nullable final Context context, @Nullable final Intent intent) {
            // Reloads only once the network is connected and a context is given, then unregisters
            // itself, so one retry follows each registration.
            if (ConnectivityUtil.isConnected()) {
                if (context != null) {
                    loadFileDetail();
                    ConnectivityUtil.unregisterReceiver(context, this);
                    networkReceiverRegistered = false;
                }
            }
        }
    });

    /**
     * Asks for confirmation, then deletes the file on the server. On success it sends the Delete
     * refresh event, closes the waiting dialog, leaves the screen and records the deletion. A 703
     * error is shown as file-not-found, and other errors go to handleError.
     */
    private void showDeleteConfirmDialog() {
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        };
        final AlertDialog.StyledBuilder deleteDlgBuilder = new AlertDialog.StyledBuilder(CloudAlbumDetailActivity.this);
        deleteDlgBuilder.useNoTitleStyle();
        deleteDlgBuilder.setNegativeButton(StringResourceIds.bc_dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDlgBuilder.setPositiveButton(StringResourceIds.bc_dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showWaitingDialog(StringResourceIds.bc_waiting_text, null, cancelListener, null, false);
                CloudTasks.deleteFile(AccountManager.getAccountToken(), version, fileName, createdTime)
                        .then(new PromisedTask<Cloud.CreateDeleteResult, Void, Void>() {
                            @Override
                            protected Void process(Cloud.CreateDeleteResult result) {
                                Bundle args = new Bundle(getIntent().getExtras());
                                args.putString("CloudAlbumEventType", RefreshManager.CloudAlbumEventType.Delete.name());

                                RefreshManager.profileEvent.notifyListeners(args);

                                dismissWaitingDialog();
                                returnToMe();
                                finish();
                                // TextUtils.isEmpty treats an empty string the same as null here,
                                // so either counts as "original".
                                String photoType = TextUtils.isEmpty(lookDownloadUrl) ? "original" : "with_sku";
                                new CloudAlbumUpload("delete", photoType, eventSource);
                                return null;
                            }

                            @Override
                            protected void onError(int errorCode) {
                                super.onError(errorCode);
                                if (errorCode == 703) {
                                    showFileNotFoundDialog();
                                } else {
                                    handleError(errorCode);
                                }
                            }
                        });
            }
        });
        // The message text depends on whether the item is a video or a photo.
        deleteDlgBuilder.setMessage(isVideo ? StringResourceIds.delete_cloud_album_video_text :
                StringResourceIds.delete_cloud_album_text);
        deleteDlgBuilder.show();
    }

    /**
     * A millisecond timestamp plus the original extension, for example fileName "a.jpg" gives
     * "<yyyy-MM-dd-HH-mm-ss-SSS>.jpg". fileName must contain a '.'; without one lastIndexOf
     * returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    private String createDownloadFileName() {
        String timestamp = DateTimeUtils.formatWithPattern(new Date(System.currentTimeMillis()), "yyyy-MM-dd-HH-mm-ss-SSS");
        return timestamp + fileName.substring(fileName.lastIndexOf('.'));
    }

    /**
     * The storage rationale string goes with the request, and the same permission list is added as
     * extra permissions.
     */
    private PermissionRequest.Builder createPermissionRequest() {
        PermissionRequest.Builder builder = PermissionHelperEx.createRequestBuilder(this, StringResourceIds.bc_permission_storage_for_save_photo);
        builder.setExtraPermissions(storagePermissions());
        return builder;
    }

    /**
     * Landscape images scale the box to the screen width, so its height is width × h / w: a 1080
     * px screen and a 2000×1000 image give 540. Portrait and square images get a square box of
     * screen width. A zero size or a missing view returns early, which also avoids dividing by
     * zero.
     */
    private void adjustPhotoHeight(final int width, final int height) {
        final View photoOutter = findViewById(BeautyCircleResourceIds.cloud_album_photo_outter);
        if (photoOutter == null || width == 0 || height == 0) {
            return;
        }
        final int photoHeight = (width > height) ? ((int) (ResUtils.getScreenWidth() * (float) height / width)) : ResUtils.getScreenWidth();
        // The cast requires the container's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoOutter.getLayoutParams();
        params.height = photoHeight;
        photoOutter.setLayoutParams(params);
    }

    /**
     * Walks the rows in adapter order and records the screen Y of the product and detail section
     * headers. It stops at the first row with no bound view holder, so rows not laid out yet keep
     * the earlier values. It also stops once the detail section is found.
     */
    private void updateSectionPositions() {
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            final DetailAdapter.Row row = adapter.getItem(i);
            final DetailAdapter.ViewHolder holder = (DetailAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) break;
            final View itemView = holder.itemView;
            if (itemView == null) break;
            if (row.viewType == DetailAdapter.ViewType.SECTION_PRODUCT) {
                int[] position = new int[2];
                itemView.getLocationOnScreen(position);
                productSectionTop = position[1];
            }
            if (row.viewType == DetailAdapter.ViewType.SECTION_DETAIL) {
                int[] position = new int[2];
                holder.itemView.getLocationOnScreen(position);
                detailSectionTop = position[1];
                break;
            }
        }
    }

    /**
     * Only a click whose row shows the purchase or more-info view is handled; otherwise it returns
     * false. The purchase link is used unless it is empty, in which case the more-info link is
     * opened through createPurchaseIntent.
     */
    private final BaseRecyclerAdapter.ClickHandler purchaseClickListener = new BaseRecyclerAdapter.ClickHandler() {
        @Override
        public boolean handle(BaseRecyclerAdapter.ViewHolder viewHolder) {
            // Ignore clicks on hidden view
            if (!isViewVisible(viewHolder, BeautyCircleResourceIds.details_purchase) &&
                !isViewVisible(viewHolder, BeautyCircleResourceIds.details_more_info)) {
                return false;
            }

            // Assumes the clicked holder still has a valid adapter position for the current
            // adapter.
            final DetailAdapter.Row row = adapter.getItem(viewHolder.getAdapterPosition());
            final DetailAdapter.DetailItem item = row.item;
            new CloudAlbumDetail("purchase", "with_sku", item.getSkuItemId(), eventSource);
            final String purchaseLink = DetailAdapter.getPurchaseLink(item.getSku(), item.getSkuItemId());
            final String moreInfoLink = DetailAdapter.getMoreInfoLink(item.getSku(), item.getSkuItemId());
            final Intent intent = createPurchaseIntent(item.getSkuId(), item.getSkuItemId(), URI.create(TextUtils.isEmpty(purchaseLink) ? moreInfoLink : purchaseLink));
            startActivity(intent);
            return true;
        }

        boolean isViewVisible(BaseRecyclerAdapter.ViewHolder viewHolder, int viewId) {
            final View view = viewHolder.itemView.findViewById(viewId);
            return view != null && view.getVisibility() == View.VISIBLE;
        }
    };

    /**
     * Re-runs the impression checks whenever the list's layout changes, for example when rows
     * first appear.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateImpressionLogs();
        }
    };


    @Override
    public void onBack() {
        returnToMe();
        if (lookDownloadUrl != null) {
            new CloudAlbumDetail("back", "with_sku", null, eventSource);
        } else {
            new CloudAlbumDetail("back", "photo_only", null, eventSource);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bc_activity_cloud_album_detail);
        // Reads the launch extras. A missing key gives 0 or null, and isVideo is true only when
        // CloudFileType is exactly "VIDEO".
        defaultBackEnabled = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getLong("UserId");
            fileName = extras.getString("fileName");
            createdTime = extras.getLong("createdTime");
            thumbnailUrl = extras.getString("ThumbnailUrl");
            version = extras.getLong("version");
            isVideo = "VIDEO".equals(extras.getString("CloudFileType"));
        }
        eventSource = isVideo ? "video" : "photo";
        editButton = findViewById(BeautyCircleResourceIds.cloud_album_detail_edit);
        // Hidden until handleResult decides whether editing is allowed.
        editButton.setVisibility(View.GONE);
        tryItButton = findViewById(BeautyCircleResourceIds.cloud_album_try_it_button);
        NestedScrollView scrollView = findViewById(BeautyCircleResourceIds.cloud_album_view);
        scrollView.setOnScrollChangeListener(scrollListener);
        setTopBarTitle("");
        bindViews();
        // initDialogs runs after bindViews, so loadFileDetail starts before the task manager and
        // dialog exist; only the download path uses them.
        initDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.cancel();
        }

        if (networkTaskManager != null) {
            networkTaskManager.stop();
            networkTaskManager.shutdown();
        }

        if (networkReceiverRegistered) {
            ConnectivityUtil.unregisterReceiver(getApplicationContext(), networkReceiver);
            networkReceiverRegistered = false;
        }
    }

    @Override
    protected void onPause() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.cancel();
        }

        if (networkTaskManager != null) {
            networkTaskManager.stop();
        }

        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (metadata == null) {
            return;
        }
        if (lookDownloadUrl != null) {
            new CloudAlbumDetail("show", "with_sku", null, eventSource);
        } else {
            new CloudAlbumDetail("show", "photo_only", null, eventSource);
        }
        productShown = false;
        detailShown = false;
        updateImpressionLogs();
    }

    @Override
    public boolean onBackKeyPressed() {
        returnToMe();
        return true;
    }

    /**
     * Fires product_show when the product section starts above the content bottom, the detail
     * section starts below the top bar, and products exist; detail_show needs the detail section
     * above the content bottom and a non-empty look list. Example: content bottom 1800 and top bar
     * bottom 150 with tops 1200 and 1600 fire both. The adapter must already exist.
     */
    public void updateImpressionLogs() {
        updateSectionPositions();

        FrameLayout content = findViewById(android.R.id.content);
        int fragementBottom = getTopBar().getView() != null ? getTopBar().getView().getBottom() : 0;
        int contentBottom = content.getBottom();
        if (productSectionTop < contentBottom && detailSectionTop > fragementBottom && !adapter.isProductEmpty() && !productShown) {
            new CloudAlbumDetail("product_show", null, null, eventSource);
            productShown = true;
        }
        if (detailSectionTop < contentBottom && !adapter.isLookEmpty() && !detailShown) {
            new CloudAlbumDetail("detail_show", null, null, eventSource);
            detailShown = true;
        }
    }

    /**
     * Re-runs the impression checks on scroll, but only after setupItemList has set the list and
     * its adapter.
     */
    private final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (recyclerView != null && adapter != null) {
                updateImpressionLogs();
            }
        }
    };
}
