package com.android.camera.exif;

// Stand-in for the AOSP camera EXIF library's ExifInterface (com.android.camera.exif, from the Android Camera2 /
// Gallery2 sources; not served by any registry): the member the app calls. getExifWriterStream(name) opens the
// output file for the encoded JPEG; the library's writer would put this object's EXIF tags into the stream, and
// the app sets none, so the image bytes go to the file as they are written.

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ExifInterface {

    public ExifInterface() {
    }

    /** The stream to write a JPEG into: it goes to outFilename. */
    public OutputStream getExifWriterStream(String outFilename) throws FileNotFoundException {
        if (outFilename == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        return new FileOutputStream(outFilename);
    }
}
