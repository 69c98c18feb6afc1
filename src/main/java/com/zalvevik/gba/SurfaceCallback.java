package com.zalvevik.gba;

import android.view.SurfaceHolder;

import java.util.Map;

/**
 * Makes the renderer and the screen layout for the emulator's surface and hands them to the
 * ServiceController; takes them back when the surface goes.
 */
class SurfaceCallback implements SurfaceHolder.Callback {
	private final EmulatorActivity activity;
	private Renderer renderer;
	private int width;
	private int height;

	SurfaceCallback(EmulatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (renderer == null) {
			renderer = activity.createRenderer(holder);
		}
		this.width = width;
		this.height = height;
		updateLayout();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderer == null) {
			return;
		}
		if (activity.serviceController != null) {
			activity.serviceController.setRenderer(null, 0, 0, null, null);
		}
		renderer.dispose();
		renderer = null;
	}

	/** Lays the screen out again for the current size and keyboard state. */
	void updateLayout() {
		if (renderer == null || activity.serviceController == null) {
			return;
		}
		Map layout = activity.createKeypadLayout().getLayout(width, height, activity.keyboardOpen);
		activity.serviceController.setRenderer(renderer, width, height, layout,
				activity.virtualKeypad);
	}
}
