package com.elnotor.coloring;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnotor.coloring.activity.ColoringActivity;
import com.elnotor.coloring.activity.MainActivity;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.Preferences;
import com.elnotor.coloring.model.RealmPicture;
import com.elnotor.coloring.model.RealmTopic;
import com.elnotor.coloring.model.SVG;
import com.elnotor.coloring.view.ColoringView;
import com.elnotor.coloring.view.GradientView;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.msgpack.MessagePack;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.support.v7.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The colouring screen, opened as the pictures list opens it.
 */
public class ColoringTest extends AppTestCase {
    // Points inside the cat picture (200 x 200), in picture units: its head and its body, and one
    // outside every region.
    static final float[] HEAD = {0.5f, 0.3f};
    static final float[] BODY = {0.5f, 0.75f};
    static final float[] OUTSIDE = {0.05f, 0.05f};

    static ActivityController<ColoringActivity> open(String pictureId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class)
                .putExtra(ColoringActivity.PICTURE_ID_EXTRA_KEY, pictureId);
        ActivityController<ColoringActivity> controller = Robolectric.buildActivity(ColoringActivity.class, intent).setup();
        ColoringActivity activity = controller.get();
        App.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return controller;
    }

    static ColoringView coloringView(ColoringActivity activity) {
        return (ColoringView) activity.findViewById(R.id.coloring_view);
    }

    /**
     * A tap, as the fingers send it, at a point of the picture.
     */
    static void tap(ColoringView view, float[] point) {
        View image = view.getChildAt(0);
        float x = image.getLeft() + point[0] * image.getWidth();
        float y = image.getTop() + point[1] * image.getHeight();
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int pixel(ColoringView view, float[] point) {
        View image = view.getChildAt(0);
        return App.draw(image).getPixel((int) (point[0] * image.getWidth()), (int) (point[1] * image.getHeight()));
    }

    @Test
    public void tapFillsRedoStepsBackAndEraseResets() throws Exception {
        App.start();
        ColoringActivity activity = open("cat").get();
        ColoringView view = coloringView(activity);
        View redo = activity.findViewById(R.id.redo_image_button);
        View eraser = activity.findViewById(R.id.eraser_image_button);
        int fill = Preferences.getInstance().getCurrentPaletteColor();
        assertEquals(Color.WHITE, pixel(view, HEAD));
        assertFalse(redo.isEnabled());
        assertFalse(eraser.isEnabled());

        tap(view, HEAD);
        assertEquals(fill, pixel(view, HEAD));
        assertTrue(redo.isEnabled());
        assertTrue(eraser.isEnabled());
        tap(view, OUTSIDE);
        assertEquals(Color.BLACK, pixel(view, OUTSIDE));

        tap(view, BODY);
        redo.performClick();
        assertEquals(Color.WHITE, pixel(view, BODY));
        assertEquals(fill, pixel(view, HEAD));
        redo.performClick();
        assertEquals(Color.WHITE, pixel(view, HEAD));
        assertFalse(redo.isEnabled());

        tap(view, HEAD);
        eraser.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals(fill, pixel(view, HEAD));
        eraser.performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(Color.WHITE, pixel(view, HEAD));
        assertFalse(redo.isEnabled());
        assertFalse(eraser.isEnabled());
    }

    /**
     * The colour that a swatch of a colour strip shows, beside its selection dot.
     */
    static int swatchColor(View colorView) {
        return App.draw(colorView).getPixel(colorView.getWidth() / 2 + colorView.getHeight() / 3, colorView.getHeight() / 2);
    }

    static RecyclerView strip(ColoringActivity activity, int id) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    @Test
    public void colorStripsPickTheFillColorAndKeepInStep() throws Exception {
        App.start();
        DataManager.getManager().updateRealmPaletteId("0200-ocean");
        ColoringActivity activity = open("cat").get();
        ColoringView view = coloringView(activity);
        RecyclerView palette = strip(activity, R.id.realm_colors_view);
        RecyclerView recent = strip(activity, R.id.current_palette_colors_view);

        palette.getChildAt(1).performClick();
        int picked = Color.parseColor("#0077b6");
        assertEquals(picked, Preferences.getInstance().getCurrentPaletteColor());
        assertEquals(picked, (int) DataManager.getManager().getCurrentPaletteColors().get(0));
        App.waitFor(() -> recent.getChildCount() == 5 && swatchColor(recent.getChildAt(0)) == picked);
        tap(view, HEAD);
        assertEquals(picked, pixel(view, HEAD));

        // A pick in the recent strip moves the palette strip's selection to the same colour.
        int other = swatchColor(recent.getChildAt(1));
        recent.getChildAt(1).performClick();
        App.idle();
        for (int i = 0; i < palette.getChildCount(); i++) {
            View swatch = palette.getChildAt(i).findViewById(R.id.color_view);
            assertEquals(swatchColor(swatch) == other, swatch.isSelected());
        }

        // The far end of the gradient slider gives a darker shade of the colour.
        GradientView gradient = (GradientView) activity.findViewById(R.id.gradient_view);
        long time = SystemClock.uptimeMillis();
        float x = gradient.getWidth() - 1;
        gradient.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        gradient.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 1, 0));
        assertNotEquals(other, gradient.getCurrentColor());
        tap(view, BODY);
        assertEquals(gradient.getCurrentColor(), pixel(view, BODY));
    }

    // A tall screen, so that the list, a quarter of it, shows every palette.
    @Test
    @Config(qualifiers = "h1200dp")
    public void palettesListPicksAStoredPalette() throws Exception {
        App.start();
        ColoringActivity activity = open("cat").get();
        View palettesLayout = activity.findViewById(R.id.palettes_layout);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.palettes_recycler_view);

        activity.findViewById(R.id.palettes_image_button).performClick();
        App.waitFor(() -> App.draw(activity.getWindow().getDecorView()) != null && App.texts(list).size() == 3);
        assertEquals(View.VISIBLE, palettesLayout.getVisibility());
        assertEquals(Arrays.asList("Roller Rink", "Ocean", "Sunset"), App.texts(list));
        assertTrue(list.getChildAt(0).isSelected());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.premium_image_view).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.premium_image_view).getVisibility());

        // Premium is locked: the premium palette is not applied.
        list.getChildAt(2).performClick();
        assertEquals("0100-roller-rink", Preferences.getInstance().getRealmPaletteId());

        list.getChildAt(1).performClick();
        assertEquals("0200-ocean", Preferences.getInstance().getRealmPaletteId());
        assertEquals(Color.parseColor("#03045e"), (int) DataManager.getManager().getRealmPaletteColors().get(0));
        App.waitFor(() -> App.draw(activity.getWindow().getDecorView()) != null && palettesLayout.getVisibility() == View.GONE);
        assertEquals(Color.parseColor("#03045e"), swatchColor(strip(activity, R.id.realm_colors_view).getChildAt(0)));

        activity.findViewById(R.id.palettes_image_button).performClick();
        App.waitFor(() -> palettesLayout.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.palettes_tap_layout).performClick();
        App.waitFor(() -> App.draw(activity.getWindow().getDecorView()) != null && palettesLayout.getVisibility() == View.GONE);
    }

    static MotionEvent touch(long downTime, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Two fingers go down from pixels either side of the centre, and each moves step pixels further
     * out twenty times (in, when negative); they stay down. Returns the gesture's down time.
     */
    static long pinch(ColoringView view, float from, float step) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, cx - from, cy));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from, cy, cx + from, cy));
        for (int i = 1; i <= 20; i++) {
            SystemClock.sleep(10);
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, cx - from - step * i, cy, cx + from + step * i, cy));
        }
        return down;
    }

    /**
     * Lifts the two fingers of a pinch, at pixels either side of the centre.
     */
    static void lift(ColoringView view, long down, float at) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - at, cy, cx + at, cy));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, cx - at, cy));
    }

    @Test
    public void pinchZoomsAndDragPans() throws Exception {
        App.start();
        ColoringActivity activity = open("tulip").get();
        ColoringView view = coloringView(activity);
        View image = view.getChildAt(0);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;

        // Pinching in stops when the shorter side is half the frame's.
        long down = pinch(view, 240, -11);
        assertEquals(0.5f, Math.min(image.getWidth() / (float) view.getWidth(), image.getHeight() / (float) view.getHeight()), 0.01f);
        lift(view, down, 20);

        int width = image.getWidth();
        lift(view, pinch(view, 40, 10), 240);
        assertTrue(image.getWidth() > width * 2);

        int left = image.getLeft();
        down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, cx, cy));
        for (int step = 1; step <= 5; step++) {
            SystemClock.sleep(10);
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, cx + 10 * step, cy));
        }
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, cx + 50, cy));
        assertEquals(left + 50, image.getLeft());
    }

    @Test
    public void anUnreadablePictureOrNoneLeavesTheScreenUsable() throws Exception {
        App.start();
        // A saved file cut short: each load of it ends, with nothing shown.
        File file = new File(RuntimeEnvironment.getApplication().getDir("data", 0), "Pictures/dog.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new MessagePack().write(Arrays.asList(100, 100, 1, 0, 2)));
        open("dog");
        open("dog");

        // No picture has the id: Done opens nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class)
                .putExtra(ColoringActivity.PICTURE_ID_EXTRA_KEY, "missing");
        ColoringActivity activity = Robolectric.buildActivity(ColoringActivity.class, intent).setup().get();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.done_item)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The file that a picture is saved to: in external storage when it is mounted, else inside.
     */
    static File savedFile(String image) {
        File external = RuntimeEnvironment.getApplication().getExternalFilesDir("data");
        File file = external != null ? new File(external, image) : null;
        return file != null && file.exists() ? file : new File(RuntimeEnvironment.getApplication().getDir("data", 0), image);
    }

    static void colorAndLeave(String pictureId, float[] point) throws Exception {
        ActivityController<ColoringActivity> controller = open(pictureId);
        tap(coloringView(controller.get()), point);
        controller.pause().stop().destroy();
        Realm realm = Realm.getDefaultInstance();
        App.waitFor(() -> realm.where(RealmPicture.class).equalTo("id", pictureId).findFirst().getModifiedAt() != null);
        realm.close();
    }

    @Test
    public void leavingSavesAndReopeningShowsTheFills() throws Exception {
        MainActivity main = App.start();
        int fill = Preferences.getInstance().getCurrentPaletteColor();
        colorAndLeave("cat", HEAD);

        SVG saved = new SVG(new FileInputStream(savedFile("Pictures/cat.bin")));
        assertEquals(Arrays.asList(0), saved.historyPathIndexes);
        assertEquals(Arrays.asList(0), saved.historyFills);
        Realm realm = Realm.getDefaultInstance();
        RealmTopic animals = realm.where(RealmTopic.class).equalTo("id", "animals").findFirst();
        assertNotNull(animals.getModifiedAt());
        assertEquals("Pictures/cat.bin", animals.getImage());
        realm.close();

        // Recent lists the saved pictures, newest first.
        Thread.sleep(5);
        colorAndLeave("dog", new float[]{0.25f, 0.25f});
        main.onSelectMenu(new com.elnotor.coloring.model.Menu(com.elnotor.coloring.model.Menu.MenuType.Recent, main));
        App.waitFor(() -> BrowseTest.pictureIds(main, main.findViewById(R.id.content_layout)).equals(Arrays.asList("dog", "cat")));

        // As after a restart, the picture is read from its file: the fill is there and redo goes on.
        DataManager.getManager().initialize(RuntimeEnvironment.getApplication());
        ColoringActivity activity = open("cat").get();
        ColoringView view = coloringView(activity);
        assertEquals(fill, pixel(view, HEAD));
        activity.findViewById(R.id.redo_image_button).performClick();
        assertEquals(Color.WHITE, pixel(view, HEAD));
    }
}
