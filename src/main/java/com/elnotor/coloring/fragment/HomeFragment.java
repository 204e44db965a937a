package com.elnotor.coloring.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnotor.coloring.R;
import com.elnotor.coloring.activity.PicturesActivity;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.PaymentManager;
import com.elnotor.coloring.model.RealmTopic;
import com.elnotor.coloring.model.SVG;
import com.elnotor.coloring.view.ColoringView;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import org.apache.commons.lang3.StringUtils;

public class HomeFragment extends BaseFragment {

  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  private TopicAdapter topicAdapter;
  private int itemSpacing;
  private Realm realm;
  private RealmResults<RealmTopic> realmTopics;
  private RealmChangeListener<RealmResults<RealmTopic>> realmChangeListener;
  private String parentId;

  //region Lifecycle

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set in `onCreate`, before any view exists, so the host activity must already be attached.
    updateActionBarTitle(R.string.app_name);

    realm = Realm.getDefaultInstance();
    // Live Realm results. The listener below re-renders the grid whenever the matching topics
    // change, so new data shows without a reload.
    // The top-level topics, or the child topics of parentId when one is set.
    RealmQuery<RealmTopic> realmQuery = realm.where(RealmTopic.class);
    // Topics with equal `modifiedAt` are ordered by ascending `id`, which keeps their order stable
    // between refreshes.
    realmTopics = (parentId == null ? realmQuery.isNull("parentId") : realmQuery.equalTo("parentId", parentId))
            .greaterThanOrEqualTo("copyright", DataManager.getManager().getCopyright())
            .findAllSorted(
                    "modifiedAt", Sort.DESCENDING,
                    "id", Sort.ASCENDING
            );
    realmChangeListener = new RealmChangeListener<RealmResults<RealmTopic>>() {
      @Override
      public void onChange(RealmResults<RealmTopic> element) {
        HomeFragment.this.updateData();
      }
    };
    realmTopics.addChangeListener(realmChangeListener);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_home, container, false);
  }

   @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    // The `RecyclerView`'s own size is declared independent of adapter changes, so
    // `notifyDataSetChanged` does not trigger a resize of the list itself.
    recyclerView.setHasFixedSize(true);

    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

    // The column count comes from a resource, so it can differ by screen size or orientation.
    int numberOfColumns = getResources().getInteger(R.integer.number_of_columns_in_recycler_view);
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), numberOfColumns, GridLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);

    itemSpacing = getResources().getDimensionPixelSize(R.dimen.medium_spacing);
    // Each cell gets the full spacing above it and half on each side, so neighbours end up one
    // full spacing apart. For example, a spacing of 16px gives 8 + 8 = 16px between columns and
    // 8px at the outer edges, with no bottom gap.
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = itemSpacing;
        outRect.left = itemSpacing / 2;
        outRect.right = itemSpacing / 2;
        outRect.bottom = 0;
      }
    });

    topicAdapter = new TopicAdapter();
    recyclerView.setAdapter(topicAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebinding on resume also refreshes the premium badges, for example after a purchase made on
    // another screen.
    updateData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The listener is detached before the results are dropped, so it cannot fire into a fragment
    // whose Realm is closed.
    if (realmChangeListener != null && realmTopics != null) {
      realmTopics.removeChangeListener(realmChangeListener);
      realmChangeListener = null;
    }
    // With `realmTopics` null, `getItemCount` returns 0, and the notify empties the grid before
    // the Realm closes, so no cell reads a closed result set.
    realmTopics = null;
    topicAdapter.notifyDataSetChanged();
    realm.close();
  }

  //endregion

  /**
   * Must be called before onCreate; the fragment then lists the child topics of parentId.
   */
  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  //region Update

  private void updateData() {
    // The spinner shows whenever no topic matches, for example before any topics are stored; once
    // one arrives, the change listener hides it.
    if (realmTopics.size() > 0) {
      progressBar.setVisibility(View.GONE);
    } else {
      progressBar.setVisibility(View.VISIBLE);
    }
    if (topicAdapter != null) {
      topicAdapter.notifyDataSetChanged();
    }
  }

  //endregion

  //region Logic

  private void handleClickRealmTopic(RealmTopic realmTopic) {
    PaymentManager paymentManager = PaymentManager.getManager();
    // A premium topic is locked until `PaymentManager` reports premium unlocked. Tapping it then
    // starts the unlock flow instead of opening it.
    if (realmTopic.isPremium() && !paymentManager.isPremiumUnlocked()) {
      unlockPremium();
    } else {
      Intent picturesIntent = new Intent(getActivity(), PicturesActivity.class);
      // Only the topic id crosses to the next screen, not the Realm object.
      picturesIntent.putExtra(PicturesActivity.TOPIC_ID_EXTRA_KEY, realmTopic.getId());
      openIntent(picturesIntent);
    }
  }

  //endregion

  private class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = inflate(R.layout.topic_item, parent);
      return new TopicHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
      holder.setRealmTopic(realmTopics.get(position));
    }

    @Override
    public int getItemCount() {
      // Returns 0 after `onDestroy` has cleared the results.
      return realmTopics != null ? realmTopics.size(): 0;
    }

  }

  private class TopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RealmTopic realmTopic;
    private ColoringView coloringView;
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView premiumImageView;

    public TopicHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(this);

      coloringView = (ColoringView) itemView.findViewById(R.id.coloring_view);
      coloringView.setInteractionEnabled(false);

      progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

      textView = (TextView) itemView.findViewById(R.id.text_view);

      premiumImageView = (ImageView) itemView.findViewById(R.id.premium_image_view);
    }

    @Override
    public void onClick(View v) {
      handleClickRealmTopic(realmTopic);
    }

    public void setRealmTopic(RealmTopic realmTopic) {
      this.realmTopic = realmTopic;

      PaymentManager paymentManager = PaymentManager.getManager();
      // Uses the same lock rule as `handleClickRealmTopic`, so the badge shows exactly on topics
      // whose tap starts the unlock.
      if (realmTopic.isPremium() && !paymentManager.isPremiumUnlocked()) {
        premiumImageView.setVisibility(View.VISIBLE);
      } else {
        premiumImageView.setVisibility(View.GONE);
      }

      textView.setText(realmTopic.getTitle());

      // A recycled holder may still show the previous topic's drawing, so it is cleared and the
      // spinner shown before the new load starts.
      progressBar.setVisibility(View.VISIBLE);
      coloringView.updateSVG(null);

      // The listener passes back the requested path, which lets `updateSVG` check it against the
      // topic bound at that time.
      DataManager.getManager().loadImage(realmTopic.getImage(), new DataManager.ImageLoaderListener() {
        @Override
        public void onComplete(String path, SVG svg) {
          updateSVG(path, svg);
        }
      });
    }

    private void updateSVG(String path, SVG svg) {
      // A result that comes after onDestroy closed the Realm is dropped.
      if (realm.isClosed()) {
        return;
      }
      // Image loads are asynchronous, and the holder may have been rebound to another topic
      // meanwhile. A result is applied only if its path matches the topic bound now, which drops
      // stale images and leaves the spinner of the topic still loading.
      if (StringUtils.equals(path, realmTopic.getImage())) {
        progressBar.setVisibility(View.GONE);
        coloringView.updateSVG(svg);
      }
    }

  }

}
