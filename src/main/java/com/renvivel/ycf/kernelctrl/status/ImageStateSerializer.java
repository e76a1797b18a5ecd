/*
 * Saves an ImageBufferWrapper to a file with Java object serialization and reads it back. Neither
 * method throws. Failures are logged, and deserialize returns null while serialize returns false,
 * so callers such as SessionState's swap methods only branch on those results. Each method opens
 * its own stream chain and closes it in finally.
 */
package com.renvivel.ycf.kernelctrl.status;

import com.google.common.base.Joiner;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class ImageStateSerializer {

    /**
     * Returns null in every failure case: a missing or unreadable file, a stream that decodes to
     * null, or an object of another class.
     */
    public static ImageBufferWrapper deserialize(String path) {
        ObjectInputStream input = null;
        InputStream streamIn = null;
        try {
            File file = new File(path);

            streamIn = new FileInputStream(file);
            BufferedInputStream bufferIn = new BufferedInputStream(streamIn);

            input = new ObjectInputStream(bufferIn);

            // readObject rebuilds the whole object graph; a file written by an incompatible class
            // throws and lands in the catch below.
            Object objectRead = input.readObject();

            if (objectRead == null) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[deserialize] ", "readObject() null")));
                return null;
            }

            if (!(objectRead instanceof ImageBufferWrapper)) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[deserialize] ", "casting failed")));
                return null;
            }

            return (ImageBufferWrapper) objectRead;
        }
        catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[deserialize] ", "exception: ", e)));
            return null;
        }
        finally {
            // Closing the ObjectInputStream also closes the buffered and file streams beneath it.
            // The raw file stream is closed directly only when the ObjectInputStream was never
            // built, for example when reading its stream header threw.
            try {
                if (input != null) {
                    input.close();
                } else if (streamIn != null) {
                    streamIn.close();
                }
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[deserialize] ", "exception: ", e)));
            }
        }
    }

    /**
     * Writes the whole wrapper to the given file, replacing its contents, and returns false if
     * opening, writing or flushing throws.
     */
    public static boolean serialize(ImageBufferWrapper wrapper, File file) {
        ObjectOutput output = null;
        try {
            String id = UUID.randomUUID().toString();
            String name = "session_" + "_" + id;
            OutputStream fileOut = new FileOutputStream(file);
            BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
            output = new ObjectOutputStream(bufferedOut);

            output.writeObject(wrapper);
            // Flushing pushes the buffered bytes to the file before true is returned. A later
            // failure in close is only logged and does not change the result.
            output.flush();

            return true;
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[serialize] ", "exception: ", e)));
            return false;
        } finally {
            try {
                if (output != null) {
                    // The buffered bytes were flushed above; closing releases the file.
                    output.close();
                }
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[serialize] ", "exception: ", e)));
            }
        }
    }
}
