/*
 * Lets the user arrange the video area and on-screen controls of one layout profile on a
 * LayoutCanvas, keeping a separate XML layout per canvas size and keyboard state. onCreate builds
 * the canvas, takes the profile name from the intent, and fills the static bitmapCache with the
 * video image and one cropped image per control. When the canvas reports a size, onSizeChanged
 * saves the layout for the old size and loads the layout for the new one from XmlLayoutProvider.
 * Edits set dirty, and saveLayout writes only while dirty is set, both on size changes and on
 * pause.
 */
package com.zalvevik.gba.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.zalvevik.gba.compat.Compat;
import com.zalvevik.gba.layout.DefaultLayoutProvider;
import com.zalvevik.gba.layout.LayoutProvider;
import com.zalvevik.gba.layout.XmlLayoutProvider;
import com.veltavia.asgodcns.R;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class LayoutEditor extends Activity implements ItemChangeListener, SizeChangeListener {

	/**
	 * controlNames, controlTitles and controlBounds are parallel by index. Each name serves as a
	 * canvas item tag, as the "type" attribute in saved files, and as a key into bitmapCache.
	 * "video" is not in this list; loadControlBitmaps adds its bitmap separately.
	 */
	static final String[] controlNames = { "dpad", "ab", "turbo_ab",
			"start", "tl", "tr", "a", "b", "a+b", "tl+tr",
			"load", "save", "ff", "ss", "menu" };

	static final int[] controlTitles = { R.string.gamepad_dpad, R.string.gamepad_ab,
			R.string.gamepad_ab_turbo, R.string.gamepad_start,
			R.string.key_TL, R.string.key_TR, R.string.key_A, R.string.key_B,
			R.string.key_AB, R.string.key_TL_TR, R.string.quick_load, R.string.quick_save,
			R.string.fast_forward, R.string.screenshot, R.string.key_menu };

	/**
	 * These are source rectangles in the pixels of the gamepad drawable, and cropBitmap cuts each
	 * control out of that drawable.
	 */
	private static final Rect[] controlBounds = {
			LayoutProvider.dpad, LayoutProvider.ab,
			LayoutProvider.turboAb, LayoutProvider.start, LayoutProvider.tl, LayoutProvider.tr,
			LayoutProvider.a, LayoutProvider.b, LayoutProvider.aPlusB, LayoutProvider.tlPlusTr,
			LayoutProvider.load, LayoutProvider.save,
			LayoutProvider.fastForward, LayoutProvider.screenshot, LayoutProvider.menu
	};

	static {
		int count = controlNames.length;
		if (controlTitles.length != count || controlBounds.length != count) {
			throw new AssertionError("Controls are not consistent");
		}
	}

	/**
	 * A raw map from control name to Bitmap, shared by all instances. onCreate builds it only when
	 * it is null, and onDestroy clears it only when the activity is finishing, so recreation after
	 * a configuration change reuses it.
	 */
	static Map bitmapCache;

	private DisplayMetrics displayMetrics;
	LayoutCanvas canvas;

	/**
	 * Set by every edit and cleared only after a complete write in saveLayout.
	 */
	private boolean dirty;
	/**
	 * Combined with the canvas size, this selects which stored layout is read or written.
	 */
	private boolean keyboardOpen;
	private XmlLayoutProvider layoutStore;

	/**
	 * Copies the bounds region into a new ARGB bitmap of the same size and keeps the source
	 * density, so the copy scales the same way as the source.
	 */
	private static Bitmap cropBitmap(Bitmap source, Rect bounds) {
		Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
				Bitmap.Config.ARGB_8888);
		bitmap.setDensity(source.getDensity());
		Canvas canvas = new Canvas(bitmap);
		Rect dest = new Rect(0, 0, bounds.width(), bounds.height());
		canvas.drawBitmap(source, bounds, dest, null);
		return bitmap;
	}

	private LayoutItem addControl(String name, Bitmap bitmap, Rect bounds) {
		LayoutItem item = canvas.addItem(bitmap, bounds);
		item.setTag(name);
		// Integer division runs before scaling; for example, a 101x60 bitmap at density 2.0 gets a
		// minimum of 100x60.
		item.setMinSize((int) (bitmap.getWidth() / 2 * displayMetrics.density),
				(int) (bitmap.getHeight() / 2 * displayMetrics.density));
		return item;
	}

	/**
	 * Locale.US keeps the digits ASCII whatever the device locale is; for example, Rect(10, 20,
	 * 110, 80) becomes "10,20,110,80".
	 */
	private static String formatBounds(Rect bounds) {
		return String.format(Locale.US, "%d,%d,%d,%d", bounds.left, bounds.top, bounds.right,
				bounds.bottom);
	}

	private static Map loadControlBitmaps(Resources resources) {
		Map result = new HashMap();

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With scaling off, the drawable decodes at its own pixel size, which is the coordinate
		// space that controlBounds uses.
		opts.inScaled = false;
		opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;

		result.put("video", BitmapFactory.decodeResource(resources, R.drawable.video, opts));

		Bitmap gamepadBitmap = BitmapFactory.decodeResource(resources, R.drawable.vkeypad, opts);

		for (int i = 0; i < controlNames.length; i++) {
			result.put(controlNames[i], cropBitmap(gamepadBitmap, controlBounds[i]));
		}

		// Each crop is drawn into its own new bitmap, so the full gamepad image can be freed once
		// every crop is made.
		gamepadBitmap.recycle();

		return result;
	}

	/**
	 * Does nothing unless dirty is set. width and height choose the target file, so callers must
	 * pass the size the items were laid out for. Because dirty is cleared only after endDocument
	 * succeeds, a failed write leaves it set and the next call tries again.
	 */
	private void saveLayout(int width, int height) {
		if (dirty) {
			BufferedOutputStream out = null;
			try {
				// One file per canvas size and keyboardOpen flag, so each screen shape keeps its own
				// layout.
				out = new BufferedOutputStream(new FileOutputStream(layoutStore.getLayoutFile(width, height, keyboardOpen)));

				XmlSerializer serializer = Xml.newSerializer();

				try {
					serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				} catch (IllegalStateException e) {
					// Ignore
				}

				serializer.setOutput(out, "UTF-8");

				serializer.startDocument(null, null);
				serializer.startTag(null, "screen");

				List<LayoutItem> items = canvas.getAllItems();

				for (LayoutItem item : items) {
					serializer.startTag(null, "control");
					serializer.attribute(null, "type", item.getTag().toString());
					serializer.attribute(null, "bounds", formatBounds(item.getBounds()));

					serializer.endTag(null, "control");
				}

				serializer.endTag(null, "screen");
				serializer.endDocument();

				dirty = false;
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
	}

	/**
	 * Replaces every canvas item with the entries of items. Names without a cached bitmap are
	 * skipped, and the map's iteration order decides the order in which items are added.
	 */
	private void loadControls(Map items) {
		canvas.clearItems();

		LayoutItem video = null;

		for (Object key : items.keySet()) {
			String controlName = (String) key;
			Bitmap bitmap = (Bitmap) bitmapCache.get(controlName);
			if (bitmap == null) {
				// Unknown item; ignore
				continue;
			}
			LayoutItem item = addControl(controlName, bitmap, (Rect) items.get(controlName));
			if (video == null && "video".equals(controlName)) {
				video = item;
			}
		}

		// The video item goes to the front of the list, under the controls that overlap it, and has
		// its aspect updated after all controls are placed.
		if (video != null) {
			video.updateAspect();
			canvas.bringToFront(video);
		}
	}

	/**
	 * Finds the largest power of two for which 240*scale by 160*scale still fits the canvas. For a
	 * 1280x720 canvas, 480x320 fits (scale 2) and 960x640 fits (scale 4), but 1920x1280 does not,
	 * so the result is 4. A canvas smaller than 480x320 still gets 1.
	 */
	private int computeScale() {
		int screenWidth = canvas.getWidth();
		int screenHeight = canvas.getHeight();

		int scale = 1;
		int width = 240;
		int height = 160;

		while (true) {
			width <<= 1;
			height <<= 1;
			if (width > screenWidth || height > screenHeight) {
				break;
			}
			scale <<= 1;
		}

		return scale;
	}

	private Dialog createResetControlsDialog() {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.reset_controls)
				.setMessage(R.string.reset_controls_prompt)
				.setPositiveButton(android.R.string.yes, new ResetControlsListener(this))
				.setNegativeButton(android.R.string.no, null)
				.create();
	}

	private Dialog createRemoveControlsDialog() {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.remove_controls)
				.setMessage(R.string.remove_controls_prompt)
				.setPositiveButton(android.R.string.yes, new RemoveControlsListener(this))
				.setNegativeButton(android.R.string.no, null)
				.create();
	}

	private Dialog createAddControlDialog() {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.add_control)
				.setAdapter(new AddControlAdapter(this), new AddControlListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	/**
	 * Replaces the items with the provider's default for the current size and keyboard state, and
	 * marks the layout dirty so the reset is saved.
	 */
	void reloadLayout() {
		Map items = layoutStore.getDefault(canvas.getWidth(), canvas.getHeight(), keyboardOpen);
		loadControls(items);
		dirty = true;
		canvas.invalidate();
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// A zero old size means this is the first size report, so nothing has been loaded yet and
		// there is nothing to save.
		if (oldWidth != 0 && oldHeight != 0) {
			saveLayout(oldWidth, oldHeight);
		}
		Map items = layoutStore.getLayout(width, height, keyboardOpen);
		loadControls(items);
	}

	@Override
	public void onItemChanged(LayoutItem item) {
		dirty = true;
	}

	/**
	 * controlName must be a key of bitmapCache. The item's size is the bitmap size times
	 * DefaultLayoutProvider.scale times density, and it is centred. For example, with a factor of
	 * 3.0, an 80x40 bitmap on a 1080x720 canvas becomes 240x120 at (420, 300).
	 */
	void placeControl(String controlName) {
		float scaleFactor = DefaultLayoutProvider.scale * displayMetrics.density;
		Bitmap source = (Bitmap) bitmapCache.get(controlName);
		int width = (int) (source.getWidth() * scaleFactor);
		int height = (int) (source.getHeight() * scaleFactor);

		Rect bounds = new Rect(0, 0, width, height);
		bounds.offsetTo((canvas.getWidth() - width) / 2, (canvas.getHeight() - height) / 2);

		LayoutItem item = addControl(controlName, source, bounds);
		canvas.setCurrentItem(item);

		dirty = true;
	}

	void resetControls() {
		List<LayoutItem> items = canvas.getAllItems();
		// The loop runs over a copy, so removing items from the canvas cannot disturb the
		// iteration.
		items = new ArrayList<LayoutItem>(items);
		for (LayoutItem item : items) {
			// The video item is kept, and every other control is removed.
			if (item.getTag().equals("video")) {
				continue;
			}
			canvas.removeItem(item);
		}
		dirty = true;
	}

	@Override
	public void onBackPressed() {
		// Back opens the options menu instead of leaving; the editor closes through the quit item.
		openOptionsMenu();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ItemContextInfo info = (ItemContextInfo) item.getMenuInfo();
		LayoutItem canvasItem = info.item;
		// These ids match the ones added in onCreateContextMenu. setBounds is called here with
		// left, top, width and height.
		switch (item.getItemId()) {
			case 1:
				dirty = true;
				canvas.removeItem(canvasItem);
				return true;
			case 2:
				canvasItem.setKeepAspect(!canvasItem.isKeepAspect());
				return true;
			case 3:
				canvasItem.setKeepAspect(false);
				canvasItem.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				return true;
			case 4: {
				Rect bounds = canvasItem.getBounds();
				canvasItem.setBounds((canvas.getWidth() - bounds.width()) / 2,
						(canvas.getHeight() - bounds.height()) / 2,
						bounds.width(), bounds.height());
				return true;
			}
			case 5: {
				int scale = computeScale();
				int width = scale * 240;
				int height = scale * 160;
				// With a 1280x720 canvas and scale 4, the item becomes 960x640 at (160, 40).
				canvasItem.setBounds((canvas.getWidth() - width) / 2, (canvas.getHeight() - height) / 2,
						width, height);
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Compat.hideActionBar(this);
		displayMetrics = getResources().getDisplayMetrics();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("fullScreenMode", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		canvas = new LayoutCanvas(this);
		// The grid step is the layout margin converted from dp to pixels.
		canvas.setGridSize((int) (DefaultLayoutProvider.marginDp * displayMetrics.density));
		canvas.setOnSizeChangeListener(this);
		canvas.setOnItemChangeListener(this);
		canvas.setBackgroundColor(Color.BLACK);
		setContentView(canvas);
		registerForContextMenu(canvas);

		Resources resources = getResources();
		keyboardOpen = Compat.hasPhysicalKeys(resources.getConfiguration());
		// layoutStore and keyboardOpen are ready here, before the canvas is laid out and reports
		// its first size through onSizeChanged.
		layoutStore = new XmlLayoutProvider(getIntent().getStringExtra("profile-name"), this);

		if (bitmapCache == null) {
			bitmapCache = loadControlBitmaps(resources);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		ItemContextInfo itemInfo = (ItemContextInfo) info;
		LayoutItem item = itemInfo.item;
		// The video item gets the placement and aspect entries; every other control gets only
		// removal.
		if (!"video".equals(item.getTag())) {
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.remove_control);
		} else {
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.make_fullscreen);
			menu.add(Menu.NONE, 4, Menu.NONE, R.string.make_centered);
			menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.best_scaling, computeScale()));
			menu.add(Menu.NONE, 2, Menu.NONE,
					item.isKeepAspect() ? R.string.break_aspect_ratio : R.string.keep_aspect_ratio);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.layout_editor, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A configuration-change restart is not finishing, so the cached bitmaps survive for the
		// new instance.
		if (isFinishing()) {
			bitmapCache = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_reset_controls:
				createResetControlsDialog().show();
				return true;
			case R.id.menu_remove_controls:
				createRemoveControlsDialog().show();
				return true;
			case R.id.menu_add_control:
				createAddControlDialog().show();
				return true;
			case R.id.menu_quit:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves under the current canvas size, which is the size the items were last loaded or
		// edited for.
		saveLayout(canvas.getWidth(), canvas.getHeight());
	}

}
