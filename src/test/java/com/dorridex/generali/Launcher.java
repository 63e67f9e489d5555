package com.dorridex.generali;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.generali.connection.LocationHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of starting the app (README's start command, `mvn test -Pstart`): starts the
 * launcher activity of the manifest as a phone would (storage mounted), answers the permission
 * request with "allow" as a user would, lets the app's own code run, and follows the screens it
 * opens. Each screen is reported with its views (and the latest toast) and saved as
 * target/screens/N-Name.png.
 *
 * What a user types and taps comes in the system property "steps", in order, each acted on as soon
 * as a view with that id name shows on the current screen or its dialog: "id=text" types the text,
 * "click=id" taps the view, e.g. -Dsteps=username=asha,password=secret,click=login.
 *
 * Between 09:00 and 18:00 the splash screen asks Google Play services, which this host lacks, for
 * the location settings; within those hours the device's clock is first set to 20:00 by its time
 * zone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        if (LocationHelper.isWithinOfficeHours()) {
            int offsetHours = (20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offsetHours > 12 ? offsetHours - 24 : offsetHours)));
            System.out.println("DEVICE CLOCK: within office hours, set to 20:00 (time zone " + TimeZone.getDefault().getID() + "), as Play services is not on this host");
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        String steps = System.getProperty("steps", "");
        Deque<String> todo = new ArrayDeque<>(Arrays.asList(steps.isEmpty() ? new String[0] : steps.split(",")));
        for (int screen = 1; activity != null && screen <= 8; screen++) {
            System.out.println("SCREEN " + screen + ": " + activity.getClass().getName());
            Intent next = null;
            for (int i = 0; i < 40 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
                next = shadowOf(app).getNextStartedActivity();
                if (next == null && !todo.isEmpty() && act(activity, todo.peek())) {
                    System.out.println("  step " + todo.poll());
                    i = 0;
                }
            }
            report(screen, activity);
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Types or taps as the step says, once its view shows; false while it doesn't. */
    private static boolean act(Activity activity, String step) {
        boolean click = step.startsWith("click=");
        String id = click ? step.substring(6) : step.substring(0, step.indexOf('='));
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(resId) : null;
        if (view == null) {
            view = activity.findViewById(resId);
        }
        if (resId == 0 || view == null || !view.isShown()) {
            return false;
        }
        if (click) {
            view.performClick();
        } else {
            ((TextView) view).setText(step.substring(step.indexOf('=') + 1));
        }
        return true;
    }

    private static void report(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? activityIdName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String activityIdName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
