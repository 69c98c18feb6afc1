package com.zalvevik.gba.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

/**
 * Turns the device orientation into key presses.
 */
public final class SensorInput implements InputListener
{
	/**
	 * The orientation thresholds per sensitivity level.  A smaller value means
	 * a more sensitive tilt.
	 */
	private static final float[] sensitivityLevels =
			{30, 20, 15, 10, 8, 6, 5, 3, 2, 1};

	/**
	 * The default axis masks in the following order:
	 * <ul>
	 * <li>X below the negative threshold</li>
	 * <li>X above the threshold</li>
	 * <li>Y above the threshold</li>
	 * <li>Y below the negative threshold</li>
	 * </ul>
	 */
	private static final int[] axisMasks = {
		32, 16,
		64, 128};
	
	/**
	 * The masks for the "left_right" mode, X axis only, in the same order.
	 */
	private static final int[] leftRightMasks = {
		32, 16,
		0, 0};
	
	/**
	 * The masks for the "tl_tr" mode, X axis only, in the same order.
	 */
	private static final int[] shoulderMasks = {
		512, 256,
		0, 0};
	
	/**
	 * One of the three tables above, chosen by the useSensor preference. It is set by
	 * loadPreferences.
	 */
	int[] masks;

	final Display display;
	
	/**
	 * The listener for button changes.
	 */
	InputCallback listener;

	/**
	 * The current key mask.
	 */
	int currentMask;
	
	/**
	 * The current sensor threshold.
	 */
	float threshold;

	/**
	 * The system sensor manager.
	 */
	private final SensorManager sensorManager;
	
	/**
	 * The sensor listener.
	 */
	private final SensorEventListener sensorListener;
	
	public SensorInput(Context context)
	{
		// Defaults
		threshold = sensitivityLevels[7];

		sensorListener = new TiltSensorListener(this);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
	
	/**
	 * Get the axis masks for the specified mode.
	 * 
	 * @param useSensor the mode to check
	 * @return the correct masks; directional masks are the default
	 */
	private static int[] masksFor(String useSensor)
	{
		// Any other value, including null when the preference is unset, selects the directional
		// masks.
		if ("left_right".equals(useSensor))
		{
			return leftRightMasks;
		}
		
		if ("tl_tr".equals(useSensor))
		{
			return shoulderMasks;
		}
		
		return axisMasks;
	}
	
	@Override
	public int getPressedKeys()
	{
		return currentMask;
	}

	@Override
	public void loadPreferences(SharedPreferences preferences)
	{
		// Registered here and unregistered in release(), not in the constructor.
		final Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(sensorListener, orientation, SensorManager.SENSOR_DELAY_GAME);

        this.masks = masksFor(preferences.getString("useSensor", null));

        // The default level 5 gives a 6-degree threshold. Stored levels outside 0..9 are clamped.
        int level = preferences.getInt("sensorSensitivity", 5);
        if (level < 0)
        {
        	level = 0;
        }
        if (level >= sensitivityLevels.length)
        {
        	level = sensitivityLevels.length - 1;
        }
        this.threshold = sensitivityLevels[level];
	}

	@Override
	public void setListener(InputCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public void release()
	{
		sensorManager.unregisterListener(sensorListener);
	}
}
