package com.zalvevik.gba.input.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;

import com.zalvevik.gba.Renderer;
import com.zalvevik.gba.Texture;
import com.zalvevik.gba.input.InputCallback;
import com.zalvevik.gba.input.InputListener;
import com.zalvevik.gba.compat.Compat;
import com.zalvevik.gba.compat.HapticFeedback;
import com.zalvevik.gba.layout.LayoutProvider;
import com.veltavia.asgodcns.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The touch overlay is the renderable layer showing the virtual keypad and doing
 * the touch handling.
 */
public class TouchOverlay implements InputListener {
	private final SharedPreferences preferences;

	/**
	 * The callback for changed key state: the user has pressed and/or released at
	 * least one key.
	 */
	private InputCallback listener;

	/** The view that receives the touches. */
	private View view;

	/** The view's context. */
	private Context context;

	/** Optional feedback of the vibrator, if enabled. */
	private HapticFeedback vibrator;

	/**
	 * The pressed key state returned by the overlay.
	 */
	private int pressedKeys;

	/**
	 * The view's listener used to track the finger position and reflect it as the pressed
	 * key state.
	 */
	private View.OnTouchListener touchListener = new OverlayTouchListener(this);

	/** The texture that stores the overlay image. */
	private Texture overlayImage;

	/**
	 * The largest distance (scaled by the control's priority) from a control at which
	 * a touch still selects it.
	 */
	private int maxDistance;

	/** The controls pressed by the fingers, keyed by pointer ID. */
	final SparseArray pointers = new SparseArray(4);

	/** The controls of the overlay. */
	private final ArrayList controls = new ArrayList(10);

	/**
	 * Creates a new TouchOverlay.
	 * @param view the view that receives the touches
	 */
	public TouchOverlay(View view) {
		this.view = view;
		this.context = view.getContext();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Finds the control that is being pressed by the user.  It is the control containing
	 * the (x, y) point, or else the closest control whose distance (scaled by priority)
	 * does not exceed the {@link #maxDistance}.
	 *
	 * @param x the X screen coordinate.
	 * @param y the Y screen coordinate.
	 * @return the pressed control, if any; may return <code>null</code>.
	 */
	TouchControl findControl(float x, float y) {
		int minDistance = Integer.MAX_VALUE;
		TouchControl result = null;
		// The first control containing the point wins, so the order of controls decides between
		// overlapping bounds.
		for (TouchControl control: (ArrayList<TouchControl>) this.controls) {
			int distance = control.getDistance(x, y);
			if (distance <= 0) {
				return control;
			}
			if (minDistance > distance) {
				minDistance = distance;
				result = control;
			}
		}
		// With maxDistance 0 only a touch inside some bounds selects a control; with
		// Integer.MAX_VALUE the nearest one always does.
		if (minDistance > this.maxDistance) {
			result = null;
		}
		return result;
	}

	/**
	 * Creates a control by type and target area on screen.
	 * @param type the type of the control to create
	 * @param bounds the click target area of the control
	 * @param preferences the application settings
	 * @return the control instance, <code>null</code> if the type is unknown
	 */
	private static TouchControl createControl(String type, Rect bounds, SharedPreferences preferences) {
		TouchControl result = null;
		if ("dpad".equals(type)) {
			// The key states are single bits combined with OR elsewhere, so each control must keep
			// distinct bits unless it is meant to press several keys, as "a+b" is 1|2 = 3 and
			// "tl+tr" is 512|256 = 768.
			result = new DpadControl(32, 16, 64, 128);
			((DpadControl)result).setFourWay(preferences.getBoolean("dpad4Way", false));
			result.configure(bounds, LayoutProvider.dpad, 10);
		} else if ("ab".equals(type)) {
			result = new PairControl(2, 1);
			((PairControl)result).setPressMode(preferences.getBoolean("abButtonPress", false));
			result.configure(bounds, LayoutProvider.ab, 10);
		} else if ("a".equals(type)) {
			result = new ConstantControl(1);
			result.configure(bounds, LayoutProvider.a, 10);
		} else if ("b".equals(type)) {
			result = new ConstantControl(2);
			result.configure(bounds, LayoutProvider.b, 10);
		} else if ("turbo_ab".equals(type)) {
			result = new PairControl(8192, 4096);
			((PairControl)result).setPressMode(preferences.getBoolean("abButtonPress", false));
			result.configure(bounds, LayoutProvider.turboAb, 10);
		} else if ("a+b".equals(type)) {
			result = new ConstantControl(3);
			result.configure(bounds, LayoutProvider.aPlusB, 10);
		} else if ("tl".equals(type)) {
			result = new ConstantControl(512);
			result.configure(bounds, LayoutProvider.tl, 15);
		} else if ("tr".equals(type)) {
			result = new ConstantControl(256);
			result.configure(bounds, LayoutProvider.tr, 15);
		} else if ("tl+tr".equals(type)) {
			result = new ConstantControl(768);
			result.configure(bounds, LayoutProvider.tlPlusTr, 15);
		} else if ("start".equals(type)) {
			result = new PairControl(4, 8);
			// Priorities scale the distance, so these controls are reached from only a tenth or a
			// hundredth of the range of the game keys at priority 10.
			result.configure(bounds, LayoutProvider.start, 100);
		} else if ("load".equals(type)) {
			result = new ConstantControl(65536);
			result.configure(bounds, LayoutProvider.load, 1000);
		} else if ("save".equals(type)) {
			result = new ConstantControl(131072);
			result.configure(bounds, LayoutProvider.save, 1000);
		} else if ("ff".equals(type)) {
			result = new ConstantControl(262144);
			result.configure(bounds, LayoutProvider.fastForward, 1000);
		} else if ("ss".equals(type)) {
			result = new ConstantControl(524288);
			result.configure(bounds, LayoutProvider.screenshot, 1000);
		} else if ("menu".equals(type)) {
			result = new ConstantControl(1048576);
			result.configure(bounds, LayoutProvider.menu, 1000);
		}

		return result;
	}

	/**
	 * Updates the pressed key state and notifies the {@link #listener} when it changes.
	 * Pressing a new key may trigger vibration feedback, if enabled in the app settings.
	 * @param pressedKeys the key state
	 */
	void updateKeys(int pressedKeys) {
		// Only a change fires the listener, so repeated identical states from move events cost
		// nothing.
		if (this.pressedKeys != pressedKeys) {
			if (this.vibrator != null) {
				if (hasNewBits(this.pressedKeys, pressedKeys)) {
					this.vibrator.performFeedback();
				}
			}
			this.pressedKeys = pressedKeys;
			// listener must be set before any touch arrives; setListener installs the touch
			// handler only alongside a non-null listener.
			this.listener.onKeysChanged();
		}
	}

	/**
	 * Tells whether bitset <code>newValue</code> sets any bits that are clear in <code>prev</code>.
	 * @param prev the first bitset.
	 * @param newValue the second bitset.
	 * @return <code>true</code> when some bits are 1 in newValue and 0 in prev; note this
	 * means pressing a new key but NOT releasing a key.
	 */
	private static boolean hasNewBits(final int prev, final int newValue) {
		// For prev 0b011 and newValue 0b110 this gives 0b100, so one key was newly pressed and
		// feedback fires.
		return (((prev ^ newValue) & newValue) != 0);
	}

	/**
	 * Loads the overlay image and turns it to the texture.
	 * @return the texture instance
	 */
	private Texture createOverlayImage(Renderer renderer) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.vkeypad, opts);

		// Apply the alpha setting.
		int alpha = this.preferences.getInt("controlsTransparency", 0);
		// Values outside 1..10, including the default 0, keep the image fully opaque.
		if (alpha > 0 && alpha <= 10) {
			Bitmap transparentBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(transparentBitmap);
			Paint paint = new Paint();
			// scale our range (1..10) into (235..55).
			paint.setAlpha((10 - alpha) * 20 + 55);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			bitmap = transparentBitmap;
		}

		return renderer.wrapBitmap(bitmap, true);
	}

