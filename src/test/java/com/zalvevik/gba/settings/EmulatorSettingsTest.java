package com.zalvevik.gba.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zalvevik.gba.settings.SettingsTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.SeekBar;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.EmulatorActivity;
import com.zalvevik.gba.FileBrowserActivity;
import com.zalvevik.gba.TestRoms;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The settings screen as the emulator's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<EmulatorActivity> emulator;

	static final String[] KEYS = { "fullScreenMode", "screenOrientation", "lockScreenOrientation",
			"confirmOnClose", "autoSave", "autoIPS", "enableCheats", "enableGl", "maxFrameSkips",
			"fastForwardSpeed", "fastForwardTrigger", "enableSound", "soundVolume", "soundFrequency",
			"enableVKeypad", "screenLayouts", "controlsLayout", "screenSize", "controlsTransparency",
			"controlsSensitivity", "dpad4Way", "abButtonPress", "enableVibrator", "keyMappingProfiles",
			"keyMappings", "useInputMethod", "useSensor", "sensorSensitivity", "gyroSensitivity",
			"solarEmulation", "enableRumble", "useBios", "biosFile", "saveType", "smcCheck", "speedHack",
			"enableMosaic", "resetAdvancedSettings", "appAbout" };

	/** Opens the settings from the emulator's menu and starts the screen that asks for. */
	EmulatorSettings openFromEmulator() throws Exception {
		prefs().edit().putBoolean("enableGl", false).commit();
		File rom = TestRoms.create(folder.newFolder("roms"), "game.gba", "AXVE");
		emulator = Robolectric.buildActivity(EmulatorActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(rom))).setup();
		assertTrue(shadowOf(emulator.get()).clickMenuItem(R.id.menu_settings));
		Intent intent = shadowOf(emulator.get()).getNextStartedActivity();
		assertEquals(EmulatorSettings.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EmulatorSettings.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		if (emulator != null) {
			emulator.get().finish();
			emulator.destroy();
		}
	}

	@Test
	public void settingsScreenShowsAndKeepsEveryPreference() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		EmulatorSettings settings = openFromEmulator();

		for (String key : KEYS) {
			assertNotNull(key, settings.findPreference(key));
		}
		// The defaults the screen writes are the ones the emulator reads when nothing is stored.
		SharedPreferences prefs = prefs();
		assertEquals("sensor", prefs.getString("screenOrientation", null));
		assertEquals("auto", prefs.getString("saveType", null));
		assertTrue(prefs.getBoolean("confirmOnClose", false));
		assertEquals("Full multi-touch support", settings.findPreference("enableVKeypad").getSummary());
		assertTrue(settings.findPreference("enableVibrator").isEnabled());

		click(settings, "dpad4Way");
		assertTrue(prefs.getBoolean("dpad4Way", false));
		click(settings, "smcCheck");
		AlertDialog dialog = (AlertDialog) ((SeekBarPreference) settings.findPreference("smcCheck")).getDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar);
		assertEquals(8, bar.getMax());
		bar.setProgress(5);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(5, prefs.getInt("smcCheck", 0));

		// The BIOS file comes back from the file browser and shows as the summary.
		click(settings, "biosFile");
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(FileBrowserActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(1, pick.requestCode);
		assertArrayEquals(settings.getResources().getStringArray(R.array.gba_bios_filters),
				pick.intent.getStringArrayExtra("filters"));
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("/bios/gba_bios.bin"))));
		assertEquals("/bios/gba_bios.bin", prefs.getString("biosFile", null));
		assertEquals("/bios/gba_bios.bin", settings.findPreference("biosFile").getSummary());

		click(settings, "useBios");
		click(settings, "speedHack");
		((ListPreference) settings.findPreference("saveType")).setValue("sram");
		click(settings, "resetAdvancedSettings");
		assertFalse(prefs.getBoolean("useBios", true));
		assertTrue(prefs.getBoolean("speedHack", false));
		assertEquals("auto", prefs.getString("saveType", null));
		assertEquals(2, prefs.getInt("smcCheck", 0));

		click(settings, "appAbout");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.app_about), shadowOf(about).getMessage().toString());
	}

	@Test
	public void vibrationOptionsOffWithoutVibrator() {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(vibrator).setHasVibrator(false);
		EmulatorSettings settings = Robolectric.buildActivity(EmulatorSettings.class).setup().get();
		assertFalse(settings.findPreference("enableVibrator").isEnabled());
		assertFalse(settings.findPreference("enableRumble").isEnabled());
		assertEquals("No multi-touch support", settings.findPreference("enableVKeypad").getSummary());
	}
}
