package com.zalvevik.gba;

/**
 * Told of every change of the keys sent to the current console.
 */
public interface KeyStateListener {
    void onButtonsChanged(int newStates, int oldStates);
}
