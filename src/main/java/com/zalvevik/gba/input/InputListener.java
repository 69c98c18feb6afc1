package com.zalvevik.gba.input;

import android.content.SharedPreferences;

/**
 * A source of pressed keys: keyboard, touch overlay or sensor.
 */
public interface InputListener
{
	int getPressedKeys();

	void setListener(InputCallback listener);

	void loadPreferences(SharedPreferences preferences);

	void release();
}
