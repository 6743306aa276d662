/*
 * Converts AnalyticsEvent to and from bytes for the event queue using standard Java object
 * serialization, which depends on AnalyticsEvent being Serializable with a fixed serialVersionUID.
 */
package com.pridalio.android.push.analytics.transfer;

import androidx.annotation.NonNull;

import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.queue.Serializers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EventSerializer implements Serializers.Serializer<AnalyticsEvent> {

    @Override
    public AnalyticsEvent deserialize(@NonNull byte[] data) throws IOException, ClassNotFoundException {
        // Bytes holding another class throw ClassCastException at this cast.
        return (AnalyticsEvent) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
    }

    @Override
    public byte[] serialize(@NonNull AnalyticsEvent data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(data);
        // flush moves buffered data into baos before its bytes are copied out.
        oos.flush();

        return baos.toByteArray();
    }
}
