/*
 * Robolectric tests of the share screen reached from the colouring screen's Done item. They cover
 * the chooser, Instagram, Facebook and Twitter, saving to shared storage, collapsed ads and the
 * premium unlock. openShare presses Done on the cat, builds the ShareActivity from the intent that
 * press started and waits for its progress bar to go, so later reads see a prepared picture.
 * shared clicks the share button and decodes the file behind the sent stream URI; pixel checks on
 * that image tell whether the watermark was drawn. install registers an activity with an image
 * ACTION_SEND filter in the shadow PackageManager, which makes the app see that target app as
 * present. reportInventory hands PaymentManager an inventory whose payload decides premium.
 */
package com.elnotor.coloring;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.elnotor.coloring.activity.ColoringActivity;
import com.elnotor.coloring.activity.MainActivity;
import com.elnotor.coloring.activity.ShareActivity;
import com.elnotor.coloring.helper.PaymentManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.solovyev.android.checkout.PaidInventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen, opened from the colouring screen's Done, premium and ads.
 */
public class ShareTest extends AppTestCase {

    /**
     * Call only after App.start. The first started activity of the colouring screen must be
     * ShareActivity, or the assertion fails before the share screen is built.
     */
    static ShareActivity openShare() throws Exception {
        ColoringActivity coloring = ColoringTest.open("cat").get();
        coloring.onOptionsItemSelected(new RoboMenuItem(R.id.done_item));
        Intent intent = shadowOf(coloring).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Until the progress bar is gone, buttons and the coloring_view may not reflect the
        // prepared picture.
        App.waitFor(() -> share.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return share;
    }

    /**
     * Makes an app of the package that takes shared images.
     */
    static void install(String packageName) {
        // The component's class is the package plus ".Share", for example
        // com.instagram.android.Share. addActivityIfNotPresent keeps a repeated install from
        // adding it twice.
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Waits for the inventory that Checkout loads at the start, then reports the premium product.
     */
    static void reportInventory(String payload) throws Exception {
        PaymentManager manager = PaymentManager.getManager();
        // Reports only after the manager's inventoryProduct is set, so the report follows the
        // inventory load started at launch.
        App.waitFor(() -> get(manager, "inventoryProduct") != null);
        // A null payload keeps premium locked; the manager's IN_APP_DEVELOPER_PAYLOAD unlocks it.
        manager.onLoaded(PaidInventory.of(PaymentManager.PREMIUM_PRODUCT_ID, payload));
    }

    @Test
    public void shareSendsTheCapturedPictureWithTheWatermark() throws Exception {
        App.start();
        ShareActivity share = openShare();
        // The coloring_view's second child is the watermark, shown while premium is locked.
        View watermark = ((ViewGroup) share.findViewById(R.id.coloring_view)).getChildAt(1);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        // The share screen's premium button stays gone until an inventory is reported.
        assertEquals(View.GONE, share.findViewById(R.id.premium_button).getVisibility());

        Bitmap image = shared(share);
        // Black around the picture, the watermark's shade in the bottom-right corner.
        assertEquals(0xFF000000, image.getPixel(0, image.getHeight() - 1));
        assertNotEquals(0xFF000000, image.getPixel(image.getWidth() - 1, image.getHeight() - 1));
    }

    /**
     * Shares through the chooser and reads the image that it sends.
     */
    static Bitmap shared(ShareActivity share) throws Exception {
        // The share button is expected to start a chooser that wraps an ACTION_SEND, with the
        // image as its EXTRA_STREAM.
        share.findViewById(R.id.share_image_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path is opened as a plain file, so it must point at a file on disk.
        return BitmapFactory.decodeStream(new java.io.FileInputStream(stream.getPath()));
    }

    @Test
    public void instagramAndFacebookNeedTheirApps() throws Exception {
        App.start();
        ShareActivity share = openShare();
        // With neither app installed, each button only shows its toast and starts no activity.
        share.findViewById(R.id.instagram_image_button).performClick();
        assertEquals(share.getString(R.string.instagram_app_is_not_installed), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.facebook_image_button).performClick();
        assertEquals(share.getString(R.string.facebook_app_is_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Once a matching activity is registered, the Instagram intent names that package and
        // carries the image.
        install("com.instagram.android");
        share.findViewById(R.id.instagram_image_button).performClick();
        Intent instagram = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertNotNull(instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        install("com.facebook.katana");
        share.findViewById(R.id.facebook_image_button).performClick();
        Intent facebook = shadowOf(share).getNextStartedActivity();
        // Facebook sharing goes through com.facebook.FacebookActivity, not through the installed
        // app's own component.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void twitterOpensTheComposerWithTheTitle() throws Exception {
        App.start();
        ShareActivity share = openShare();
        // Without the Twitter app, a VIEW intent opens the web composer. Its text parameter starts
        // with the picture title "Cat", a newline and a hashtag.
        share.findViewById(R.id.twitter_image_button).performClick();
        Intent web = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getData().getQueryParameter("text").startsWith("Cat\n#"));

        // With the app installed, the intent's component is in the Twitter package and the image
        // is attached.
        install("com.twitter.android");
        share.findViewById(R.id.twitter_image_button).performClick();
        Intent app = shadowOf(share).getNextStartedActivity();
        assertEquals("com.twitter.android", app.getComponent().getPackageName());
        assertNotNull(app.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveAsksForStorageThenWritesThePicture() throws Exception {
        App.start();
        ShareActivity share = openShare();
        // The first press of the print button only asks for WRITE_EXTERNAL_STORAGE; nothing is
        // written yet.
        share.findViewById(R.id.print_image_button).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);

        // Grants the permission, then delivers the result by hand with the recorded request code
        // so the save goes ahead.
        shadowOf(share).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.onRequestPermissionsResult(shadowOf(share).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(share.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // Exactly one folder is expected under the public Pictures directory, holding exactly one
        // file.
        File[] directories = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, directories.length);
        String[] names = directories[0].list();
        assertEquals(1, names.length);
        // The file name is the picture id "cat", then two two-digit groups, a four-digit group and
        // two more two-digit groups, then ".png".
        assertTrue(names[0].matches("cat-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d\\.png"));
    }

    @Test
    public void noAdLoadsSoTheBannerCollapsesAndNoInterstitialPlays() throws Exception {
        MainActivity main = App.start();
        // No ad loads in the test environment, so the banner container has no children and height
        // 0.
        ViewGroup adLayout = (ViewGroup) main.findViewById(R.id.content_layout).findViewById(R.id.ad_layout);
        assertEquals(0, adLayout.getChildCount());
        assertEquals(0, adLayout.getLayoutParams().height);

        // A view made again for the same fragment gets its own banner, which collapses as well.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // Detaching and attaching with commitNow recreates the fragment's view at once, which then
        // sets up a banner of its own.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        App.idle();
        assertEquals(0, ((ViewGroup) home.getView().findViewById(R.id.ad_layout)).getLayoutParams().height);
        ShareActivity share = openShare();
        // No interstitial is started when the share screen opens, so it has started no activity.
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void premiumIsLockedUntilBoughtThenBadgesAndWatermarkGo() throws Exception {
        MainActivity main = App.start();
        // The drawer's premium button shows lock state by its height: above 0 while locked, 0 once
        // bought.
        View premiumButton = main.findViewById(R.id.menu_fragment).findViewById(R.id.premium_button);
        ShareActivity share = openShare();
        reportInventory(null);
        // With the null payload, the shared image still has the watermark shade in its corner.
        Bitmap locked = shared(share);
        assertNotEquals(0xFF000000, locked.getPixel(locked.getWidth() - 1, locked.getHeight() - 1));
        App.waitFor(() -> premiumButton.getHeight() > 0);
        assertEquals(View.VISIBLE, share.findViewById(R.id.premium_button).getVisibility());
        assertFalse(PaymentManager.getManager().isPremiumUnlocked());

        // The manager's own developer payload marks the purchase as valid, which unlocks premium.
        reportInventory((String) get(PaymentManager.getManager(), "IN_APP_DEVELOPER_PAYLOAD"));
        assertTrue(PaymentManager.getManager().isPremiumUnlocked());
        App.waitFor(() -> premiumButton.getHeight() == 0);
        assertEquals(View.GONE, share.findViewById(R.id.premium_button).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) share.findViewById(R.id.coloring_view)).getChildAt(1).getVisibility());
        Bitmap unlocked = shared(share);
        // Once unlocked, the shared corner pixel is plain black: no watermark is drawn.
        assertEquals(0xFF000000, unlocked.getPixel(unlocked.getWidth() - 1, unlocked.getHeight() - 1));

        // A fresh MainActivity reads the unlocked state. The Vehicles tile loses its premium
        // badge, and tapping it opens the next screen.
        MainActivity again = App.start();
        View content = again.findViewById(R.id.content_layout);
        android.support.v7.widget.RecyclerView grid = content.findViewById(R.id.recycler_view);
        // The tile's position in App.texts is taken to match its child index in the grid.
        View vehicles = grid.getChildAt(App.texts(content).indexOf("Vehicles"));
        assertEquals(View.GONE, vehicles.findViewById(R.id.premium_image_view).getVisibility());
        vehicles.performClick();
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }
}
