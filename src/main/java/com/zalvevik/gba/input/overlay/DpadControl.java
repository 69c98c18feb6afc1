package com.zalvevik.gba.input.overlay;

/**
 * A direction pad.  The touch point, normalized to the [-1; +1] square, selects the pressed
 * direction keys: by default the square is split into a 3x3 grid whose central cell presses
 * nothing and whose outer cells combine the direction keys; in four-way mode only the axis
 * with the larger offset produces a key.
 */
class DpadControl extends TouchControl {

	/** The key state with the dpad's Left key. */
	private final int left;

	/** The key state with the dpad's Right key. */
	private final int right;

	/** The key state with the dpad's Up key. */
	private final int up;

	/** The key state with the dpad's Down key. */
	private final int down;

	/** When <code>true</code>, only the dominant axis produces a key---not both simultaneously. */
	private boolean fourWay;

	/**
	 * Creates a new DpadControl with the specified key states.
	 * @param left the key state to indicate the Left key
	 * @param right the key state to indicate the Right key
	 * @param up the key state to indicate the Up key
	 * @param down the key state to indicate the Down key
	 */
	public DpadControl(int left, int right, int up, int down) {
		this.left = left;
		this.right = right;
		this.up = up;
		this.down = down;
	}

	@Override
	protected int resolveState(float x, float y) {
		int keys = 0;
		if (fourWay) {
			// Consider only the dominant direction of the touch, ignore the other.
			if (Math.abs(x) >= Math.abs(y)) {
				// we got a horizontal one
				if (x < 0) {
					keys = left;
				}
				else {
					keys = right;
				}
			} else {
				// a vertical one
				if (y < 0) {
					keys = down;
				} else {
					keys = up;
				}
			}
		}
		else {
			// y grows upwards, so negative y means "down".
			if (x < -0.33333334f) {
				keys |= left;
			} else if (x > 0.33333334f) {
				keys |= right;
			}
			if (y < -0.33333334f) {
				keys |= down;
			} else if (y > 0.33333334f) {
				keys |= up;
			}
		}
		return keys;
	}

	/**
	 * Determines which axes the control should consider for the touch point.
	 * @param fourWay when <code>true</code>, only the axis with the larger offset from
	 * the center produces a key.  If <code>false</code>, each axis produces a key once the
	 * touch leaves the central third, so diagonals press two keys.
	 */
	public final void setFourWay(boolean fourWay) {
		this.fourWay = fourWay;
	}
}
