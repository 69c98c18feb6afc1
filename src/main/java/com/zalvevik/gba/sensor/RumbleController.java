/*
 * Turns the console's rumble requests into device vibration. Construction registers it as the
 * host's rumble listener and enables rumble in the console, and release reverses both. Each
 * updateRumble fills a reused 32-entry buffer and vibrates only when the console reports a
 * pattern.
 */
package com.zalvevik.gba.sensor;

import android.os.Vibrator;

import com.zalvevik.gba.Console;
import com.zalvevik.gba.RumbleListener;
import com.zalvevik.gba.ServiceController;

/**
 * Handles rumble emulation.
 */
public final class RumbleController implements Controller, RumbleListener
{
    private final long[] rumblePattern = new long[32];
    
    private final Vibrator vibrator;
    
    private final ServiceController host;
    private final Console console;
    
    public RumbleController(Vibrator vibrator, ServiceController host)
    {
        this.vibrator = vibrator;
        this.host = host;
        this.host.setRumbleListener(this);
        this.console = this.host.getConsole();
        
        this.console.enableRumble(true);
    }
    
    @Override
    public void updateRumble()
    {
        if (console.getRumblePattern(rumblePattern))
        {
            // A repeat index of -1 plays the pattern once without looping.
            vibrator.vibrate(rumblePattern, -1);
        }
    }

    @Override
    public void release()
    {
        host.setRumbleListener(null);
        console.enableRumble(false);
    }
}
