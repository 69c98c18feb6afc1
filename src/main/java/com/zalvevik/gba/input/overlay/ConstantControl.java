package com.zalvevik.gba.input.overlay;

/**
 * A control that always returns the same keys.  Pressing the control presses the key.  This is
 * handy for keys whose behavior never depends on the touched point (e.g. "L" and "R", or
 * dedicated keys which are not part of the primary pressing area).
 */
class ConstantControl extends TouchControl {

	private int fixedValue;

	/**
	 * Creates a new ConstantControl with the specified key state.
	 * @param fixedValue the key state that this control always provides
	 */
	public ConstantControl(int fixedValue) {
		this.fixedValue = fixedValue;
	}

	@Override
	protected int resolveState(float x, float y) {
		// The touch point is ignored, so a finger bound to this control keeps its keys wherever it
		// slides until it lifts.
		return fixedValue;
	}
}
