package com.torvolin.buffbuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

/**
 * Starts the wear app as the watch would: the listener service gets the phone's first data item
 * (as WorkoutService writes it), and the ongoing notification's display intent opens
 * NotificationActivity. Prints what it shows and writes target/wear-start.png.
 * Run: mvn -B test -Dtest=WearStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WearApplication.class, qualifiers = "w320dp-h320dp-xhdpi")
public class WearStart extends Screens {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        services.add(Robolectric.buildService(OngoingNotificationListenerService.class).create());

        // The phone's side: the data item as WorkoutService puts it when its client connects.
        GoogleApiClient phone = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        phone.blockingConnect(30, TimeUnit.SECONDS);
        PutDataMapRequest request = PutDataMapRequest.create(WearKeys.PATH);
        request.getDataMap().putString(WearKeys.KEY_EX_NAME, "Squat");
        request.getDataMap().putString(WearKeys.KEY_SETS, "Set 1/3");
        request.getDataMap().putInt(WearKeys.KEY_CHANGE_KEY, 0);
        request.getDataMap().putBoolean(WearKeys.KEY_FIRST, true);
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
        idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        NotificationActivity screen = open(NotificationActivity.class,
                shadowOf(new Notification.WearableExtender(notification).getDisplayIntent()).getSavedIntent());
        System.out.print(texts(screen.getWindow().getDecorView()));
        screenshot(screen, "target/wear-start.png");
    }
}
