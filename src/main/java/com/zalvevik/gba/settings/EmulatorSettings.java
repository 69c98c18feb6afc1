/*
 * Shows the emulator's preference screen from the XML resource and routes preference clicks by
 * key. Clicks open a BIOS file picker, reset advanced options, show the about dialog, or open the
 * key mapping or layout editors. The BIOS pick returns through onActivityResult under request code
 * 1 and is stored in the default shared preferences. Static helpers turn stored preference strings
 * into orientation constants, buffer sizes and sample rates, falling back to defaults on bad
 * input. onCreate loads the preferences and attaches listeners and intents. It also sets dynamic
 * summaries and disables vibration options when no vibrator is present.
 */
package com.zalvevik.gba.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zalvevik.gba.FileBrowserActivity;
import com.zalvevik.gba.compat.Compat;
import com.veltavia.asgodcns.R;

public class EmulatorSettings extends PreferenceActivity
        implements Preference.OnPreferenceClickListener {
    /**
     * Default shared preferences, assigned in onCreate and read by the picker and editor
     * launchers.
     */
    private SharedPreferences preferences;

    /**
     * Joins manufacturer and device with " - " and compares only the prefix, so device variants
     * whose names extend that string also match.
     */
    public static boolean isSonyEricssonR800() {
        String id = Build.MANUFACTURER + " - " + Build.DEVICE;
        return id.startsWith("Sony Ericsson - R800");
    }

    /**
     * Unknown values and null return -1, because equals is called on the literal.
     */
    public static int parseOrientation(String value) {
        if ("sensor".equals(value))
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        if ("landscape".equals(value))
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if ("portrait".equals(value))
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return -1;
    }

    /**
     * The last character is treated as a unit suffix and dropped, so "4x" parses as 4.0. Null,
     * empty and unparsable input, such as "x" leaving an empty string, all fall back to 8.0.
     */
    public static float parseSpeed(String value) {
        if (value != null && value.length() > 0) {
            try {
                value = value.substring(0, value.length() - 1);
                return Float.parseFloat(value);
            }
            catch (NumberFormatException e) {
            }
        }

        return 8.0F;
    }

    /**
     * Null or non-numeric input gives the default of 44100.
     */
    public static int parseSampleRate(String value) {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
            }
        }

        return 44100;
    }

    private Dialog createAboutDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.app_about_title)
                .setMessage(R.string.app_about)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Levels 1 and 2 get partial and full support text, and any other level, including 0, shows
     * unsupported.
     */
    private String getMultitouchSummary() {
        switch (Compat.getMultitouchLevel(this)) {
        case 1:
            return getString(R.string.multitouch_partial_support);

        case 2:
            return getString(R.string.multitouch_full_support);

        default:
            return getString(R.string.multitouch_unsupported);
        }
    }

    /**
     * The picker gets a title and file filters through extras. The current BIOS path, if any, is
     * passed as the intent data so the browser can start there.
     */
    void openBiosPicker() {
        Intent intent = new Intent(this, FileBrowserActivity.class);
        intent.putExtra("title",
                getString(R.string.select_bios));
        intent.putExtra("filters",
                getResources().getStringArray(R.array.gba_bios_filters));

        String path = preferences.getString("biosFile", null);
        if (path != null) {
            intent.setData(Uri.parse(path));
        }

        // Request code 1 must match the case handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Puts the advanced options back to fixed values: BIOS off, save type auto, the smcCheck bar
     * at 2, and speed hack and mosaic on. The keys must exist in the preference XML, or
     * findPreference returns null.
     */
    void resetAdvancedSettings() {
        CheckBoxPreference check;

        check = (CheckBoxPreference)findPreference("useBios");
        check.setChecked(false);

        ListPreference list;

        list = (ListPreference)findPreference("saveType");
        list.setValue("auto");

        SeekBarPreference bar;

        bar = (SeekBarPreference)findPreference("smcCheck");
        bar.setValue(2);

        check = (CheckBoxPreference)findPreference("speedHack");
        check.setChecked(true);

        check = (CheckBoxPreference)findPreference("enableMosaic");
        check.setChecked(true);
    }

    /**
     * Passes the currently selected key profile name under the "profile-name" extra, which the
     * layout editor launcher also uses.
     */
    void openKeyMappings() {
        Intent intent = new Intent(this, KeyMappingSettings.class);

        String selectedProfile = KeyProfilesActivity.getSelectedProfile(
                preferences);
        intent.putExtra("profile-name", selectedProfile);

        startActivity(intent);
    }

    void openLayoutEditor() {
        Intent intent = new Intent(this, LayoutEditor.class);

        String selectedLayout = LayoutsActivity.getSelectedLayout(preferences);
        intent.putExtra("profile-name", selectedLayout);

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                // Only the path part of the returned URI is stored, and the summary is refreshed
                // from the stored value so the screen shows the new file.
                preferences.edit().putString("biosFile",
                        data.getData().getPath()).commit();
                Preference biosFile = findPreference("biosFile");
                biosFile.setSummary(preferences.getString(
                        "biosFile", null));
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded from XML before any findPreference call below, or those
        // lookups return null.
        addPreferencesFromResource(R.xml.preferences);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Preference multitouch =
                findPreference("enableVKeypad");
        multitouch.setSummary(getMultitouchSummary());

        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // Without a vibrator both vibration options are disabled, so they cannot be turned on.
        if (!Compat.hasVibrator(vibrator)) {
            findPreference("enableVibrator").setEnabled(false);
            findPreference("enableRumble").setEnabled(false);
        }

        Preference biosFile = findPreference("biosFile");
        biosFile.setSummary(preferences.getString(
                "biosFile", null));
        biosFile.setOnPreferenceClickListener(this);

        findPreference("appAbout").setOnPreferenceClickListener(
                this);
        findPreference("resetAdvancedSettings")
                .setOnPreferenceClickListener(this);

        Preference screenLayouts = findPreference("screenLayouts");
        // Screens set up with an intent open directly on click, without going through
        // onPreferenceClick.
        screenLayouts.setIntent(
                new Intent(this, LayoutsActivity.class));
        findPreference("controlsLayout").setOnPreferenceClickListener(this);
        findPreference("screenSize").setOnPreferenceClickListener(this);

        Preference keyProfiles = findPreference("keyMappingProfiles");
        keyProfiles.setIntent(
                new Intent(this, KeyProfilesActivity.class));

        Preference keyMapping = findPreference("keyMappings");
        keyMapping.setOnPreferenceClickListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the about dialog, shown by showDialog(1) from the appAbout click.
        switch (id) {
        case 1:
            return createAboutDialog();
        }

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        // Screen size and controls layout share the layout editor. Keys not listed here fall
        // through with no action.
        if ("biosFile".equals(key))
            openBiosPicker();
        else if ("resetAdvancedSettings".equals(key))
            resetAdvancedSettings();
        else if ("appAbout".equals(key))
            showDialog(1);
        else if ("keyMappings".equals(key))
            openKeyMappings();
        else if ("screenSize".equals(key) || "controlsLayout".equals(key))
            openLayoutEditor();

        // Returns true for every key, so the click counts as handled even when no branch matched.
        return true;
    }
}
