/*
 * Drives the app end to end under Robolectric from system properties and prints each screen it
 * reaches. A stack of activity controllers mirrors the back stack: launching pushes MainActivity,
 * a started intent pushes the new activity, and back pops and destroys the top one. Each tap is
 * followed by settle, which runs the main looper until the screen looks complete, and by print,
 * which walks the view tree into text lines and saves a PNG. The step counter and the count of
 * analytics lines already shown are shared between the loop and print.
 */
package com.norriren.BillDance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import contentserver.ContentServer;

/**
 * The app's start here: Robolectric is its host. Starts the replacement servers, launches
 * MainActivity, plays the device (a location fix at -Dlat, -Dlong, the time zone -Dtz and the
 * storage under target/sdcard) and the user (each tap of -Dtaps in turn: an id name, name@N for that view in
 * row N of the screen's list, or back), and prints every screen, with a screenshot in
 * target/screens. Run: mvn -q test -Dtest=AppRunner -Dtaps=imgWeather,back
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /**
     * The top controller is the screen being shown; the one below it is what back returns to.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final File shots = new File("target/screens");
    /**
     * Numbers the printed screens and their screenshot files, starting at 1.
     */
    private int step;
    /**
     * How many "Analytics" log entries have already been printed, so each print lists only the new
     * ones.
     */
    private int analyticsSeen;

    @Test
    public void run() throws Exception {
        ContentServer.start();
        AppTest.requestsOneAtATime();
        // The default time zone is set before launch so that every date and time the app formats
        // uses it.
        TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("tz", "America/New_York")));
        BDData.imageCachePath = new File("target/sdcard/com.norriren.BillDance/imageCache").getAbsolutePath() + "/";
        shots.mkdirs();
        // setup takes the activity through create, start and resume before the fix is sent.
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());

        // The fix is sent after setup, so the launched activity already exists when it arrives.
        AppTest.locate(current(), Double.parseDouble(System.getProperty("lat", "35.0456")),
                Double.parseDouble(System.getProperty("long", "-85.3097")));
        settle();
        print("launch");

        // With no -Dtaps the split gives one empty string, and a doubled comma gives one too; both
        // are skipped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // As on a device, back goes to a showing dialog before it reaches the activity
            // underneath.
            if (tap.equals("back") && dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else if (tap.equals("back")) {
                screens.pop().pause().stop().destroy();
                // Backing out of the last screen ends the run without printing another screen.
                if (screens.isEmpty()) {
                    System.out.println("== the app has closed");
                    return;
                }
                screens.peek().restart().resume();
            } else {
                find(tap).performClick();
            }
            // getNextStartedActivity hands back each started intent only once, so a later tap does
            // not reopen it; the screen it leaves is paused and stopped but stays on the stack for
            // back.
            Intent started = shadowOf(current()).getNextStartedActivity();
            if (started != null) {
                // Only explicit intents, which name their component, can be followed here.
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                screens.peek().pause().stop();
                screens.push(Robolectric.buildActivity(type, started).setup());
            }
            settle();
            print("tap " + tap);
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    /** The view named by a tap: an id name, or name@N for that view in row N of the screen's list. */
    private View find(String tap) {
        // For example "imgSummaryView@2" gives the name imgSummaryView and row 2; a plain name
        // gives a single element.
        String[] nameRow = tap.split("@");
        int id = current().getResources().getIdentifier(nameRow[0], "id", current().getPackageName());
        View root = current().getWindow().getDecorView();
        if (nameRow.length > 1) {
            ListView list = first(root, ListView.class);
            int row = Integer.parseInt(nameRow[1]);
            // A ListView keeps child views only for the rows on screen, so the row is scrolled
            // into view and laid out first; with rows 10 to 15 showing, row 12 is child 12 - 10 =
            // 2.
            list.setSelection(row);
            settle();
            root = list.getChildAt(row - list.getFirstVisiblePosition());
        }
        // root is null when the row has no child view, and the lookup then fails with the message
        // below.
        View view = root == null ? null : root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + tap + " on " + current().getClass().getSimpleName());
        }
        return view;
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null if there is
     * none.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main looper run, for at most 30 seconds, until the screen has content and its images. */
    private void settle() {
        // The limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            // Each round moves the main looper's clock on 100 ms and runs whatever became due; the
            // short real sleep gives background threads time to deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Readiness is checked only from the sixth round on, after at least 600 ms of looper
            // time.
            if (i >= 5 && ready()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and waiting stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private boolean ready() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A non-cancelable dialog that is showing counts as still loading.
        if (dialog != null && dialog.isShowing() && !shadowOf(dialog).isCancelable()) {
            return false;
        }
        ViewGroup content = current().findViewById(android.R.id.content);
        if (content.getChildCount() == 0) {
            return false;
        }
        List<String> lines = new ArrayList<>();
        describe(content, lines);
        // A visible ImageView still without a drawable keeps the screen not ready, so a picture
        // that never arrives makes settle wait the full 30 seconds.
        return lines.stream().noneMatch(line -> line.endsWith("(no image)"));
    }

    private void print(String what) throws Exception {
        step++;
        System.out.println("== " + step + ". " + what + ": " + current().getClass().getSimpleName());
        List<String> lines = new ArrayList<>();
        describe(current().getWindow().getDecorView(), lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An AlertDialog is reported by its title and message; any other showing dialog has its
        // views described.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            lines.add("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
        } else if (dialog != null && dialog.isShowing()) {
            lines.add("dialog:");
            describe(dialog.getWindow().getDecorView(), lines);
        }
        List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("Analytics");
        for (; analyticsSeen < analytics.size(); analyticsSeen++) {
            lines.add("analytics: " + analytics.get(analyticsSeen).msg);
        }
        lines.forEach(line -> System.out.println("  " + line));

        View screen = current().getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: a 480-pixel-wide screen and a 400-pixel dialog
            // shift it right by 40.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // Step 3 on MainActivity gives 03-MainActivity.png, so files sort in order up to step 99.
        File shot = new File(shots, String.format("%02d-%s.png", step, current().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + shot.getPath());
    }

    /** Every shown text, whether each image holds a picture, and what a video or web view was given. */
    private void describe(View view, List<String> lines) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with a positive id get a resource name; others print with an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A TextView with no text adds no line and is not searched further.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            // The "(no image)" ending is what ready() looks for.
            lines.add(name + ": " + (((ImageView) view).getDrawable() != null ? "(image)" : "(no image)"));
        } else if (view instanceof VideoView) {
            lines.add(name + ": video " + shadowOf((VideoView) view).getVideoURIString());
        } else if (view instanceof WebView) {
            lines.add(name + ": web page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}
