package com.zalvevik.gba.settings;

import android.view.ContextMenu;

/**
 * Names the layout item a context menu was opened for.
 */
class ItemContextInfo implements ContextMenu.ContextMenuInfo {
	LayoutItem item;
}
