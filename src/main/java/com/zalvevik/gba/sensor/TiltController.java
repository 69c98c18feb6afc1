/*
 * Converts accelerometer readings into the console's tilt value. Each reading is rotated into
 * screen axes by the display rotation, scaled by the sensitivity, clamped to ±150, and sent only
 * when either axis changes. Construction registers it as the host's sensor controller. start
 * resets the cached values and begins listening, stop ends delivery, and release clears the host's
 * reference.
 */
package com.zalvevik.gba.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zalvevik.gba.Console;
import com.zalvevik.gba.SensorController;
import com.zalvevik.gba.ServiceController;

/**
 * Handles tilt sensor emulation.
 */
public final class TiltController implements SensorEventListener, Controller, SensitivityController, SensorController
{
    private float sensitivity = 20; // 5 + (3 * 5);

    private int lastX;
    private int lastY;

    private final Sensor accelSensor;
    private final SensorManager sensorManager;

    private final Display display;
    
    private final ServiceController host;
    private final Console console;
    
    public TiltController(SensorManager sensorManager, WindowManager windowManager,
    		ServiceController host)
    {
        this.sensorManager = sensorManager;
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        display = windowManager.getDefaultDisplay();
        
        this.host = host;
        this.host.setSensorController(this);
        this.console = this.host.getConsole();
        
    }
    
    @Override
    public void start()
    {
        // Forget the last values sent
        lastX = 0;
        // Comparing against neutral means that, after a restart, the first reading with any
        // non-zero tilt is always sent.
        lastY = 0;
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void setSensitivity(int level)
    {
        // Level 5 gives 5 + 15 = 20, matching the initial value. Higher levels reach the ±150
        // clamp with less tilt.
        sensitivity = 5 + (level * 3);
    }

    @Override
    public void stop()
    {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void release()
    {
        host.setSensorController(null);
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    
    private int clampTilt(float value)
    {
        // The cast truncates toward zero. At sensitivity 20, 4.9 m/s² gives 98, and 9.81 gives
        // 196, which is clamped to 150.
        int tilt = (int) (sensitivity * value);
        
        if (tilt < -150)
        {
        	tilt = -150;
        }
        else if (tilt > 150)
        {
        	tilt = 150;
        }
        return tilt;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float x, y;
        
        switch (display.getOrientation())
        {
            // Each case swaps and negates the device axes so that x and y follow the screen as it
            // is currently rotated.
            case Surface.ROTATION_90:
                // Rotated 90 degrees
                x = -event.values[1];
                y = -event.values[0];
                break;
            case Surface.ROTATION_180:
                // Rotated 180 degrees
                x = -event.values[0];
                y = event.values[1];
                break;
            case Surface.ROTATION_270:
                // Rotated 270 degrees
                x = event.values[1];
                y = event.values[0];
                break;
            default:
                // Natural orientation
                x = event.values[0];
                y = -event.values[1];
                break;
        }
        
        int newX = clampTilt(x);
        int newY = clampTilt(y);
        
        // Both axes are sent and cached together, so a change on one axis also resends the
        // unchanged other.
        if (newX != lastX || newY != lastY)
        {
            console.setTiltValue(newX, newY);
            
            lastX = newX;
            lastY = newY; 
        }
    }
}
