package com.renvivel.ycf.pages.librarypicker.photozoompage;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * EXIF access for the photos the picker shows.
 */
public final class ExifUtils
{
    private ExifUtils()
    {
    }

    public static final class Reader
    {
        private Reader()
        {
        }

        /**
         * The EXIF tags of the image file at path; throws when the file cannot be read.
         */
        public static ExifInterface read(String path) throws IOException
        {
            return new ExifInterface(path);
        }
    }
}
