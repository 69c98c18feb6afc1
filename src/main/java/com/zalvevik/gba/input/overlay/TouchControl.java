package com.zalvevik.gba.input.overlay;

import android.graphics.Rect;
import android.graphics.RectF;

import com.zalvevik.gba.Renderer;
import com.zalvevik.gba.Texture;
import com.zalvevik.gba.VertexBuffer;

/**
 * A touch-based button-like control on the overlay, that handles
 * the "hot" area of the control and provides the key information when the user
 * touches it.
 */
abstract class TouchControl {
	/** The sprite that draws this control, if it has been added to a renderer. */
	private VertexBuffer sprite;

	/** The click target area for the control. */
	private RectF bounds;

	/** The part of the overlay image that shows the control. */
	private Rect sourceRect;

	/** A multiplier for the distance for this control */
	private int priority;

	/**
	 * Configures this control.
	 * @param bounds the target area of the control
	 * @param sourceRect the image of the control
	 * @param priority the factor for distance to this control
	 */
	public final void configure(Rect bounds, Rect sourceRect, int priority) {
		// Copied to floating point once here so getDistance and normalize work on float edges;
		// configure must run before any other method, which all read bounds.
		this.bounds = new RectF(bounds);
		this.sourceRect = sourceRect;
		this.priority = priority;
	}

	/**
	 * Removes this control's overlay image from the renderer; contains the inverse
	 * operations from {@link #addSprite(Renderer, Texture)}.
	 * @param renderer the renderer that draws the overlay
	 */
	public final void removeSprite(Renderer renderer) {
		// Guarded so removing twice, or before addSprite, is harmless.
		if (this.sprite != null) {
			renderer.releaseSprite(this.sprite);
			this.sprite = null;
		}
	}

	/**
	 * Adds this control's overlay image to the specified renderer.
	 * @param renderer the renderer that will draw the overlay
	 * @param image a texture object that contains the overlay image
	 */
	public final void addSprite(Renderer renderer, Texture image) {
		// Passing the current sprite lets the renderer reuse it; the returned one replaces it, so
		// a second call does not leave a stale handle.
		this.sprite = renderer.prepareSprite(this.sprite, this.bounds, this.sourceRect, image);
	}

	/**
	 * Returns the distance from the point on the screen to the bounds of this control.
	 * This method is used to determine which control is "clicked" by the user.
	 * @param x the screen X coordinate
	 * @param y the screen Y coordinate
	 * @return the distance from the specified point to the bounds of this control.
	 * The value is <code>0</code> if the specified point is inside the bounds,
	 * and grows proportionally to the distance.
	 */
	public final int getDistance(float x, float y) {
		float dx = 0;
		if (x < this.bounds.left) {
			dx = this.bounds.left - x;
		} else if (x > this.bounds.right) {
			dx = x - this.bounds.right;
		}
		float dy = 0;
		if (y < this.bounds.top) {
			dy = this.bounds.top - y;
		} else if (y > this.bounds.bottom) {
			dy = y - this.bounds.bottom;
		}
		// Uses the Manhattan distance outside the box, truncated before scaling: a point 3.7 px
		// left and 2.5 px below gives (int)6.2 = 6, times priority 10 = 60. A larger priority
		// makes a control harder to reach from afar.
		return ((int)(dx + dy)) * this.priority;
	}

	/**
	 * Gives the key state for the touched point relative to the control.  Note that this method
	 * may be called with (x, y) that is outside the bounds of the control, when the control is
	 * the one closest to the user's touch.
	 * @param x the touched point X-coordinate translated so that the bounds map to [-1; +1].
	 * @param y the touched point Y-coordinate translated likewise, growing upwards.
	 * @return the key state that is produced by the specified point.
	 */
	protected abstract int resolveState(float x, float y);

	/**
	 * Resolves the control's key state for the touched point on the screen.
	 * @param x the screen X coordinate
	 * @param y the screen Y coordinate
	 * @return the key state of this control
	 */
	public final int getStateAt(float x, float y) {
		// Y is negated because screen Y grows downwards while resolveState expects it growing
		// upwards. For bounds 100..200, x = 150 maps to 0 and x = 200 to +1.
		return resolveState(
			normalize(x, this.bounds.left, this.bounds.right),
			-normalize(y, this.bounds.top, this.bounds.bottom));
	}

	/**
	 * Called when the finger that pressed this control is lifted.
	 * <p>
	 * The default implementation does nothing.
	 */
	public void release() {
	}

	/**
	 * Draws this control's sprite on the renderer.
	 */
	public final void drawSprite(Renderer renderer) {
		renderer.drawSprite(this.sprite);
	}

	/**
	 * Translates coordinate to [-1, +1] interval.
	 * @param value the coordinate to normalize
	 * @param min the lower bound
	 * @param max the upper bound
	 * @return the normalized coordinate
	 */
	private static float normalize(float value, float min, float max) {
		// A zero-width or zero-height bounds divides by zero and yields an infinite or NaN
		// coordinate.
		return 2 * ((value - min) / (max - min)) - 1;
	}

}
