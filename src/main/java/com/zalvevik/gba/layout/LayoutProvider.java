package com.zalvevik.gba.layout;

import android.graphics.Rect;

import java.util.Map;

/**
 * The source of button layout for the specified screen.
 */
public interface LayoutProvider {

	/**
	 * The parts of the overlay image that show each control, in pixels of the image.
	 */
	public static final Rect dpad = new Rect(0, 0, 120, 120);
	/**
	 * The a and b images are the right and left halves of the ab image, so ab's left half shows b,
	 * which matches PairControl(2, 1) pressing b on its left half.
	 */
	public static final Rect ab = new Rect(144, 0, 256, 48);
	public static final Rect a = new Rect(208, 0, 256, 48);
	public static final Rect b = new Rect(144, 0, 192, 48);
	public static final Rect turboAb = new Rect(144, 48, 256, 96);
	public static final Rect start = new Rect(166, 96, 256, 128);
	public static final Rect tl = new Rect(0, 120, 64, 160);
	public static final Rect tr = new Rect(64, 120, 128, 160);
	public static final Rect aPlusB = new Rect(0, 176, 48, 224);
	public static final Rect tlPlusTr = new Rect(48, 176, 96, 224);
	public static final Rect load = new Rect(32, 224, 64, 256);
	public static final Rect save = new Rect(64, 224, 96, 256);
	public static final Rect fastForward = new Rect(0, 224, 32, 256);
	public static final Rect screenshot = new Rect(128, 224, 160, 256);
	public static final Rect menu = new Rect(96, 224, 128, 256);

	/**
	 * Creates the default layout for the specified screen resolution and keypad state.
	 * @param screenWidth the screen width.
	 * @param screenHeight the screen height.
	 * @param keyboardOpen <code>true</code> when the device keypad is open.
	 * @return the default layout map, in the form described at {@link #getLayout(int, int, boolean)}.
	 */
	Map getDefault(int screenWidth, int screenHeight, boolean keyboardOpen);

	/**
	 * Creates the layout for the specified screen resolution and keypad state.
	 * @param screenWidth the screen width.
	 * @param screenHeight the screen height.
	 * @param keyboardOpen <code>true</code> when the device keypad is open.
	 * @return the layout map.  The map uses <code>String</code> keys to identify
	 * the UI elements (buttons, screen, etc.), and <code>Rect</code> values
	 * giving their positions in pixels.  The layout always has the value for
	 * the <i>video</i> key.
	 */
	Map getLayout(int screenWidth, int screenHeight, boolean keyboardOpen);

}
