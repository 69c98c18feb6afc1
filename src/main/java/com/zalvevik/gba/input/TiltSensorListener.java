/*
 * Receives orientation sensor readings for SensorInput, rotates them into screen axes by the
 * display rotation and compares them with the owner's threshold. It writes the resulting key mask
 * into the owner, notifying the owner's callback only when the mask changes. It relies on
 * loadPreferences having set the owner's masks.
 */
package com.zalvevik.gba.input;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

/**
 * Turns orientation sensor changes into a key mask.
 */
class TiltSensorListener implements SensorEventListener
{
	final SensorInput owner;
	
	TiltSensorListener(SensorInput owner)
	{
		this.owner = owner;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// With no callback there is nobody to notify, so currentMask is left as it was.
		if (owner.listener == null)
		{
			return;
		}
		
		float x, y;

		switch (owner.display.getOrientation())
		{
			case Surface.ROTATION_90:
                // 90 degrees rotation
				x = -event.values[1];
				y = -event.values[2];
				break;
				
			case Surface.ROTATION_180:
                // 180 degrees rotation
				x = event.values[2];
				y = -event.values[1];
				break;
				
			case Surface.ROTATION_270:
                // 270 degrees rotation
				x = event.values[1];
				y = event.values[2];
				break;
				
			default:
				// Natural orientation; Surface.ROTATION_0
				x = -event.values[2];
				y = event.values[1];
				break;
		}
		
		// With threshold 3 and the default axis masks, x = -4 and y = 1 give mask 32 only, because
		// y stays within ±3.
		int newMask = 0;

		// Transform the values into a mask
		if (x < -owner.threshold)
		{
			newMask |= owner.masks[0];
		}
		else if (x > owner.threshold)
		{
			newMask |= owner.masks[1];
		}
		
		if (y < -owner.threshold)
		{
			newMask |= owner.masks[3];
		}
		else if (y > owner.threshold)
		{
			newMask |= owner.masks[2];
		}
		
		// Send a key state change event
		if (owner.currentMask != newMask)
		{
			owner.currentMask = newMask;
			
			owner.listener.onKeysChanged();
		}
	}
}
