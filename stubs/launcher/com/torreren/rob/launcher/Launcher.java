// Stand-in for the phone's launcher: starts the app's launcher activity under Robolectric (the
// Android host), lets it run for a few seconds, prints what its screen shows and saves a screenshot
// to target/home.png. Run with `mvn test -Dtest=Launcher` (see the README).
package com.torreren.rob.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Opens the app's first launcher activity in Robolectric with native graphics, idles the main
 * looper 100 times 50 ms apart so background work can finish, then writes each visible non-empty
 * text to target/home.txt, echoes it, and saves the drawn window as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().queryIntentActivities(home, 0).get(0).activityInfo;
        home.setClassName(info.packageName, info.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
        Activity activity = Robolectric.buildActivity(screen, home).setup().get();
        for (int i = 0; i < 100; i++) {  // the app's background work (the first data update) runs meanwhile
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        try (PrintStream out = new PrintStream(new FileOutputStream("target/home.txt"), true, "UTF-8")) {
            out.println(activity.getTitle() + " (" + info.name + ")");
            print(root, out);
        }
        System.out.print(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/home.txt")), "UTF-8"));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: target/home.png");
    }

    private static void print(View view, PrintStream out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
