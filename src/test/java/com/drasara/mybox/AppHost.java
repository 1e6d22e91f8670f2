package com.drasara.mybox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host for the README's start command (not a test: surefire runs it only when named):
 * starts the server stand-in, launches the manifest's launcher activity under Robolectric, lets
 * the app run until it settles,
 * prints the screen it reached and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws Exception {
        ServerStandIn.start();
        AppDriver driver = new AppDriver();
        Activity screen = driver.launch(driver.app.getPackageManager()
                .getLaunchIntentForPackage(driver.app.getPackageName()));
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }
}
