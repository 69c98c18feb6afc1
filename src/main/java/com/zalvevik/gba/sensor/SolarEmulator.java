/*
 * Lets buttons step the emulated solar sensor through eleven levels. As the host's key state
 * listener, it reacts to a newly pressed decrease or increase button while the modifier is held.
 * setLevel clamps to 0..10 and sends the matching SolarLightController value to the console only
 * when the level changes.
 */
package com.zalvevik.gba.sensor;

import com.zalvevik.gba.Console;
import com.zalvevik.gba.KeyStateListener;
import com.zalvevik.gba.ServiceController;

/**
 * Handles solar cell button emulation.
 */
public final class SolarEmulator implements Controller, KeyStateListener
{
    private int level;
    
    private final ServiceController host;
    private final Console console;
    
    public SolarEmulator(ServiceController host)
    {
        this.host = host;
        this.host.setKeyStateListener(this);
        this.console = this.host.getConsole();
    }
    
    public void setLevel(int level)
    {
    	if (level < 0)
    	{
    		level = 0;
    	}
    	
    	if (level > 10)
    	{
    		level = 10;
    	}
    	
    	if (this.level != level)
    	{
    		this.level = level;
    		console.setSolarValue(SolarLightController.solarLevels[level]);
    	}
    }
    
    @Override
    public void onButtonsChanged(int newStates, int oldStates)
    {
        // Look for newly pressed decrease (0x20) / increase (0x10) buttons
    	// while the modifier button (0x200) is down
        int pressed = newStates & (~oldStates) & 0x30;

        if (pressed != 0 && (newStates & 0x200) != 0)
        {
            // Adjust the light level
        	setLevel(this.level + ((pressed & 0x20) != 0 ? -1 : 1));
        }
    }
    
    @Override
    public void release()
    {
        host.setKeyStateListener(null);
    }
}
