/*
 * Base for handlers that read the headers of incoming remote messages and react to them. A header
 * with version 4 makes handleRemoteMessage return true and is otherwise ignored. Otherwise, a
 * message type containing "REQUEST" gets an automatic reply, sent only when the success flag is
 * absent or true, and any other type posts a RemoteVersionUpdateEvent with the sender and version
 * on the EventBus.
 */
package com.milevo.toast.file.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.BaseManager;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.remote.event.RemoteVersionUpdateEvent;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;

import org.greenrobot.eventbus.EventBus;

public abstract class RemoteMessageHandler extends BaseManager {
    protected Gson gson = new Gson();

    protected RemoteMessageHandler() {
    }

    private void sendRemoteRequest(final String from, final String messageType, final String messageId) {

        RemoteConfig.TYPE responseType;
        try {
            // The reply type is the enum value after the request, so FILE_LIST_REQUEST is answered
            // with FILE_LIST_RESPONSE; a type name that TYPE does not know is dropped without a
            // reply.
            responseType = RemoteConfig.nextType(RemoteConfig.TYPE.valueOf(messageType));
        } catch (IllegalArgumentException e) {
            return;
        }
        String id = RemoteMessageUpDownloadConfig.createMessageId();
        // The reply goes back to the sender and carries the original message id next to its own
        // newly created id.
        Headers sendHeaders = RemoteMessageUpDownloadConfig.createHeaders(
                responseType.name(),
                id,
                from,
                messageId,
                false,
                961);

        String sendBody = gson.toJson(sendHeaders, new TypeToken<Headers>() {}.getType());

        ApiRequests.sendRemoteMessage(sendBody, null, response -> {

        }, error -> {

        });

    }

    protected boolean handleRemoteMessage(final Headers headers) {
        boolean isNotCompatibleVersion = 4 == headers.getVersion();

        if (!isNotCompatibleVersion) {
            final String from = headers.getFrom();
            final String messageType = headers.getMessageType();
            // A missing success flag counts as success; only an explicit false suppresses the
            // reply.
            boolean hasSameVersion = headers.getIsSuccessful() == null || headers.getIsSuccessful();
            // Substring test, so LAST_REQUEST_INFO also counts as a request and is answered with
            // NONE.
            if (messageType.contains("REQUEST")) {
                if (hasSameVersion) {
                    sendRemoteRequest(from, messageType, headers.getMessageId());
                }
            }
            else {
                final int version = headers.getVersion();
                EventBus.getDefault().post(new RemoteVersionUpdateEvent(from, version));
            }

        }
        return isNotCompatibleVersion;
    }
}
