/*
 * Supplies the upload request with the small files held by the multipart task, followed by the
 * numbered parts of each large file listed in the initiation response.
 */
package com.torletro.beautycircle.service;

import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.network.NetworkFile;

import java.util.List;

class PartListProvider extends NetworkFile.UploadFilesProvider {
  final MultipartUploadTask task;
  final Cloud.UploadFileResponse response;

  PartListProvider(MultipartUploadTask multipartUploadTask__this, Cloud.UploadFileResponse param) {
    task = multipartUploadTask__this;
    response = param;
  }

  @Override
  public List<Cloud.UploadFileInfo> getUploadFiles() {
    return task.splitIntoParts(task.files, this.response.results);
  }
}
