/*
 * Serves as the base for the app's fragments. It adds an ad banner to the view's `ad_layout`
 * container when the fragment resumes, collapses that container when the ad fails to load, and
 * destroys the banner with the view. As an `Observer` it passes `PaymentManager` notifications to
 * the `updatePremium` hook, but a subclass must register itself first. Its helpers cast the host
 * activity to `BaseActivity`, so every host must be one.
 */
package com.elnotor.coloring.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elnotor.coloring.R;
import com.elnotor.coloring.activity.BaseActivity;
import com.elnotor.coloring.helper.PaymentManager;

import java.util.Observable;
import java.util.Observer;

public class BaseFragment extends Fragment implements Observer {

  private FrameLayout adLayout;
  private AdView adView;

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, but `loadAd` builds a banner only while `adView` is null, so one view
    // gets one banner; after a failed load clears `adView`, the next resume tries again.
    loadAd();
  }

  /**
   * The banner belongs to the view, so a view made again later gets its own.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (adView != null) {
      adView.destroy();
    }
    // Clearing both fields makes the next `loadAd` look up the container in the new view instead
    // of using one from the old view.
    adLayout = null;
    adView = null;
  }

  //region Observer

  @Override
  public void update(Observable observable, Object arg) {
    // Notifications from any other `Observable` are ignored.
    if (observable == PaymentManager.getManager()) {
      updatePremium();
    }
  }

  //endregion

  //region Helper

  protected void updateActionBarTitle(int titleResId) {
    // The cast throws `ClassCastException` if the host is not a `BaseActivity`; the other premium
    // and title helpers share this rule.
    BaseActivity activity = (BaseActivity) getActivity();
    activity.updateActionBarTitle(titleResId);
  }

  protected void updateActionBarTitle(String title) {
    BaseActivity activity = (BaseActivity) getActivity();
    activity.updateActionBarTitle(title);
  }

  protected View inflate(int layoutResId, ViewGroup parent) {
    // `attachToRoot` is false, so `parent` only supplies layout params and the caller (a
    // `RecyclerView` adapter) attaches the view itself.
    return LayoutInflater.from(getActivity()).inflate(layoutResId, parent, false);
  }

  protected void openIntent(Intent intent) {
    startActivity(intent);
    // The fade pair replaces the default activity transition and must come right after
    // `startActivity`.
    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  protected void updatePremium() {
    // Do nothing
  }

  protected void unlockPremium() {
    BaseActivity activity = (BaseActivity) getActivity();
    activity.unlockPremium();
  }

  /**
   * `getView()` must already exist, so this works only after `onCreateView`. A layout without
   * `ad_layout` leaves `adLayout` null and nothing happens, and the lookup is repeated on each
   * resume.
   */
  protected void loadAd() {
    if (adLayout == null) {
      adLayout = (FrameLayout) getView().findViewById(R.id.ad_layout);
    }
    if (adLayout != null && adView == null) {
      adView = new AdView(getActivity());
      adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
      // A smart banner spans the screen width, with a height that depends on the device.
      adView.setAdSize(AdSize.SMART_BANNER);
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);
          // Code to be executed when an ad request fails.
          updateAd(false);
        }

        @Override
        public void onAdLeftApplication() {
          super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
          super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          // Code to be executed when an ad finishes loading.
          updateAd(true);
        }
      });

      // Wrap-content params with horizontal centering keep a banner narrower than the container in
      // the middle.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER_HORIZONTAL;
      adLayout.addView(adView, params);

      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }

  /**
   * On success the container wraps the banner. On failure the banner is removed and destroyed and
   * `adView` is cleared so a later `loadAd` builds a fresh one, while height 0 hides the empty
   * slot.
   */
  protected void updateAd(boolean loaded) {
    if (loaded) {
      adLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else {
      adLayout.removeView(adView);
      adView.destroy();
      adView = null;
      adLayout.getLayoutParams().height = 0;
    }
    adLayout.requestLayout();
  }

  //endregion
}
