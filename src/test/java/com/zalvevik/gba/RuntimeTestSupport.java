package com.zalvevik.gba;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Starts EmulatorActivity on a ROM the way a user does and gives it a surface drawn into a bitmap. */
final class RuntimeTestSupport {
	ActivityController<EmulatorActivity> controller;

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Creates the activity only (for starts that close at once). */
	EmulatorActivity create(File rom) {
		prefs().edit().putBoolean("enableGl", false).commit();
		controller = Robolectric.buildActivity(EmulatorActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(rom)));
		return controller.create().get();
	}

	/** Starts, resumes and focuses the activity. */
	EmulatorActivity start(File rom) {
		create(rom);
		controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		return controller.get();
	}

	/** Hands the activity's surface callback a w x h surface; returns the bitmap it draws on. */
	Bitmap attachSurface(int w, int h) {
		EmulatorActivity activity = controller.get();
		SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		BitmapHolder holder = new BitmapHolder(w, h);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGB_565, w, h);
		}
		return holder.bitmap;
	}

	/** Waits until the pixel at (x, y) is drawn (not black). */
	static void awaitDrawn(Bitmap bitmap, int x, int y) throws InterruptedException {
		for (int i = 0; i < 200 && (bitmap.getPixel(x, y) & 0xFFFFFF) == 0; i++) {
			Thread.sleep(20);
		}
	}

	void close() {
		if (controller != null) {
			controller.get().finish();
			controller.destroy();
			controller = null;
		}
	}

	/** A surface whose canvas draws into a bitmap. */
	static final class BitmapHolder implements SurfaceHolder {
		final Bitmap bitmap;

		BitmapHolder(int w, int h) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}

		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		public Surface getSurface() {
			return null;
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}
	}
}
