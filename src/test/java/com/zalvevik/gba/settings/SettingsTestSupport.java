package com.zalvevik.gba.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvevik.gba.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Drives the settings screens the way a user does. */
final class SettingsTestSupport {
	private SettingsTestSupport() {
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The storage folders outlive a test, so each test starts with them empty. */
	static void clearProfileFiles() {
		for (File dir : new File[] { StoragePaths.getKeymapDir(), StoragePaths.getLayoutDir() }) {
			for (File file : dir.listFiles()) {
				file.delete();
			}
		}
	}

	static void click(EmulatorSettings settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		idle();
	}

	/** Clicks a preference of the settings screen and starts the activity it asks for. */
	static <T extends Activity> ActivityController<T> openFromSettings(String key, Class<T> type) {
		EmulatorSettings settings = Robolectric.buildActivity(EmulatorSettings.class).setup().get();
		click(settings, key);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void addProfile(ProfileListActivity activity, String name) {
		assertTrue(shadowOf(activity).clickMenuItem(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Long-presses a row of the list and picks an entry of its context menu (0 edit, 1 delete). */
	static void contextClick(ProfileListActivity activity, int position, int entry) {
		ListView list = activity.getListView();
		list.showContextMenuForChild(list.getChildAt(position));
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	static List<String> rows(ListView list) {
		String[] rows = new String[list.getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (String) list.getItemAtPosition(i);
		}
		return Arrays.asList(rows);
	}
}
