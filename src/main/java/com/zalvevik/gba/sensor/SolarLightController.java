/*
 * Maps the light sensor's lux reading to one of eleven solar cell values for the console. A binary
 * search over ascending lux thresholds picks an index, and brighter light gives a higher index and
 * so a lower value. The constructor registers it as the host's sensor controller. It receives
 * readings only between start and stop, and release just clears the host's reference.
 */
package com.zalvevik.gba.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zalvevik.gba.Console;
import com.zalvevik.gba.SensorController;
import com.zalvevik.gba.ServiceController;

/**
 * Handles solar cell and light sensor emulation.
 */
public final class SolarLightController implements SensorEventListener, Controller, SensorController
{
    /**
     * Solar cell levels.  One of eleven
     * possible values.
     */
    public static final int solarLevels[] = {
        232, 224, 219, 210, 200, 186,
        170, 152, 130, 104,  80,
    };

    /**
     * Lux thresholds for solar cell values.
     */
    private static final float luxThresholds[] = {
        300, 1000, 2000, 5000, 8000, 12000, 16000, 20000, 30000, 50000
    };

    private final Sensor lightSensor;
    private final SensorManager sensorManager;
    
    private final ServiceController host;
    private final Console console;
    
    public SolarLightController(SensorManager sensorManager,
    		ServiceController host)
    {
        this.sensorManager = sensorManager;
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        
        this.host = host;
        this.host.setSensorController(this);
        this.console = this.host.getConsole();
    }
    
    @Override
    public void start()
    {
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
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

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float lux = event.values[0];

        // The search ends with lowIndex equal to the number of thresholds strictly below lux. That
        // number runs from 0 to 10, which is always a valid index into the eleven solarLevels.
        int lowIndex = 0, highIndex = luxThresholds.length - 1;

        while (lowIndex <= highIndex)
        {
            int index = (lowIndex + highIndex) / 2;

            if (lux < luxThresholds[index])
            {
                highIndex = index - 1;
            }
            else if (lux > luxThresholds[index])
            {
                lowIndex = index + 1;
            }
            else
            {
                // An exact hit keeps that threshold's index. So lux of 1000 maps to index 1 (224),
                // the same as 999, while 1001 gives index 2 (219).
                lowIndex = index;
                break;
            }
        }

        // The lighter it is, the lower the solar value.
        console.setSolarValue(solarLevels[lowIndex]);
    }
}
