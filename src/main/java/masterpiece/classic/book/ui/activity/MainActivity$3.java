package masterpiece.classic.book.ui.activity;

import android.view.View;

import com.welvelix.common.ad.presenter.callback.EmptyNativeAdPresenterListener;

/**
 * Shows the loaded banner in the bottom container; load errors are only logged.
 */
final class MainActivity$3
  extends EmptyNativeAdPresenterListener
{
  final MainActivity mainActivity;

  MainActivity$3(MainActivity paramMainActivity) {
    this.mainActivity = paramMainActivity;
  }
  
  @Override
  public final void onAdLoaded(String paramString)
  {
    this.mainActivity.bottomBannerContainer.setVisibility(View.VISIBLE);
    // Native ads get a white background (-1 is 0xFFFFFFFF); other ad types keep the container's
    // own background.
    if ("Native".equals(paramString)) {
      this.mainActivity.bottomBannerContainer.setBackgroundColor(-1);
    }
    MainActivity.log.debug("load ad in bottom card view");
    // Reads adPresenter from the activity, so the ad shown is always from the current presenter.
    this.mainActivity.adPresenter.showAd(this.mainActivity, this.mainActivity.bottomBannerContainer);
  }
  
  @Override
  public final void onAdError()
  {
    MainActivity.log.error("onAdError");
  }
}
