/*
 * Starts the size-based upload path. It splits the request's files at 5 MB, then either requests
 * plain upload targets for all of them or first initiates a multipart upload for the large ones.
 * In the multipart case, MultipartUploadTask carries the small files on and produces the merged
 * response that this task forwards.
 */
package com.torletro.beautycircle.service;

import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

final class SplitUploadTask extends PromisedTask<CloudAlbumService.UploadRequest, Void, Cloud.UploadFileResponse> {
  @Override
  protected Cloud.UploadFileResponse run(CloudAlbumService.UploadRequest param) {
    final ArrayList<Cloud.UploadFileInfo> smallFiles = new ArrayList<>();
    final ArrayList<Cloud.UploadFileInfo> largeFiles = new ArrayList<>();

    // Files larger than 5 MB go through the multipart upload.
    for (Cloud.UploadFileInfo file : param.files) {
      // The test is strictly greater, so a file of exactly 5242880 bytes stays in the small group
      // and gets a single plain upload.
      if (Defaults.unboxLong(file.fileSize) > 5242880L) {
        largeFiles.add(file);
      } else
        smallFiles.add(file);
    }

    if (CollectionUtils.isEmpty(largeFiles)) {
      PromisedTask task = NetworkFile.requestUpload(new NetworkFile.UploadFilesProvider() {
        @Override
        public List<Cloud.UploadFileInfo> getUploadFiles() {
          return smallFiles;
        }
      });
      trackSubTask(task);
      task.forwardResultTo(this);
    } else {
      PromisedTask requestTask = NetworkFile.initiateMultipartUpload(new NetworkFile.MultipartFilesProvider() {
        @Override
        public List<Cloud.UploadFileInfo> getMultipartFiles() {
          return largeFiles;
        }
      });
      trackSubTask(requestTask);

      MultipartUploadTask promisedTask = new MultipartUploadTask(this, smallFiles);
      requestTask.then(promisedTask);
      promisedTask.forwardResultTo(this);
    }

    // Returns null; the outcome comes from whichever sub-task was forwarded above.
    return null;
  }
}
