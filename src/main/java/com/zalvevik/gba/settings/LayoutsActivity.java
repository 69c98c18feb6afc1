/*
 * Lists layout profiles on top of ProfileListActivity, with the profile list kept in layouts.xml
 * inside the layout directory. The chosen profile id is stored under "layoutProfile" in the
 * default SharedPreferences and falls back to "Default". Editing opens LayoutEditor with the id as
 * the "profile-name" extra.
 */
package com.zalvevik.gba.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvevik.gba.StoragePaths;

import java.io.File;

public class LayoutsActivity extends ProfileListActivity {

	public LayoutsActivity() {
		super(new File(StoragePaths.getLayoutDir(), "layouts.xml"));
	}

	public static String getSelectedLayout(SharedPreferences preferences) {
		return preferences.getString("layoutProfile", "Default");
	}

	@Override
	protected void setCurrentProfile(String profileId) {
		// commit stores the id synchronously before the method returns.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("layoutProfile", profileId).commit();
	}

	@Override
	protected void onProfileDeleted(String profileId) {
		// A profile can own several files, because LayoutEditor saves one per canvas size and
		// keyboard state, so every file the filter accepts for this id is deleted. listFiles
		// returns null when the directory cannot be listed, hence the null check.
		File[] toDelete = StoragePaths.getLayoutDir().listFiles(new ProfileFileFilter(profileId));
		if (toDelete != null) {
			for (File file : toDelete) {
				file.delete();
			}
		}
	}

	@Override
	protected void editProfile(String profileId) {
		Intent intent = new Intent(this, LayoutEditor.class);
		intent.putExtra("profile-name", profileId);
		startActivity(intent);
	}

	@Override
	protected String getCurrentProfile() {
		return getSelectedLayout(PreferenceManager.getDefaultSharedPreferences(this));
	}

}
