package com.zalvevik.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.core.Core;
import com.zalvevik.gba.sensor.SolarLightController;
import com.zalvevik.gba.sensor.TiltController;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The rules the emulator's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmulatorRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final RuntimeTestSupport support = new RuntimeTestSupport();

	@After
	public void tearDown() {
		support.close();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static boolean listening(Class<?> type) {
		for (SensorEventListener listener : shadowOf(sensors()).getListeners()) {
			if (type.isInstance(listener)) {
				return true;
			}
		}
		return false;
	}

	/** The solar level the console's core was last given. */
	private static int solar(Console console) throws Exception {
		Field core = Console.class.getDeclaredField("core");
		core.setAccessible(true);
		Field solar = Core.class.getDeclaredField("solar");
		solar.setAccessible(true);
		return solar.getInt(core.get(console));
	}

	private static String fastForwardTitle(EmulatorActivity activity) {
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.getMenuInflater().inflate(R.menu.emulator, menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_fast_forward).getTitle().toString();
	}

	@Test
	public void loadingAStateReportsEachErrorCode() throws Exception {
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "codes.gba", "AXVE"));
		byte[] state = activity.consoles.current.saveStateToMemory();
		// Stand-in state layout: magic, version, hash (UTF), made-with-BIOS flag at 42.
		int[][] changes = { { 7, R.string.savestate_error_version }, { 12, R.string.savestate_error_rom_mismatch },
				{ 42, R.string.savestate_error_use_bios }, { 0, R.string.savestate_error } };
		for (int[] change : changes) {
			byte[] bad = state.clone();
			bad[change[0]] ^= 1;
			File file = new File(tmp.getRoot(), "bad" + change[0]);
			FileOutputStream out = new FileOutputStream(file);
			out.write(bad);
			out.close();
			activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			assertEquals(text(change[1]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void specialKeysActOnPressNotRelease() throws Exception {
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "special.gba", "AXVE"));
		File quick = SaveSlotsActivity.getStateFile("special", 0);
		quick.delete();
		activity.handleSpecialKeys(0, 0x20000);
		assertFalse(quick.exists());
		activity.handleSpecialKeys(0x20000, 0x20000);
		assertTrue(quick.exists());

		int toasts = ShadowToast.shownToastCount();
		activity.handleSpecialKeys(0x10000, 0x10000);
		assertEquals(toasts, ShadowToast.shownToastCount());

		int shots = StoragePaths.getScreenshotDir().list().length;
		activity.handleSpecialKeys(0x80000, 0x80000);
		activity.handleSpecialKeys(0, 0x80000);
		assertEquals(shots + 1, StoragePaths.getScreenshotDir().list().length);

		activity.handleSpecialKeys(0x40000, 0x40000);
		activity.handleSpecialKeys(0, 0x40000);
		assertEquals(text(R.string.no_fast_forward), fastForwardTitle(activity));
		activity.handleSpecialKeys(0x40000, 0x40000);
		assertEquals(text(R.string.fast_forward), fastForwardTitle(activity));
	}

	@Test
	public void fastForwardHoldFollowsTheKey() throws Exception {
		RuntimeTestSupport.prefs().edit().putString("fastForwardTrigger", "hold").commit();
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "hold.gba", "AXVE"));
		activity.handleSpecialKeys(0x40000, 0x40000);
		assertEquals(text(R.string.no_fast_forward), fastForwardTitle(activity));
		activity.handleSpecialKeys(0, 0x40000);
		assertEquals(text(R.string.fast_forward), fastForwardTitle(activity));
	}

	@Test
	public void controllersFollowSensorsAndSettings() throws Exception {
		support.start(TestRoms.create(tmp.getRoot(), "tilt.gba", "KYGE"));
		assertEquals(text(R.string.tilt_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(listening(TiltController.class));
		support.close();

		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		support.start(TestRoms.create(tmp.getRoot(), "tilt.gba", "KYGE"));
		assertTrue(listening(TiltController.class));
		support.close();
		assertFalse(listening(TiltController.class));

		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "solar.gba", "U3IE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text(R.string.solar_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(listening(SolarLightController.class));
		RuntimeTestSupport.prefs().edit().putString("solarEmulation", "light_sensor").commit();
		assertTrue(listening(SolarLightController.class));
		// a reading right on a threshold counts the thresholds below it: 1000 lux is past 300 only
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_LIGHT)).setValues(new float[] { 1000 }).build());
		assertEquals(224, solar(activity.consoles.current));
	}

	@Test
	public void orientationLocksOnlyWithTiltOrGyroAndTheSetting() throws Exception {
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		RuntimeTestSupport.prefs().edit().putBoolean("lockScreenOrientation", true).commit();
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "lock.gba", "KYGE"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		RuntimeTestSupport.prefs().edit().putBoolean("lockScreenOrientation", false).commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		support.close();

		RuntimeTestSupport.prefs().edit().putBoolean("lockScreenOrientation", true).commit();
		activity = support.start(TestRoms.create(tmp.getRoot(), "plain.gba", "AXVE"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}
}
