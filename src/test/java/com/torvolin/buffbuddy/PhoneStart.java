package com.torvolin.buffbuddy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the phone app as a launcher would: the manifest's launcher activity under the manifest's
 * application. Prints what the screen shows and writes target/phone-start.png.
 * Run: mvn -B test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart extends Screens {

    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity launcher = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        System.out.print(texts(launcher.getWindow().getDecorView()));
        screenshot(launcher, "target/phone-start.png");
    }
}
