package com.elnotor.coloring;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.elnotor.coloring.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the bundled data is imported, Home shows the top-level topics with their pictures as
 * thumbnails, and the drawer lists Home, Recent and each top-level topic (with the data server
 * running, the synced ones too). It prints both and writes
 * target/start-home.png and target/start-drawer.png.
 */
public class StartTest extends AppTestCase {
    private static final List<String> BUNDLED_TOPICS = Arrays.asList("Animals", "Flowers", "Nature", "Vehicles");

    /**
     * The bundled topics among the titles; a data server, when one runs, may add others.
     */
    private static List<String> bundled(List<String> titles) {
        List<String> bundled = new ArrayList<>(titles);
        bundled.retainAll(BUNDLED_TOPICS);
        return bundled;
    }

    @Test
    public void startShowsHomeGridAndDrawer() throws Exception {
        MainActivity activity = App.start();
        View content = activity.findViewById(R.id.content_layout);
        RecyclerView grid = content.findViewById(R.id.recycler_view);
        App.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).findViewById(R.id.progress_bar).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
        System.out.println("Home: " + App.texts(content));
        assertEquals(BUNDLED_TOPICS, bundled(App.texts(content)));

        // A loaded thumbnail shows the picture: white regions on black.
        View thumbnail = grid.getChildAt(0).findViewById(R.id.coloring_view);
        Bitmap thumbnailBitmap = App.draw(thumbnail);
        assertEquals(Color.BLACK, thumbnailBitmap.getPixel(2, 2));
        assertEquals(Color.WHITE, thumbnailBitmap.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() * 3 / 4));
        View root = activity.getWindow().getDecorView();
        App.save(App.draw(root), "target/start-home.png");

        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.LEFT, false);
        View menu = activity.findViewById(R.id.menu_fragment);
        App.waitFor(() -> drawerLayout.isDrawerOpen(Gravity.LEFT) && App.texts(menu).size() > 0);
        System.out.println("Drawer: " + App.texts(menu));
        assertEquals(Arrays.asList("Home", "Recent"), App.texts(menu).subList(0, 2));
        assertEquals(BUNDLED_TOPICS, bundled(App.texts(menu)));
        assertTrue(menu.findViewById(R.id.premium_button).getHeight() == 0);
        App.save(App.draw(root), "target/start-drawer.png");
    }
}
