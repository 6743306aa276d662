/*
 * Round-trips message headers through JsonConverter. The JSON must use the wire names such as
 * relateTo and version and must leave out the unset errorCode. Reading it back must restore every
 * field.
 */
package com.milevo.toast.file.updownload.remotemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.remote.model.Headers;

import java.lang.reflect.Type;

import org.junit.Test;

public class JsonConverterTest {

    @Test
    public void headersRoundTripUnderTheirWireNames() {
        Headers headers = new Headers();
        headers.setMessageType("PONG");
        headers.setMessageId("m2");
        headers.setFrom("DEV1");
        headers.setTo("PEER");
        headers.setRelateTo("m1");
        headers.setIsSuccessful(true);
        headers.setVersion(4);
        // The TypeToken supplies the Headers type for both conversion directions.
        Type type = new TypeToken<Headers>() {}.getType();

        String json = JsonConverter.toJson(headers, type);
        JsonObject wire = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("m1", wire.get("relateTo").getAsString());
        assertEquals(4, wire.get("version").getAsInt());
        // errorCode was never set, so its absence shows that null fields are not written.
        assertFalse(wire.has("errorCode"));

        Headers back = JsonConverter.fromJson(json, type);
        assertEquals("PONG", back.getMessageType());
        assertEquals("m2", back.getMessageId());
        assertEquals("DEV1", back.getFrom());
        assertEquals("PEER", back.getTo());
        assertEquals("m1", back.getRelateTo());
        // isSuccessful comes back as a boxed Boolean.
        assertEquals(Boolean.TRUE, back.getIsSuccessful());
        assertEquals(4, back.getVersion());
        // The field left out of the JSON reads back as null.
        assertNull(back.getErrorCode());
    }
}
