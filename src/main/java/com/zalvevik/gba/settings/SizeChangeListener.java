package com.zalvevik.gba.settings;

/**
 * Told when the layout canvas gets a new size.
 */
public interface SizeChangeListener {
	void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
}
