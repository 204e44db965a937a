/*
 * Shows a grid of coloring pictures from the default Realm, filtered to recently edited pictures
 * or to one topic, and opens a picture for coloring when it is tapped. The caller must set the
 * menu type and topic id through the setters before onCreate, which uses them to pick the title
 * and build a live query whose change listener refreshes the adapter. onViewCreated builds the
 * grid over those results, and each holder loads its picture's SVG asynchronously, dropping late
 * or stale results. onDestroy detaches the listener and releases the results before it closes the
 * Realm.
 */
package com.elnotor.coloring.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elnotor.coloring.R;
import com.elnotor.coloring.activity.ColoringActivity;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.PaymentManager;
import com.elnotor.coloring.model.Menu;
import com.elnotor.coloring.model.RealmPicture;
import com.elnotor.coloring.model.RealmTopic;
import com.elnotor.coloring.model.SVG;
import com.elnotor.coloring.view.ColoringView;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import org.apache.commons.lang3.StringUtils;

public class PicturesFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private PictureAdapter pictureAdapter;
    private int itemSpacing;
    private Realm realm;
    private Menu.MenuType menuType;
    private String topicId;
    /**
     * Live results that the adapter reads directly; null after onDestroy, which makes the adapter
     * report zero items.
     */
    private RealmResults<RealmPicture> realmPictures;
    private RealmChangeListener<RealmResults<RealmPicture>> realmChangeListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();

        // Configure ActionBar
        if (menuType == Menu.MenuType.Recent) {
            updateActionBarTitle(R.string.recent);
        }
        else if (menuType == Menu.MenuType.Topic) {
            // The title falls back to the app name when no topic row matches the id or its title
            // is empty; for menu types other than Recent and Topic the title is left as it is.
            RealmTopic realmTopic = realm.where(RealmTopic.class).equalTo("id", topicId).findFirst();
            if (realmTopic != null && StringUtils.isNotEmpty(realmTopic.getTitle())) {
                updateActionBarTitle(realmTopic.getTitle());
            }
            else {
                updateActionBarTitle(R.string.app_name);
            }
        }

        // Load pictures from database
        RealmQuery<RealmPicture> realmQuery = realm.where(RealmPicture.class).greaterThanOrEqualTo("copyright", DataManager.getManager().getCopyright());
        if (menuType == Menu.MenuType.Recent) {
            realmQuery.isNotNull("modifiedAt");
        }
        else if (menuType == Menu.MenuType.Topic) {
            // Topic ids are kept in one pipe-delimited string, so the id is wrapped in pipes to
            // match whole entries only: topic "7" becomes "|7|", which matches "|3|7|" but not
            // "|17|".
            realmQuery.contains("topics", String.format("|%s|", topicId));
        }
        // Most recently modified pictures come first, and ties are broken by ascending id.
        realmPictures = realmQuery.findAllSorted("modifiedAt", Sort.DESCENDING, "id", Sort.ASCENDING);
        realmChangeListener = new RealmChangeListener<RealmResults<RealmPicture>>() {
            @Override
            public void onChange(RealmResults<RealmPicture> element) {
                updateData();
            }
        };
        realmPictures.addChangeListener(realmChangeListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pictures, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configure RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        int spanCount = getResources().getInteger(R.integer.number_of_columns_in_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.medium_spacing);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Form: - top: itemSpacing
                //       - bottom: 0
                //       - left: (itemSpacing / 2)
                //       - right: (itemSpacing / 2)
                outRect.top = itemSpacing;
                // Each side gets half the spacing so neighbouring columns end up a full spacing
                // apart: with 16 px, adjacent items are 8 + 8 = 16 px apart, while the outer edges
                // of the grid get only 8 px.
                outRect.left = itemSpacing / 2;
                outRect.right = itemSpacing / 2;
                outRect.bottom = 0;
            }
        });
        pictureAdapter = new PictureAdapter();
        recyclerView.setAdapter(pictureAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every visible item on return, so premium badges follow the current unlock state,
        // which is read from PaymentManager at bind time.
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (realmChangeListener != null && realmPictures != null) {
            // The listener is detached and the results dropped before realm.close, and the adapter
            // is then notified, so it sees zero items instead of reading from a closed Realm.
            realmPictures.removeChangeListener(realmChangeListener);
            realmChangeListener = null;
        }
        realmPictures = null;
        pictureAdapter.notifyDataSetChanged();

        realm.close();
    }

    public void setMenuType(Menu.MenuType menuType) {
        this.menuType = menuType;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    private void updateData() {
        // The Realm listener attached in onCreate can run before onViewCreated has created the
        // adapter, so a missing adapter is skipped.
        if (pictureAdapter != null) {
            pictureAdapter.notifyDataSetChanged();
        }
    }

    private void handleClickRealmPicture(RealmPicture realmPicture) {
        PaymentManager manager = PaymentManager.getManager();
        // A premium picture stays closed until premium is unlocked, and tapping it starts the
        // inherited unlock flow instead.
        if (realmPicture.isPremium() && !manager.isPremiumUnlocked()) {
            unlockPremium();
        }
        else {
            // Open ColoringActivity
            Intent intent = new Intent(getActivity(), ColoringActivity.class);
            intent.putExtra(ColoringActivity.PICTURE_ID_EXTRA_KEY, realmPicture.getId());
            openIntent(intent);
        }
    }

    private class PictureAdapter extends RecyclerView.Adapter<PictureHolder> {
        @Override
        public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = PicturesFragment.this.inflate(R.layout.picture_item, parent);
            return new PictureHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureHolder holder, int position) {
            holder.setRealmPicture(realmPictures.get(position));
        }

        @Override
        public int getItemCount() {
            return (realmPictures != null) ? realmPictures.size() : 0;
        }
    }

    private class PictureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RealmPicture realmPicture;
        private ColoringView coloringView;
        private ProgressBar progressBar;
        private ImageView premiumImageView;

        public PictureHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            coloringView = (ColoringView) itemView.findViewById(R.id.coloring_view);
            // Thumbnails are display-only, so taps reach the item view's click listener.
            coloringView.setInteractionEnabled(false);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            premiumImageView = (ImageView) itemView.findViewById(R.id.premium_image_view);
        }

        @Override
        public void onClick(View view) {
            handleClickRealmPicture(realmPicture);
        }

        public void setRealmPicture(RealmPicture realmPicture) {
            this.realmPicture = realmPicture;

            // Show premium badge while the picture is locked
            PaymentManager manager = PaymentManager.getManager();
            if (realmPicture.isPremium() && !manager.isPremiumUnlocked()) {
                premiumImageView.setVisibility(View.VISIBLE);
            }
            else {
                premiumImageView.setVisibility(View.GONE);
            }

            // Show progress view
            progressBar.setVisibility(View.VISIBLE);

            // Load picture
            coloringView.updateSVG(null);
            // Clearing the view just above stops a recycled holder from showing its previous
            // picture while this one loads; the loader reports the image id it finished, which
            // updateSVG checks.
            DataManager.getManager().loadImage(realmPicture.getImage(), new DataManager.ImageLoaderListener() {
                @Override
                public void onComplete(String id, SVG svg) {
                    updateSVG(id, svg);
                }
            });
        }

        /**
         * Runs from the loader's completion callback, and because holders are reused, realmPicture
         * may by then point to a different picture than the one this load began for.
         */
        private void updateSVG(String id, SVG svg) {
            // A result that comes after onDestroy closed the Realm is dropped.
            if (realm.isClosed()) {
                return;
            }
            // Update picture; a result for the picture this holder showed before is ignored
            if (StringUtils.equals(id, realmPicture.getImage())) {
                // Hide progress view
                progressBar.setVisibility(View.GONE);
                coloringView.updateSVG(svg);
            }
        }
    }
}
