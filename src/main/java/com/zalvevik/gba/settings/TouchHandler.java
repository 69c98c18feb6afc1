package com.zalvevik.gba.settings;

/**
 * Follows one press on the layout canvas, from press through drags to release.
 */
interface TouchHandler {
	void onPress(int x, int y);

	void onDrag(int x, int y);

	void onRelease();
}
