package com.zalvevik.gba.settings;

/**
 * Told when the user moves or resizes an item on the layout canvas.
 */
public interface ItemChangeListener {
	void onItemChanged(LayoutItem item);
}
