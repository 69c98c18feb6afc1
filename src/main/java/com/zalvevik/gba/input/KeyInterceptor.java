package com.zalvevik.gba.input;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import com.zalvevik.gba.compat.Compat;


/**
 * Translates iCade events.
 */
public final class KeyInterceptor
{
	/**
	 * The action bits of a mapped entry: the action is kept above bit 24,
	 * the key code below it.
	 */
	private final static int UP = KeyEvent.ACTION_UP << 24;

	/**
	 * The translated key per letter from A to Z; 0 means no translation.
	 */
	@SuppressLint("InlinedApi")
	private final static int[] keyMap = {
		KeyEvent.KEYCODE_DPAD_LEFT, // a
		0, // b
		UP | KeyEvent.KEYCODE_DPAD_RIGHT, // c
		KeyEvent.KEYCODE_DPAD_RIGHT, // d
		UP | KeyEvent.KEYCODE_DPAD_UP, // e
		UP | KeyEvent.KEYCODE_BUTTON_START, // f
		UP | KeyEvent.KEYCODE_BUTTON_A, // g
		KeyEvent.KEYCODE_BUTTON_L1, // h
		KeyEvent.KEYCODE_BUTTON_X, // i
		KeyEvent.KEYCODE_BUTTON_R1, // j
		KeyEvent.KEYCODE_BUTTON_Y, // k
		KeyEvent.KEYCODE_BUTTON_B, // l
		UP | KeyEvent.KEYCODE_BUTTON_X, // m
		UP | KeyEvent.KEYCODE_BUTTON_R1, // n
		KeyEvent.KEYCODE_BUTTON_A, // o
		UP | KeyEvent.KEYCODE_BUTTON_Y, // p
		UP | KeyEvent.KEYCODE_DPAD_LEFT, // q
		UP | KeyEvent.KEYCODE_BUTTON_L1, // r
		0, // s
		UP | KeyEvent.KEYCODE_BUTTON_SELECT, // t
		KeyEvent.KEYCODE_BUTTON_START, // u
		UP | KeyEvent.KEYCODE_BUTTON_B, // v
		KeyEvent.KEYCODE_DPAD_UP, // w
		KeyEvent.KEYCODE_DPAD_DOWN, // x
		KeyEvent.KEYCODE_BUTTON_SELECT, // y
		UP | KeyEvent.KEYCODE_DPAD_DOWN, // z
	};

	/**
	 * Instances come only from create().
	 */
	private KeyInterceptor()
	{		
	}
	
	public static KeyEvent translate(KeyEvent event)
	{
		// Scans the paired Bluetooth device names on every call. Events pass through unchanged
		// when none match.
		return hasIcadeDevice() ? remapKeyCode(event) : event;
	}
	
	public static KeyInterceptor create()
	{
		// Returns null when no matching device is paired, so callers must check.
		return hasIcadeDevice() ? new KeyInterceptor() : null;
	}
	
	private static boolean isIcadeName(String name)
	{
		// Matches only with a space on both sides, so a name that starts or ends with the word
		// does not match.
		return name.contains(" 8-bitty ") || name.contains(" iCade ");
	}
	
	private static boolean hasIcadeDevice()
	{
		for (String deviceName : Compat.getBluetoothDeviceNames())
		{
			if (isIcadeName(deviceName))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Remapping iCade codes.
	 * 
	 * @param event the incoming key event
	 * @return the remapped key event, or null if it is to be dropped
	 */
	private static KeyEvent remapKeyCode(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		
		// Each letter press on the device stands for a button press or release. So the letter's
		// own down event is dropped, and its up event becomes the mapped event.
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
		{
			// Index 0 is 'a'. Letters mapped to 0 pass through unchanged.
			final int newCode = keyMap[keyCode - KeyEvent.KEYCODE_A];
			if (newCode != 0)
			{
				// For example, releasing 'd' yields a DPAD_RIGHT down, and releasing 'c' yields a
				// DPAD_RIGHT up, with the action taken from bits 24 and above.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// Do not send it on down events
					event = null;
				}
				else
				{
					// Emit the mapped action and key code
					event = new KeyEvent(newCode >> 24, newCode & 0xFFFFFF);
				}
			}
		}
		return event;
	}
	
	public KeyEvent translateEvent(KeyEvent event)
	{
		// Unlike translate(), this remaps without checking for a paired device.
		return remapKeyCode(event);
	}
}
