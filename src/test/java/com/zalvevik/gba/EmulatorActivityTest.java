package com.zalvevik.gba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.settings.EmulatorSettings;
import com.zalvevik.gba.settings.KeyMappingSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The emulator's jobs, each started the way a user starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmulatorActivityTest {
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

	private static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private static byte[] read(File file) throws Exception {
		return java.nio.file.Files.readAllBytes(file.toPath());
	}

	private View surface(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void select(Activity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensRomAndRunsFramesWhileFocused() throws Exception {
		File dir = tmp.getRoot();
		RuntimeTestSupport.prefs().edit().putBoolean("useBios", true)
				.putString("biosFile", new File(dir, "bios.bin").getPath()).commit();
		assertTrue(support.create(TestRoms.create(dir, "game.gba", "AXVE")).isFinishing());
		assertEquals(text(R.string.load_bios_failed), ShadowToast.getTextOfLatestToast());
		support.close();

		RuntimeTestSupport.prefs().edit().putBoolean("useBios", false).commit();
		File notRom = new File(dir, "notes.gba");
		write(notRom, "not a cartridge".getBytes());
		assertTrue(support.create(notRom).isFinishing());
		assertEquals(text(R.string.load_rom_failed), ShadowToast.getTextOfLatestToast());
		support.close();

		// The IPS patch beside the ROM gives it the code of a rumble game in rom_config.ini.
		File rom = TestRoms.create(dir, "patched.gba", "AXVE");
		write(new File(dir, "patched.ips"), "PATCH\0\0\u00AC\0\u0004V49EEOF".getBytes("ISO-8859-1"));
		EmulatorActivity activity = support.start(rom);
		assertEquals(Arrays.asList("rumble"), activity.consoles.current.addons);
		assertEquals("V49E", new String(activity.consoles.current.getRomCode()));

		Bitmap screen = support.attachSurface(480, 800);
		RuntimeTestSupport.awaitDrawn(screen, 240, 100);
		support.controller.pause();
		int before = screen.getPixel(240, 100);
		assertTrue((before & 0xFFFFFF) != 0);
		Thread.sleep(100);
		assertEquals(before, screen.getPixel(240, 100));
	}

	@Test
	public void inputReachesConsole() throws Exception {
		File dir = tmp.getRoot();
		write(KeyMappingSettings.getProfileFile("Pad"),
				("<keys><key name=\"a\">" + KeyEvent.KEYCODE_X + "</key><key name=\"save\">"
						+ KeyEvent.KEYCODE_F1 + "</key></keys>").getBytes());
		RuntimeTestSupport.prefs().edit().putString("keyProfile", "Pad")
				.putString("useSensor", "directional").commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice pad = adapter.getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(pad).setName("My iCade Pad");
		shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		EmulatorActivity activity = support.start(TestRoms.create(dir, "keys.gba", "AXVE"));
		RuntimeTestSupport.awaitDrawn(support.attachSurface(480, 800), 240, 100);
		final List<Integer> keys = new ArrayList<Integer>();
		activity.serviceController.setKeyStateListener(new KeyStateListener() {
			@Override
			public void onButtonsChanged(int newStates, int oldStates) {
				keys.add(newStates);
			}
		});
		View view = surface(activity);

		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X));
		Rect ab = (Rect) activity.createKeypadLayout().getLayout(480, 800, activity.keyboardOpen).get("ab");
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ab.right - 2, ab.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ab.right - 2, ab.centerY(), 0));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 0, 0, -30 }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 0, 0, 0 }).build());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
		assertEquals(Arrays.asList(1, 0, 1, 0, 16, 0, 16, 0), keys);

		File quick = SaveSlotsActivity.getStateFile("keys", 0);
		quick.delete();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
		assertTrue(quick.exists());
	}

	@Test
	public void drawsVideoUnderOverlayAndPlaysSound() throws Exception {
		final int[] audio = new int[2];
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format) {
				audio[0] = track.getSampleRate();
				audio[1] += data.length;
			}
		});
		RuntimeTestSupport.prefs().edit().putString("soundFrequency", "22050").commit();
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "video.gba", "AXVE"));
		Bitmap screen = support.attachSurface(480, 800);
		Map layout = activity.createKeypadLayout().getLayout(480, 800, activity.keyboardOpen);
		Rect video = (Rect) layout.get("video");
		Rect dpad = (Rect) layout.get("dpad");
		RuntimeTestSupport.awaitDrawn(screen, video.centerX(), video.centerY());
		for (int i = 0; i < 100 && audio[1] == 0; i++) {
			Thread.sleep(20);
		}
		// a renderer handed over, as on a new surface, gets back every control sprite made on it
		final Renderer software = new SoftwareRenderer(new RuntimeTestSupport.BitmapHolder(480, 800));
		final int[] sprites = new int[2];
		Renderer counting = (Renderer) Proxy.newProxyInstance(Renderer.class.getClassLoader(),
				new Class<?>[] { Renderer.class }, (proxy, method, args) -> {
					if (method.getName().equals("prepareSprite") && args[0] == null && args[2] != null) {
						sprites[0]++;
					} else if (method.getName().equals("releaseSprite")) {
						sprites[1]++;
					}
					return method.invoke(software, args);
				});
		activity.serviceController.setRenderer(counting, 480, 800, layout, activity.virtualKeypad);
		for (int i = 0; i < 100 && sprites[0] == 0; i++) {
			Thread.sleep(20);
		}
		activity.serviceController.setRenderer(null, 0, 0, null, null);
		assertTrue(sprites[0] > 0);
		assertEquals(sprites[0], sprites[1]);
		support.controller.pause();

		assertTrue((screen.getPixel(video.centerX(), video.centerY()) & 0xFFFFFF) != 0);
		assertTrue((screen.getPixel(dpad.centerX(), dpad.centerY()) & 0xFFFFFF) != 0);
		assertEquals(0, screen.getPixel(video.centerX(), (video.bottom + dpad.top) / 2) & 0xFFFFFF);
		assertEquals(22050, audio[0]);
		assertTrue(audio[1] > 0);
	}

	@Test
	public void menuSavesLoadsAndCaptures() throws Exception {
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "menu.gba", "AXVE"));
		ShadowActivity shadow = shadowOf(activity);

		select(activity, R.id.menu_settings);
		assertEquals(EmulatorSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		select(activity, R.id.menu_screenshot);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File shot = new File(scan.getData().getPath());
		assertEquals(StoragePaths.getScreenshotDir(), shot.getParentFile());
		assertTrue(shot.getName().startsWith("menu_") && shot.length() > 0);

		select(activity, R.id.menu_save_state);
		Intent save = shadow.getNextStartedActivity();
		assertEquals("menu", save.getStringExtra("romName"));
		assertTrue(save.getBooleanExtra("saveMode", false));
		File slot = SaveSlotsActivity.getStateFile("menu", 3);
		shadow.receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(slot)));
		assertTrue(slot.exists());
		assertTrue(SaveSlotsActivity.getScreenshotFile(slot).exists());

		activity.serviceController.pause();
		byte[] saved = read(slot);
		select(activity, R.id.menu_load_state);
		Intent load = shadow.getNextStartedActivity();
		assertFalse(load.getBooleanExtra("saveMode", false));
		shadow.receiveResult(load, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(slot)));
		assertArrayEquals(saved, activity.consoles.current.saveStateToMemory());
	}

	@Test
	public void menuSwitchesResetsAndClosesConsoles() throws Exception {
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "two.gba", "AXVE"));
		Console first = activity.consoles.current;

		select(activity, R.id.menu_link_local);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(2, activity.consoles.getConsoles().size());
		assertTrue(activity.consoles.current != first);
		select(activity, R.id.menu_switch_console);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(activity.consoles.current == first);

		activity.serviceController.pause();
		byte[] running = first.saveStateToMemory();
		select(activity, R.id.menu_reset);
		confirm(ShadowDialog.getLatestDialog());
		assertFalse(Arrays.equals(running, first.saveStateToMemory()));
		activity.serviceController.resume();

		select(activity, R.id.menu_close);
		Dialog close = ShadowDialog.getLatestDialog();
		((CheckBox) close.findViewById(R.id.confirm_on_close)).setChecked(false);
		confirm(close);
		assertFalse(RuntimeTestSupport.prefs().getBoolean("confirmOnClose", true));
		assertEquals(Arrays.asList(activity.consoles.current), activity.consoles.getConsoles());
		assertFalse(activity.isFinishing());

		select(activity, R.id.menu_close_all);
		confirm(ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cartridgeAddonsDriveVibratorAndGyro() throws Exception {
		EmulatorActivity activity = support.start(TestRoms.create(tmp.getRoot(), "gyro.gba", "RZWE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text(R.string.gyro_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList("gyro", "rumble"), activity.consoles.current.addons);

		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		RuntimeTestSupport.awaitDrawn(support.attachSurface(480, 800), 240, 100);
		for (int i = 0; i < 100 && shadowOf(vibrator).getPattern() == null; i++) {
			Thread.sleep(20);
		}
		assertNotNull(shadowOf(vibrator).getPattern());
	}

	@Test
	public void stopSavesBatteryAndAutoStateAndPreferencesApplyLive() throws Exception {
		File rom = TestRoms.create(tmp.getRoot(), "saved.gba", "AXVE");
		File slot = SaveSlotsActivity.getStateFile("saved", 10);
		File battery = new File(StoragePaths.getSaveDir(), "saved.sav");
		slot.delete();
		battery.delete();
		RuntimeTestSupport.prefs().edit().putBoolean("autoSave", true).commit();
		EmulatorActivity activity = support.start(rom);
		activity.serviceController.sendKeys(1);
		RuntimeTestSupport.awaitDrawn(support.attachSurface(480, 800), 240, 100);

		assertNotNull(activity.virtualKeypad);
		RuntimeTestSupport.prefs().edit().putBoolean("enableVKeypad", false).commit();
		assertNull(activity.virtualKeypad);

		support.controller.pause().stop();
		assertTrue(battery.length() > 0);
		byte[] saved = read(slot);
		support.close();

		activity = support.create(rom);
		assertArrayEquals(saved, activity.consoles.current.saveStateToMemory());
	}
}
