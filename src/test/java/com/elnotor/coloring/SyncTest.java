/*
 * Tests that run the app against a data server, a python3 process started on the port from the
 * app's data_server_url resource. They check four cases: new topics and palettes are imported, an
 * empty store receives everything, a failed download answers with nothing, and a server answering
 * 500 is tried three times. startServer must run before App.start so the app's first sync finds
 * the server listening. stopServer ends the process after each test, which frees the port for the
 * next one. The last test uses its own socket on that port instead of the script.
 */
package com.elnotor.coloring;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnotor.coloring.activity.MainActivity;
import com.elnotor.coloring.activity.PicturesActivity;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.model.RealmPalette;
import com.elnotor.coloring.model.RealmTopic;
import com.elnotor.coloring.model.SVG;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The sync with the data server stand-in, started where the app's setting points, and the
 * download of pictures that are not bundled.
 */
public class SyncTest extends AppTestCase {
    private Process server;

    /**
     * The URL is expected to carry an explicit port. Uri.getPort returns -1 when it has none.
     */
    static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.data_server_url)).getPort();
    }

    /**
     * Starts the server before the main looper runs, so before the app's first sync.
     */
    void startServer() throws Exception {
        // Output and errors go together into target/data-server.log, where a failed start can be
        // read.
        server = new ProcessBuilder("python3", "stubs/data-server/data_server.py", "stubs/data-server/data.json", String.valueOf(port()))
                .redirectErrorStream(true).redirectOutput(new File("target/data-server.log")).start();
        // Up to 100 connection tries, 100 ms apart, so about 10 seconds. The first connect that
        // succeeds shows the server is listening, and try-with-resources closes that socket at
        // once.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port())) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // After 100 refused connections the test fails here.
        throw new AssertionError("The data server did not start");
    }

    @After
    public void stopServer() throws Exception {
        // waitFor after destroy makes sure the process has exited, so the port is free before
        // another test starts a server.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void syncImportsNewRecordsAndDownloadsTheirPictures() throws Exception {
        startServer();
        MainActivity main = App.start();
        View content = main.findViewById(R.id.content_layout);
        // The synced topic "Space" is sorted among the bundled titles, between Nature and
        // Vehicles.
        App.waitFor(() -> App.texts(content).contains("Space"));
        assertEquals(Arrays.asList("Animals", "Flowers", "Nature", "Space", "Vehicles"), App.texts(content));
        App.waitFor(() -> App.texts(main.findViewById(R.id.menu_fragment)).contains("Space"));
        Realm realm = Realm.getDefaultInstance();
        // The palette 0500-forest is only in the server's data, so finding it proves the sync
        // stored its records.
        assertNotNull(realm.where(RealmPalette.class).equalTo("id", "0500-forest").findFirst());
        realm.close();

        // The rocket's image is a URL: its thumbnail is downloaded, then shown.
        Intent intent = new Intent(main, PicturesActivity.class).putExtra(PicturesActivity.TOPIC_ID_EXTRA_KEY, "space");
        PicturesActivity pictures = Robolectric.buildActivity(PicturesActivity.class, intent).setup().get();
        RecyclerView list = pictures.findViewById(R.id.content_layout).findViewById(R.id.recycler_view);
        // The space topic holds one picture; a hidden progress bar means its downloaded thumbnail
        // is loaded.
        App.waitFor(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        View thumbnail = list.getChildAt(0).findViewById(R.id.coloring_view);
        // A black pixel near the corner is how a loaded thumbnail looks, as in the start test.
        assertEquals(0xFF000000, App.draw(thumbnail).getPixel(2, 2));
    }

    @Test
    public void anEmptyStoreAsksForEverything() throws Exception {
        startServer();
        // The bundled import fails, so the tables are empty when the sync asks.
        DataManager.getManager().initialize(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() {
                return new File(super.getFilesDir(), "empty");
            }

            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("No assets");
            }
        });
        Realm realm = Realm.getDefaultInstance();
        App.waitFor(() -> realm.where(RealmPalette.class).equalTo("id", "0500-forest").findFirst() != null);
        // The topic "animals" is normally bundled; here it can only have come from the server.
        assertNotNull(realm.where(RealmTopic.class).equalTo("id", "animals").findFirst());
        realm.close();
    }

    @Test
    public void aFailedDownloadAnswersWithNothing() throws Exception {
        startServer();
        // Single-element arrays let the callback lambda store its arguments.
        SVG[] answer = {null};
        String[] answered = {null};
        DataManager.getManager().loadImage("http://127.0.0.1:" + port() + "/Pictures/missing.bin", (image, svg) -> {
            answered[0] = image;
            answer[0] = svg;
        });
        // Waits on the image argument, which is non-null even when the download fails, while the
        // SVG is null.
        App.waitFor(() -> answered[0] != null);
        assertEquals(null, answer[0]);
    }

    @Test
    public void aFailingServerIsAskedThreeTimesThenTheBundledDataStays() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // A server on the app's port that answers every request with 500 and an empty body,
        // counting each answer.
        try (ServerSocket failing = new ServerSocket(port())) {
            new Thread(() -> {
                while (true) {
                    // The loop ends when accept throws, which happens once try-with-resources
                    // closes the ServerSocket.
                    try (Socket socket = failing.accept()) {
                        new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                        socket.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\n\r\n".getBytes());
                        tries.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            MainActivity main = App.start();
            // After three tries, the 500 ms pause and the idle give a fourth request time to show
            // up; the count must still be 3.
            App.waitFor(() -> tries.get() == 3);
            Thread.sleep(500);
            App.idle();
            assertEquals(3, tries.get());
            // With every request failed, the bundled topics are left unchanged.
            assertEquals(Arrays.asList("Animals", "Flowers", "Nature", "Vehicles"), App.texts(main.findViewById(R.id.content_layout)));
        }
    }
}
