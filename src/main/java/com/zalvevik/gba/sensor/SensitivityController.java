package com.zalvevik.gba.sensor;

/**
 * A controller whose response follows the sensitivity setting.
 */
public interface SensitivityController
{
    void setSensitivity(int level);
}
