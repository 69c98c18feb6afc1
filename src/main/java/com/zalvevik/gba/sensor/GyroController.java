/*
 * Feeds the gyroscope's rate about one axis to the Console as a clamped gyro value, scaled by a
 * sensitivity the caller sets. The constructor registers it as the host's sensor controller. It
 * receives readings only between start and stop, and release only clears the host's reference, so
 * stop is the call that ends sensor delivery.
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
 * Handles gyro sensor emulation.
 */
public final class GyroController implements SensorEventListener, Controller, SensitivityController, SensorController
{
    private float sensitivity = 80; // 30 + (10 * 5)

    private int lastGyro;

    private final Sensor gyroSensor;
    private final SensorManager sensorManager;
    
    private final ServiceController host;
    private final Console console;
    
    public GyroController(SensorManager sensorManager, ServiceController host)
    {
        this.sensorManager = sensorManager;
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        
        this.host = host;
        this.host.setSensorController(this);
        this.console = this.host.getConsole();
    }
    
    @Override
    public void start()
    {
        sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void setSensitivity(int level)
    {
        // Level 5 gives 30 + 50 = 80, the same as the field's initial value.
        sensitivity = 30 + level * 10;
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
        // For example, values[2] of 10 at sensitivity 80 gives 800, negated to -800. The result is
        // then clamped to the signed 12-bit range -2048..2047.
        int y = -(int) (event.values[2] * sensitivity);
        
        if (y > 2047)
        {
        	y = 2047;
        }
        else if (y < -2048)
        {
        	y = -2048;
        }

        // Only changes are forwarded, so repeated identical readings do not call into the console.
        if (lastGyro != y)
        {
            lastGyro = y;
            console.setGyroValue(y);
        }
    }
}
