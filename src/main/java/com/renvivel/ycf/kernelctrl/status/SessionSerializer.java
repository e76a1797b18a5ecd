/*
 * Writes a render result to a file with Java object serialization and reads it back. Exceptions
 * are logged and turned into a false or null return rather than thrown. The two methods share no
 * state: a file written by serialize holds a single object, which deserialize reads as the first
 * object in the stream.
 */
package com.renvivel.ycf.kernelctrl.status;

import com.google.common.base.Joiner;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

public class SessionSerializer {

    public static boolean serialize(final RenderResult rst, final File file) {
        ObjectOutput output = null;

        try {
            final String sessionId = UUID.randomUUID().toString();
            new StringBuilder().append("session_").append("_").append(sessionId);
            output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            output.writeObject(rst);
            output.close();
            // Clearing the reference after a successful close tells the finally block there is
            // nothing left to close, so the stream is not closed twice.
            output = null;
            return true;
        } catch (Exception ex) {
            Log.e("BC_LOG",
                    Joiner.on("").useForNull("null")
                            .join(Arrays.asList(new Serializable[]{"[serialize] ", "exception: ", ex})));
            return false;
        } finally {
            // Closes the stream only if writing or closing failed above. A failure while closing
            // here is only logged.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                    Log.e("BC_LOG",
                            Joiner.on("").useForNull("null")
                                    .join(Arrays.asList(new Serializable[]{"[serialize] ", "exception: ", ex})));
                }
            }
        }
    }

    public static RenderResult deserialize(final String path) {
        ObjectInputStream input = null;

        try {
            final File file = new File(path);
            input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));

            // Only the first object in the stream is read; anything written after it is ignored.
            final Object obj = input.readObject();
            if (obj == null) {
                Log.e("BC_LOG",
                        Joiner.on("").useForNull("null")
                                .join(Arrays.asList(new String[]{"[deserialize] ", "readObject() null"})));
                return null;
            }
            // A file holding some other serialized type yields null here instead of causing a
            // ClassCastException at the caller.
            if (!(obj instanceof RenderResult)) {
                Log.e("BC_LOG",
                        Joiner.on("").useForNull("null")
                                .join(Arrays.asList(new String[]{"[deserialize] ", "casting failed"})));
                return null;
            }

            return (RenderResult) obj;
        } catch (Exception ex) {
            Log.e("BC_LOG",
                    Joiner.on("").useForNull("null")
                            .join(Arrays.asList(new Serializable[]{"[deserialize] ", "exception: ", ex})));
            return null;
        } finally {
            // Unlike serialize, nothing above clears the reference, so any stream that was opened
            // is closed here.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    Log.e("BC_LOG",
                            Joiner.on("").useForNull("null")
                                    .join(Arrays.asList(new Serializable[]{"[deserialize] ", "exception: ", ex})));
                }
            }
        }
    }
}
