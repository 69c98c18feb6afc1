/*
 * Lists key-binding profiles on top of ProfileListActivity, with the profile list kept in
 * keymaps.xml inside the keymap directory. The chosen profile id lives under "keyProfile" in the
 * default SharedPreferences and falls back to "Default". Deleting a profile removes its single
 * binding file, and editing opens KeyMappingSettings with the id as the "profile-name" extra.
 */
package com.zalvevik.gba.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvevik.gba.StoragePaths;

import java.io.File;

public class KeyProfilesActivity extends ProfileListActivity {

	public KeyProfilesActivity() {
		super(new File(StoragePaths.getKeymapDir(), "keymaps.xml"));
	}

	public static String getSelectedProfile(SharedPreferences preferences) {
		return preferences.getString("keyProfile", "Default");
	}

	@Override
	protected void setCurrentProfile(String profileId) {
		// commit writes synchronously, so the new id is stored before keysChanged is raised.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("keyProfile", profileId).commit();
		KeyMappingSettings.keysChanged = true;
	}

	@Override
	protected void onProfileDeleted(String profileId) {
		KeyMappingSettings.getProfileFile(profileId).delete();
	}

	@Override
	protected void editProfile(String profileId) {
		Intent intent = new Intent(this, KeyMappingSettings.class);
		intent.putExtra("profile-name", profileId);
		startActivity(intent);
	}

	@Override
	protected String getCurrentProfile() {
		return getSelectedProfile(PreferenceManager.getDefaultSharedPreferences(this));
	}

}
