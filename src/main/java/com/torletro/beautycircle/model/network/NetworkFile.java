package com.torletro.beautycircle.model.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.utility.ImageUtils;
import com.pf.common.AppContext;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The file endpoints of the feed server (URLs from the init answer's "file" group).
 * <p>
 * Small files (photos of posts, reviews, feedback) are sent in one form upload: an {@link
 * Attachment} is built from a picture, compressed as its {@link ImageUtils.CompressSetting} says,
 * and {@link #uploadFile} answers the server's file id.
 * <p>
 * Large files go straight to storage: the server hands out an upload URL per file ({@link
 * #requestUpload}); a file above {@link #PART_SIZE} is first started as a multipart upload ({@link
 * #initiateMultipartUpload}), gets one URL per 5 MB part, and is completed once every part is up
 * ({@link #completeMultipartUpload}). {@link #prepareUpload} does the whole preparation. The file
 * list of each request comes from a {@link FileListRequest}.
 */
public class NetworkFile {

    private static final String TAG = "NetworkFile";

    /** Multipart uploads are split into parts of this size (5 MB). */
    public static final long PART_SIZE = 5242880L;

    /** The kind of a form-uploaded file, sent as "fileType". */
    public enum FileType {
        Photo,
        Avatar
    }

    /** The server's answer to a form upload. */
    public static class UploadFileResult extends Model {
        public Long fileId;
        public Uri download;
    }

    /** A file ready for a form upload: its bytes, name, type (file extension) and metadata. */
    public static class Attachment {
        /** The file extension ("jpg", "png", ...), see {@link #getContentType(String)}. */
        public String type;
        public String fileName;
        public byte[] data;
        public long size;
        /** Sent with the file; null when the size of the picture could not be read. */
        public FileMetadata metadata;
    }

    // File lists of the storage requests

    /**
     * The files of one storage request and what is sent with them. The account token is the
     * signed-in one unless overridden; type, custom id and cache prefix are sent only when given.
     */
    public abstract static class FileListRequest {
        public abstract List<Cloud.UploadFileInfo> getFiles();

        public String getFileType() {
            return null;
        }

        public String getCustomId() {
            return null;
        }

        public String getToken() {
            return AccountManager.getAccountToken();
        }

        /** The prefix of the cache keys of the uploaded parts (null: parts are not remembered). */
        public String getCachePrefix() {
            return null;
        }

        void fill(HttpRequest request) {
            request.addParam("token", getToken());
            request.addParam("fileType", getFileType());
            request.addParam("customId", getCustomId());
        }
    }

    /** A file list given as the files to upload. */
    public abstract static class UploadFilesProvider extends FileListRequest {
        public abstract List<Cloud.UploadFileInfo> getUploadFiles();

        @Override
        public List<Cloud.UploadFileInfo> getFiles() {
            return getUploadFiles();
        }
    }

    /** A file list given as the files of a multipart upload. */
    public abstract static class MultipartFilesProvider extends FileListRequest {
        public abstract List<Cloud.UploadFileInfo> getMultipartFiles();

        @Override
        public List<Cloud.UploadFileInfo> getFiles() {
            return getMultipartFiles();
        }
    }

    /** The end of a multipart upload, whose request a caller may build itself. */
    public abstract static class MultipartEndHandler extends FileListRequest {
        /** The URL that completes a multipart upload; null before the session is loaded. */
        public String getUrl() {
            Key.Init.Response urls = NetworkSession.initResponse;
            return urls != null && urls.file != null ? urls.file.endMultipartUpload : null;
        }

        /** The end request without its file list (which endMultipartUpload adds). */
        public HttpRequest buildRequest() {
            HttpRequest request = new HttpRequest(getUrl());
            fill(request);
            return request;
        }
    }

    /** The same request with another file list. */
    private static FileListRequest withFiles(final FileListRequest base, final List<Cloud.UploadFileInfo> files) {
        return new FileListRequest() {
            @Override
            public List<Cloud.UploadFileInfo> getFiles() {
                return files;
            }

            @Override
            public String getFileType() {
                return base.getFileType();
            }

            @Override
            public String getCustomId() {
                return base.getCustomId();
            }

            @Override
            public String getToken() {
                return base.getToken();
            }

            @Override
            public String getCachePrefix() {
                return base.getCachePrefix();
            }
        };
    }

    // Storage requests

    /** Asks for one upload URL per file (or part); the results carry the local files. */
    public static PromisedTask<?, ?, Cloud.UploadFileResponse> requestUpload(final FileListRequest request) {
        return sendFileList(request, new SessionRequests.Call<Cloud.UploadFileResponse>() {
            @Override
            String url(Key.Init.Response urls) {
                if (urls.file == null) {
                    return null;
                }
                return !TextUtils.isEmpty(urls.file.getReqUrl) ? urls.file.getReqUrl : urls.file.getUploadUrl;
            }
        });
    }

    /** Starts a multipart upload of each file; each result carries its uploadId. */
    public static PromisedTask<?, ?, Cloud.UploadFileResponse> initiateMultipartUpload(final FileListRequest request) {
        return sendFileList(request, new SessionRequests.Call<Cloud.UploadFileResponse>() {
            @Override
            String url(Key.Init.Response urls) {
                return urls.file != null ? urls.file.initMultipartUpload : null;
            }
        });
    }

    /** Completes the multipart uploads of the files (with their partETags); results hold the download links. */
    public static PromisedTask<?, ?, Cloud.UploadFileResponse> completeMultipartUpload(final FileListRequest request) {
        return sendFileList(request, new SessionRequests.Call<Cloud.UploadFileResponse>() {
            @Override
            String url(Key.Init.Response urls) {
                return urls.file != null ? urls.file.endMultipartUpload : null;
            }
        });
    }

    /** As completeMultipartUpload, with the request the handler builds. */
    public static PromisedTask<?, ?, Cloud.UploadFileResponse> endMultipartUpload(final MultipartEndHandler handler) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        if (TextUtils.isEmpty(handler.getUrl())) {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        HttpRequest request = handler.buildRequest();
                        request.addParam("files", Model.toJsonArray(handler.getFiles()));
                        return request;
                    }
                })
                .then(NetTask.postNoRetry())
                .then(NetworkSession.extractBody())
                .then(toUploadResponse(handler));
    }

    private static PromisedTask<?, ?, Cloud.UploadFileResponse> sendFileList(final FileListRequest request, final SessionRequests.Call<Cloud.UploadFileResponse> where) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        Key.Init.Response urls = NetworkSession.initResponse;
                        String url = urls != null ? where.url(urls) : null;
                        if (TextUtils.isEmpty(url)) {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        HttpRequest httpRequest = new HttpRequest(url);
                        request.fill(httpRequest);
                        httpRequest.addParam("files", Model.toJsonArray(request.getFiles()));
                        return httpRequest;
                    }
                })
                .then(NetTask.postNoRetry())
                .then(NetworkSession.extractBody())
                .then(toUploadResponse(request));
    }

    /** Parses the answer and gives each result the local file of its request entry. */
    private static PromisedTask<String, Void, Cloud.UploadFileResponse> toUploadResponse(final FileListRequest request) {
        return new PromisedTask<String, Void, Cloud.UploadFileResponse>() {
            @Override
            protected Cloud.UploadFileResponse run(String json) throws Throwable {
                Cloud.UploadFileResponse response = Model.fromJson(Cloud.UploadFileResponse.class, json);
                if (response == null) {
                    throw new TaskError(NetTask.ErrorCode.EMPTY_RESPONSE.getCode(), "unreadable upload answer");
                }
                List<Cloud.UploadFileInfo> files = request.getFiles();
                if (files != null) {
                    response.attachFiles(files);
                }
                return response.setCachePrefix(request.getCachePrefix());
            }
        };
    }

    /**
     * Prepares the upload of the request's files: files up to 5 MB get one URL each; larger ones
     * are started as multipart uploads and get one URL per part. The answer lists every URL, with
     * the multipart files in multipartList and the others in nonMultipartList.
     */
    public static PromisedTask<?, ?, Cloud.UploadFileResponse> prepareUpload(final FileListRequest request) {
        final List<Cloud.UploadFileInfo> smallFiles = new ArrayList<>();
        final List<Cloud.UploadFileInfo> largeFiles = new ArrayList<>();
        List<Cloud.UploadFileInfo> files = request.getFiles();
        if (files != null) {
            for (Cloud.UploadFileInfo file : files) {
                if (file.fileSize != null && file.fileSize > PART_SIZE) {
                    largeFiles.add(file);
                } else {
                    smallFiles.add(file);
                }
            }
        }
        if (largeFiles.isEmpty()) {
            return requestUpload(withFiles(request, smallFiles));
        }
        return initiateMultipartUpload(withFiles(request, largeFiles))
                .then(new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
                    @Override
                    protected Cloud.UploadFileResponse run(final Cloud.UploadFileResponse started) throws Throwable {
                        if (started.results == null) {
                            throw new TaskError(NetTask.ErrorCode.EMPTY_RESPONSE.getCode(), "no multipart upload started");
                        }
                        List<Cloud.UploadFileInfo> parts = new ArrayList<>(smallFiles);
                        parts.addAll(splitIntoParts(started.results));
                        PromisedTask<?, ?, Cloud.UploadFileResponse> partUrls = requestUpload(withFiles(request, parts));
                        trackSubTask(partUrls);
                        partUrls.then(new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
                            @Override
                            protected Cloud.UploadFileResponse run(Cloud.UploadFileResponse response) {
                                response.multipartList = started.results;
                                response.nonMultipartList = new ArrayList<>(smallFiles);
                                return response;
                            }
                        }).forwardResultTo(this);
                        return null;
                    }
                });
    }

    /** One entry per started 5 MB of each file, numbered from 1. */
    static List<Cloud.UploadFileInfo> splitIntoParts(List<Cloud.UploadFileInfo> multipartFiles) {
        List<Cloud.UploadFileInfo> parts = new ArrayList<>();
        for (Cloud.UploadFileInfo file : multipartFiles) {
            int number = 0;
            long remaining = file.fileSize != null ? file.fileSize : 0L;
            while (remaining > 0) {
                Cloud.UploadFileInfo part = file.copy();
                part.partNumber = ++number;
                remaining -= PART_SIZE;
                parts.add(part);
            }
        }
        return parts;
    }

    // Form uploads

    /**
     * Sends the attachment as a form upload of the given kind; the answer holds its file id. A
     * null attachment fails with ILLEGAL_PARAMETER.
     */
    public static PromisedTask<Void, Float, UploadFileResult> uploadFile(final String token, final FileType fileType, final Attachment attachment) {
        final PromisedTask<Void, Float, UploadFileResult> task = new PromisedTask<Void, Float, UploadFileResult>() {
            @Override
            protected UploadFileResult run(Void ignore) throws Throwable {
                if (attachment == null || attachment.data == null) {
                    throw new TaskError(NetTask.ErrorCode.ILLEGAL_PARAMETER.getCode(), "no attachment");
                }
                PromisedTask<?, ?, UploadFileResult> upload = SessionRequests.post(new SessionRequests.Call<UploadFileResult>() {
                    @Override
                    String url(Key.Init.Response urls) {
                        return urls.file != null ? urls.file.uploadFile : null;
                    }

                    @Override
                    void fill(HttpRequest request) {
                        request.addParam("token", token);
                        request.addParam("fileType", fileType != null ? fileType.name() : null);
                        if (attachment.metadata != null) {
                            request.addParam("metadata", attachment.metadata.toString());
                        }
                        request.addFile("file", attachment.data, getContentType(attachment.type), attachment.fileName);
                    }

                    @Override
                    UploadFileResult parse(String json) {
                        return Model.fromJson(UploadFileResult.class, json);
                    }
                });
                trackSubTask(upload);
                upload.forwardResultTo(this);
                return null;
            }
        };
        task.execute(null);
        return task;
    }

    /** The content type of a file extension; "application/octet-stream" when unknown. */
    public static String getContentType(String type) {
        String mime = type != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase(Locale.US)) : null;
        return !TextUtils.isEmpty(mime) ? mime : "application/octet-stream";
    }

    /** The picture file as it is (no compression); null when it can't be read. */
    public static Attachment createAttachment(Uri uri) {
        try {
            byte[] data = readAll(uri);
            Attachment attachment = new Attachment();
            attachment.data = data;
            attachment.size = data.length;
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            attachment.type = !TextUtils.isEmpty(extension) ? extension : "jpg";
            attachment.fileName = fileNameOf(uri, attachment.type);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                attachment.metadata = new FileMetadata();
                attachment.metadata.width = bounds.outWidth;
                attachment.metadata.height = bounds.outHeight;
            }
            return attachment;
        } catch (Exception e) {
            Log.w(TAG, "createAttachment " + uri, e);
            return null;
        }
    }

    /** The picture scaled down and compressed as the setting says; null when it can't be decoded. */
    public static Attachment createAttachment(Uri uri, ImageUtils.CompressSetting setting) {
        try {
            int maxSide = maxSideOf(setting);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(uri, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            if (maxSide > 0) {
                while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
                    sample *= 2;
                }
            }
            options.inSampleSize = sample;
            Bitmap bitmap = decode(uri, options);
            if (bitmap == null) {
                return null;
            }
            Attachment attachment = createAttachment(bitmap, setting, null, null);
            if (attachment != null) {
                attachment.fileName = fileNameOf(uri, attachment.type);
            }
            return attachment;
        } catch (Exception e) {
            Log.w(TAG, "createAttachment " + uri, e);
            return null;
        }
    }

    /**
     * The bitmap (scaled down to the setting's size) as a JPEG of the setting's quality, with its
     * size and the given links in its metadata; null for a null bitmap.
     */
    public static Attachment createAttachment(Bitmap bitmap, ImageUtils.CompressSetting setting, Uri originalUrl, Uri redirectUrl) {
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = bitmap;
        int maxSide = maxSideOf(setting);
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide > 0 && longSide > maxSide) {
            float scale = (float) maxSide / longSide;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!scaled.compress(Bitmap.CompressFormat.JPEG, qualityOf(setting), out)) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.type = "jpg";
        attachment.data = out.toByteArray();
        attachment.size = attachment.data.length;
        attachment.fileName = System.currentTimeMillis() + ".jpg";
        attachment.metadata = new FileMetadata();
        attachment.metadata.width = scaled.getWidth();
        attachment.metadata.height = scaled.getHeight();
        attachment.metadata.originalUrl = originalUrl;
        attachment.metadata.redirectUrl = redirectUrl;
        return attachment;
    }

    /** The longest side a setting allows (0: the picture keeps its size). */
    private static int maxSideOf(ImageUtils.CompressSetting setting) {
        if (setting == null) {
            return 0;
        }
        switch (setting.name()) {
            case "PostPhoto":
                return 1920;
            case "FeedbackSnapshot":
                return 1280;
            default:
                return 0;
        }
    }

    private static int qualityOf(ImageUtils.CompressSetting setting) {
        if (setting == null) {
            return 90;
        }
        switch (setting.name()) {
            case "NoResize":
                return 100;
            case "FeedbackSnapshot":
                return 80;
            default:
                return 90;
        }
    }

    private static Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = AppContext.get().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(Uri uri) throws IOException {
        InputStream in = AppContext.get().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String fileNameOf(Uri uri, String type) {
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return System.currentTimeMillis() + "." + type;
        }
        return name.contains(".") ? name : name + "." + type;
    }
}
