/*
 * Writes a Template to bytes with Java serialization after giving it the application context,
 * reads it back and checks that the name survives the round trip.
 */
package com.torletro.roma.entity;

import static org.junit.Assert.assertEquals;

import com.renvivel.ycf.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** A template, a serializable entry of a catalog. */
@RunWith(AppTestRunner.class)
public class TemplateTest {
    @Test
    public void templateWithContextSerializes() throws Exception {
        Template template = new Template(0, "%@", "2", "Gold Frame", 0, null, 7, null);
        // With a context set, writeObject must still succeed, which is the case this test covers.
        template.setContext(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(template);
        }
        // Read back from the written bytes, not from the original object.
        Template read = (Template) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Gold Frame", read.getName());
    }
}
