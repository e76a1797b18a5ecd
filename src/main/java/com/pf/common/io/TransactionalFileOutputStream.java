/*
 * Writes go to a temporary ".part" file beside the target; on close, only if
 * setTransactionSuccessful was called, the temp file is renamed to the target. An optional
 * FileVerifier checks the temp file before the rename and the target after it, deleting the target
 * if that second check fails. Closing without success, or finalization, deletes the temp file.
 */
package com.pf.common.io;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipException;

import lombok.SneakyThrows;

/**
 * 작업이 완료되면서 한순간에 파일을 대체할 수 있는 file outputstream.
 * 복수개의 스레드가 하나의 outputStream에 접근할 경우에 상태일관성이 보장되지 않음에 유의할 것.
 */
public final class TransactionalFileOutputStream extends OutputStream {
    private final File target;
    private final File tempFile;
    private FileOutputStream tempStream;
    private boolean transactionSuccessful;
    private FileVerifier verifier;

    @SneakyThrows
    public TransactionalFileOutputStream(File target) {
        if (target.isDirectory()) throw new IOException(target + " is a directory.");

        this.target = target;
        // For target "a.zip" this gives "a.zip_tfos_<millis>.part" in the same directory.
        this.tempFile = new File(target.getParentFile(),
                                 target.getName() + "_tfos_" + System.currentTimeMillis() + ".part");
        // The createNewFile result is only logged; the FileOutputStream below truncates any
        // existing file.
        Log.i("TransactionalFileOutputStream", "Temp file of part file is new created: " + tempFile.createNewFile());

        this.tempStream = new FileOutputStream(tempFile);
    }

    /**
     * After success is marked, writes and flush throw IllegalStateException, so the content to be
     * committed is fixed.
     */
    private void ensureNotSuccessful() {
        if (transactionSuccessful) {
            throw new IllegalStateException(
                    "No method can be called except close() after setTransactionSuccessful() being invoked.");
        }
    }

    @SneakyThrows
    @Override
    public void close() {
        FileOutputStream stream = tempStream;
        // tempStream is cleared on the first close, so later calls, including from finalize, do
        // nothing.
        if (stream == null) {
            // already closed.
        } else {
            boolean allSuccessful = false;
            try {
                stream.close();
                tempStream = null;

                if (transactionSuccessful) {
                    if (verifier != null) verifier.verify(tempFile);

                    // The old target is deleted first, because File.renameTo may fail when the
                    // destination exists; a failed delete is only logged.
                    if (!target.delete()) {
                        Log.i("TransactionalFileOutputStream", "should commit, delete file fail");
                    }
                    if (!tempFile.renameTo(target)) {
                        throw new IOException("Could not rename " + tempFile + " to " + target);
                    }
                    // After the rename no file remains under the temp name, so the finally block
                    // must not delete it.
                    allSuccessful = true;

                    if (verifier != null) {
                        try {
                            verifier.verify(target);
                        } catch (Throwable th) {
                            // should delete the completed file since it is corrupted.
                            if (!target.delete()) Log.i("TransactionalFileOutputStream", "verify, delete file fail");
                            throw th;
                        }
                    }
                } else {
                    allSuccessful = false;
                }
            } finally {
                // Reached on an unmarked close or any failure before the rename, including a
                // failing first verify.
                if (!allSuccessful) {
                    if (!tempFile.delete()) Log.i("TransactionalFileOutputStream", "finally, delete file fail");
                }
            }
        }
    }

    public TransactionalFileOutputStream setVerifier(FileVerifier verifier) {
        this.verifier = verifier;
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Clears success so a stream that was never closed is discarded, not committed.
            transactionSuccessful = false;
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public void flush() throws IOException {
        ensureNotSuccessful();
        tempStream.flush();
    }

    /**
     * Only marks completion; the commit happens in the following close().
     */
    public void setTransactionSuccessful() {
        transactionSuccessful = true;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        ensureNotSuccessful();
        tempStream.write(buffer);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        ensureNotSuccessful();
        tempStream.write(buffer, offset, count);
    }

    @Override
    public void write(int oneByte) throws IOException {
        ensureNotSuccessful();
        tempStream.write(oneByte);
    }

    public interface FileVerifier {
        /**
         * 파일의 무결성을 검증하는 method.
         * 무결성에 문제가 있으면 {@link ZipException} 등을 throw할 것.
         *
         * @param file 검증할 파일.
         * @throws ZipException 무결성 오류가 있을 때 호출.
         */
        void verify(File file) throws IOException;
    }
}
