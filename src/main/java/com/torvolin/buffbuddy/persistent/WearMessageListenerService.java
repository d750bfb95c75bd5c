package com.torvolin.buffbuddy.persistent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.torvolin.buffbuddy.WearKeys;

/**
 * Phone side of the watch link: a set completed on the watch arrives as a "/completesetfromwear"
 * message and is posted on the bus, where WorkoutService completes the current set.
 */
public class WearMessageListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (WearKeys.PATH_COMPLETE_SET.equals(messageEvent.getPath())) {
            BusProvider.getInstance().post(new SetCompletedFromWearEvent());
        }
    }
}
