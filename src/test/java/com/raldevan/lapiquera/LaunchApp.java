/*
 * Starts whichever activity the manifest marks as the launcher, prints its view tree and saves a
 * PNG of its window. The launch method asks the package manager for a MAIN/LAUNCHER activity in
 * the app's package and loads its class by name. It drives the class through Robolectric's
 * lifecycle and draws the laid-out decor view into a bitmap. main() runs the same class through
 * JUnitCore so it can be started without a build tool. The exit status is 0 only when the test
 * passed.
 */
package com.raldevan.lapiquera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * "Run the app" under Robolectric: starts the LAUNCHER activity named in AndroidManifest.xml, prints its view tree
 * and writes a PNG screenshot (native graphics) to target/screenshots/launcher.png.
 *   mvn test -Dtest=LaunchApp   (surefire's StubServer listener starts the stub server of stubs/server first)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LaunchApp {
    /**
     * Prints every failure's stack trace to stderr, then exits with 1 if anything failed.
     */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test public void launch() throws Exception {
        // Limits the match to the app's own package, so only its activities can be chosen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with more than one launcher activity, the package manager's order
        // decides, and with none get(0) throws.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        System.out.println("Launcher activity from manifest: " + cls.getName());
        // setup() runs create, start, post-create and resume, and visible() attaches the window,
        // so the decor view has a size before it is measured below.
        Activity a = Robolectric.buildActivity(cls, main).setup().visible().get();
        // Runs what the activity posted while starting, so the dump and the screenshot show the
        // settled screen.
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        dump(root, 0);

        int w = root.getWidth(), h = root.getHeight();
        System.out.println("decor view size: " + w + "x" + h);
        // createBitmap rejects a zero width or height, so an unlaid-out 0x0 view still yields a
        // 1x1 image instead of an exception.
        Bitmap bmp = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/launcher.png");
        // The path is relative to the working directory, so the file lands under the folder the
        // run was started from.
        out.getParentFile().mkdirs();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
        System.out.println("screenshot: " + out.getAbsolutePath() + " (" + out.length() + " bytes)");
    }

    /**
     * Prints one line per view, depth first, indented two spaces per level, e.g. `  TextView
     * #tvTitle "Hi" [300x60]`, with " hidden" added for INVISIBLE or GONE views.
     */
    public static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Ids not defined in resources, such as generated ones, have no entry name; the lookup
            // then throws and the line is printed without a name.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight())
          .append(v.getVisibility() == View.VISIBLE ? "" : " hidden").append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
