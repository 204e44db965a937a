/*
 * Shows a stored coloring picture read-only and lets the user share it to Facebook, Instagram or
 * Twitter, send it through the system share sheet, or save it to the public Pictures folder.
 * onCreate looks up the picture in Realm by the id extra, registers with PaymentManager as an
 * observer, and has DataManager load the image asynchronously; updateSVG draws the result if it
 * still matches the picture. Every action first calls captureImage, which renders the ColoringView
 * to a file once and caches it in capturedImageFile. updatePremium clears that cache because the
 * watermark depends on premium state. Saving needs the write-storage permission, and a granted
 * request reruns the save from onRequestPermissionsResult.
 */
package com.elnotor.coloring.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.elnotor.coloring.R;
import com.elnotor.coloring.helper.AdManager;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.PaymentManager;
import com.elnotor.coloring.model.RealmPicture;
import com.elnotor.coloring.model.SVG;
import com.elnotor.coloring.view.ColoringView;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.realm.Realm;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ShareActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Key of the Intent extra holding the RealmPicture id; onCreate calls getExtras() without a
     * null check, so the starting Intent must carry extras.
     */
    public static final String PICTURE_ID_EXTRA_KEY = "picture_id";
    /**
     * Subfolder created under the public Pictures directory when print saves the image.
     */
    private static final String PICTURE_OUTPUT_DIRECTORY = "TheColor";
    /**
     * Attached to Facebook shares as a ShareHashtag and appended on its own line to the tweet
     * text.
     */
    private static final String SHARE_HASHTAG = "#TheColor";

    /**
     * Request code that routes the storage permission answer back into print through
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

    /**
     * Opened in onCreate and closed in onDestroy; updateSVG checks isClosed so image loads that
     * finish late are ignored.
     */
    private Realm realm;
    /**
     * Null when no record has the given id; updateData then starts no image load.
     */
    private RealmPicture realmPicture;
    private ColoringView coloringView;
    private ProgressBar progressBar;
    private Button premiumButton;

    /**
     * Rendered lazily by the first action and then reused by every later action, until a premium
     * change makes it render again.
     */
    private File capturedImageFile;

    /**
     * Created anew for each Facebook share, so it is null until the first one; onActivityResult
     * forwards results only after that.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        configureActionBar();

        coloringView = (ColoringView) findViewById(R.id.coloring_view);
        // The view only displays the finished picture here, so touches must not change its colors.
        coloringView.setInteractionEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        premiumButton = (Button) findViewById(R.id.premium_button);

        String pictureId = getIntent().getExtras().getString(PICTURE_ID_EXTRA_KEY);
        realm = Realm.getDefaultInstance();
        realmPicture = realm
                .where(RealmPicture.class)
                .equalTo("id", pictureId)
                .findFirst();
        // Falls back to the app name when the picture is missing or its title is null or empty.
        if (realmPicture != null && StringUtils.isNotEmpty(realmPicture.getTitle())) {
            updateActionBarTitle(realmPicture.getTitle());
        } else {
            updateActionBarTitle(R.string.app_name);
        }

        PaymentManager paymentManager = PaymentManager.getManager();
        // Paired with deleteObserver in onDestroy so the manager stops holding this activity once
        // it is gone.
        paymentManager.addObserver(this);

        if (!paymentManager.isPremiumUnlocked()) {
            AdManager adManager = AdManager.getManager();
            if (adManager.isAdPlayable()) {
                // Play ad only when premium is not unlocked
                // and when there is playable ad.
                adManager.playAd();
            }
        }

        // Runs before the image loads, so the first render already has the right watermark and
        // button state.
        updatePremium();

        updateData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PaymentManager paymentManager = PaymentManager.getManager();
        paymentManager.deleteObserver(this);
        realm.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come through here for the Facebook ShareDialog; before any Facebook share there
        // is no manager and results are not forwarded.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only this request code leads to a save; other codes fall to default and are ignored.
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null &&
                        grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    print();
                }
                // A denial or a cancelled request with empty arrays does nothing; the user has to
                // tap the save button again.
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any id not listed here is ignored.
        int id = view.getId();
        if (id == R.id.facebook_image_button) {
            shareFacebook();
        } else if (id == R.id.instagram_image_button) {
            shareInstagram();
        } else if (id == R.id.twitter_image_button) {
            shareTwitter();
        } else if (id == R.id.print_image_button) {
            print();
        } else if (id == R.id.share_image_button) {
            share();
        } else if (id == R.id.premium_button) {
            unlockPremium();
        }
    }

    @Override
    protected void updatePremium() {
        super.updatePremium();

        boolean showButton;
        PaymentManager paymentManager = PaymentManager.getManager();
        if (paymentManager.isPremiumUnlocked()) {
            coloringView.setShowWatermark(false);
            showButton = false;
        } else {
            coloringView.setShowWatermark(true);
            showButton = paymentManager.isPurchasable();
        }
        premiumButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        // The watermark may have changed, so the next action captures again.
        capturedImageFile = null;

        // The buttons row sits right above the premium button when it shows (margin 0) and takes
        // the large_spacing margin when it is hidden.
        View buttonsLayout = findViewById(R.id.buttons_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();
        params.bottomMargin = showButton ? 0 : getResources().getDimensionPixelSize(R.dimen.large_spacing);
    }

    /**
     * Shows the progress bar and asks DataManager to load the picture's image; the listener passes
     * the image key and SVG on to updateSVG.
     */
    private void updateData() {
        if (realmPicture != null) {
            progressBar.setVisibility(View.VISIBLE);
            DataManager dataManager = DataManager.getManager();
            dataManager.loadImage(
                    realmPicture.getImage(),
                    new DataManager.ImageLoaderListener() {
                        @Override
                        public void onComplete(final String image, final SVG svg) {
                            ShareActivity.this.updateSVG(image, svg);
                        }
                    });
        }
    }

    private void updateSVG(String image, SVG svg) {
        // A result that comes after onDestroy closed the Realm is dropped.
        if (realm.isClosed()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The progress bar hides on any result, but the SVG is drawn only if its image key equals
        // the current picture's image, so a result for a different image is dropped.
        if (StringUtils.equals(image, realmPicture.getImage())) {
            coloringView.updateSVG(svg);
        }
    }

    /**
     * Captures at the view's current width only when nothing is cached; a failed capture leaves
     * the field null and shows an error dialog, and the next action tries again. Each caller
     * checks capturedImageFile afterwards.
     */
    private void captureImage() {
        if (capturedImageFile == null) {
            capturedImageFile = coloringView.capture(coloringView.getWidth());
            if (capturedImageFile == null) {
                showErrorCapturingImage();
            }
        }
    }

    /**
     * Lists the activities that can handle the intent and returns true only if one belongs to the
     * given package; an empty list gives false.
     */
    private boolean isAppInstalled(Intent intent, String packageName) {
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (StringUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    private void showErrorCapturingImage() {
        // Informational only; the OK handler is empty because the dialog closes itself.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.unable_to_share_image_at_this_moment_please_try_again_later)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    /**
     * Builds photo content from the captured file, using the picture's title as caption and the
     * hashtag, and shows the SDK ShareDialog. The ACTION_SEND intent serves only the installed
     * check and is never started.
     */
    private void shareFacebook() {
        captureImage();
        if (capturedImageFile != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            boolean isFacebookInstalled = isAppInstalled(shareIntent, "com.facebook.katana");
            if (!isFacebookInstalled) {
                Toast.makeText(this, R.string.facebook_app_is_not_installed, Toast.LENGTH_SHORT).show();
            } else {
                ShareHashtag shareHashtag = new ShareHashtag.Builder()
                        .setHashtag(SHARE_HASHTAG)
                        .build();

                SharePhoto shareImage = new SharePhoto.Builder()
                        .setImageUrl(Uri.fromFile(capturedImageFile))
                        .setCaption(realmPicture.getTitle())
                        .setUserGenerated(true)
                        .build();
                SharePhotoContent shareContent = new SharePhotoContent.Builder()
                        .addPhoto(shareImage)
                        .setShareHashtag(shareHashtag)
                        .build();

                // Replacing the manager on each share means onActivityResult routes to the dialog
                // opened most recently.
                callbackManager = CallbackManager.Factory.create();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
                shareDialog.show(shareContent);
            }
        }
    }

    /**
     * Sends the captured file through ACTION_SEND pinned to the Instagram package; the installed
     * check runs before setPackage, so it queries every image share target.
     */
    private void shareInstagram() {
        captureImage();
        if (capturedImageFile != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(capturedImageFile));

            boolean isInstagramInstalled = isAppInstalled(shareIntent, "com.instagram.android");
            if (!isInstagramInstalled) {
                Toast.makeText(this, R.string.instagram_app_is_not_installed, Toast.LENGTH_SHORT).show();
            } else {
                shareIntent.setPackage("com.instagram.android");
                startActivity(shareIntent);
            }
        }
    }

    /**
     * Opens the tweet composer with the title and hashtag on two lines and the captured file
     * attached; for a title "Rose" the text is "Rose\n#TheColor".
     */
    private void shareTwitter() {
        captureImage();
        if (capturedImageFile != null) {
            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text(realmPicture.getTitle() + "\n" + SHARE_HASHTAG)
                    .image(Uri.fromFile(capturedImageFile));
            builder.show();
        }
    }


    /**
     * Copies the captured image into Pictures/TheColor and has the media scanner index it so
     * galleries list it. Without permission, it shows a toast if the platform asks for a rationale
     * and requests the permission otherwise; a grant calls print again.
     */
    private void print() {
        captureImage();
        if (capturedImageFile != null) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(this,
                            R.string.please_allow_to_write_to_sdcard_to_save_image,
                            Toast.LENGTH_LONG).show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                // Permission has already been granted, let's print.
                try {
                    File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // A null public directory is treated as no storage being available, and the
                    // user is asked to insert a card.
                    if (savePath == null) {
                        Toast.makeText(this, R.string.please_insert_sdcard_to_save_image, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File saveDir = new File(savePath, PICTURE_OUTPUT_DIRECTORY);
                    if (!saveDir.exists()) {
                        // The mkdirs result is not checked; if the folder cannot be made, the copy
                        // below fails and ends at the unable-to-save toast.
                        saveDir.mkdirs();
                    }

                    // Names follow "<id>-dd-MM-yyyy-HH-mm.png", so two saves of one picture within
                    // the same minute get the same name and copyFile overwrites the first.
                    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
                    Date today = new Date();
                    String fileName = String.format("%s-%s.png", realmPicture.getId(), dateFormat.format(today));
                    File saveFile = new File(saveDir, fileName);
                    FileUtils.copyFile(capturedImageFile, saveFile);

                    // Success counts only when the target exists; an exception or a missing file
                    // falls through to the unable-to-save toast below.
                    if (saveFile.exists()) {
                        MediaScannerConnection.scanFile(this, new String[]{saveFile.getAbsolutePath()}, null, null);
                        Toast.makeText(this, R.string.image_saved, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception ex) {
                }

                Toast.makeText(this, R.string.unable_to_save_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Offers the captured file to every app that accepts an image send, through the system chooser
     * titled with share_to.
     */
    private void share() {
        captureImage();
        if (capturedImageFile != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(capturedImageFile));

            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
        }
    }
}
