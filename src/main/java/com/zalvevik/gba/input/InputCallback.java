package com.zalvevik.gba.input;

/**
 * Told by an input listener that its pressed keys changed.
 */
public interface InputCallback
{
	void onKeysChanged();
}
