package com.zalvevik.gba.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zalvevik.gba.settings.SettingsTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalvevik.gba.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Layout profiles, opened from the settings. */
@RunWith(RobolectricTestRunner.class)
public class LayoutProfilesTest {

	@Before
	public void setUp() {
		clearProfileFiles();
	}

	private static File layoutFile(String name) throws Exception {
		File file = new File(StoragePaths.getLayoutDir(), name);
		file.createNewFile();
		return file;
	}

	@Test
	public void layoutProfilesAddSelectEditDelete() throws Exception {
		LayoutsActivity layouts = openFromSettings("screenLayouts", LayoutsActivity.class).get();
		ListView list = layouts.getListView();
		addProfile(layouts, "Wide");
		assertEquals(Arrays.asList("Default", "Wide"),
				ProfileListActivity.readProfiles(new File(StoragePaths.getLayoutDir(), "layouts.xml")));

		shadowOf(list).performItemClick(1);
		assertEquals("Wide", LayoutsActivity.getSelectedLayout(prefs()));

		contextClick(layouts, 1, 0);
		Intent edit = shadowOf(layouts).getNextStartedActivity();
		assertEquals(LayoutEditor.class.getName(), edit.getComponent().getClassName());
		assertEquals("Wide", edit.getStringExtra("profile-name"));

		File closed = layoutFile("Wide-800x480.xml");
		File open = layoutFile("Wide-800x480-kbopen.xml");
		File other = layoutFile("Default-800x480.xml");
		contextClick(layouts, 1, 1);
		assertFalse(closed.exists());
		assertFalse(open.exists());
		assertTrue(other.exists());
		assertEquals(Arrays.asList("Default"), rows(list));
		assertEquals("Default", LayoutsActivity.getSelectedLayout(prefs()));
	}

	@Test
	public void profileFileFilterKeepsOnlyThatProfilesLayouts() throws Exception {
		ProfileFileFilter filter = new ProfileFileFilter("My Pad");
		assertTrue(filter.accept(layoutFile("My%20Pad-800x480.xml")));
		assertTrue(filter.accept(layoutFile("My%20Pad-1280x720-kbopen.xml")));
		assertFalse(filter.accept(layoutFile("My%20Pad-x-800x480.xml")));
		assertFalse(filter.accept(layoutFile("My%20Pad.xml")));
		assertFalse(filter.accept(layoutFile("My%20Pad-800x480.txt")));
		assertFalse(filter.accept(layoutFile("My Pad-800x480.xml")));
		assertFalse(filter.accept(layoutFile("layouts.xml")));
		File dir = new File(StoragePaths.getLayoutDir(), "My%20Pad-1x1.xml");
		dir.mkdir();
		assertFalse(filter.accept(dir));
		dir.delete();
		assertTrue(new ProfileFileFilter("a.b").accept(layoutFile("a.b-2x2.xml")));
		assertFalse(new ProfileFileFilter("a.b").accept(layoutFile("aXb-2x2.xml")));
	}
}
