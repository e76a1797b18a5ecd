/*
 * Runs after a multipart upload has been initiated. It requests upload targets for the small files
 * plus every numbered part of each large file, then merges that answer with the initiation
 * results. PartListProvider builds the list through splitIntoParts, and MergeResultsTask produces
 * the final response that is forwarded out of this task.
 */
package com.torletro.beautycircle.service;

import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

class MultipartUploadTask extends PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> {

  final ArrayList<Cloud.UploadFileInfo> files;

  MultipartUploadTask(SplitUploadTask splitUploadTask__this, ArrayList<Cloud.UploadFileInfo> smallfiles) {
    files = smallfiles;
  }

  // Adds one numbered part per started 5 MB of each multipart file.
  final List<Cloud.UploadFileInfo> splitIntoParts(List<Cloud.UploadFileInfo> infos, ArrayList<Cloud.UploadFileInfo> multipartFiles) {
    List<Cloud.UploadFileInfo> multipartParts = new ArrayList<>(infos);
    for (Cloud.UploadFileInfo file : multipartFiles) {
      int entry = 0;
      long remainingSize = Defaults.unboxLong(file.fileSize);
      // Example: a 12582912-byte file leaves 7340032, then 2097152, then -3145728, so it gets
      // parts 1 to 3; a size of 0 adds no part at all.
      while (remainingSize > 0) {
        Cloud.UploadFileInfo filePart = file.copy();
        filePart.partNumber = ++entry;
        remainingSize -= 5242880L;
        multipartParts.add(filePart);
      }
    }
    return multipartParts;
  }

  @SneakyThrows
  @Override
  protected Cloud.UploadFileResponse run(Cloud.UploadFileResponse param) {
    // Without initiation results there is nothing to split into parts, so the task fails with
    // EMPTY_RESPONSE.
    if (param.results == null) {
      PromisedTask.TaskError error = new PromisedTask.TaskError();
      error.setErrorCode(NetTask.ErrorCode.EMPTY_RESPONSE.getCode());
      throw error;
    }

    PromisedTask task = NetworkFile.requestUpload(new PartListProvider(this, param));
    trackSubTask(task);

    PromisedTask promisedTask = new MergeResultsTask(this, param);
    task.then(promisedTask);

    promisedTask.forwardResultTo(this);
    // The real result comes later, through the forwarded merge task.
    return null;
  }
}
