/*
 * Key.lookup interns names: equal strings give the same Key, also after serialization.
 */
package com.solvatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class KeyTest {
    @Test
    void equalNamesGiveTheSameKey() throws Exception {
        Key key = Key.lookup("Subject");
        // new String makes a separate String object with the same characters, so the same Key has
        // to come from equal text, not from the same String.
        assertSame(key, Key.lookup(new String("Subject")));
        // Lookup is case-sensitive, so "subject" gives a different Key.
        assertNotSame(key, Key.lookup("subject"));
        assertEquals("Subject", key.getName());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(key);
        out.close();
        // The Key is read back through Java serialization from the bytes written above.
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Deserialization hands back the instance already held for that name, not a new Key
        // object.
        assertSame(key, read);
    }
}
