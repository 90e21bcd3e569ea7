/*
 * Checks that a ContentRequestBean holding an Android Context still round-trips through Java
 * object serialization and keeps its title.
 */
package com.torbelio.library.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContentRequestBeanTest {

    /** A request that has its context set still travels serialized, as an extra does. */
    @Test
    public void aRequestWithItsContextSerializes() throws Exception {
        ContentRequestBean request = new ContentRequestBean();
        // An Application is not Serializable, so writeObject would throw NotSerializableException
        // if the context were written with the bean.
        request.setContext(RuntimeEnvironment.getApplication());
        request.setTitle("take");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(request);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The title set before serializing must survive the round trip.
        assertEquals("take", ((ContentRequestBean) back).getTitle());
    }
}
