/*
 * Edits one named key-binding profile as a preference screen and stores it as an XML file.
 * onCreate takes the profile name from the intent, builds one KeyBindPreference per slot of the
 * parallel key tables, groups most of them under category headers, and then fills them through
 * readKeyFile, which starts from the default bindings. A preference change or a confirmed reset
 * sets both the per-activity modified flag and the static keysChanged flag. onPause writes every
 * binding back through writeKeyFile, but only while modified is set. loadProfileKeys gives other
 * code the same read path, keyed by profile name.
 */
package com.zalvevik.gba.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalvevik.gba.StoragePaths;
import com.veltavia.asgodcns.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class KeyMappingSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Each position lines up with the same position in defaultKeyCodes, altKeyCodes, keyNames and
	 * keyTitles. The length, 26, sets the number of binding slots, and the static block checks the
	 * other four arrays against it.
	 */
	public static final int[] keyMasks = { 32, 16, 64, 128, 4, 8, 1, 2, 512, 256,

			4096, 8192, 16384, 32768,

			96, 80, 160, 144, 3, 768,

			1024, 65536, 131072, 262144, 524288, 1048576 };

	/**
	 * Only the first ten slots and the last one get a key; entries of 0 equal
	 * KeyEvent.KEYCODE_UNKNOWN.
	 */
	@SuppressLint("InlinedApi")
	private static final int[] defaultKeyCodes = { KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
			KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			KeyEvent.KEYCODE_MENU };

	/**
	 * Bindings used when EmulatorSettings.isSonyEricssonR800() is true.
	 */
	@SuppressLint("InlinedApi")
	private static final int[] altKeyCodes = { KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER,
			KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_X, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, KeyEvent.KEYCODE_MENU };

	/**
	 * Each name is written as the name attribute of a key element and matched by indexOfKeyName on
	 * read. If a name is renamed, existing files lose that slot's stored value, and the slot falls
	 * back to its default.
	 */
	private static final String[] keyNames = {
			"left", "right", "up", "down", "select", "start", "a", "b", "tl", "tr",

			"turbo_a", "turbo_b", "turbo_tl", "turbo_tr",

			"up+left", "up+right", "down+left", "down+right",

			"a+b", "tl+tr",

			"gs", "load", "save", "ff", "ss", "menu"
	};

	/**
	 * Holds the string resources used as preference titles, in slot order.
	 */
	private static final int[] keyTitles = {
			R.string.key_left, R.string.key_right, R.string.key_up, R.string.key_down,
			R.string.key_select, R.string.key_start, R.string.key_A, R.string.key_B,
			R.string.key_TL, R.string.key_TR, R.string.key_turbo_A, R.string.key_turbo_B,
			R.string.key_turbo_TL, R.string.key_turbo_TR, R.string.key_upleft,
			R.string.key_upright, R.string.key_downleft, R.string.key_downright, R.string.key_AB,
			R.string.key_TL_TR, R.string.key_GS, R.string.quick_load, R.string.quick_save, R.string.fast_forward,
			R.string.screenshot, R.string.key_menu
	};

	/**
	 * Holds index boundaries into the key tables. Slots 0..9 go straight on the root screen, and
	 * category i covers categoryStarts[i] up to but not including categoryStarts[i + 1]; for
	 * example, the first category takes 10..13 and the last takes 21..25. The array needs exactly
	 * one more entry than categoryTitles, because onCreate reads categoryStarts[i + 1].
	 */
	private static final int[] categoryStarts = { 10, 14, 20, 21, keyMasks.length };
	private static final int[] categoryTitles = { R.string.turbo_keys, R.string.combo_keys,
			R.string.cheat_keys, R.string.shortcut_keys };

	static {
		// This runs once at class load and checks only the five per-slot arrays; a mismatch throws
		// AssertionError, so the class cannot be initialised.
		int count = keyMasks.length;
		if (defaultKeyCodes.length != count || altKeyCodes.length != count || keyNames.length != count
				|| keyTitles.length != count) {
			throw new AssertionError("Key configurations are not consistent");
		}
	}

	/**
	 * Set to true whenever bindings are edited here or KeyProfilesActivity selects a profile; this
	 * class only ever sets it to true.
	 */
	public static boolean keysChanged;

	/**
	 * Filled by addKeyPrefs during onCreate. restoreKeys, persistKeys and resetToDefaults index it
	 * by slot, so they may run only after onCreate has built every slot.
	 */
	private final KeyBindPreference[] keyPrefs = new KeyBindPreference[keyMasks.length];
	private File profileFile;
	/**
	 * True while there are edits not yet written by onPause.
	 */
	private boolean modified;

	/**
	 * Uri.encode keeps characters such as spaces or '/' out of the file name as raw path
	 * characters; for example, "My Pad" becomes "My%20Pad.xml" in the keymap directory.
	 */
	public static File getProfileFile(String name) {
		return new File(StoragePaths.getKeymapDir(), Uri.encode(name) + ".xml");
	}

	/**
	 * Creates the preferences for slots start..end-1 and registers this activity as each one's
	 * change listener, so that any edit marks the profile modified.
	 */
	private void addKeyPrefs(PreferenceGroup group, int start, int end) {
		for (int i = start; i < end; i++) {
			KeyBindPreference pref = new KeyBindPreference(this);
			keyPrefs[i] = pref;
			pref.setTitle(keyTitles[i]);
			pref.setOnPreferenceChangeListener(this);
			group.addPreference(pref);
		}
	}

	/**
	 * Writes a keys root with one key element per slot, carrying the slot name and the key code as
	 * decimal text. keys needs at least keyNames.length entries. Exceptions are printed and not
	 * rethrown, so the caller cannot tell whether the save succeeded.
	 */
	private static void writeKeyFile(File file, int[] keys) {
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));

			XmlSerializer serializer = Xml.newSerializer();

			// A serializer that does not support indentation throws IllegalStateException;
			// ignoring it lets the output continue without indentation.
			try {
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			} catch (IllegalStateException e) {
				// Ignore
			}

			serializer.setOutput(out, "UTF-8");

			serializer.startDocument(null, null);
			serializer.startTag(null, "keys");

			for (int i = 0; i < keyNames.length; i++) {
				serializer.startTag(null, "key");
				serializer.attribute(null, "name", keyNames[i]);
				serializer.text(Integer.toString(keys[i]));
				serializer.endTag(null, "key");
			}

			serializer.endTag(null, "keys");
			serializer.endDocument();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a new array that starts as a copy of defaultKeys() and then overwrites each slot
	 * named in the file. The copy matters because defaultKeys returns the static table itself, and
	 * writing into it would change the defaults for later calls. For example, a file holding only
	 * <key name="a">99</key> yields the defaults everywhere except slot 6, which becomes 99.
	 */
	private static int[] readKeyFile(File file) {
		int[] keys = defaultKeys();

		int[] result = new int[keys.length];
		System.arraycopy(keys, 0, result, 0, result.length);

		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("key")) {
					// A missing attribute gives null, which indexOfKeyName turns into -1, so the
					// element is skipped.
					int index = indexOfKeyName(parser.getAttributeValue(null, "name"));
					if (index >= 0) {
						try {
							// nextText consumes the element text and leaves the parser on the
							// END_TAG; the next() call below then moves past it. Text that is not
							// a number keeps the default for that slot.
							result[index] = Integer.valueOf(parser.nextText());
						} catch (NumberFormatException e) {
							// ignore
						}
					}
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			// A missing or unreadable file leaves the defaults in place
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}

		return result;
	}

	/**
	 * Sets both flags: modified drives the save in onPause, and keysChanged is the static signal
	 * that bindings differ.
	 */
	private void markModified() {
		modified = true;
		keysChanged = true;
	}

	/**
	 * Reads a profile's bindings without an activity, falling back to defaults exactly as
	 * restoreKeys does.
	 */
	public static int[] loadProfileKeys(String profileName) {
		return readKeyFile(getProfileFile(profileName));
	}

	/**
	 * Uses a linear search; a null or unknown name returns -1.
	 */
	private static int indexOfKeyName(String name) {
		for (int i = 0; i < keyNames.length; i++) {
			if (keyNames[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the shared static table, not a copy, so callers must not write into it.
	 */
	private static int[] defaultKeys() {
		return EmulatorSettings.isSonyEricssonR800() ? altKeyCodes : defaultKeyCodes;
	}

	/**
	 * Requires keyPrefs to be fully built, because it assigns every slot.
	 */
	private void restoreKeys() {
		int[] keys = readKeyFile(profileFile);
		for (int i = 0; i < keys.length; i++) {
			keyPrefs[i].setValue(keys[i]);
		}
	}

	/**
	 * Collects the current value of every preference in slot order, which is the same order
	 * writeKeyFile pairs with keyNames.
	 */
	private void persistKeys() {
		int[] keys = new int[keyPrefs.length];
		for (int i = 0; i < keyPrefs.length; i++) {
			keys[i] = keyPrefs[i].getValue();
		}
		writeKeyFile(profileFile, keys);
	}

	/**
	 * onCreateDialog builds this dialog for id 1, which the options menu opens through
	 * showDialog(1).
	 */
	private Dialog createResetDialog() {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.reset_keymappings)
				.setMessage(R.string.reset_keymappings_prompt)
				.setPositiveButton(android.R.string.yes, new ResetKeysListener(this))
				.setNegativeButton(android.R.string.no, null)
				.create();
	}

	/**
	 * Assigns the defaults to every preference and then calls markModified explicitly, so the next
	 * onPause writes the reset to the profile file.
	 */
	void resetToDefaults() {
		int[] keys = defaultKeys();

		for (int i = 0; i < keys.length; i++) {
			keyPrefs[i].setValue(keys[i]);
		}

		markModified();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String profileName = intent.getStringExtra("profile-name");
		setTitle(profileName);
		// The file is fixed for this activity's lifetime; restoreKeys and persistKeys both use it.
		profileFile = getProfileFile(profileName);

		PreferenceManager manager = getPreferenceManager();
		PreferenceScreen root = manager.createPreferenceScreen(this);
		setPreferenceScreen(root);

		// Slots before the first category boundary sit directly on the root screen, with no
		// header.
		addKeyPrefs(root, 0, categoryStarts[0]);

		for (int i = 0; i < categoryTitles.length; i++) {
			PreferenceCategory category = new PreferenceCategory(this);
			category.setTitle(categoryTitles[i]);
			root.addPreference(category);

			addKeyPrefs(category, categoryStarts[i], categoryStarts[i + 1]);
		}

		// This must come after all preferences exist, since restoreKeys indexes every slot of
		// keyPrefs.
		restoreKeys();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				return createResetDialog();
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.key_mappings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_reset_keymappings:
				showDialog(1);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing modified after the write means that a later pause without further edits does
		// not write the file again.
		if (modified) {
			persistKeys();
			modified = false;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		markModified();
		// Returning true lets the preference store the new value.
		return true;
	}

}
