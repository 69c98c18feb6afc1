package com.zalvevik.gba.settings;

import android.content.DialogInterface;

/**
 * Puts every key binding back to its default once the user confirms.
 */
class ResetKeysListener implements DialogInterface.OnClickListener {
	private final KeyMappingSettings settings;

	ResetKeysListener(KeyMappingSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		settings.resetToDefaults();
	}
}
