/*
 * Builds chained asynchronous requests for a cloud file service, plus a few catalog lookups. Each
 * public method waits for NetworkSession.initSession, builds an HttpRequest and sends it, then
 * extracts the body and parses it with Model.fromJson. Most requests use URLs from the shared
 * NetworkSession.initResponse and fail with NOT_INITIALIZED when those are absent. Uploads run in
 * two steps: prepareUpload obtains an UploadFileResponse, then uploadFiles turns each of its
 * results into a PUT task, joins them and collects part eTags for multipart files. Create, delete
 * and config responses also update the shared out-of-storage flag in CloudAlbumService.
 */
package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;
import com.pf.common.cache.ForceExpiredCachePolicy;
import com.pf.common.cache.TimeGapCachePolicy;
import com.pf.common.database.CacheDatabase;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.HttpRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudTasks {

    /**
     * Fixed pools with one and four worker threads, held in static fields so that every caller
     * shares the same threads.
     */
    public final static ExecutorService singleThreadPool = Executors.newFixedThreadPool(1);
    public final static ExecutorService quadThreadPool = Executors.newFixedThreadPool(4);

    /**
     * Registers a cloud file entry with a signed POST that is sent once without retry; the parsed
     * result also drives the out-of-storage flag.
     */
    public static PromisedTask<?, Float, Cloud.CreateDeleteResult> createFile(
            final String token,
            final long version,
            final Cloud.CloudFileForCreate file,
            final long timeStamp,
            final String cloudFileType,
            final String signature
    ) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest;
                        // A null anywhere in this chain means the session has not supplied the
                        // URL, so the task fails with NOT_INITIALIZED instead of building a
                        // request.
                        if (NetworkSession.initResponse != null && NetworkSession.initResponse.cloud != null && NetworkSession.initResponse.cloud.createFile != null) {
                            httpRequest = new HttpRequest(NetworkSession.initResponse.cloud.createFile);
                            httpRequest.addParam("token", token);
                            httpRequest.addParam("version", version);
                            httpRequest.addParam("file", file);
                            httpRequest.addParam("timeStamp", timeStamp);
                            httpRequest.addParam("signature", signature);
                            httpRequest.addParam("cloudFileType", cloudFileType);

                        } else {
                            fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return httpRequest;
                    }
                });
        PromisedTask<?, Float, Cloud.CreateDeleteResult> task = reqTask.then(NetTask.postNoRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Float, Cloud.CreateDeleteResult>() {
            @Override
            protected Cloud.CreateDeleteResult run(String param) {
                final Cloud.CreateDeleteResult createDeleteResult = Model.fromJson(Cloud.CreateDeleteResult.class, param);
                // Storage counts as full when used reaches totalSize; for example, used 10 and
                // totalSize 10 gives true. A null parse result sets the flag to false.
                CloudAlbumService.setOutOfStorage(createDeleteResult != null && createDeleteResult.used >= createDeleteResult.totalSize);
                return createDeleteResult;
            }
        });
        return task;
    }

    /**
     * Task builder for creating upload tasks.
     *
     * @param uploadFile request.
     * @return upload tasks, or null when there are no results.
     */
    private static List<PromisedTask<HttpRequest, Float, NetTask.HttpResponse>> buildUploadTasks(final Cloud.UploadFileResponse uploadFile, ExecutorService executor, final UploadCompleteListener uploadCompleteListener) {
        // With no results there is nothing to upload, so null is returned rather than an empty
        // list.
        if (uploadFile.results == null) {
            return null;
        }
        // Lists.transform returns a lazy view that would call apply again on every access. Copying
        // it into an ArrayList creates each task once, so the same instances are later joined and
        // tracked.
        return new ArrayList<>(Lists.transform(uploadFile.results, new Function<Cloud.UploadFileInfo, PromisedTask<HttpRequest, Float, NetTask.HttpResponse>>() {

            @Override
            public PromisedTask<HttpRequest, Float, NetTask.HttpResponse> apply(final Cloud.UploadFileInfo uploadFileInfo) {
                // The override URL is cachePrefix + "uploadFile/" + upload; for example, prefix
                // "photo/42/" and upload "u1" give "photo/42/uploadFile/u1". That URL is the key
                // looked up in CacheDatabase before sending, and redirects are followed only when
                // cachePrefix is non-empty.
                HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder(uploadFileInfo.upload)
                        .followRedirects(!TextUtils.isEmpty(uploadFile.cachePrefix))
                        .overrideUrl(uploadFile.cachePrefix + "uploadFile/" + uploadFileInfo.upload)
                        .retry(true)
                        .build();
                Map<String, String> headers = new Model.JSONMap<>();

                // Headers supplied by the server replace the defaults completely. Only when none
                // are given are a public-read ACL and the file's content type sent.
                if (uploadFileInfo.headers != null && !uploadFileInfo.headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : uploadFileInfo.headers.entrySet()) {
                        headers.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    headers.put("x-amz-acl", "public-read");
                    headers.put("Content-Type", uploadFileInfo.contentType);
                }
                httpRequest.setHeaders(headers);
                long start = 0, length = 0;
                // All three fields must be set for a part upload; otherwise start and length stay
                // 0 and are passed to PutFileTask as they are.
                if (uploadFileInfo.uploadId != null && uploadFileInfo.partNumber != null && uploadFileInfo.fileSize != null) {
                    // Multipart uploads are split into 5 MB parts.
                    start = (uploadFileInfo.partNumber - 1) * 5242880L;
                    length = Math.min(5242880L, (uploadFileInfo.fileSize - start));
                }
                // Each UploadFileInfo becomes one PutFileTask that reads length bytes of its file
                // from start. The overrides below add a cache check, eTag capture and status
                // handling.
                return new NetTask.PutFileTask(uploadFileInfo.file, start, length) {
                    // Runs on the upload executor with the request built above, not the ones passed in.
                    @Override
                    protected void execute(Executor dispatchExecutor, HttpRequest request) {
                        // A cache entry for this request URL means the piece was sent before. The
                        // task then completes with status 200 and the cached data without a
                        // network call, and a part also takes its eTag from that data.
                        final Cache cache = CacheDatabase.getInstance().getCache(httpRequest.getRequestUrl());
                        if (cache != null) {
                            Log.d("[", taskId, "] Already Uploaded: ", uploadFileInfo.file, uploadFileInfo.partNumber != null ? "#" + uploadFileInfo.partNumber : "");
                            if (uploadFileInfo.partNumber != null) {
                                uploadFileInfo.eTag = cache.data;
                            }
                            // This calls the overriding onCompleted below, so a cache hit still
                            // has its body rewritten and still notifies the listener.
                            onCompleted(new NetTask.HttpResponse(200, cache.data));
                        } else {
                            // A cancelled task with no cache entry neither sends nor completes in
                            // this method.
                            if (!isCancelled()) {
                                Log.d("[", taskId, "] Queue: ", uploadFileInfo.file, uploadFileInfo.partNumber != null ? "#" + uploadFileInfo.partNumber : "");
                                NetTask.RequestConfig.Builder builder = new NetTask.RequestConfig.Builder();
                                // Retry count 0 is set on this task's own config just before the
                                // request is sent.
                                builder.setRetryCount(0);
                                this.setConfig(builder.build());
                                super.execute(executor, httpRequest);
                            }
                        }
                    }

                    @Override
                    protected void onConnected(HttpURLConnection conn) {
                        if (uploadFileInfo.partNumber != null) {
                            // The eTag header of each part's PUT response is stored on the shared
                            // UploadFileInfo, where uploadFiles later collects it for the
                            // multipart list.
                            uploadFileInfo.eTag = conn.getHeaderField("eTag");
                        }
                    }

                    @Override
                    protected synchronized void onCompleted(NetTask.HttpResponse response) {
                        // Only 4xx responses fail here, with an error whose message asks for a
                        // restart. Other statuses, including 5xx, complete normally and are
                        // rejected later by the status check in uploadFiles.
                        if (response.statusCode >= 400 && response.statusCode < 500) {
                            Log.d("[", taskId, "] Error: ", uploadFileInfo.file, uploadFileInfo.partNumber != null ? "#" + uploadFileInfo.partNumber : "", "; ", response.statusCode, " ", response.message);
                            TaskError error = new TaskError();
                            error.setErrorCode(-2147418111);
                            error.setErrorMessage("Client Side Error, Restart: " + response.statusCode + " " + response.message);
                            fail(error);
                            return;
                        }
                        // The body is replaced: a part with a non-empty eTag yields that eTag, and
                        // anything else yields "OK".
                        response.body = uploadFileInfo.partNumber != null && !TextUtils.isEmpty(uploadFileInfo.eTag) ? uploadFileInfo.eTag : "OK";
                        super.onCompleted(response);
                        // The listener runs once for every piece that gets past the 4xx check,
                        // including cache hits, so it fires per piece rather than once per upload.
                        if (uploadCompleteListener != null) {
                            uploadCompleteListener.onComplete();
                        }
                    }
                };
            }
        }));
    }

    /**
     * Uploads every result of a prepared UploadFileResponse through the given executor. It
     * resolves with that same response object, after filling in partETags for multipart files.
     */
    public static PromisedTask<?, Float, Cloud.UploadFileResponse> uploadFiles(final Cloud.UploadFileResponse response, final ExecutorService executor, final UploadCompleteListener uploadCompleteListener) {

        PromisedTask<?, Float, Cloud.UploadFileResponse> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Float, Cloud.UploadFileResponse>() {
                    @Override
                    protected Cloud.UploadFileResponse run(NetworkSession param) {
                        List<PromisedTask<HttpRequest, Float, NetTask.HttpResponse>> uploadTasks = buildUploadTasks(response, executor, uploadCompleteListener);
                        // whenAll joins the upload tasks, so response2Task receives the list of
                        // their HttpResponses.
                        PromisedTask joinTask = PromisedTask.whenAll(uploadTasks);
                        joinTask.setExecutor(null);
                        trackSubTask(joinTask);
                        PromisedTask<List<NetTask.HttpResponse>, Void, Cloud.UploadFileResponse> response2Task = new PromisedTask<List<NetTask.HttpResponse>, Void, Cloud.UploadFileResponse>() {

                            @Override
                            protected Cloud.UploadFileResponse run(List<NetTask.HttpResponse> param) {
                                for (NetTask.HttpResponse httpResponse : param) {
                                    // Any status other than 200 rejects the whole upload, such as
                                    // a 500 that passed the part task's 4xx check. The error is
                                    // thrown unchecked through sneakyThrow because run declares no
                                    // exceptions.
                                    if (httpResponse.statusCode != 200) {
                                        TaskError error = new TaskError();
                                        error.setErrorCode(-2147418112);
                                        error.setErrorMessage("Server Side Error, Retry later: " + httpResponse.statusCode + " " + httpResponse.message);
                                        throw sneakyThrow(error);
                                    }
                                }
                                // For each multipart file, eTags are gathered from the results
                                // that share its uploadId, in the order the results list holds
                                // them. requireNonNull throws if results, or a matching
                                // partNumber, is null.
                                if (!CollectionUtils.isEmpty(response.multipartList)) {
                                    for (Cloud.UploadFileInfo uploadFileInfo : response.multipartList) {
                                        // partETags is recreated for each multipart file, so
                                        // running this step again replaces earlier lists instead
                                        // of adding to them.
                                        uploadFileInfo.partETags = new ArrayList<>();
                                        for (Cloud.UploadFileInfo result : Objects.requireNonNull(response.results)) {
                                            if (uploadFileInfo.uploadId != null && uploadFileInfo.uploadId.equals(result.uploadId)) {
                                                uploadFileInfo.partETags.add(new Cloud.PartETag(Objects.requireNonNull(result.partNumber), result.eTag));
                                            }
                                        }
                                    }
                                }
                                return response;
                            }
                        };
                        // response2Task is chained onto the join and forwards its result to this
                        // outer task, so the null returned below is not the value callers receive.
                        joinTask.then(response2Task);
                        response2Task.forwardResultTo(this);
                        return null;
                    }
                });
        return reqTask;
    }

    /**
     * Deletes a cloud file by name and creation time with one POST, then refreshes the
     * out-of-storage flag from the usage in the reply.
     */
    public static PromisedTask<?, Void, Cloud.CreateDeleteResult> deleteFile(
            final String token,
            final long version,
            final String fileName,
            final long createdTime
    ) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest;
                        if (NetworkSession.initResponse != null && NetworkSession.initResponse.cloud != null && NetworkSession.initResponse.cloud.deleteFile != null) {
                            httpRequest = new HttpRequest(NetworkSession.initResponse.cloud.deleteFile);
                            httpRequest.addParam("token", token);
                            httpRequest.addParam("version", version);
                            httpRequest.addParam("fileName", fileName);
                            httpRequest.addParam("createdTime", createdTime);
                        } else {
                            fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return httpRequest;
                    }
                });
        PromisedTask<?, Void, Cloud.CreateDeleteResult> task = reqTask.then(NetTask.postNoRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Void, Cloud.CreateDeleteResult>() {
            @Override
            protected Cloud.CreateDeleteResult run(String param) {
                final Cloud.CreateDeleteResult createDeleteResult = Model.fromJson(Cloud.CreateDeleteResult.class, param);
                CloudAlbumService.setOutOfStorage(createDeleteResult != null && createDeleteResult.used >= createDeleteResult.totalSize);
                return createDeleteResult;
            }
        });
        return task;
    }

    /**
     * Fetches the cloud configuration for a token. Unlike the POST calls, it is sent as a GET with
     * retry and a one-hour (3,600,000 ms) TimeGapCachePolicy, and it also updates the
     * out-of-storage flag.
     */
    public static PromisedTask<?, Float, Cloud.Config> getConfig(
            final String token
    ) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest;
                        if (NetworkSession.initResponse != null && NetworkSession.initResponse.cloud != null && NetworkSession.initResponse.cloud.getConfig != null) {
                            httpRequest = new HttpRequest.HttpRequestBuilder(NetworkSession.initResponse.cloud.getConfig).build();
                            httpRequest.addParam("token", token);
                            httpRequest.setFollowRedirects(true);
                            httpRequest.setResponseHandler(new TimeGapCachePolicy(60 * 60 * 1000));
                            httpRequest.setListener(new NetworkSession.ResponseParser());

                        } else {
                            fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return httpRequest;
                    }
                });
        PromisedTask<?, Float, Cloud.Config> task = reqTask.then(NetTask.getWithRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Float, Cloud.Config>() {
            @Override
            protected Cloud.Config run(String param) {
                final Cloud.Config config = Model.fromJson(Cloud.Config.class, param);
                CloudAlbumService.setOutOfStorage(config != null && config.used >= config.totalSize);
                return config;
            }
        });
        return task;
    }

    /**
     * Prepares the upload of the files (see NetworkFile.prepareUpload) for the account, file type
     * and custom id given. Parts already sent are remembered under that type and id, so a
     * restarted upload skips them.
     */
    public static PromisedTask<?, ?, Cloud.UploadFileResponse> prepareUpload(final List<Cloud.UploadFileInfo> files, final String token, final String fileType, final String customId) {
        // Only adapts the arguments to NetworkFile.FileListRequest; the request itself is made by
        // NetworkFile.prepareUpload.
        return NetworkFile.prepareUpload(new NetworkFile.FileListRequest() {
            @Override
            public List<Cloud.UploadFileInfo> getFiles() {
                return files;
            }

            @Override
            public String getToken() {
                return token;
            }

            @Override
            public String getFileType() {
                return fileType;
            }

            @Override
            public String getCustomId() {
                return customId;
            }

            @Override
            public String getCachePrefix() {
                // The prefix has the form fileType/customId/; for example, "photo" and "42" give
                // "photo/42/", so files with the same type and id share one prefix.
                return fileType + "/" + customId + "/";
            }
        });
    }

    /**
     * Fetches the details of one file, addressed by user id, version, file name and creation time,
     * with a single POST and no cache policy.
     */
    public static PromisedTask<?, Void, Cloud.GetCloudFileResult> getFileDetail(
            final long userId,
            final long version,
            final String fileName,
            final long createdTime
    ) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest;
                        if (NetworkSession.initResponse != null && NetworkSession.initResponse.cloud != null && NetworkSession.initResponse.cloud.getFileDetail != null) {
                            httpRequest = new HttpRequest(NetworkSession.initResponse.cloud.getFileDetail);
                            httpRequest.addParam("userId", userId);
                            httpRequest.addParam("version", version);
                            httpRequest.addParam("fileName", fileName);
                            httpRequest.addParam("createdTime", createdTime);
                        } else {
                            fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return httpRequest;
                    }
                });
        PromisedTask<?, Void, Cloud.GetCloudFileResult> task = reqTask.then(NetTask.postNoRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Void, Cloud.GetCloudFileResult>() {
            @Override
            protected Cloud.GetCloudFileResult run(String param) {
                return Model.fromJson(Cloud.GetCloudFileResult.class, param);
            }
        });
        return task;
    }

    /**
     * Lists log entries for a user starting from the given seq, sent once by POST and parsed into
     * a LogList.
     */
    public static PromisedTask<?, Float, Cloud.LogList> listLog(
            final long userId,
            final long version,
            final String seq
    ) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest;
                        if (NetworkSession.initResponse != null && NetworkSession.initResponse.cloud != null && NetworkSession.initResponse.cloud.listLog != null) {
                            httpRequest = new HttpRequest(NetworkSession.initResponse.cloud.listLog);
                            httpRequest.addParam("userId", userId);
                            httpRequest.addParam("version", version);
                            httpRequest.addParam("seq", seq);
                        } else {
                            fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return httpRequest;
                    }
                });
        PromisedTask<?, Float, Cloud.LogList> task = reqTask.then(NetTask.postNoRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Float, Cloud.LogList>() {
            @Override
            protected Cloud.LogList run(String param) {
                return Model.fromJson(Cloud.LogList.class, param);
            }
        });
        return task;
    }

    /**
     * Lists files with optional paging: seq and limit are added only when they are non-null.
     */
    public static PromisedTask<?, Float, Cloud.ListFilesResult> listFiles(
            final long userId,
            final long version,
            final String seq,
            final Integer limit,
            final boolean forceRefresh) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest;
                        if (NetworkSession.initResponse != null && NetworkSession.initResponse.cloud != null && NetworkSession.initResponse.cloud.listFiles != null) {
                            httpRequest = new HttpRequest(NetworkSession.initResponse.cloud.listFiles);
                            httpRequest.addParam("userId", userId);
                            httpRequest.addParam("version", version);
                            if (seq != null) {
                                httpRequest.addParam("seq", seq);
                            }
                            if (limit != null) {
                                httpRequest.addParam("limit", limit);
                            }
                            httpRequest.setFollowRedirects(true);
                            httpRequest.setListener(new NetworkSession.ResponseParser());
                            // forceRefresh installs ForceExpiredCachePolicy in place of the
                            // one-hour TimeGapCachePolicy used otherwise.
                            if (forceRefresh) {
                                httpRequest.setResponseHandler(new ForceExpiredCachePolicy());
                            } else {
                                httpRequest.setResponseHandler(new TimeGapCachePolicy(60 * 60 * 1000));
                            }
                        } else {
                            fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return httpRequest;
                    }
                });
        // This GET uses getWithRetry, unlike the single-attempt POST calls in this class.
        PromisedTask<?, Float, Cloud.ListFilesResult> task = reqTask.then(NetTask.getWithRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Float, Cloud.ListFilesResult>() {
            @Override
            protected Cloud.ListFilesResult run(String param) {
                return Model.fromJson(Cloud.ListFilesResult.class, param);
            }
        });
        return task;
    }

    public static PromisedTask<?, Float, Cloud.ListFilesResult> listFilesCached(
            final long userId,
            final long version,
            final String seq,
            final boolean forceRefresh) {
        // Same request as listFiles with a null limit, so no limit parameter is sent.
        return listFiles(userId, version, seq, null, forceRefresh);
    }

    /**
     * Looks up SKU data for the given guids at a URL taken from ApiParams rather than from the
     * init response, so this builder has no NOT_INITIALIZED branch.
     */
    public static PromisedTask<?, ?, Cloud.GetSkuResponse> getSkuInfo(final Iterable<String> guids) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest = new HttpRequest(ApiParams.getSkuUrl());
                        httpRequest.addParam("platform", "Android");
                        httpRequest.addParam("product", "YouCam Makeup");
                        httpRequest.addParam("version", ApiParams.getVersion());
                        httpRequest.addParam("versiontype", "for Android");
                        httpRequest.addParam("makeupVer", ApiParams.getMakeupVersion());
                        httpRequest.addParam("skuFormatVer", ApiParams.getSkuFormatVersion());
                        httpRequest.addParam("lang", ApiParams.getLanguage());
                        httpRequest.addParam("mainBody", true);
                        // The guids are joined with commas into one parameter; for example, ["a",
                        // "b"] becomes "a,b". Guava's Joiner throws on a null element.
                        httpRequest.addParam("guids", Joiner.on(",").join(guids));
                        return httpRequest;
                    }
                });
        PromisedTask<?, ?, Cloud.GetSkuResponse> task = reqTask.then(NetTask.postNoRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Void, Cloud.GetSkuResponse>() {
            @Override
            protected Cloud.GetSkuResponse run(String json) {
                return Model.fromJson(Cloud.GetSkuResponse.class, json);
            }
        });
        return task;
    }

    /**
     * Fetches templates for a guid string that the caller has already joined, sending the content
     * version from ApiParams.
     */
    public static PromisedTask<?, ?, Cloud.TemplatesResponse> getTemplates(final String guidList) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest = new HttpRequest(ApiParams.getTemplatesUrl());
                        httpRequest.addParam("platform", "Android");
                        httpRequest.addParam("product", "YouCam Makeup");
                        httpRequest.addParam("version", ApiParams.getVersion());
                        httpRequest.addParam("versiontype", "for Android");
                        httpRequest.addParam("lang", ApiParams.getLanguage());
                        httpRequest.addParam("guids", guidList);
                        httpRequest.addParam("contentVer", ApiParams.getContentVersion());
                        return httpRequest;
                    }
                });
        PromisedTask<?, ?, Cloud.TemplatesResponse> task = reqTask.then(NetTask.postNoRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Void, Cloud.TemplatesResponse>() {
            @Override
            protected Cloud.TemplatesResponse run(String json) {
                return Model.fromJson(Cloud.TemplatesResponse.class, json);
            }
        });
        return task;
    }

    /**
     * Fetches ID-system data. Each id is added as its own "ids" parameter, so three ids give three
     * entries and no ids give no ids parameter at all.
     */
    public static PromisedTask<?, ?, Cloud.GetIDSystemDataResponse> getIdSystemData(final String... ids) {
        PromisedTask<?, ?, HttpRequest> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest = new HttpRequest(ApiParams.getIdSystemDataUrl());
                        for (String id : ids) {
                            httpRequest.addParam("ids", id);
                        }
                        httpRequest.setFollowRedirects(true);
                        httpRequest.setListener(new NetworkSession.ResponseParser());
                        return httpRequest;
                    }
                });
        PromisedTask<?, ?, Cloud.GetIDSystemDataResponse> task = reqTask.then(NetTask.postNoRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Void, Cloud.GetIDSystemDataResponse>() {
            @Override
            protected Cloud.GetIDSystemDataResponse run(String json) {
                return Model.fromJson(Cloud.GetIDSystemDataResponse.class, json);
            }
        });
        return task;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Notified by an upload task after its piece completes without a 4xx error, including pieces
     * served from the cache.
     */
    public interface UploadCompleteListener {
        void onComplete();
    }

}
