// Stand-in for the ad service's banner error (not served by any registry); the app only names it.
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
