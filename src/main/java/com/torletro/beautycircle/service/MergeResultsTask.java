/*
 * Fills the response of the part-upload request with the multipart results from the initiation
 * step and with the small files, so later steps see both groups in one response object.
 */
package com.torletro.beautycircle.service;

import com.torletro.beautycircle.model.Cloud;
import com.pf.common.utility.PromisedTask;

class MergeResultsTask extends PromisedTask{
  final MultipartUploadTask multipartTask;
  final Cloud.UploadFileResponse uploadResponse;

  MergeResultsTask(MultipartUploadTask multipartUploadTask__this, Cloud.UploadFileResponse param) {
    multipartTask = multipartUploadTask__this;
    uploadResponse = param;
  }

  protected Cloud.UploadFileResponse mergeResponses(final Cloud.UploadFileResponse response) {
    // Mutates and returns the same response object instead of building a new one.
    response.multipartList = uploadResponse.results;
    response.nonMultipartList = this.multipartTask.files;
    return response;
  }

  @Override
  protected Object run(Object param) {return mergeResponses((Cloud.UploadFileResponse) param);}
}
