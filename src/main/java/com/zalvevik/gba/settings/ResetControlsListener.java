package com.zalvevik.gba.settings;

import android.content.DialogInterface;

/**
 * Puts the default layout back in the editor once the user confirms.
 */
class ResetControlsListener implements DialogInterface.OnClickListener {
	private final LayoutEditor editor;

	ResetControlsListener(LayoutEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		editor.reloadLayout();
	}
}
