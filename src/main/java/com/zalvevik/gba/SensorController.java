package com.zalvevik.gba;

/**
 * A sensor that reads only while the emulation runs.
 */
public interface SensorController {
    void start();

    void stop();
}
