package com.zalvevik.gba;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltavia.asgodcns.ZoomUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program in its host (see README): without -Drom, the launcher; with -Drom=FILE, the
 * emulator on that ROM, opened the way Play opens it once the points check is passed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		String rom = System.getProperty("rom", "");
		if (rom.isEmpty()) {
			ZoomUtil launcher = Robolectric.buildActivity(ZoomUtil.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Launcher screen:");
			print(launcher.getWindow().getDecorView());
			return;
		}
		RuntimeTestSupport support = new RuntimeTestSupport();
		EmulatorActivity activity = support.start(new File(rom));
		shadowOf(Looper.getMainLooper()).idle();
		if (activity.isFinishing()) {
			System.out.println("Emulator closed: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println("Emulator running " + activity.consoles.current);
		Bitmap screen = support.attachSurface(480, 800);
		RuntimeTestSupport.awaitDrawn(screen, 240, 100);
		View surface = activity.findViewById(android.R.id.content);
		for (int i = 0; i < 6; i++) {
			int key = i < 3 ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN;
			((ViewGroup) surface).getChildAt(0).dispatchKeyEvent(new KeyEvent(key, KeyEvent.KEYCODE_DPAD_RIGHT));
			Thread.sleep(100);
			Bitmap frame = activity.serviceController.captureScreen();
			System.out.printf("frame %d (right %s): checksum %08x%n", i, i < 3 ? "released" : "held",
					checksum(frame));
		}
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png.getAbsolutePath());
		support.close();
	}

	private static int checksum(Bitmap frame) {
		int sum = 0;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				sum = sum * 31 + frame.getPixel(x, y);
			}
		}
		return sum;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
