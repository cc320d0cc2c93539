/*
 * Starts the app's launcher activity against the server replacement on loopback and follows at
 * most one activity that the launcher starts right away. It then draws the resulting window into a
 * 480x800 bitmap, saves it as target/start.png and prints the class of the screen shown and the
 * text it shows. The printed lines make the first screen readable without opening the image.
 */
package com.garvovik.vichatter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the server replacement on loopback, the launcher activity, a PNG of its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + Host.server().baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity top = Host.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // Follows a single hop only, for a launcher that immediately forwards to another screen; a
        // longer chain would leave the screenshot on an intermediate activity.
        if (shadowOf(top).peekNextStartedActivity() != null) top = Host.next(top);

        View decor = top.getWindow().getDecorView();
        Host.layOut(decor);
        // The canvas has a fixed size, so anything the layout places beyond 480x800 is clipped
        // from the PNG.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates target/ when it does not exist yet, because FileOutputStream fails if the parent
        // directory is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        System.out.println("top activity: " + top.getClass().getName());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their whole subtree, so only what a user would
        // see is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty TextView falls back to its hint, so an empty input field still prints its
            // prompt; if both are empty or the hint is null, nothing is printed.
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
