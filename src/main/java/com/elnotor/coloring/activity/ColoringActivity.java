/*
 * Runs the coloring screen for one picture. It finds the picture in Realm by the id in the
 * launching intent, loads its drawing asynchronously through DataManager and passes the resulting
 * SVG to ColoringView, whose fills decide whether redo and erase are enabled. Color picks from the
 * two ColorsView strips and the GradientView set the fill color and DataManager's current palette
 * color, keeping both strips in step. A sliding panel lists the enabled palettes and switches the
 * stored palette. The work is saved on each pause, and the Realm opened in onCreate is closed in
 * onDestroy.
 */
package com.elnotor.coloring.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnotor.coloring.R;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.PaymentManager;
import com.elnotor.coloring.helper.Preferences;
import com.elnotor.coloring.model.RealmPalette;
import com.elnotor.coloring.model.RealmPicture;
import com.elnotor.coloring.model.SVG;
import com.elnotor.coloring.view.ColoringView;
import com.elnotor.coloring.view.ColorsView;
import com.elnotor.coloring.view.GradientView;

import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.commons.lang3.StringUtils;

/**
 * Listens to its own buttons, the coloring view's fill events, both color strips and the gradient;
 * click callbacks tell sources apart by view id, color callbacks by comparing the view reference.
 */
