// Stand-in for the ad service's banner view (not served by any registry): a plain view of the
// requested size that shows no ad and does no network work.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerAdView);

        void onBannerLeftApplication(BannerView bannerAdView);
    }

    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new RelativeLayout.LayoutParams(
                Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /** Loads nothing: the stand-in reports a loaded, empty banner. */
    public void load() {
        if (listener != null) listener.onBannerLoaded(this);
    }
}
