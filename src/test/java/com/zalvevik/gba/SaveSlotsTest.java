package com.zalvevik.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.core.Core;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Save and load state through the slot screens, opened from the emulator's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSlotsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RuntimeTestSupport support = new RuntimeTestSupport();

	@After
	public void tearDown() {
		support.close();
	}

	/** Opens the slot screen the menu item asks for, with the intent the emulator sent. */
	private SaveSlotsActivity openSlots(EmulatorActivity emulator, int menuId, int requestCode) {
		emulator.onOptionsItemSelected(new RoboMenuItem(menuId));
		ShadowActivity.IntentForResult started = shadowOf(emulator).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(SaveSlotsActivity.class, started.intent).setup().get();
	}

	/** Clicks a row and hands the screen's result back to the emulator. */
	private static Intent pick(EmulatorActivity emulator, SaveSlotsActivity slots, int position) {
		ListView list = slots.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertTrue(slots.isFinishing());
		Intent result = shadowOf(slots).getResultIntent();
		shadowOf(emulator).receiveResult(new Intent(emulator, SaveSlotsActivity.class),
				shadowOf(slots).getResultCode(), result);
		return result;
	}

	private static String rowText(SaveSlotsActivity slots, int position, int id) {
		ListView list = slots.getListView();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id))
				.getText().toString();
	}

	@Test
	public void saveWritesTheStateAndItsScreenshotAndTheSlotCanBeDeleted() throws Exception {
		EmulatorActivity emulator = support.start(TestRoms.create(folder.getRoot(), "save.gba", "AXVE"));
		SaveSlotsActivity slots = openSlots(emulator, R.id.menu_save_state, 2);
		assertEquals(9, slots.getListView().getAdapter().getCount());
		assertEquals("Slot 2", rowText(slots, 1, R.id.name));
		assertEquals("Empty slot", rowText(slots, 1, R.id.date));

		File state = SaveSlotsActivity.getStateFile("save", 2);
		assertEquals(Uri.fromFile(state), pick(emulator, slots, 1).getData());
		assertTrue(state.length() > 0);
		assertTrue(SaveSlotsActivity.getScreenshotFile(state).length() > 0);

		// Saving again shows the slot's date; a long press and OK delete it.
		slots = openSlots(emulator, R.id.menu_save_state, 2);
		assertFalse("Empty slot".equals(rowText(slots, 1, R.id.date)));
		ListView list = slots.getListView();
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(state.exists());
		assertFalse(SaveSlotsActivity.getScreenshotFile(state).exists());
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("Empty slot", rowText(slots, 1, R.id.date));
	}

	@Test
	public void loadListsTheExistingStatesOrSaysThereIsNone() throws Exception {
		EmulatorActivity emulator = support.start(TestRoms.create(folder.getRoot(), "load.gba", "AXVE"));
		emulator.onOptionsItemSelected(new RoboMenuItem(R.id.menu_load_state));
		assertNull(shadowOf(emulator).getNextStartedActivityForResult());
		assertEquals(emulator.getString(R.string.savestate_not_avail), ShadowToast.getTextOfLatestToast());

		Console console = Link.getInstance().current;
		assertEquals(0, console.saveState(SaveSlotsActivity.getStateFile("load", 4).getPath()));
		assertEquals(0, console.saveState(SaveSlotsActivity.getStateFile("load", 10).getPath()));
		SaveSlotsActivity slots = openSlots(emulator, R.id.menu_load_state, 1);
		assertEquals(2, slots.getListView().getAdapter().getCount());
		assertEquals("Auto save", rowText(slots, 1, R.id.name));

		ShadowToast.reset();
		assertEquals(Uri.fromFile(SaveSlotsActivity.getStateFile("load", 4)),
				pick(emulator, slots, 0).getData());
		assertNull(ShadowToast.getLatestToast());

		// A state of another game in the picked slot is refused with its message.
		Console other = new Console(Core.loadRom(
				TestRoms.create(folder.getRoot(), "other.gba", "BXXE").getPath(), false),
				null, new CheatManager("other"));
		FileOutputStream out = new FileOutputStream(SaveSlotsActivity.getStateFile("load", 4));
		out.write(other.saveStateToMemory());
		out.close();
		slots = openSlots(emulator, R.id.menu_load_state, 1);
		pick(emulator, slots, 0);
		assertEquals(emulator.getString(R.string.savestate_error_rom_mismatch),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void slotFilesAreNamedByRomAndSlot() throws Exception {
		File quick = SaveSlotsActivity.getStateFile("game", 0);
		assertEquals(new File(StoragePaths.getSaveDir(), "game.ss0"), quick);
		assertEquals(new File(quick.getPath() + ".png"), SaveSlotsActivity.getScreenshotFile(quick));
		assertFalse(SaveSlotsActivity.hasStates("game"));

		File auto = SaveSlotsActivity.getStateFile("game", 10);
		assertTrue(auto.createNewFile());
		assertTrue(SaveSlotsActivity.getScreenshotFile(auto).createNewFile());
		assertTrue(SaveSlotsActivity.hasStates("game"));
		assertFalse(SaveSlotsActivity.hasStates("game2"));

		assertTrue(SaveSlotsActivity.deleteSlotFile(auto));
		assertFalse(SaveSlotsActivity.getScreenshotFile(auto).exists());
		assertFalse(SaveSlotsActivity.hasStates("game"));
		assertFalse(SaveSlotsActivity.deleteSlotFile(auto));
	}
}