	///////////////////// Implemented InputListener interface follows ///////////////////////

	@Override
	public int getPressedKeys() {
		return this.pressedKeys;
	}

	@Override
	public void loadPreferences(SharedPreferences preferences) {
		if (!preferences.getBoolean("enableVibrator", false)) {
			this.vibrator = null;
		}
		else if (this.vibrator == null) {
			this.vibrator = Compat.createHapticFeedback(this.view);
		}
		int sensitivity = preferences.getInt("controlsSensitivity", 7);
		if (sensitivity <= 0) {
			// the controls are operational only when the user touches them precisely.
			this.maxDistance = 0;
		}
		else if (sensitivity >= 10) {
			// any touch selects the nearest control.
			this.maxDistance = Integer.MAX_VALUE;
		}
		else {
			// the reach grows with the sensitivity and the screen density.
			this.maxDistance = (10 * this.context.getResources().getDisplayMetrics().densityDpi / (10 - sensitivity));
		}
	}

	@Override
	public void setListener(InputCallback listener) {
		this.listener = listener;
		// Removing the touch handler when the listener is null keeps updateKeys from calling a
		// null listener.
		this.view.setOnTouchListener(listener != null ? this.touchListener : null);
	}

	@Override
	public void release() {
	}

	//////////////////////////// Public implementation interface follows ///////////////////////

	public void onDetach(Renderer renderer) {
	}

	/**
	 * Called when the emulation view is about to be set up with the new dimensions.  When
	 * some overlay image had been already created, the texture will not be recreated.
	 * @param renderer the renderer drawing on the view
	 * @param layout the layout to set up the controls from; keys naming no known control
	 * are skipped
	 */
	public void setLayout(Renderer renderer, Map layout) {
		// Sprites of the old controls are removed first so that clearing the list does not leave
		// them in the renderer.
		for (TouchControl button: (ArrayList<TouchControl>) this.controls) {
			button.removeSprite(renderer);
		}
		this.controls.clear();
		for (String type: (Set<String>)layout.keySet()) {
			Rect rect = (Rect)layout.get(type);
			TouchControl button = createControl(type, rect, this.preferences);
			if (button != null) {
				this.controls.add(button);
			}
		}

		if (!this.controls.isEmpty()) {
			// The texture is kept across layouts, so a changed transparency setting takes effect
			// only after recycle.
			if (this.overlayImage == null) {
				this.overlayImage = createOverlayImage(renderer);
			}
			for (TouchControl button: (ArrayList<TouchControl>) this.controls) {
				button.addSprite(renderer, this.overlayImage);
			}
		}
	}

	/**
	 * Removes the controls' sprites from the renderer and drops the controls and the overlay
	 * texture.
	 * @param renderer the renderer that was active for this overlay
	 */
	public void recycle(Renderer renderer) {
		for (TouchControl button: (ArrayList<TouchControl>) this.controls) {
			button.removeSprite(renderer);
		}
		this.controls.clear();
		this.overlayImage = null;
	}

	/**
	 * Draws the overlay over the emulation image.
	 * @param renderer the renderer
	 */
	public void drawControls(Renderer renderer) {
		if (this.overlayImage != null) {
			renderer.setSource(this.overlayImage);
			for (TouchControl control: (ArrayList<TouchControl>) this.controls) {
				control.drawSprite(renderer);
			}
		}
	}

}
