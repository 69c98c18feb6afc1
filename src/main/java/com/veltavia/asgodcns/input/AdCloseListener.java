package com.veltavia.asgodcns.input;

/**
 * Callback that AdBanner passes on to AdJsInterface for the banner-closed event.
 */
public interface AdCloseListener {
	void onAdBannerClosed();
}
