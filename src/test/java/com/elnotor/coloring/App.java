package com.elnotor.coloring;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnotor.coloring.activity.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it starts on a device: the Application (made by the test runner from the
 * manifest), then MainActivity from the launcher intent.
 */
public final class App {
    private App() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds; background threads work
     * meanwhile. Fails after ten seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    static MainActivity start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> texts(activity.findViewById(R.id.content_layout)).size() > 0);
        return activity;
    }

    /**
     * The texts of the rows that a list shows, in order.
     */
    static List<String> texts(View root) {
        return texts((RecyclerView) root.findViewById(R.id.recycler_view));
    }

    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView textView = list.getChildAt(i).findViewById(R.id.text_view);
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    /**
     * Taps the row of a list that shows the text.
     */
    static void click(View root, String text) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.getChildAt(texts(root).indexOf(text)).performClick();
    }

    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream output = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
    }
}
