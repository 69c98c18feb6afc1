package com.zalvevik.gba;

/**
 * Asked after each emulated frame to follow the console's rumble motor.
 */
public interface RumbleListener {
    void updateRumble();
}
