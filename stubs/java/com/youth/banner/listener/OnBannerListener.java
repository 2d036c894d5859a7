// Stand-in for the slide-click listener of the old Banner API (com.youth.banner 1.4.x), not served.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
