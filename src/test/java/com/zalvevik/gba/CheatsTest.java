package com.zalvevik.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.core.Core;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/** The cheats screen opened from the emulator's menu, and the cheat rules underneath. */
@RunWith(RobolectricTestRunner.class)
public class CheatsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final RuntimeTestSupport support = new RuntimeTestSupport();

	@After
	public void tearDown() {
		support.close();
	}

	/** The work RAM byte at offset after a fresh frame, read from the console's state. */
	private static int ram(Console console, int offset) throws IOException {
		console.reset();
		console.runFrame(false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(console.saveStateToMemory()));
		in.readInt();
		in.readInt();
		in.readUTF();
		in.readBoolean();
		for (int n = in.readInt(); n > 0; n--) {
			in.readUTF();
			in.readUTF();
		}
		in.readInt();
		in.readInt();
		in.skipBytes(offset);
		return in.readUnsignedByte();
	}

	private ActivityController<CheatsActivity> openCheats(EmulatorActivity emulator) {
		emulator.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cheats));
		Intent started = shadowOf(emulator).getNextStartedActivity();
		return Robolectric.buildActivity(CheatsActivity.class, started).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the open edit dialog and presses OK. */
	private static void fillCheat(String name, String codes, int type) {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.cheat_name)).setText(name);
		((EditText) dialog.findViewById(R.id.cheat_codes)).setText(codes);
		((Spinner) dialog.findViewById(R.id.cheat_type)).setSelection(type);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void longPressAction(CheatsActivity cheats, int position, int action) {
		ListView list = cheats.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		idle();
	}

	@Test
	public void cheatsAreAddedEditedToggledRemovedAndSavedOnLeaving() throws Exception {
		EmulatorActivity emulator = support.start(TestRoms.create(folder.getRoot(), "cheat.gba", "AXVE"));
		Console console = Link.getInstance().current;
		ActivityController<CheatsActivity> controller = openCheats(emulator);
		CheatsActivity cheats = controller.get();
		ListView list = cheats.getListView();

		Menu menu = shadowOf(cheats).getOptionsMenu();
		cheats.onOptionsItemSelected(menu.getItem(0));
		fillCheat("Lives", "02000100 63\n\n02000101:01", 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lives", list.getAdapter().getItem(0).toString());
		assertTrue(list.isItemChecked(0));
		assertEquals(0x63, ram(console, 0x100));
		assertEquals(0x01, ram(console, 0x101));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(list.isItemChecked(0));
		assertEquals(0, ram(console, 0x100));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		longPressAction(cheats, 0, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("02000100 63\n02000101:01",
				((EditText) edit.findViewById(R.id.cheat_codes)).getText().toString());
		fillCheat("Money", "02000102 44", 2);
		assertEquals("Money", list.getAdapter().getItem(0).toString());
		assertEquals(0, ram(console, 0x100));
		assertEquals(0x44, ram(console, 0x102));

		File file = new File(StoragePaths.getCheatDir(), "cheat.cht");
		controller.pause();
		List saved = new CheatManager("cheat").getCheats();
		assertEquals(1, saved.size());
		assertEquals("codebreaker", ((Cheat) saved.get(0)).type);

		controller.resume();
		longPressAction(cheats, 0, 1);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, ram(console, 0x102));
		controller.pause();
		assertFalse(file.exists());
	}

	@Test
	public void disabledCheatsAskToTurnThemOn() throws Exception {
		RuntimeTestSupport.prefs().edit().putBoolean("enableCheats", false).commit();
		EmulatorActivity emulator = support.start(TestRoms.create(folder.getRoot(), "off.gba", "AXVE"));
		CheatsActivity cheats = openCheats(emulator).get();
		idle();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(emulator.getString(R.string.cheats_disabled_warning),
				shadowOf(warning).getMessage().toString());

		// While cheats are off, a new cheat is kept but does not run.
		cheats.onOptionsItemSelected(shadowOf(cheats).getOptionsMenu().getItem(0));
		fillCheat("", "02000200 11", 0);
		Console console = Link.getInstance().current;
		assertEquals(0, ram(console, 0x200));

		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(RuntimeTestSupport.prefs().getBoolean("enableCheats", false));
		assertEquals(0x11, ram(console, 0x200));
	}

	@Test
	public void cheatFileRoundTrip() throws Exception {
		CheatManager manager = new CheatManager("trip");
		manager.getCheats();
		Cheat named = new Cheat();
		named.name = "Both";
		named.codes = new String[] { "02000000 01", "03000000 0002" };
		named.type = "actionreplay";
		named.enabled = true;
		Cheat off = new Cheat();
		off.codes = new String[] { "02000004:FF" };
		off.type = "gameshark";
		manager.addCheat(named);
		manager.addCheat(off);
		manager.save();

		List loaded = new CheatManager("trip").getCheats();
		assertEquals(2, loaded.size());
		Cheat first = (Cheat) loaded.get(0);
		Cheat second = (Cheat) loaded.get(1);
		assertEquals(named, first);
		assertEquals("Both", first.name);
		assertTrue(first.enabled);
		assertEquals(off, second);
		assertEquals("02000004:FF", second.toString());
		assertFalse(second.enabled);

		manager.removeCheat(1);
		manager.removeCheat(0);
		manager.save();
		assertFalse(new File(StoragePaths.getCheatDir(), "trip.cht").exists());
	}

	@Test
	public void cheatsAreEnabledAndRemovedOnTheConsole() throws Exception {
		File rom = TestRoms.create(folder.getRoot(), "rules.gba", "AXVE");
		CheatManager manager = new CheatManager("rules");
		manager.getCheats();
		Console console = new Console(Core.loadRom(rom.getPath(), false), null, manager);
		manager.addConsole(console);
		Cheat two = new Cheat();
		two.codes = new String[] { "02000010 0A", "02000011 0B" };
		two.type = "gameshark";
		two.enabled = true;
		Cheat one = new Cheat();
		one.codes = new String[] { "02000012 0C" };
		one.type = "gameshark";
		one.enabled = true;
		manager.addCheat(two);
		manager.addCheat(one);
		manager.setEnabled(true);
		assertEquals(0x0B, ram(console, 0x11));
		assertEquals(0x0C, ram(console, 0x12));

		// Turning off the first cheat leaves the codes after it running.
		manager.setCheatEnabled(0, false);
		assertEquals(0, ram(console, 0x10));
		assertEquals(0, ram(console, 0x11));
		assertEquals(0x0C, ram(console, 0x12));

		manager.setCheatEnabled(0, true);
		manager.removeCheat(1);
		assertEquals(0x0A, ram(console, 0x10));
		assertEquals(0, ram(console, 0x12));

		// A code the core refuses keeps its place, so the cheat after it can still be turned off.
		Cheat broken = new Cheat();
		broken.codes = new String[] { "ZZZZ 12" };
		broken.type = "gameshark";
		broken.enabled = true;
		assertEquals(-1, manager.addCheat(broken));
		manager.addCheat(one);
		assertEquals(0x0C, ram(console, 0x12));
		manager.setCheatEnabled(2, false);
		assertEquals(0, ram(console, 0x12));
		assertEquals(0x0A, ram(console, 0x10));

		manager.setEnabled(false);
		assertEquals(0, ram(console, 0x10));
	}
}