public class ColoringActivity extends BaseActivity implements View.OnClickListener, ColoringView.OnColoringViewListener,
        ColorsView.OnColorsViewListener, GradientView.OnGradientViewListener {
    /**
     * onCreate reads the extras bundle unconditionally, so the launching intent must carry extras
     * with this key.
     */
    public static final String PICTURE_ID_EXTRA_KEY = "picture_id";

    private ProgressBar progressBar;
    private ColoringView coloringView;
    private ImageButton redoImageButton;
    private ImageButton eraserImageButton;
    private ColorsView currentPaletteColorsView;
    private GradientView gradientView;
    private ColorsView realmColorsView;

    private ViewGroup palettesLayout;
    private View palettesTapLayout;
    private RecyclerView palettesRecyclerView;
    private PaletteAdapter paletteAdapter;

    /**
     * Opened in onCreate and closed in onDestroy; updateSVG checks it so a load that finishes
     * after destruction touches no views.
     */
    private Realm realm;
    /**
     * Null when no picture matches the id; then the title falls back to the app name, nothing is
     * loaded, Done opens nothing and onPause saves nothing.
     */
    private RealmPicture realmPicture;
    /**
     * Enabled palettes sorted by id; null until updateRealmPalettes runs, which the adapter
     * reports as zero items.
     */
    private RealmResults<RealmPalette> realmPalettes;

    /**
     * Share of the palettes layout's height that the tap layout keeps while the panel is open:
     * with the resource integer 4 it is 1 - 1/4 = 0.75.
     */
    private float palettesLayoutHeightRatio;
    /**
     * Passed to saveImage on pause; cleared only when Done opens ShareActivity, so the pause that
     * follows saves with false, and it is set back to true after every save.
     */
    private boolean updateReminder;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views.
        setContentView(R.layout.activity_coloring);
        configureActionBar();
        coloringView = (ColoringView) findViewById(R.id.coloring_view);
        coloringView.setOnColoringViewListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        redoImageButton = (ImageButton) findViewById(R.id.redo_image_button);
        eraserImageButton = (ImageButton) findViewById(R.id.eraser_image_button);
        currentPaletteColorsView = (ColorsView) findViewById(R.id.current_palette_colors_view);
        currentPaletteColorsView.setOnColorsViewListener(this);
        gradientView = (GradientView) findViewById(R.id.gradient_view);
        gradientView.setOnGradientViewListener(this);
        realmColorsView = (ColorsView) findViewById(R.id.realm_colors_view);
        realmColorsView.setOnColorsViewListener(this);
        palettesLayout = (ViewGroup) findViewById(R.id.palettes_layout);
        palettesTapLayout = findViewById(R.id.palettes_tap_layout);
        palettesRecyclerView = (RecyclerView) findViewById(R.id.palettes_recycler_view);
        palettesRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        palettesRecyclerView.setLayoutManager(layoutManager);
        paletteAdapter = new PaletteAdapter();
        palettesRecyclerView.setAdapter(paletteAdapter);
        // End of views.

        String pictureId = getIntent().getExtras().getString(PICTURE_ID_EXTRA_KEY);
        realm = Realm.getDefaultInstance();
        realmPicture = realm.where(RealmPicture.class).
                equalTo("id", pictureId).
                findFirst();

        // An empty title is treated like a missing picture and the app name is shown instead.
        if (realmPicture != null && StringUtils.isNotEmpty(realmPicture.getTitle())) {
            updateActionBarTitle(realmPicture.getTitle());
        } else {
            updateActionBarTitle(R.string.app_name);
        }

        palettesLayoutHeightRatio = 1.0f - 1.0f / getResources().getInteger(R.integer.palettes_tap_layout_height_ration);
        updateReminder = true;

        // updateRealmPalettes notifies paletteAdapter, so it must follow the adapter setup above;
        // updateData runs last because it starts the asynchronous image load that ends in
        // updateSVG.
        updateButtons();
        updateCurrentPalette();
        updateRealmPalette();
        updateRealmPalettes();
        updateData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_coloring, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.done_item: {
                if (realmPicture != null) {
                    Intent intent = new Intent(this, ShareActivity.class);
                    intent.putExtra(ShareActivity.PICTURE_ID_EXTRA_KEY, realmPicture.getId());
                    openIntent(intent);
                    // Cleared after opening the share screen so the pause caused by leaving saves
                    // with false; onPause sets it back to true.
                    updateReminder = false;
                }
                // The item counts as handled even when there is no picture to share.
                result = true;
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (realmPicture != null) {
            // Saves on each pause rather than only on exit, with the flag set by the Done item.
            DataManager.getManager().saveImage(realmPicture.getImage(), updateReminder, null);
        }
        updateReminder = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.redo_image_button) {
            coloringView.redo();

        } else if (id == R.id.eraser_image_button) {
            // Erasing the work needs confirmation; the negative button only dismisses the dialog.
            new AlertDialog.Builder(this).
                    setMessage(R.string.do_you_really_want_to_reset_this_work).
                    setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            coloringView.erase();
                        }
                    }).
                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        } else if (id == R.id.palettes_image_button) {
            showPalettes();

        } else if (id == R.id.palettes_tap_layout) {
            hidePalettes();
        }
    }

    @Override
    public void onFillPath(ColoringView coloringView) {
        updateButtons();
    }

    @Override
    public void onSelectColor(ColorsView colorsView, int color) {
        gradientView.setColor(color);
        coloringView.setFillColor(color);

        // Update color.
        DataManager.getManager().updateCurrentPaletteColor(color);

        // A pick from the Realm palette may change the current palette's colors, so that strip is
        // reloaded from DataManager; a pick from the current palette only moves the highlight in
        // the Realm strip.
        if (colorsView == realmColorsView) {
            updateCurrentPalette();

        } else if (colorsView == currentPaletteColorsView) {
            realmColorsView.updateCurrentColor(color);
        }
    }

    @Override
    public void onChangeColor(GradientView gradientView) {
        coloringView.setFillColor(gradientView.getCurrentColor());
    }

    private void updateButtons() {
        // Guards against calls made before the views are bound.
        if (coloringView != null) {
            redoImageButton.setEnabled(coloringView.canRedo());
            eraserImageButton.setEnabled(coloringView.canErase());
        }
    }

    private void updateRealmPalettes() {
        // Re-run as a fresh query so the adapter sees the current set of enabled palettes.
        realmPalettes = realm.where(RealmPalette.class).equalTo("enabled", true).findAllSorted("id");
        paletteAdapter.notifyDataSetChanged();
    }

    private void updateCurrentPalette() {
        DataManager manager = DataManager.getManager();
        currentPaletteColorsView.updateData(manager.getCurrentPaletteColors(), manager.getCurrentPaletteColor(), true);
    }

    private void updateRealmPalette() {
        DataManager manager = DataManager.getManager();
        realmColorsView.updateData(manager.getRealmPaletteColors(), manager.getCurrentPaletteColor(), true);
    }

    private void updateData() {
        // Before requesting the image, seeds the gradient and fill with the stored current color
        // and shows the progress bar; the listener gets back the image key along with the SVG so
        // updateSVG can drop results for another image.
        if (realmPicture != null) {
            DataManager manager = DataManager.getManager();
            gradientView.setColor(manager.getCurrentPaletteColor());
            coloringView.setFillColor(manager.getCurrentPaletteColor());
            progressBar.setVisibility(View.VISIBLE);

            DataManager.getManager().loadImage(realmPicture.getImage(), new DataManager.ImageLoaderListener() {
                @Override
                public void onComplete(String picture, SVG svg) {
                    updateSVG(picture, svg);
                }
            });
        }
    }

    private void updateSVG(String picture, SVG svg) {
        // A result that comes after onDestroy closed the Realm is dropped.
        if (realm.isClosed()) {
            return;
        }
        // Hidden for any result after the Realm check, including one for a different image.
        progressBar.setVisibility(View.GONE);

        // Check if user is still viewing the same image.
        if (StringUtils.equals(picture, realmPicture.getImage())) {
            coloringView.updateSVG(svg);
            updateButtons();
        }
    }

    /**
     * Makes the panel visible, then over 250 ms shrinks the tap layout from the panel's full
     * height to ratio times it, reading the panel height on every frame; with height 800 and ratio
     * 0.75 the tap layout is 800 at interpolated time 0, 700 at 0.5 and 600 at 1.
     */
    private void showPalettes() {
        palettesLayout.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                int height = palettesLayout.getHeight();
                height = Math.round(height * (1.0f + (palettesLayoutHeightRatio - 1.0f) * interpolatedTime));
                ViewGroup.LayoutParams layoutParams = palettesTapLayout.getLayoutParams();
                layoutParams.height = height;
                palettesLayout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(250);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        palettesLayout.startAnimation(animation);
    }

    /**
     * Reverse of showPalettes: with height 800 and ratio 0.75 the tap layout grows from 600 to
     * 800, and the panel becomes GONE only on the frame whose interpolated time is exactly 1.
     */
    private void hidePalettes() {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                int height = palettesLayout.getHeight();
                height = Math.round(height * (palettesLayoutHeightRatio + (1.0f - palettesLayoutHeightRatio) * interpolatedTime));
                ViewGroup.LayoutParams layoutParams = palettesTapLayout.getLayoutParams();
                layoutParams.height = height;
                palettesLayout.requestLayout();

                if (interpolatedTime == 1.0f) {
                    palettesLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(250);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        palettesLayout.startAnimation(animation);
    }

    /**
     * Binds rows straight from realmPalettes, so callers must call notifyDataSetChanged after
     * replacing or reselecting.
     */
    private class PaletteAdapter extends RecyclerView.Adapter<PaletteHolder> {
        @Override
        public PaletteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.palette_item, parent);
            return new PaletteHolder(view);
        }

        @Override
        public void onBindViewHolder(PaletteHolder holder, int position) {
            holder.setRealmPalette(realmPalettes.get(position));
        }

        @Override
        public int getItemCount() {
            return realmPalettes != null ? realmPalettes.size() : 0;
        }
    }

    /**
     * A locked premium palette triggers the unlock flow and leaves the panel open; any other
     * palette is stored as the selected one and the panel closes.
     */
    private void handleClickRealmPalette(RealmPalette realmPalette) {
        PaymentManager paymentManager = PaymentManager.getManager();

        if (realmPalette.isPremium() && !paymentManager.isPremiumUnlocked()) {
            unlockPremium();

        } else {
            DataManager manager = DataManager.getManager();

            // The views are refreshed only when DataManager reports a change, so the Realm strip
            // shows the new colors and the rows update their selected state.
            if (manager.updateRealmPaletteId(realmPalette.getId())) {
                updateRealmPalette();
                paletteAdapter.notifyDataSetChanged();
            }

            hidePalettes();
        }
    }

    private class PaletteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ColorsView colorsView;
        private ImageView premiumImageView;
        private TextView textView;
        /**
         * Set on every bind so a click reports the palette currently shown in this recycled row.
         */
        private RealmPalette realmPalette;

        public PaletteHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            colorsView = (ColorsView) itemView.findViewById(R.id.colors_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            premiumImageView = (ImageView) itemView.findViewById(R.id.premium_image_view);
        }

        @Override
        public void onClick(View view) {
            handleClickRealmPalette(realmPalette);
        }

        /**
         * Shows the premium badge only while the palette is premium and not unlocked, and marks
         * the row selected when its id equals the palette id stored in Preferences;
         * StringUtils.equals also treats two null ids as equal.
         */
        public void setRealmPalette(RealmPalette realmPalette) {
            this.realmPalette = realmPalette;
            PaymentManager paymentManager = PaymentManager.getManager();

            if (realmPalette.isPremium() && !paymentManager.isPremiumUnlocked()) {
                premiumImageView.setVisibility(View.VISIBLE);
            } else {
                premiumImageView.setVisibility(View.GONE);
            }

            Preferences prefs = Preferences.getInstance();
            String paletteId = prefs.getRealmPaletteId();
            boolean selected = StringUtils.equals(paletteId, realmPalette.getId());
            itemView.setSelected(selected);
            colorsView.updateData(realmPalette.getColorList(), -1, false);
            textView.setText(realmPalette.getTitle());
        }
    }
}
