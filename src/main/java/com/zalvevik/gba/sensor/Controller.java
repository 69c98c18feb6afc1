package com.zalvevik.gba.sensor;

/**
 * A cartridge add-on controller of the current console.
 */
public interface Controller
{
    void release();
}
