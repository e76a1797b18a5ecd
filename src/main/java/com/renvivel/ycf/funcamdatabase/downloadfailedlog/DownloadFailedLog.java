/*
 * Records why a multi-part download failed. The Builder copies each failed part's result into a
 * MultipartInfo, toString renders the record as line-separated text, and writeToFile saves that
 * text under the app files directory. Only the Builder sets the private fields, so a record is
 * filled once in build and only read afterwards. DownloadFailedLogDao also stores and restores it
 * as Gson JSON.
 */
package com.renvivel.ycf.funcamdatabase.downloadfailedlog;

import android.text.TextUtils;

import com.renvivel.ycf.Globals;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.json.InheritedMarker;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

@InheritedMarker
public final class DownloadFailedLog {
    private String guid;
    private String uri;
    private String country;
    private List<MultipartInfo> errors;

    /**
     * The private constructor leaves build as the way to create records in code, while Gson, used
     * by DownloadFailedLogDao, creates them reflectively when reading JSON.
     */
    private DownloadFailedLog() {}

    @Override
    public String toString(){
        // The guid is left out of the text because it names the output file in writeToFile
        // instead; three header lines come first and each part adds five, so two failed parts give
        // thirteen lines.
        String info = "DownloadFailedLog" + Globals.lineSeparator;
        info += "uri: " + uri + Globals.lineSeparator;
        info += "country: " + country + Globals.lineSeparator;
        for (MultipartInfo errorInfo : errors) {
            info += "Multipart information" + Globals.lineSeparator;
            info += "index " + errorInfo.index + Globals.lineSeparator;
            info += "download count: " + errorInfo.downloadCount + Globals.lineSeparator;
            info += "timeOut: " + errorInfo.timeOut + Globals.lineSeparator;
            info += "exception: " + errorInfo.exception + Globals.lineSeparator;
        }
        return info;
    }

    @InheritedMarker
    private static final class MultipartInfo {
        private int index;
        private int downloadCount;
        private long timeOut;
        private String exception;
    }

    public static File writeToFile(DownloadFailedLog downloadFailedLog){
        // A null or empty guid falls back to downloadError.txt, so all such records share one file
        // and the latest overwrites it; guid abc gives abc.txt.
        String path = IO.withTrailingSlash(Globals.getFilesDirPath()) +
                (TextUtils.isEmpty(downloadFailedLog.guid) ? "downloadError.txt" : downloadFailedLog.guid + ".txt");
        File file = new File(path);
        FileOutputStream out = null;
        OutputStreamWriter writer = null;
        try {
            if(file.exists()) {
                file.delete();
            }
            // When the parent directory is missing and cannot be created, createNewFile is skipped
            // and the FileOutputStream constructor then throws, which ends in a null return.
            if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            writer = new OutputStreamWriter(out);
             writer.write(downloadFailedLog.toString());
             writer.flush();
        } catch (Throwable e) {
            return null;
        }finally {
            IO.closeQuietly(out);
            IO.closeQuietly(writer);
        }
        return file;
    }

    /**
     * Builder for DownloadFailedLog
     */
    public static final class Builder {
        private String guid;
        private String uri;
        private String country;
        private List<MultiPartTaskManager.PartResult> errors;

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setErrors(List<MultiPartTaskManager.PartResult> errors) {
            this.errors = errors;
            return this;
        }

        /**
         * setErrors must have been given a non-null list before build, since the loop dereferences
         * it; each part's error becomes stack-trace text through Log.getStackTraceString, so the
         * record holds only strings and numbers.
         */
        public DownloadFailedLog build() {
            DownloadFailedLog downloadFailedLog = new DownloadFailedLog();
            downloadFailedLog.guid = this.guid;
            downloadFailedLog.uri = this.uri;
            downloadFailedLog.country = this.country;
            downloadFailedLog.errors = new ArrayList<>();
            for (MultiPartTaskManager.PartResult partResult : errors) {
                //transfer MultiPartTaskManager.PartResult to DownloadFailedLog
                MultipartInfo multipartInfo = new MultipartInfo();
                multipartInfo.index = partResult.index;
                multipartInfo.downloadCount = partResult.state;
                multipartInfo.timeOut = partResult.bytes;
                multipartInfo.exception = Log.getStackTraceString(partResult.error);
                downloadFailedLog.errors.add(multipartInfo);
            }
            return downloadFailedLog;
        }
    }
}
