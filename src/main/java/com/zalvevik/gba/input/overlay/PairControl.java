package com.zalvevik.gba.input.overlay;

/**
 * A control split into two halves, each of them giving its own key state.
 */
class PairControl extends TouchControl {
	/** The key state with the first alternative of the control. */
	private final int firstState;

	/** The key state with the second alternative of the control. */
	private final int secondState;

	/** When <code>true</code>, touching near the middle presses both keys. */
	private boolean pressMode;

	/**
	 * Creates a new PairControl with the specified key states.
	 * @param first the key state of the first state
	 * @param second the key state of the second state
	 */
	public PairControl(int first, int second) {
		this.firstState = first;
		this.secondState = second;
	}

	@Override
	protected int resolveState(float x, float y) {
		int keys = 0;
		if (pressMode) {
			// The two tests overlap for x in (-0.2, 0.2), where both keys are pressed; outside
			// that band only one is.
			if (x < 0.2f) {
				keys |= this.firstState;
			}
			if (x > -0.2f) {
				keys |= this.secondState;
			}
		}
		else {
			// Exactly 0 selects the second state.
			if (x < 0) {
				keys = this.firstState;
			}
			else {
				keys = this.secondState;
			}
		}
		return keys;
	}

	/**
	 * Sets the press mode of the control.
	 * @param pressMode <code>true</code> if touching the middle band of the control
	 * (between -0.2 and +0.2 of the normalized X coordinate) presses both keys.
	 */
	public void setPressMode(boolean pressMode) {
		this.pressMode = pressMode;
	}
}
