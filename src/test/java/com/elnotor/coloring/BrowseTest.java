package com.elnotor.coloring;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.elnotor.coloring.activity.ColoringActivity;
import com.elnotor.coloring.activity.MainActivity;
import com.elnotor.coloring.activity.PicturesActivity;
import com.elnotor.coloring.fragment.HomeFragment;
import com.elnotor.coloring.fragment.PicturesFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, the drawer, a topic's pictures and Recent, from the app's start.
 */
public class BrowseTest extends AppTestCase {

    /**
     * Taps each row of a pictures list and returns the ids of the pictures that open.
     */
    static List<String> pictureIds(android.app.Activity activity, View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            ids.add(intent == null ? null : intent.getStringExtra(ColoringActivity.PICTURE_ID_EXTRA_KEY));
        }
        return ids;
    }

    @Test
    public void homeTopicOpensItsPictures() throws Exception {
        MainActivity main = App.start();
        App.click(main.findViewById(R.id.content_layout), "Animals");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PicturesActivity.class.getName(), intent.getComponent().getClassName());

        PicturesActivity pictures = Robolectric.buildActivity(PicturesActivity.class, intent).setup().get();
        View content = pictures.findViewById(R.id.content_layout);
        App.waitFor(() -> ((RecyclerView) content.findViewById(R.id.recycler_view)).getChildCount() == 2);
        assertEquals("Animals", pictures.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("cat", "dog"), pictureIds(pictures, content));
    }

    @Test
    public void lockedPremiumTopicAndPictureOpenNothing() throws Exception {
        MainActivity main = App.start();
        View content = main.findViewById(R.id.content_layout);
        RecyclerView grid = content.findViewById(R.id.recycler_view);
        View vehicles = grid.getChildAt(App.texts(content).indexOf("Vehicles"));
        assertEquals(View.VISIBLE, vehicles.findViewById(R.id.premium_image_view).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.premium_image_view).getVisibility());
        vehicles.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent intent = new Intent(main, PicturesActivity.class).putExtra(PicturesActivity.TOPIC_ID_EXTRA_KEY, "sea");
        PicturesActivity pictures = Robolectric.buildActivity(PicturesActivity.class, intent).setup().get();
        View picturesContent = pictures.findViewById(R.id.content_layout);
        RecyclerView list = picturesContent.findViewById(R.id.recycler_view);
        App.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("fish", null), pictureIds(pictures, picturesContent));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.premium_image_view).getVisibility());
    }

    @Test
    public void drawerPicksSwapTheContent() throws Exception {
        MainActivity main = App.start();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View menu = main.findViewById(R.id.menu_fragment);

        drawerLayout.openDrawer(Gravity.LEFT, false);
        App.click(menu, "Animals");
        App.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PicturesFragment);
        assertEquals("Animals", main.getSupportActionBar().getTitle());
        App.waitFor(() -> pictureIds(main, main.findViewById(R.id.content_layout)).equals(Arrays.asList("cat", "dog")));

        // A topic with child topics lists them.
        App.click(menu, "Nature");
        App.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof HomeFragment
                && App.texts(main.findViewById(R.id.content_layout)).equals(Arrays.asList("Sea")));

        App.click(menu, "Recent");
        App.waitFor(() -> "Recent".equals(main.getSupportActionBar().getTitle()));
        assertTrue(pictureIds(main, main.findViewById(R.id.content_layout)).isEmpty());

        // Tapping the selected entry only closes the drawer; drawing runs its animation.
        drawerLayout.openDrawer(Gravity.LEFT, false);
        App.waitFor(() -> drawerLayout.isDrawerOpen(Gravity.LEFT));
        App.click(menu, "Recent");
        App.waitFor(() -> App.draw(main.getWindow().getDecorView()) != null && !drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals("Recent", main.getSupportActionBar().getTitle());
    }
}
