package com.zalvevik.gba.settings;

import android.content.DialogInterface;

/**
 * Removes every control but the video from the editor once the user confirms.
 */
class RemoveControlsListener implements DialogInterface.OnClickListener {
	private final LayoutEditor editor;

	RemoveControlsListener(LayoutEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		editor.resetControls();
	}
}
