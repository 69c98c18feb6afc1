package com.zalvevik.gba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veltavia.asgodcns.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file browser and the local link's load ROM dialog that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RuntimeTestSupport support = new RuntimeTestSupport();

	@After
	public void tearDown() {
		support.close();
	}

	private static FileBrowserActivity open(Intent intent) {
		return Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
	}

	private Intent browse(File data, String... filters) {
		return new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
				.putExtra("title", "Pick").putExtra("filters", filters)
				.setData(data != null ? Uri.fromFile(data) : null);
	}

	private static List<String> names(FileBrowserActivity browser) {
		ListAdapter adapter = browser.getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	private static void click(FileBrowserActivity browser, String name) {
		ListView list = browser.getListView();
		int position = names(browser).indexOf(name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void anotherGameIsPickedInTheBrowserAndLoaded() throws Exception {
		File roms = folder.newFolder("roms");
		EmulatorActivity emulator = support.start(TestRoms.create(roms, "first.gba", "AXVE"));
		TestRoms.create(roms, "second.gba", "BXVE");
		emulator.onOptionsItemSelected(new RoboMenuItem(R.id.menu_link_local));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult started = shadowOf(emulator).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		assertEquals(emulator.getString(R.string.load_rom), started.intent.getStringExtra("title"));
		assertArrayEquals(emulator.getResources().getStringArray(R.array.gba_rom_filters),
				started.intent.getStringArrayExtra("filters"));
		FileBrowserActivity browser = open(started.intent);
		assertEquals(Arrays.asList("..", "first.gba", "second.gba"), names(browser));

		click(browser, "second.gba");
		assertTrue(browser.isFinishing());
		Intent result = shadowOf(browser).getResultIntent();
		assertEquals(Uri.fromFile(new File(roms, "second.gba")), result.getData());
		shadowOf(emulator).receiveResult(started.intent, shadowOf(browser).getResultCode(), result);
		assertEquals("second", Link.getInstance().current.getRomName());
	}

	@Test
	public void localLoadRomDialogOpensThePickedConsolesRomAgain() throws Exception {
		File roms = folder.newFolder("roms");
		File first = TestRoms.create(roms, "first.gba", "AXVE");
		EmulatorActivity emulator = support.start(first);
		assertTrue(emulator.loadRomFile(TestRoms.create(roms, "second.gba", "BXVE").getPath()));
		emulator.onOptionsItemSelected(new RoboMenuItem(R.id.menu_link_local));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());

		shadowOf(dialog).clickOnItem(0);
		assertEquals(3, Link.getInstance().getConsoles().size());
		assertEquals(first.getAbsolutePath(), Link.getInstance().current.getRomPath());
	}

	@Test
	public void longPressDeletesARomAndWhenTickedItsSaves() throws Exception {
		File roms = folder.newFolder("roms");
		File keep = TestRoms.create(roms, "keep.gba", "AXVE");
		File drop = TestRoms.create(roms, "drop.gba", "BXVE");
		File[] saves = { SaveSlotsActivity.getStateFile("keep", 1),
				new File(StoragePaths.getSaveDir(), "keep.sav"),
				SaveSlotsActivity.getStateFile("drop", 0), SaveSlotsActivity.getStateFile("drop", 10),
				SaveSlotsActivity.getScreenshotFile(SaveSlotsActivity.getStateFile("drop", 10)),
				new File(StoragePaths.getSaveDir(), "drop.sav") };
		for (File save : saves) {
			assertTrue(save.createNewFile());
		}
		FileBrowserActivity browser = open(browse(roms, ".gba"));
		ListView list = browser.getListView();
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));

		// Unticked, only the ROM goes.
		deleteWithDialog(browser, names(browser).indexOf("keep.gba"), false);
		assertFalse(keep.exists());
		assertTrue(saves[0].exists() && saves[1].exists());

		deleteWithDialog(browser, names(browser).indexOf("drop.gba"), true);
		assertFalse(drop.exists());
		for (int i = 2; i < saves.length; i++) {
			assertFalse(saves[i].exists());
		}
		assertEquals(Arrays.asList(".."), names(browser));
	}

	private static void deleteWithDialog(FileBrowserActivity browser, int position, boolean saves) {
		ListView list = browser.getListView();
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.delete_saves)).setChecked(saves);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browserShowsFoldersAndFilesMatchingTheFilters() throws Exception {
		File roms = folder.newFolder("roms");
		new File(roms, "sub").mkdir();
		assertTrue(new File(roms, "b.GBA").createNewFile());
		assertTrue(new File(roms, "a.bin").createNewFile());
		assertTrue(new File(roms, "notes.txt").createNewFile());
		assertTrue(new File(roms, "gba").createNewFile());

		// A file or a missing path starts in the nearest folder above it.
		FileBrowserActivity browser = open(browse(new File(roms, "b.GBA"), ".gba", ".bin"));
		assertEquals(Arrays.asList("..", "sub/", "a.bin", "b.GBA"), names(browser));
		browser = open(browse(new File(roms, "gone/x.gba"), ".gba", ".bin"));
		assertEquals(Arrays.asList("..", "sub/", "a.bin", "b.GBA"), names(browser));

		click(browser, "sub/");
		assertEquals(Arrays.asList(".."), names(browser));
		assertFalse(browser.isFinishing());
		click(browser, "..");
		assertEquals(Arrays.asList("..", "sub/", "a.bin", "b.GBA"), names(browser));

		// Without data the browser starts in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ext.gba").createNewFile());
		browser = open(browse(null, ".gba"));
		assertTrue(names(browser).contains("ext.gba"));
	}
}
