/*
 * Data classes for a cloud storage service: quota and config, file and log listings, upload
 * descriptions, S3 multipart pieces, templates and SKUs. UploadFileInfo describes a local file by
 * name, type, size, MIME type and modified time. UploadFileResponse holds the server's matching
 * results and gets the local File put back onto each result, either by equality (attachFiles) or
 * by position (attachFilesByIndex). CloudFileForCreate then turns upload results into a create
 * request by setting the public field whose name equals each result's fileType. CloudFile hands
 * out ids that stay stable for the life of the process.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renvivel.model.Model;
import com.renvivel.model.ModelX;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Cloud extends Model {
    public static class Config extends Model {
        public long used;
        public long totalSize;
        public long version;
        public Date lastModified;
        public transient long userId;
    }

    public static class CloudLog extends Model {
        public String fileName;
        public Date createdTime;
    }

    public static class LogList extends Model {
        public String seq;
        public ArrayList<CloudLog> results;
    }

    public static class CreateDeleteResult extends Model {
        public long fileSize = 0;
        public long totalSize = 0;
        public long used = 0;
        public Uri thumb;
    }

    public static class CloudFile extends Model {
        public static final String CLOUD_FILE_TYPE_PHOTO = "PHOTO";
        public static final String CLOUD_FILE_TYPE_VIDEO = "VIDEO";
        /**
         * Shared by all CloudFile instances. Entries are only ever added, never removed, so a
         * given key keeps its id for as long as the process runs.
         */
        private static final AtomicLong idGenerator = new AtomicLong();
        private static final ConcurrentHashMap<String, Long> idByKey = new ConcurrentHashMap<>();

        public String cloudFileType;
        public String localTime;
        public String fileName;
        public Date createdTime;
        public Uri downloadUrl;

        public transient int type;

        @Override
        public Long getId() {
            // The download URL is the key, with localTime as the fallback, so two files with the
            // same key report the same id.
            String key = downloadUrl != null ? downloadUrl.toString() : localTime;
            if (key != null) {
                Long id = idByKey.get(key);
                if (id == null) {
                    id = idGenerator.getAndIncrement();
                    // If two threads miss at the same time, putIfAbsent keeps whichever id was
                    // stored first and both threads return it. For example, both draw 5 and 6 and
                    // both return 5, so the counter skips 6.
                    Long existing = idByKey.putIfAbsent(key, id);
                    if (existing != null) {
                        id = existing;
                    }
                }
                return id;
            }
            // Files with neither a download URL nor a localTime all report 0.
            return 0L;
        }

        /**
         * For example, "a.jpg-123", or "a.jpg-null" when there is no creation time.
         */
        public String getKey(){
            return fileName + "-" + (null == createdTime ? "null" : createdTime.getTime());
        }
    }

    public static class ListFilesResult extends Model {
        public String seq;
        public ArrayList<CloudFile> results;
    }

    public static class CloudFileForCreate extends Model {
        public String localTime;
        public String metadata;

        public UploadFile image;
        public UploadFile thumb;
        public UploadFile look;
        public UploadFile after;
        public UploadFile video;

        public transient String cloudFileType = CloudFile.CLOUD_FILE_TYPE_PHOTO;

        /**
         * Each result's fileType must equal the name of one of the public fields image, thumb,
         * look, after or video. Reflection looks up that field, and an unknown type throws inside
         * the try and is skipped. Any result with fileType "video" switches cloudFileType to
         * VIDEO.
         */
        public CloudFileForCreate(UploadFileResponse response, String metadata) {
            if (response.results != null) {
                for (UploadFileInfo uploadFile : response.results) {
                    try {
                        if ("video".equals(uploadFile.fileType)) {
                            cloudFileType = CloudFile.CLOUD_FILE_TYPE_VIDEO;
                        }
                        // The file type names the field that receives the upload
                        if (uploadFile.fileType != null) {
                            CloudFileForCreate.class.getField(uploadFile.fileType).set(this, toUploadFile(uploadFile));
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // A missing response time falls back to the current time, formatted with
            // LOCALTIME_FORMAT as 17 digits.
            Date localDate = response.localTime;
            if (localDate == null) {
                localDate = new Date(System.currentTimeMillis());
            }
            this.localTime = DateTimeUtils.formatWithPattern(localDate, LOCALTIME_FORMAT);
            this.metadata = metadata;
        }

        private UploadFile toUploadFile(UploadFileInfo uploadFileInfo) {
            UploadFile upload = new UploadFile();
            upload.fileName = uploadFileInfo.fileName;
            upload.fileSize = uploadFileInfo.fileSize;
            // An exception thrown while building this copy is swallowed by the constructor's
            // catch, which leaves that field unset.
            upload.download = Uri.parse(uploadFileInfo.download);
            upload.createdTime = uploadFileInfo.createdTime;
            upload.contentType = uploadFileInfo.contentType;
            return upload;
        }

        /**
         * Works like the first constructor, but reads the type from each file's uploadFileInfo and
         * never changes cloudFileType, so the request keeps the PHOTO default.
         */
        public CloudFileForCreate(ListUploadFileResult response, String metadata) {
            if (response.results != null) {
                for (UploadFile uploadFile : response.results) {
                    try {
                        if (uploadFile.uploadFileInfo != null && uploadFile.uploadFileInfo.fileType != null) {
                            CloudFileForCreate.class.getField(uploadFile.uploadFileInfo.fileType).set(this, copyUploadFile(uploadFile));
                        }
                    } catch (Exception e) {
                    }
                }
            }
            Date localDate = response.localTime;
            if (localDate == null) {
                localDate = new Date(System.currentTimeMillis());
            }
            this.localTime = DateTimeUtils.formatWithPattern(localDate, LOCALTIME_FORMAT);
            this.metadata = metadata;
        }

        private UploadFile copyUploadFile(UploadFile file) {
            UploadFile copy = new UploadFile();
            copy.fileName = file.fileName;
            // The size comes from the local file's length, or 0 when there is no file info or
            // file. The declared fileSize is not used.
            copy.fileSize = file.uploadFileInfo == null || file.uploadFileInfo.file == null ? 0L : file.uploadFileInfo.file.length();
            copy.download = file.download;
            copy.createdTime = file.createdTime;
            copy.contentType = file.contentType;
            return copy;
        }
    }

    public static class UploadFile extends Model {
        public String fileName;
        public String contentType = "application/octet-stream";
        public Long fileSize;
        public Uri upload;
        public Uri download;
        public String fileType;
        public Date createdTime;

        public transient UploadFileInfo uploadFileInfo;
    }

    public static class ListUploadFileResult extends Model {
        public ArrayList<UploadFile> results;

        public transient Date localTime;
        public transient String metadata;
    }

    /**
     * The constant names match CloudFileForCreate's field names, so type.name() stored as fileType
     * selects the field that reflection will set.
     */
    public enum FileType {
        thumb, image, video, look, after
    }

    /**
     * For example, 123 ms past a whole second renders as 14 digits followed by "123".
     */
    public static final String LOCALTIME_FORMAT = "yyyyMMddHHmmssSSS";

    public static class UploadFileInfo extends Model {
        public String fileName;
        public String contentType = "application/octet-stream";
        public Long fileSize;
        public String upload;
        public String download;
        public String uploadId;
        public String filePath;
        public Integer partNumber;
        public Date createdTime;
        public String fileType;
        public ArrayList<PartETag> partETags;
        public Model.JSONMap<String> headers;

        public S3Request request;

        public transient File file;

        public transient String eTag;

        public UploadFileInfo() {
        }

        /**
         * Copies fields one by one and shares references, so headers and file point to the same
         * objects as the original. partETags, request and eTag are not copied.
         */
        public UploadFileInfo copy() {
            UploadFileInfo copy = new UploadFileInfo();
            copy.fileName = fileName;
            copy.contentType = contentType;
            copy.fileSize = fileSize;
            copy.upload = upload;
            copy.uploadId = uploadId;
            copy.filePath = filePath;
            copy.partNumber = partNumber;
            copy.createdTime = createdTime;
            copy.fileType = fileType;
            copy.file = file;
            copy.download = download;
            copy.headers = headers;
            return copy;
        }

        /**
         * Two infos match when they have the same non-empty fileName and fileType, the same
         * createdTime in milliseconds, and equal partNumber, where two nulls count as equal.
         * attachFiles relies on this through indexOf.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof UploadFileInfo){
                final UploadFileInfo file = (UploadFileInfo)o;
                return !StringUtils2.isEmpty(file.fileName) && file.fileName.equals(fileName)
                        && !StringUtils2.isEmpty(file.fileType) && file.fileType.equals(fileType)
                        && file.createdTime != null && createdTime != null
                        && file.createdTime.getTime() == createdTime.getTime()
                        && Objects.equals(file.partNumber, partNumber)
                        ;
            } else {
                // Objects of any other type are compared with Model's equals.
                return super.equals(o);
            }
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Throws IllegalArgumentException for a null or missing file. The name, size and
         * createdTime come from the file itself. The MIME type is looked up from the extension, so
         * "photo.png" gives "image/png", and an unknown extension keeps application/octet-stream.
         */
        public UploadFileInfo(File file, FileType type) {
            if (file == null || !file.exists()) {
                throw new IllegalArgumentException("File not exists: " + (file == null ? "null" : file.getAbsolutePath()));
            }
            this.file = file;
            fileName = file.getName();
            fileType = type.name();
            fileSize = file.length();

            String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            if (extension != null) {
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (!TextUtils.isEmpty(mime)) {
                    contentType = mime;
                }
            }
            createdTime = new Date(file.lastModified());
        }
    }

    @ModelX.XmlRoot(name = "InitiateMultipartUploadResult")
    public static class InitiateMultipartUploadResult extends ModelX {
        @ModelX.XmlElement(name = "UploadId")
        public String uploadId;
    }

    public static class UploadFileResponse extends Model {
        public ArrayList<UploadFileInfo> results;

        public transient Date localTime;
        public transient String metadata;
        public transient String cachePrefix;

        /**
         * Both lists start empty, and nothing in this class fills them.
         */
        public transient ArrayList<UploadFileInfo> multipartList = new ArrayList<>();
        public transient ArrayList<UploadFileInfo> nonMultipartList = new ArrayList<>();

        public UploadFileResponse setCachePrefix(String cachePrefix) {
            this.cachePrefix = cachePrefix;
            return this;
        }

        /**
         * For each result, finds an equal entry in a copy of the caller's list, moves its File
         * onto the result, and removes that entry so one local file cannot be attached twice. The
         * caller's list is left unmodified.
         */
        public UploadFileResponse attachFiles(List<UploadFileInfo> fileList) {
            ArrayList<UploadFileInfo> files = new ArrayList<>(fileList);
            if (results != null) {
                for (UploadFileInfo info : results) {
                    int index = files.indexOf(info);
                    if (index >= 0) {
                        UploadFileInfo orig = files.get(index);
                        info.file = orig.file;
                        files.remove(orig);
                    }
                }
            }
            return this;
        }

        /**
         * Pairs results and files by position and copies the File only when the names match. When
         * results is non-null, it must have at least as many entries as fileList, or get(i)
         * throws.
         */
        public UploadFileResponse attachFilesByIndex(List<UploadFileInfo> fileList) {
            UploadFileInfo info;
            for (int i = 0; i < fileList.size(); i++) {
                if (results != null) {
                    if ((info = results.get(i)).fileName != null && info.fileName.equals(fileList.get(i).fileName)) {
                        info.file = fileList.get(i).file;
                    }
                }
            }
            return this;
        }
    }

    /**
     * Pairs a part number with the ETag returned for that part.
     */
    public static class PartETag extends Model {
        public int pNum;
        public String eTag;

        public PartETag(int pNum, String eTag) {
            this.pNum = pNum;
            this.eTag = eTag;
        }
    }

    public static class S3Request extends Model {
        public String method;
        public String url;
        public Model.JSONMap<String> headers;
        public String body;
    }

    public static class SystemDataResult extends Model {
        public String id;
        public String payload;
    }

    public static class GetIDSystemDataResponse extends Model {
        public String status;
        public ArrayList<SystemDataResult> result;
    }

    public static class TemplateItem extends Model {
        public String itemGUID;
        public String title;
        public String thumbnailURL;
    }

    public static class Template extends Model {
        public String guid;
        public String thumbnail;
        public List<TemplateItem> items;
    }

    public static class TemplatesResponse extends Model {
        public String status;
        public List<Template> templates;
    }

    /**
     * Has the same slot names as CloudFileForCreate, but each slot holds an ImageInfo with a
     * download URL and a creation time.
     */
    public static class GetCloudFileResult extends Model {
        public String localTime;
        public String metadata;

        public ImageInfo image;
        public ImageInfo thumb;
        public ImageInfo look;
        public ImageInfo after;
        public ImageInfo video;
    }

    public static class ImageInfo extends Model {
        public String downloadUrl;
        public Long createdTime;

    }

    public static class GetSkuResponse extends Model {
        public String status;
        public ArrayList<Sku> skus;
    }

    public static class Sku extends Model {
        public Long skuId;
        public String skuGUID;
        public String vendor;
        public Long customerId;
        public ArrayList<SkuItem> items;
        public String type;
        public String subType;
        public String skuName;
        public Boolean hide;
        public String info;
        public String skuLongName;
        public ArrayList<SkuSubItem> subItems;
        public Long startDate;
        public Long endDate;
        public Long lastModified;
        public Integer statusCode;
        public String sku_images_dfp_zip;
        public String sku_images_dfp_zip_md5;
        public String sku_images_room_zip;
        public String sku_images_room_zip_md5;
        public String content_zip;
        public String content_zip_md5;
    }

    public static class SkuItem extends Model {
        public String itemGUID;
        public String itemDescription;
        public String info;
        public String itemThumbnailURL;
        public String shoppingURL;
        public String roomActionURL;
        public String freeSampleURL;
        public String moreInfoURL;
        public Boolean hot;
    }

    public static class SkuSubItem extends Model {
        public String subitemGUID;
        public String moreInfoURL;
    }

    public static String sSavePhotoPath;
}
