package com.zalvevik.gba.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Places the control picked from the add-control list on the editor's canvas.
 */
class AddControlListener implements DialogInterface.OnClickListener {
	private final LayoutEditor editor;

	AddControlListener(LayoutEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String controlName = (String) ((AlertDialog) dialog).getListView().getItemAtPosition(which);
		editor.placeControl(controlName);
	}
}
