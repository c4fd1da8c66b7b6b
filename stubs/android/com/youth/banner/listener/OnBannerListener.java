// Stand-in for the youth Banner library's OnBannerListener: told which page of a Banner was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: the 0-based index into the Banner's images. */
    void OnBannerClick(int position);
}
