package com.zalvevik.gba.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalvevik.gba.settings.SettingsTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.StoragePaths;
import com.zalvevik.gba.input.InputCallback;
import com.zalvevik.gba.input.SurfaceInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

/** Key profiles and the key mapping screen, opened from the settings. */
@RunWith(RobolectricTestRunner.class)
public class KeyProfilesTest {

	@Before
	public void setUp() {
		clearProfileFiles();
	}

	@Test
	public void keyProfilesAddSelectEditDelete() throws Exception {
		KeyProfilesActivity profiles = openFromSettings("keyMappingProfiles", KeyProfilesActivity.class).get();
		ListView list = profiles.getListView();
		assertEquals(Arrays.asList("Default"), rows(list));
		assertEquals(0, list.getCheckedItemPosition());

		addProfile(profiles, " Pad ");
		addProfile(profiles, "Pad");
		assertEquals(Arrays.asList("Default", "Pad"), rows(list));
		File listFile = new File(StoragePaths.getKeymapDir(), "keymaps.xml");
		assertEquals(Arrays.asList("Default", "Pad"), ProfileListActivity.readProfiles(listFile));

		KeyMappingSettings.keysChanged = false;
		shadowOf(list).performItemClick(1);
		assertEquals("Pad", KeyProfilesActivity.getSelectedProfile(prefs()));
		assertTrue(KeyMappingSettings.keysChanged);
		assertEquals(1, list.getCheckedItemPosition());

		contextClick(profiles, 1, 0);
		Intent edit = shadowOf(profiles).getNextStartedActivity();
		assertEquals(KeyMappingSettings.class.getName(), edit.getComponent().getClassName());
		assertEquals("Pad", edit.getStringExtra("profile-name"));

		File padFile = KeyMappingSettings.getProfileFile("Pad");
		new FileWriter(padFile).append("<keys/>").close();
		contextClick(profiles, 1, 1);
		assertFalse(padFile.exists());
		assertEquals(Arrays.asList("Default"), rows(list));
		assertEquals(Arrays.asList("Default"), ProfileListActivity.readProfiles(listFile));
		assertEquals("Default", KeyProfilesActivity.getSelectedProfile(prefs()));
	}

	@Test
	public void keysAreBoundClearedResetAndUsedByTheGame() throws Exception {
		ActivityController<KeyMappingSettings> controller = openFromSettings("keyMappings", KeyMappingSettings.class);
		KeyMappingSettings mapping = controller.get();
		assertEquals("Default", mapping.getTitle());
		PreferenceScreen root = mapping.getPreferenceScreen();
		KeyBindPreference left = (KeyBindPreference) root.getPreference(0);
		KeyBindPreference right = (KeyBindPreference) root.getPreference(1);
		assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, right.getValue());

		right.performClick(root);
		((AlertDialog) right.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, right.getValue());
		assertEquals("None", right.getSummary());

		assertTrue(shadowOf(mapping).clickMenuItem(R.id.menu_reset_keymappings));
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, right.getValue());

		left.performClick(root);
		left.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
		idle();
		assertNull(left.getDialog());
		assertEquals(KeyEvent.KEYCODE_Q, left.getValue());
		assertEquals("Q", left.getSummary());

		controller.pause();
		assertEquals(KeyEvent.KEYCODE_Q, KeyMappingSettings.loadProfileKeys("Default")[0]);

		View view = new View(RuntimeEnvironment.getApplication());
		SurfaceInput input = new SurfaceInput(view);
		final int[] changes = new int[1];
		input.setListener(new InputCallback() {
			@Override
			public void onKeysChanged() {
				changes[0]++;
			}
		});
		input.loadPreferences(prefs());
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
		assertEquals(32, input.getPressedKeys());
		assertEquals(1, changes[0]);
	}

	@Test
	public void keyFileKeepsDefaultsForWhatItLacks() throws Exception {
		int[] defaults = KeyMappingSettings.loadProfileKeys("Missing");
		assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, defaults[0]);
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, defaults[6]);
		assertEquals(0, defaults[10]);
		assertEquals(KeyEvent.KEYCODE_MENU, defaults[25]);

		FileWriter out = new FileWriter(KeyMappingSettings.getProfileFile("My Keys"));
		out.append("<keys><key name=\"a\">99</key><key name=\"b\">x</key><key name=\"bogus\">5</key>"
				+ "<key name=\"ff\">7</key></keys>").close();
		assertTrue(new File(StoragePaths.getKeymapDir(), "My%20Keys.xml").exists());
		int[] keys = KeyMappingSettings.loadProfileKeys("My Keys");
		assertEquals(99, keys[6]);
		assertEquals(KeyEvent.KEYCODE_BUTTON_B, keys[7]);
		assertEquals(7, keys[23]);
		assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, keys[0]);
	}

	@Test
	public void profileListFileRoundTrip() throws Exception {
		File file = new File(StoragePaths.getLayoutDir(), "list-test.xml");
		assertEquals(Arrays.asList(), ProfileListActivity.readProfiles(file));
		List<String> names = Arrays.asList("Zeta", "A & \"B\" <c>", "Grüße", "Default");
		ProfileListActivity.writeProfiles(file, names);
		assertEquals(names, ProfileListActivity.readProfiles(file));

		new FileWriter(file).append("<profiles><profile name=\"x\"/><profile name=\"x\"/><profile/>"
				+ "<profile name=\"y\"/><broken").close();
		assertEquals(Arrays.asList("x", "y"), ProfileListActivity.readProfiles(file));
	}
}
