/*
 * Emulates the gyro from buttons. As the host's key state listener, it acts whenever either of two
 * direction bits or the speed bit changes. It then sets the console's gyro value to ±50, or to
 * ±200 while the speed bit is held, and to 0 when no direction is down. release detaches it from
 * the host.
 */
package com.zalvevik.gba.sensor;

import com.zalvevik.gba.Console;
import com.zalvevik.gba.KeyStateListener;
import com.zalvevik.gba.ServiceController;

/**
 * Handles gyro push button emulation.
 */
public final class GyroEmulator implements Controller, KeyStateListener
{
    private final ServiceController host;
    private final Console console;
    
    public GyroEmulator(ServiceController host)
    {
    	this.host = host;
        this.host.setKeyStateListener(this);
        this.console = this.host.getConsole();
    }
    
    @Override
    public void onButtonsChanged(int newStates, int oldStates)
    {
        // Look for changes in the gyro buttons (0x20, 0x10) or the speed button (0x02)
        if (((newStates ^ oldStates) & 0x32) != 0)
        {
            // Bit 0x20 wins over 0x10 when both are down. For example, newStates 0x22 gives -200,
            // 0x10 gives 50, and releasing all buttons gives 0.
            int y = 0;
            if ((newStates & 0x02) != 0)
            {
                if ((newStates & 0x20) != 0)
                {
                    y = -200;
                }
                else if ((newStates & 0x10) != 0)
                {
                    y = 200;
                }
            }
            else
            {
                if ((newStates & 0x20) != 0)
                {
                    y = -50;
                }
                else if ((newStates & 0x10) != 0)
                {
                    y = 50;
                }
            }
            console.setGyroValue(y);
        }
    }
    
    @Override
    public void release()
    {
        host.setKeyStateListener(null);
    }
}
