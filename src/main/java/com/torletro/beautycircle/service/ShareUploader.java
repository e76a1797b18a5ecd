/*
 * Uploads one local file picked by Uri and yields its download link as an RxJava Single. shareFile
 * chains four tasks: resolving the path into an upload request, splitting by size and requesting
 * upload targets, uploading the file data, and turning the final response into a link. Each task's
 * output is the next task's input. Responses that carry multipart entries need one more completion
 * call before the link can be read.
 */
package com.torletro.beautycircle.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.network.CloudTasks;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.CrashlyticsLogger;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

public class ShareUploader {
  /**
   * Takes the link from the first result. When multipartList is set, it reads the link from the
   * completion response instead.
   */
  private static PromisedTask<Cloud.UploadFileResponse, Void, String> createDownloadUrlTask() {
    return new PromisedTask<Cloud.UploadFileResponse, Void, String>() {
      @SneakyThrows
      @Override
      protected String run(final Cloud.UploadFileResponse response) {
        // With no multipart entries, the upload response's own first result holds the link. An
        // empty results list fails with EMPTY_RESPONSE.
        if(CollectionUtils.isEmpty(response.multipartList)) {
          if (CollectionUtils.isEmpty(response.results)) {
            PromisedTask.TaskError error = new PromisedTask.TaskError();
            error.setErrorCode(NetTask.ErrorCode.EMPTY_RESPONSE.getCode());
            throw error;
          }
          return response.results.get(0).download;
        } else {
          // Multipart uploads must be completed before a download link is available.
          final PromisedTask task = NetworkFile.completeMultipartUpload(new NetworkFile.MultipartFilesProvider() {
            @Override
            public List<Cloud.UploadFileInfo> getMultipartFiles() {
              // Hands over a copy, so changes to the returned list do not touch the response's own
              // list.
              return new ArrayList<>(response.multipartList);
            }
          });
          trackSubTask(task);

          PromisedTask promisedTask = new PromisedTask<Cloud.UploadFileResponse, Void, String>() {
            @SneakyThrows
            @Override
            protected String run(final Cloud.UploadFileResponse response) {
              if (CollectionUtils.isEmpty(response.results)) {
                PromisedTask.TaskError error = new PromisedTask.TaskError();
                error.setErrorCode(NetTask.ErrorCode.EMPTY_RESPONSE.getCode());
                throw error;
              }
              return response.results.get(0).download;
            }
          };
          task.then(promisedTask);
          // The outer run returns null below; the link comes from the inner task through this
          // forwarding.
          promisedTask.forwardResultTo(this);
        }
        return null;
      }
    };
  }

  private static PromisedTask<CloudAlbumService.UploadRequest, Void, Cloud.UploadFileResponse> createSplitTask() {
    return new SplitUploadTask();
  }

  private static PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> createUploadFilesTask() {
    return new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
      @Override
      protected Cloud.UploadFileResponse run(final Cloud.UploadFileResponse param) {
        Log.d("Upload files");
        // Sends the file data on CloudTasks.quadThreadPool; this task's result is whatever the
        // upload task forwards to it.
        PromisedTask task = CloudTasks.uploadFiles(param, CloudTasks.quadThreadPool, null);
        trackSubTask(task);
        task.forwardResultTo(this);
        return null;
      }
    };
  }

  /**
   * The first task is already executed inside prepareShareTask, so the later tasks are attached
   * with then after it has started.
   */
  public static Single<String> shareFile(Uri uri, Context context) {
    PromisedTask<Void, Void, CloudAlbumService.UploadRequest> promisedTask = prepareShareTask(uri, context);

    PromisedTask<CloudAlbumService.UploadRequest, Void, Cloud.UploadFileResponse> splitTask = createSplitTask();
    promisedTask.then(splitTask);

    PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> task = createUploadFilesTask();
    splitTask.then(task);

    PromisedTask<Cloud.UploadFileResponse, Void, String> downloadTask = createDownloadUrlTask();
    task.then(downloadTask);

    return downloadTask.toRx();
  }

  private static PromisedTask<Void, Void, CloudAlbumService.UploadRequest> prepareShareTask(final Uri uri, final Context context) {
    PromisedTask<Void, Void, CloudAlbumService.UploadRequest> promisedTask = new PromisedTask<Void, Void, CloudAlbumService.UploadRequest>() {
      @SneakyThrows
      @Override
      protected CloudAlbumService.UploadRequest run(Void param) {
        Log.d("Start share");
        // An empty path means the Uri could not be resolved to a file path, and it is reported as
        // ILLEGAL_PARAMETER. TextUtils.isEmpty also catches null.
        String path = FileUtils2.getPath(context, uri);
        if (TextUtils.isEmpty(path)) {
          PromisedTask.TaskError error = new PromisedTask.TaskError();
          error.setErrorCode(NetTask.ErrorCode.ILLEGAL_PARAMETER.getCode());
          throw error;
        }

        // requireNonNull only satisfies the null check, because a null path was already rejected
        // above.
        return createUploadPayload(new File(Objects.requireNonNull(path)));
      }
    };
    // Started right away with no input, since it is the head of the chain.
    promisedTask.execute(null);
    return promisedTask;
  }

  @SneakyThrows
  private static CloudAlbumService.UploadRequest createUploadPayload(File file) {
    CloudAlbumService.UploadRequest payload = new CloudAlbumService.UploadRequest();
    payload.files = new ArrayList<>();
    try {
      // The file is always sent as a video. An IllegalArgumentException from building its info or
      // reading its date is logged to Crashlytics and rethrown as a TaskError.
      Cloud.UploadFileInfo info = new Cloud.UploadFileInfo(file, Cloud.FileType.video);
      payload.date = CloudAlbumService.getPhotoDate(file.getPath());
      payload.files.add(info);
    } catch (IllegalArgumentException ex) {
      CrashlyticsLogger.INSTANCE.recordException2(ex);
      throw new PromisedTask.TaskError(ex);
    }
    return payload;
  }
}
