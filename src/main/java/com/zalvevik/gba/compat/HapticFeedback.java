/*
 * Triggers one short tactile response, such as a key press pulse.
 */
package com.zalvevik.gba.compat;

public interface HapticFeedback {
    void performFeedback();
}
