// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Sends messages to the live WearableListenerServices of this process.
 */
public class MessageApi {
    MessageApi() {
    }

    /**
     * Hands the message to every live WearableListenerService on the calling thread, whatever the
     * node id; all nodes live in this process.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        WearableListenerService.deliverMessage(path);
        return new PendingResult<>(new SendMessageResult());
    }

    public static class SendMessageResult implements Result {
        private SendMessageResult() {
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }
}
