/*
 * Builds a side menu: fixed Home and Recent entries, then one entry per top-level Realm topic,
 * using the same filter and order as the home grid. The list is rebuilt whenever the live results
 * change. It tracks the selected entry in `currentMenu` and highlights it. A tap on the selected
 * row is reported to `OnMenuFragmentListener` as a toggle, and a tap on any other row as a
 * selection. It also observes `PaymentManager` and shows the premium button only while premium is
 * purchasable and not yet unlocked; tapping the button starts the unlock flow.
 */
package com.elnotor.coloring.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnotor.coloring.R;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.PaymentManager;
import com.elnotor.coloring.model.Menu;
import com.elnotor.coloring.model.RealmTopic;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

  private RecyclerView recyclerView;
  private Button premiumButton;
  private MenuAdapter menuAdapter;
  private Realm realm;
  private RealmResults<RealmTopic> realmTopics;
  private List<Menu> menus;
  private Menu currentMenu;
  private RealmChangeListener<RealmResults<RealmTopic>> realmChangeListener;
  private OnMenuFragmentListener onMenuFragmentListener;

  //region Lifecycle

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    realm = Realm.getDefaultInstance();
    realmTopics = realm.where(RealmTopic.class)
            .isNull("parentId")
            .greaterThanOrEqualTo("copyright", DataManager.getManager().getCopyright())
            .findAllSorted(
                    "modifiedAt", Sort.DESCENDING,
                    "id", Sort.ASCENDING
            );
    realmChangeListener = new RealmChangeListener<RealmResults<RealmTopic>>() {
      @Override
      public void onChange(RealmResults<RealmTopic> element) {
        MenuFragment.this.updateData();
      }
    };
    // The listener stays attached for as long as the fragment holds these results, so `updateData`
    // can run before the view exists. It guards for that.
    realmTopics.addChangeListener(realmChangeListener);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_menu, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);

    premiumButton = (Button) view.findViewById(R.id.premium_button);
    premiumButton.setOnClickListener(this);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);

    menuAdapter = new MenuAdapter();
    recyclerView.setAdapter(menuAdapter);

    PaymentManager paymentManager = PaymentManager.getManager();
    // Registering here lets `BaseFragment.update` call `updatePremium` when the payment state
    // changes; the matching `deleteObserver` is in `onDestroy`.
    paymentManager.addObserver(this);

    // These run once by hand here, since the observer and the Realm listener fire only on later
    // changes.
    updatePremium();
    updateData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    PaymentManager paymentManager = PaymentManager.getManager();
    paymentManager.deleteObserver(this);

    realm.close();
  }

  //endregion

  //region Click

  @Override
  public void onClick(View v) {
    // Only the premium button routes here; menu rows use their holder's own listener.
    if (v == premiumButton) {
      unlockPremium();
    }
  }

  //endregion

  //region Update

  @Override
  protected void updatePremium() {
    PaymentManager paymentManager = PaymentManager.getManager();
    // The button is collapsed by setting its height to 0 rather than by changing its visibility.
    // For example, an unlocked user gets height 0, while a user who is not unlocked, with purchase
    // available, gets `menu_item_height`.
    int height = 0;
    if (!paymentManager.isPremiumUnlocked() && paymentManager.isPurchasable()) {
      height = getResources().getDimensionPixelSize(R.dimen.menu_item_height);
    }
    ViewGroup.LayoutParams layoutParams = premiumButton.getLayoutParams();
    layoutParams.height = height;
    premiumButton.requestLayout();
  }

  //endregion

  //region Helper

  public void setOnMenuFragmentListener(OnMenuFragmentListener onMenuFragmentListener) {
    this.onMenuFragmentListener = onMenuFragmentListener;
  }

  private void updateData() {
    // The list is rebuilt only once the adapter exists and at least one topic matches. With empty
    // results, the previous list (or none, giving 0 rows) stays.
    if (menuAdapter != null && realmTopics != null && realmTopics.size() != 0) {
      // Row order is Home at 0, Recent at 1, then topics in query order, so 3 topics give 5 rows.
      menus = new ArrayList<>();
      Menu homeMenu = new Menu(Menu.MenuType.Home, getContext());
      menus.add(homeMenu);

      Menu recentMenu = new Menu(Menu.MenuType.Recent, getContext());
      menus.add(recentMenu);

      for (RealmTopic realmTopic : realmTopics) {
        Menu menu = new Menu(realmTopic);
        menus.add(menu);
      }

      // Keep the selection on the rebuilt instance equal to the current menu
      if (currentMenu != null) {
        for (Menu menu : menus) {
          // If no rebuilt entry is equal, `currentMenu` keeps the old instance, and no row is
          // highlighted because `setMenu` compares by identity.
          if (currentMenu.equals(menu)) {
            currentMenu = menu;
            break;
          }
        }
      } else {
        // On the first build, Home is selected.
        currentMenu = menus.get(0);
      }

      menuAdapter.notifyDataSetChanged();
    }
  }

  private void handleClickMenu(Menu menu) {
    if (onMenuFragmentListener != null) {
      // This compares identity, so tapping the row already selected toggles the menu, and any
      // other row reports a new selection.
      if (currentMenu == menu) {
        onMenuFragmentListener.onToggleMenu();
      } else {
        onMenuFragmentListener.onSelectMenu(menu);
      }
    }
    // The selection moves only after `updateData` has set a first `currentMenu`. Rebinding then
    // moves the highlight to the tapped row.
    if (currentMenu != null) {
      currentMenu = menu;
      menuAdapter.notifyDataSetChanged();
    }
  }

  //endregion

  private class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = inflate(R.layout.menu_item, parent);
      return new MenuHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
      holder.setMenu(menus.get(position));
    }

    @Override
    public int getItemCount() {
      return menus != null ? menus.size(): 0;
    }
  }

  private class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Menu menu;
    private TextView textView;

    public MenuHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(this);

      textView = (TextView) itemView.findViewById(R.id.text_view);
    }

    @Override
    public void onClick(View v) {
      handleClickMenu(menu);
    }

    public void setMenu(Menu menu) {
      this.menu = menu;
      // The identity check requires `currentMenu` to be an instance from `menus`, which is why
      // `updateData` re-points it after each rebuild.
      itemView.setSelected(menu == currentMenu);
      textView.setText(menu.getTitle());
    }

  }

  //region OnMenuFragmentListener

  public interface OnMenuFragmentListener {

    /**
     * Called when the already selected entry is tapped again.
     */
    void onToggleMenu();

    /**
     * Called with the newly tapped entry when it differs from the current selection.
     */
    void onSelectMenu(Menu menu);

  }

  //endregion

}
