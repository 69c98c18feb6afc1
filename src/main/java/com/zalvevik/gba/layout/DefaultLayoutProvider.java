package com.zalvevik.gba.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.zalvevik.gba.compat.Compat;
import com.zalvevik.gba.settings.EmulatorSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains the default layout code for the various screen and keyboard settings.
 * This code resolves the layout using the bounding rectangle (with the top left
 * corner in the [0; 0] coordinate origin).
 */
public class DefaultLayoutProvider implements LayoutProvider {

	/** The current display metrics. */
	private final DisplayMetrics metrics;

	/** When <code>true</code>, show the "menu" key because the device has no permanent one. */
	private final boolean showMenu;

	/** Gives size of margins in dp.  Margin is how far from actual screen edge controls are shown. */
	public static int marginDp = 10;

	/**
	 * Defines the scale of overlay buttons.  The actual scale is this value multiplied
	 * by the display density.
	 */
	public static float scale = 1.2f;

	/**
	 * Creates a new DefaultLayoutProvider for the specified context.
	 * @param context the activity's context.
	 */
	public DefaultLayoutProvider(Context context) {
		this.metrics = context.getResources().getDisplayMetrics();
		this.showMenu = !Compat.hasPermanentMenuKey(context);
	}

	/**
	 * Calculates the bounds on screen for the display of the specified size.  This
	 * returns the <b>largest</b> rectangle inside (<code>0, 0, x, y</code>) conforming
	 * to the GameBoy Advance aspect (3:2).
	 * @param width the free area width.
	 * @param height the free area height.
	 * @return the unpositioned bounding rectangle.  
	 */
	private static Rect videoRect(int width, int height) {
		// For 800x480, 480*240/160 = 720 fits, giving 720x480; for 480x800, 1200 > 480, giving
		// 480x320. Integer division rounds down.
		if (height * 240 / 160 > width) {
			// the full height does not fit: keep the horizontal resolution.
			height = width * 160 / 240;
		}
		else {
			width = height * 240 / 160;
		}
		return new Rect(0, 0, width, height);
	}

	/**
	 * Finds the rectangle for the specified button on the specified screen.  The button
	 * image size is scaled by the specified factor.
	 * @param zone the free area of the screen, to resolve the margins from.
	 * @param button the button's bounds.
	 * @param scale the scale factor to apply to the button's image.
	 * @param position the positioning flags for the button: 1 left, 2 right, 8 top,
	 * 0x10 bottom; centered on an axis without a flag
	 * @return the rectangle for the specified button.
	 */
	private Rect placeControl(Rect zone, Rect button, float scale, int position) {
		int w = (int)(scale * button.width());
		int h = (int)(scale * button.height());
		int x;
		int y;

		// Left wins over right and top over bottom when both flags are given.
		if ((position & 1) != 0) {
			x = zone.left;
		} else if ((position & 2) != 0) {
			x = zone.right - w;
		} else {
			x = zone.centerX() - w/2;
		}

		if ((position & 8) != 0) {
			y = zone.top;
		} else if ((position & 0x10) != 0) {
			y = zone.bottom - h;
		} else {
			y = zone.centerY() - h/2;
		}

		return new Rect(x, y, x + w, y + h);
	}

	/**
	 * Calculates the rectangle that bounds the whole set of buttons: the screen without
	 * the side and bottom margins, limited to a band at the bottom on tall screens.
	 * @param screenWidth the screen width in pixels.
	 * @param screenHeight the screen height in pixels.
	 * @return the bounding rectangle for buttons, in pixels from the screen's top left.
	 */
	private Rect computeControlArea(int screenWidth, int screenHeight) {
		Rect screen = new Rect(0, 0, screenWidth, screenHeight);

		// Margin (in pixels) from the screen edges.
		int margin = (int)(DefaultLayoutProvider.marginDp * this.metrics.density);

		screen.left += margin;
		screen.right -= margin;
		screen.bottom -= margin;
		// With density 2 and marginDp 10, the band is limited to 480 px once the area exceeds 800
		// px; the top margin is never applied.
		if (screen.height() > DefaultLayoutProvider.marginDp * 40 * this.metrics.density) {
			int bandHeight = (int)(DefaultLayoutProvider.marginDp * 24 * this.metrics.density);
			if (screen.height() > bandHeight) {
				// on tall screens, keep the controls in a band at the bottom.
				screen.top = screen.bottom - bandHeight;
			}
		}
		return screen;
	}

	@Override
	public Map getDefault(int screenWidth, int screenHeight, boolean kbOpen) {
		return getLayout(screenWidth, screenHeight, kbOpen);
	}

	@Override
	public Map getLayout(int screenWidth, int screenHeight, boolean kbOpen) {
		Map layout = new HashMap();

		Rect videoRect = videoRect(screenWidth, screenHeight);
		videoRect.offsetTo((screenWidth - videoRect.width())/2, 0);
		layout.put("video", videoRect);

		if (!kbOpen || !EmulatorSettings.isSonyEricssonR800()) {
			float scale = DefaultLayoutProvider.scale * this.metrics.density;

			Rect area = computeControlArea(screenWidth, screenHeight);

			// Flags 17 = left+bottom, 18 = right+bottom, 9 = left+top, 10 = right+top, 20 = bottom
			// centred horizontally.
			Rect rDpad = placeControl(area, dpad, scale, 17);
			Rect rAButtonB = placeControl(area, ab, scale, 18);
			Rect rTopLeft = placeControl(area, tl, scale, 9);
			Rect rTopRight = placeControl(area, tr, scale, 10);
			Rect rStart = placeControl(area, start, scale, 20);
			if (rDpad.right > rStart.left) {
				// Start overlaps the dpad: move it to the right edge, vertically centered.
				rStart.offsetTo(
					area.right - rStart.width(),
					area.centerY() - rStart.height() / 2);
			}
			else {
				// otherwise move Start to the right so that its left edge is the given
				// distance away from the right edge of the area.
				int distance = (int)(DefaultLayoutProvider.marginDp * 32 * this.metrics.density);
				// With density 2 the distance is 640 px; a shift only happens when Start's left
				// edge is further than that from the area's right edge.
				int shift = area.right - rStart.left - distance;
				// only ever move it to the right
				if (shift > 0) {
					rStart.offset(shift, 0);
				}
			}

			layout.put("dpad", rDpad);
			layout.put("ab", rAButtonB);
			layout.put("tl", rTopLeft);
			layout.put("tr", rTopRight);
			layout.put("start", rStart);

			if (this.showMenu) {
			    // Flags 12 put the menu at the top, centred horizontally.
			    Rect rMenu = this.placeControl(area, menu, scale, 12);
				// above the video's bottom: move the menu to the top of the screen,
				// and to the left edge when it clears the top-left control.
				if(rMenu.bottom < videoRect.bottom) {
					// Moves the menu to the screen's top while keeping its height.
					rMenu.bottom = rMenu.height();
					rMenu.top = 0;
					if(rTopLeft.top > rMenu.bottom) {
						rMenu.right = area.left + rMenu.width();
						rMenu.left = area.left;
					}
				}
			    layout.put("menu", rMenu);
			}
		}
		return layout;
	}

}
