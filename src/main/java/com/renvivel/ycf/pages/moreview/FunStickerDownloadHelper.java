/*
 * Resolves fun-sticker thumbnail and preview images to local files. When the file already exists
 * at the request's path, it is returned at once; otherwise it is downloaded through the shared
 * NetworkManager, and a future is completed from the download callbacks. The static factory picks
 * one of two concrete subclasses by whether brand mode is active, and each subclass supplies its
 * own sticker listing.
 */
package com.renvivel.ycf.pages.moreview;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.consultation.ConsultationModeUnit;
import com.renvivel.ycf.consultation.FunStickerMorePage;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.funcam.StickerDownloadHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CancellationException;

public abstract class FunStickerDownloadHelper {
    /** filter for the newest 16:9 fun stickers */
    protected static final TemplateFilter DEFAULT_FILTER = new TemplateFilter(OrderType.New, CategoryType.FUN_STICKER_16TO9);

    protected final NetworkManager networkManager;

    protected FunStickerDownloadHelper(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    private static final String TAG = "FunStickerDownloadHelper";

    /**
     * Both public downloads pass through here, and the request object supplies the target path. An
     * existing file at that path skips the network call entirely. Otherwise the returned future
     * completes with the saved file, fails with CancellationException on cancel, or fails with the
     * converted TaskFailure on error, so callers see every outcome through the future.
     */
    private ListenableFuture<File> fetchFile(final FunSticker sticker, NetworkManager.CacheableRequest urlRequest) {
        // check existence
        File file = new File(urlRequest.getFilePath());
        if (file.exists()) {
            return Futures.immediateFuture(file);
        }

        // download if not exists
        final SettableFuture<File> future = SettableFuture.create();
        networkManager.downloadToCache(urlRequest, new NetworkManager.UrlDownloadCallback() {
            @Override
            public void onProgress(ImmutableFraction progress) {
            }

            @Override
            public void onResult(String savedFilePath) {
                // The future resolves to the path the download reports, not to the path checked
                // above.
                future.set(new File(savedFilePath));
            }

            @Override
            public void onCancel(Void v) {
                Log.i(TAG, "cancellation");
                future.setException(new CancellationException());
            }

            @Override
            public void onError(TaskFailure taskFailure) {
                Exception exception = TaskFailure.toRuntimeException(taskFailure);
                Log.e(TAG, "getThumbnailPath tid=" + sticker.getId(), exception);
                future.setException(exception);
            }
        });
        return future;
    }

    /**
     * The implementation is chosen from the brand-mode flag at the moment of the call, so a helper
     * that is kept around does not follow later mode changes.
     */
    public static FunStickerDownloadHelper create(NetworkManager networkManager) {
        return ConsultationModeUnit.isBrandModeActive()
                ? new FunStickerMorePage(networkManager)
                : new StickerDownloadHelper(networkManager);
    }

    public ListenableFuture<File> downloadThumbnail(FunSticker sticker) {
        return fetchFile(sticker, new DownloadItemHelper.ThumbnailUrlRequest(sticker));
    }

    public ListenableFuture<File> downloadPreview(FunSticker sticker) {
        return fetchFile(sticker, new DownloadItemHelper.TemplateThumbnailRequest(sticker));
    }


    /**
     * Each subclass decides where the sticker list comes from and when its future completes.
     */
    public abstract ListenableFuture<List<FunSticker>> listStickers();
}
