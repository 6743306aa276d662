/*
 * Checks RemoteConfig.nextType, which pairs each message type with its answering type: a file-list
 * request maps to its response, and NONE maps to itself.
 */
package com.milevo.toast.file.remote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RemoteConfigTest {
    /** A request is answered with the type declared after it; the last type has none after it. */
    @Test
    public void requestsAreAnsweredWithTheNextTypeAndNoneWithNone() {
        assertEquals(RemoteConfig.TYPE.FILE_LIST_RESPONSE, RemoteConfig.nextType(RemoteConfig.TYPE.FILE_LIST_REQUEST));
        assertEquals(RemoteConfig.TYPE.NONE, RemoteConfig.nextType(RemoteConfig.TYPE.NONE));
    }
}
