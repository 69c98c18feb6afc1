package com.zalvevik.gba.settings;

import static com.zalvevik.gba.settings.SettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.StoragePaths;
import com.zalvevik.gba.compat.Compat;
import com.zalvevik.gba.layout.DefaultLayoutProvider;
import com.zalvevik.gba.layout.XmlLayoutProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The layout editor, opened from the settings, and the layout files it writes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutEditorTest {

	@Before
	public void setUp() {
		clearProfileFiles();
	}

	static Map<String, Rect> items(LayoutCanvas canvas) {
		Map<String, Rect> result = new HashMap<String, Rect>();
		for (LayoutItem item : (List<LayoutItem>) canvas.getAllItems()) {
			result.put((String) item.getTag(), new Rect(item.getBounds()));
		}
		return result;
	}

	static LayoutItem item(LayoutCanvas canvas, String tag) {
		for (LayoutItem item : (List<LayoutItem>) canvas.getAllItems()) {
			if (tag.equals(item.getTag())) {
				return item;
			}
		}
		return null;
	}

	/** Long-presses the canvas on an item and picks the context menu entry with that title. */
	static void contextClick(LayoutEditor editor, LayoutItem item, String title) {
		editor.canvas.setCurrentItem(item);
		assertTrue(editor.canvas.performLongClick());
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = menu.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (title.equals(((MenuItem) entries.getItem(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + title);
	}

	static void drag(LayoutCanvas canvas, int x, int y, int toX, int toY) {
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	static void confirm(LayoutEditor editor, int menuId) {
		assertTrue(shadowOf(editor).clickMenuItem(menuId));
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void layoutEditorAddRemoveMoveResizeResetAndSave() {
		ActivityController<LayoutEditor> controller = openFromSettings("controlsLayout", LayoutEditor.class);
		LayoutEditor editor = controller.get();
		LayoutCanvas canvas = editor.canvas;
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		boolean keys = Compat.hasPhysicalKeys(editor.getResources().getConfiguration());
		Map<String, Rect> defaults = new DefaultLayoutProvider(editor).getLayout(w, h, keys);
		assertEquals(defaults, items(canvas));

		assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_add_control));
		idle();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LayoutEditor.controlNames.length + 1 - defaults.size(), add.getListView().getAdapter().getCount());
		assertEquals("turbo_ab", add.getListView().getAdapter().getItem(0));
		shadowOf(add).clickOnItem(0);
		LayoutItem turbo = canvas.getCurrentItem();
		assertEquals("turbo_ab", turbo.getTag());
		assertEquals(w / 2, turbo.getBounds().centerX(), 1);

		contextClick(editor, item(canvas, "tl"), editor.getString(R.string.remove_control));
		assertFalse(items(canvas).containsKey("tl"));

		LayoutItem dpad = item(canvas, "dpad");
		Rect before = new Rect(dpad.getBounds());
		drag(canvas, before.centerX(), before.centerY(), before.centerX() + 33, before.centerY() - 57);
		assertEquals(canvas.snapToGrid(before.left + 33, 0, w - before.width()), dpad.getBounds().left);
		assertEquals(canvas.snapToGrid(before.top - 57, 0, h - before.height()), dpad.getBounds().top);
		assertEquals(before.width(), dpad.getBounds().width());

		before.set(dpad.getBounds());
		Rect handle = canvas.activeHandle.getBounds();
		assertEquals(before.right, handle.left);
		drag(canvas, handle.centerX(), handle.centerY(), handle.centerX() + 40, handle.centerY() + 40);
		assertEquals(before.left, dpad.getBounds().left);
		assertEquals(before.width() + 40, dpad.getBounds().width(), 10);
		assertEquals(dpad.getBounds().width(), dpad.getBounds().height());

		controller.pause();
		Map<String, Rect> saved = items(canvas);
		String file = "Default-" + w + "x" + h + (keys ? "-kbopen" : "") + ".xml";
		assertTrue(new File(StoragePaths.getLayoutDir(), file).exists());
		assertEquals(saved, new XmlLayoutProvider(LayoutsActivity.getSelectedLayout(prefs()),
				RuntimeEnvironment.getApplication()).getLayout(w, h, keys));
		Intent again = new Intent(editor, LayoutEditor.class).putExtra("profile-name", "Default");
		assertEquals(saved, items(Robolectric.buildActivity(LayoutEditor.class, again).setup().get().canvas));

		controller.resume();
		confirm(editor, R.id.menu_remove_controls);
		assertEquals(Collections.singleton("video"), items(canvas).keySet());
		// the removed dpad was selected: no resize handle is left for it, nor for a cleared item
		assertNull(canvas.activeHandle);
		canvas.setCurrentItem(item(canvas, "video"));
		confirm(editor, R.id.menu_reset_controls);
		assertEquals(defaults, items(canvas));
		assertNull(canvas.activeHandle);
	}

	@Test
	public void videoItemOptions() {
		LayoutEditor editor = openFromSettings("screenSize", LayoutEditor.class).get();
		LayoutCanvas canvas = editor.canvas;
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		LayoutItem video = item(canvas, "video");

		contextClick(editor, video, editor.getString(R.string.make_fullscreen));
		assertEquals(new Rect(0, 0, w, h), video.getBounds());
		assertFalse(video.isKeepAspect());

		contextClick(editor, video, editor.getString(R.string.keep_aspect_ratio));
		assertTrue(video.isKeepAspect());
		assertEquals(w * 160 / 240, video.getBounds().height());

		contextClick(editor, video, editor.getString(R.string.make_centered));
		assertEquals((h - video.getBounds().height()) / 2, video.getBounds().top);

		int scale = 1;
		while (480 * scale <= w && 320 * scale <= h) {
			scale <<= 1;
		}
		contextClick(editor, video, editor.getString(R.string.best_scaling, scale));
		assertEquals(new Rect((w - 240 * scale) / 2, (h - 160 * scale) / 2, (w + 240 * scale) / 2, (h + 160 * scale) / 2),
				video.getBounds());

		contextClick(editor, video, editor.getString(R.string.break_aspect_ratio));
		assertFalse(video.isKeepAspect());
	}

	@Test
	public void snappingAndResizing() {
		LayoutEditor editor = Robolectric.buildActivity(LayoutEditor.class,
				new Intent().putExtra("profile-name", "Default")).setup().get();
		LayoutCanvas canvas = editor.canvas;
		int w = canvas.getWidth();
		assertEquals(30, canvas.snapToGrid(37, 0, 300));
		assertEquals(0, canvas.snapToGrid(-5, 0, 300));
		assertEquals(290, canvas.snapToGrid(296, 0, 300));
		assertEquals(305, canvas.snapToGrid(301, 0, 305));
		assertEquals(305, canvas.snapToGrid(400, 0, 305));

		// At the right edge the handle goes to the item's left side, and that edge follows it.
		LayoutItem start = item(canvas, "start");
		canvas.setCurrentItem(start);
		start.setKeepAspect(false);
		start.setBounds(w - 120, 100, 120, 50);
		Rect handle = canvas.activeHandle.getBounds();
		assertEquals(0, canvas.activeHandle.corner & 1);
		assertEquals(w - 120, handle.right);
		drag(canvas, handle.centerX(), handle.centerY(), handle.centerX() + 200, handle.centerY());
		Bitmap bitmap = (Bitmap) LayoutEditor.bitmapCache.get("start");
		assertEquals(w, start.getBounds().right);
		assertEquals(bitmap.getWidth() / 2, start.getBounds().width());

		// Kept aspect: the height follows the width from the bitmap's shape.
		start.setKeepAspect(true);
		assertEquals(start.getBounds().width() * bitmap.getHeight() / bitmap.getWidth(), start.getBounds().height());
	}

	@Test
	public void layoutFilesLoadOrFallBack() throws Exception {
		DefaultLayoutProvider defaults = new DefaultLayoutProvider(RuntimeEnvironment.getApplication());
		XmlLayoutProvider provider = new XmlLayoutProvider("My Pad", defaults);
		File file = provider.getLayoutFile(400, 300, false);
		assertEquals(new File(StoragePaths.getLayoutDir(), "My%20Pad-400x300.xml"), file);
		assertEquals("My%20Pad-400x300-kbopen.xml", provider.getLayoutFile(400, 300, true).getName());

		new FileWriter(file).append("<screen><control type=\"video\" bounds=\"0,0,240,160\"/>"
				+ "<control type=\"dpad\" bounds=\"10,170,130,290\"/></screen>").close();
		Map<String, Rect> expected = new HashMap<String, Rect>();
		expected.put("video", new Rect(0, 0, 240, 160));
		expected.put("dpad", new Rect(10, 170, 130, 290));
		assertEquals(expected, provider.getLayout(400, 300, false));
		assertEquals(expected, provider.getLayout(400, 300, true));

		new FileWriter(file).append("<screen><control type=\"dpad\" bounds=\"10,170,130,290\"/></screen>").close();
		assertEquals(defaults.getLayout(400, 300, false), provider.getLayout(400, 300, false));
		new FileWriter(file).append("<screen><control type=\"video\" bounds=\"0,0,240\"/></screen>").close();
		assertEquals(defaults.getLayout(400, 300, false), provider.getLayout(400, 300, false));
	}
}
