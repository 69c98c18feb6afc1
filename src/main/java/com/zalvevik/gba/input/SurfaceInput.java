package com.zalvevik.gba.input;

import android.content.SharedPreferences;
import android.util.SparseIntArray;
import android.view.View;

import com.zalvevik.gba.settings.KeyMappingSettings;
import com.zalvevik.gba.settings.KeyProfilesActivity;

/**
 * The source of hardware key events delivered to a view.
 */
public final class SurfaceInput implements InputListener
{
	/**
	 * The mappings from an Android key code to a bit mask.
	 */
	SparseIntArray keyMasks;

	/**
	 * The key listener attached to the view.
	 */
	final View.OnKeyListener keyListener;

	/**
	 * The associated view.
	 */
	private final View view;
	
	/**
	 * The listener for key changes.
	 */
	InputCallback listener;

	/**
	 * The current mask of pressed keys.
	 */
	int pressedKeys;
	
	public SurfaceInput(View view)
	{
		this.keyMasks = new SparseIntArray(32);
		this.keyListener = new KeyMapListener(this);
		
		this.view = view;
		
		// Forces the first loadPreferences to build the mapping, since keyMasks starts empty.
		KeyMappingSettings.keysChanged = true;
	}

	private void loadKeyMappings(SharedPreferences preferences)
	{
		// Compute key to mask mapping
		final String profile = KeyProfilesActivity.getSelectedProfile(preferences);
		final int[] keyToAction = KeyMappingSettings.loadProfileKeys(profile);
		final int[] actionToMask = KeyMappingSettings.keyMasks;
		final int notMapped = 0;

		keyMasks.clear();
		// keyToAction holds the key code for each action index, so it must be at least as long as
		// actionToMask. Actions with a key code of 0 are skipped.
		for (int i = 0; i < actionToMask.length; i++)
		{
			if (keyToAction[i] != notMapped)
			{
				// Several actions bound to one key are ORed into one mask. For example, masks 1
				// and 16 on the same key give 17.
				keyMasks.put(keyToAction[i],
						actionToMask[i] | keyMasks.get(keyToAction[i])); 
			}
		}
	}

	@Override
	public int getPressedKeys()
	{
		return pressedKeys;
	}
	
	@Override
	public void loadPreferences(SharedPreferences preferences)
	{
		if (KeyMappingSettings.keysChanged)
		{
			loadKeyMappings(preferences);
			
			KeyMappingSettings.keysChanged = false;
		}
	}

	@Override
	public void setListener(InputCallback listener)
	{
		this.listener = listener;
		
		// The key listener is attached only while a callback exists. With no callback, key events
		// get the view's default handling.
		view.setOnKeyListener(listener != null ? keyListener : null);
	}
	
	@Override
	public void release()
	{
	}
}
