package com.zalvevik.gba.input;

import android.view.KeyEvent;
import android.view.View;

/**
 * The listener for all key events passed to the surface.
 */
class KeyMapListener implements View.OnKeyListener
{
	final SurfaceInput owner;
	
	KeyMapListener(SurfaceInput owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View view, int code, KeyEvent event)
	{
		// 0x100000 is the mask of the menu action
		boolean consumed = true;
		// SparseIntArray returns 0 for an absent key, so 0 means the key is unmapped.
		int mappedKeys = owner.keyMasks.get(code);
		if (mappedKeys != 0)
		{
			if ((mappedKeys & 0x100000) != 0 && code == KeyEvent.KEYCODE_MENU)
			{
				// Leave the menu key to the system, but still pass on its other mappings
				mappedKeys = mappedKeys & ~0x100000;
				if (mappedKeys == 0)
				{
					return false;
				}
				consumed = false;
			}
		}
		else if (code == KeyEvent.KEYCODE_MENU)
		{
			// An unmapped menu key is still consumed, so the system menu does not open.
			return true;
		}
		else
		{
			// No key mapping for that key, so do not consume event
			return false;
		}
		
		// Auto-repeats are ignored, so pressedKeys changes only on the first down and on up. A
		// listener is always set here, because the view listener is removed without one.
		if (event.getRepeatCount() == 0)
		{
			switch (event.getAction())
			{
				case KeyEvent.ACTION_UP:
					owner.pressedKeys = owner.pressedKeys & ~mappedKeys;
					
					owner.listener.onKeysChanged();
					break;
					
				case KeyEvent.ACTION_DOWN:
					owner.pressedKeys = owner.pressedKeys | mappedKeys;
					
					owner.listener.onKeysChanged();
					if ((mappedKeys & 0x100000) != 0)
					{
						// The menu action is only a pulse: release it at once
						owner.pressedKeys = owner.pressedKeys & ~0x100000;
						
						owner.listener.onKeysChanged();
					}
					break;
			}
		}
		return consumed;
	}
}
