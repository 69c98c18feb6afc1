/*
 * Hosts the running emulator screen and connects its parts: it loads the BIOS and ROMs into the
 * shared Link singleton, starts the emulator service through a ServiceController, and routes input
 * listeners, sensor controllers, audio and the renderer to the console in Link.current. Preference
 * changes arrive through onPreferenceChanged, which applyPreferences also replays at creation.
 * Link play over Bluetooth, Wi-Fi or NFC runs through a LinkManager, whose events come back as
 * Handler messages to handleLinkMessage. Lifecycle callbacks pause and resume the service and save
 * battery and auto-save state. A static instance count decides when consoles are unloaded, so a
 * recreated activity reuses them.
 */
package com.zalvevik.gba;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.zalvevik.gba.compat.BeamController;
import com.zalvevik.gba.compat.Compat;
import com.zalvevik.gba.input.InputCallback;
import com.zalvevik.gba.input.InputListener;
import com.zalvevik.gba.input.KeyInterceptor;
import com.zalvevik.gba.input.SensorInput;
import com.zalvevik.gba.input.SurfaceInput;
import com.zalvevik.gba.input.overlay.TouchOverlay;
import com.zalvevik.gba.layout.DefaultLayoutProvider;
import com.zalvevik.gba.layout.LayoutProvider;
import com.zalvevik.gba.layout.XmlLayoutProvider;
import com.zalvevik.gba.sensor.Controller;
import com.zalvevik.gba.sensor.GyroController;
import com.zalvevik.gba.sensor.GyroEmulator;
import com.zalvevik.gba.sensor.RumbleController;
import com.zalvevik.gba.sensor.SensitivityController;
import com.zalvevik.gba.sensor.SolarEmulator;
import com.zalvevik.gba.sensor.SolarLightController;
import com.zalvevik.gba.sensor.TiltController;
import com.zalvevik.gba.settings.EmulatorSettings;
import com.zalvevik.gba.settings.LayoutsActivity;
import com.veltavia.asgodcns.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.http.conn.util.InetAddressUtils;

public class EmulatorActivity extends FragmentActivity {
	/**
	 * Counts live instances of this activity, static so it survives recreation. onCreate
	 * increments it before any early finish and onDestroy decrements it, so the two stay balanced;
	 * a value of 1 means this is the only instance.
	 */
	private static int instanceCount;
	/**
	 * Static so each warning dialog appears at most once per process, whatever the number of
	 * activities or consoles.
	 */
	private static boolean glWarningShown;
	private static boolean gyroWarningShown = false;
	private static boolean solarWarningShown = false;

	/**
	 * Shared console registry; its current field is the console that receives input, audio and
	 * sensor controllers.
	 */
	final Link consoles = Link.getInstance();

	/**
	 * Sensor and rumble controllers for the current console, keyed by addon type such as "gyro" or
	 * "solar"; at most one controller per type, and all are released when the active console
	 * changes.
	 */
	private final HashMap<String, Controller> activeControllers = new HashMap<String, Controller>();
	private final KeyInterceptor keyInterceptor = KeyInterceptor.create();
	private final InputCallback inputCallback = new ConsoleInputCallback(this);
	private final SurfaceCallback surfaceCallback = new SurfaceCallback(this);
	private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener(this);
	/**
	 * Holds whatever Compat.hasPhysicalKeys reports for the current configuration; a change in it
	 * triggers a layout refresh.
	 */
	boolean keyboardOpen;

	private boolean fastForward;
	/**
	 * True when the fast forward trigger preference is "hold", so fast forward follows the key
	 * press and release instead of toggling on press.
	 */
	private boolean holdFastForward;
	/**
	 * The one progress dialog currently tracked; createProgressDialog dismisses any earlier one,
	 * and link events dismiss it on connect or disconnect.
	 */
	ProgressDialog progressDialog;
	private AudioTrack audioTrack;

	/**
	 * Null whenever no link is open or being set up; many paths test it to decide whether to sync
	 * with the remote device or block fast forward and cheats.
	 */
	private LinkManager linkSession;
	ServiceController serviceController;

	/**
	 * ROM name that the remote side asked for when no matching local file was found; read when the
	 * user picks a ROM from the resume prompt.
	 */
	private String linkRomName;
	/**
	 * Set from onActivityResult and consumed in the next onResume, which shows the resume prompt
	 * again.
	 */
	private boolean pendingLinkCheck;
	TouchOverlay virtualKeypad;
	private SensorInput sensorInput;
	private SurfaceView surfaceView;
	BeamController beamController;
	ServerSocket serverSocket;

	final BroadcastReceiver bluetoothReceiver = new BluetoothReceiver(this);
	final Handler messageHandler = new MessageHandler(this);
	ArrayList<InputListener> inputListeners = new ArrayList<InputListener>();
	SharedPreferences prefs;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (keyInterceptor != null) {
			event = keyInterceptor.translateEvent(event);
			if (event == null) return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are shared with the launchers below: 1 and 2 come from the save slot
		// screens, 4 and 5 from the Bluetooth enable request, 6 from the device list and 7 from a
		// ROM picked for a link.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The slot screen returns a file URI, and only its path is used.
				loadStateFile(consoles.current, new File(data.getData().getPath()));
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				saveStateFile(consoles.current, new File(data.getData().getPath()));
			}
			break;

		case 3:
			if (resultCode == RESULT_OK) {
				// The service is paused around the load so emulation does not run while consoles
				// and the service are being changed.
				serviceController.pause();
				loadRomFile(data.getData().getPath());
				serviceController.resume();
			}
			break;

		case 4:
			if (resultCode == RESULT_OK) {
				// Bluetooth was just enabled after the server menu item asked for it, so the
				// server starts now instead of in the menu handler.
				startBluetoothServer();
			}
			break;

		case 5:
			if (resultCode == RESULT_OK) {
				openBluetoothDeviceList();
			}
			break;

		case 6:
			if (resultCode == RESULT_OK) {
				startBluetoothClient(
						data.getStringExtra(BluetoothDeviceListActivity.EXTRA_ADDRESS));
			}
			break;

		case 7:
			// If the user decided to load another ROM in the resume prompt and
			// cancelled the ROM selection, check if the link is still active.
			if (linkSession != null && (
					resultCode != RESULT_OK || loadConsole(linkRomName,
							data.getData().getPath()) == null)) {
				pendingLinkCheck = true;
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Switch the control layout when the keyboard is shown/hidden.
		boolean keyboardOpen = Compat.hasPhysicalKeys(newConfig);
		// Compares against the stored value so the layout is rebuilt only when the physical key
		// state actually changes, not on every configuration change.
		if (this.keyboardOpen != keyboardOpen) {
			this.keyboardOpen = keyboardOpen;
			surfaceCallback.updateLayout();
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		// Incremented before any early finish so onDestroy, which always decrements, keeps the
		// count balanced.
		instanceCount++;
		super.onCreate(savedState);

		// Only started for viewing a ROM; any other launch closes at once.
		if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			finish();
			return;
		}

		Compat.hideActionBar(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		// If this is a second instance of the activity, the ROM needs to be
		// reloaded. Save any battery data and close all consoles.
		if (consoles.current != null && instanceCount > 1) {
			for (Console console : consoles.getConsoles()) {
				console.saveBattery();
			}
			consoles.current = null;
			consoles.unloadAll();
		}

		// When this is the only instance after a recreation, consoles are still loaded and the
		// BIOS and ROM steps are skipped.
		if (consoles.current == null) {
			// Load the BIOS file only on the first instance when
			// ROMs are not already loaded.
			String biosPath = null;
			if (prefs.getBoolean("useBios", false)) {
				biosPath = prefs.getString("biosFile", null);
			}

			// A null path is passed when the BIOS option is off; if loading fails the activity
			// cannot run and closes.
			if (!consoles.loadBios(biosPath)) {
				Toast.makeText(this, R.string.load_bios_failed,
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// Load the ROM and try to auto-load states when
			// creating the first instance.
			Uri data = getIntent().getData();
			if (data == null || !loadRomFile(data.getPath())) {
				finish();
				return;
			}

			if (prefs.getBoolean("autoSave", false)) {
				// Slot 10 is the auto-save slot, written by onStop when auto-save is on and only
				// one console is loaded.
				loadSlotState(consoles.current, 10);
			}
		}

		// Must run before applyPreferences, because onPreferenceChanged calls methods on
		// serviceController. loadRomFile also calls it, which is why it ignores repeat calls.
		startEmulatorService();

		// Restore the fast forward state
		if (savedState != null) {
			fastForward = savedState.getBoolean("inFastForward", false);
			// Fast forward survives recreation through the saved bundle; the speed is pushed to
			// the service right away.
			updateFastForwardSpeed();
		}

		keyboardOpen = Compat.hasPhysicalKeys(
				getResources().getConfiguration());

		// The surface must exist before applyPreferences, because the virtual keypad branch builds
		// a TouchOverlay on surfaceView.
		SurfaceView surface = new SurfaceView(this);
		surfaceView = surface;
		surfaceView.getHolder().addCallback(surfaceCallback);
		surface.setKeepScreenOn(true);
		surface.setFocusableInTouchMode(true);
		surface.requestFocus();
		setContentView(surface);
		Compat.setSystemUiVisible(surface, false);

		addInputListener(new SurfaceInput(surface));
		// Replays every tracked preference once, so startup and later changes go through the same
		// code in onPreferenceChanged.
		applyPreferences();
		initNfc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.emulator, menu);

		if (!Compat.hasBluetooth()) {
			menu.findItem(R.id.menu_link_bluetooth_server).setVisible(false);
			menu.findItem(R.id.menu_link_bluetooth_client).setVisible(false);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Decremented first, so the instanceCount == 0 test below sees whether this is the last
		// instance.
		instanceCount--;
		super.onDestroy();

		// Detach the input listeners from this activity.
		for (InputListener listener : inputListeners) {
			listener.setListener(null);
		}

		// The link is closed before releaseResources, because disconnectLink still calls
		// serviceController, which is set to null there.
		disconnectLink();

		// Release the renderer, the service and the audio track
		releaseResources();
		closeServer();

		// When the last instance is finishing, unload and release all consoles.
		if (isFinishing() && instanceCount == 0) {
			setActiveConsole(null);
			consoles.unloadAll();
		}

		// These are just for clean-up.
		if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(surfaceCallback);
		}
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(
					prefsListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys so the default handling, such as Back finishing the
		// activity, never runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@SuppressLint("InlinedApi")
	protected void onNewIntent(Intent intent) {
		// A beam with connection data arrives as an NDEF intent; the host and port of the first
		// record's URI in the first message are used to join a Wi-Fi link.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			// Connect to a remote device discovered with NFC.
			Parcelable[] messages = intent.getParcelableArrayExtra(
					NfcAdapter.EXTRA_NDEF_MESSAGES);
			Uri uri = beamController.wrapMessage(messages[0]).getUri(0);
			if (uri != null) {
				connectWifiClient(uri.getHost(), uri.getPort());
			}
		} else if (intent.getData() != null) {
			File oldPath = new File(getIntent().getData().getPath());
			File newPath = new File(intent.getData().getPath());
			// Opening the same file again does nothing; a different path replaces all loaded
			// consoles with the new ROM, and the activity closes if that load fails.
			if (newPath.compareTo(oldPath) != 0) {
				// Unload and release all ROMs
				setActiveConsole(null);
				consoles.unloadAll();

				// Load a different ROM into the current session,
				// or finish the activity if failed.
				setIntent(intent);
				if (!loadRomFile(newPath.getAbsolutePath())) {
					finish();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_switch_console:
			createSwitchConsoleDialog().show();
			break;

		case R.id.menu_settings:
			startActivity(new Intent(this, EmulatorSettings.class));
			break;

		case R.id.menu_link_bluetooth_client:
			if (requestBluetoothEnable(5)) {
				openBluetoothDeviceList();
			}
			break;

		case R.id.menu_link_local:
			createLoadRomDialog().show();
			break;

		case R.id.menu_load_state:
			openLoadSlots();
			break;

		case R.id.menu_save_state:
			openSaveSlots();
			break;

		case R.id.menu_fast_forward:
			setFastForward(!fastForward);
			break;

		case R.id.menu_screenshot:
			takeScreenshot();
			break;

		case R.id.menu_close_all:
			showDialogFragment(new CloseAllListener());
			break;
		case R.id.menu_cheats:
			startActivity(new Intent(this, CheatsActivity.class));
			break;

		case R.id.menu_link_bluetooth_server:
			if (requestBluetoothEnable(4)) {
				startBluetoothServer();
			}
			break;

		case R.id.menu_link_wifi_server:
			startWifiServerFromMenu();
			break;

		case R.id.menu_link_wifi_client:
			showDialogFragment(new WifiClientListener());
			break;

		case R.id.menu_link_disconnect:
			disconnectLink();
			break;

		case R.id.menu_reset:
			// The confirmation prompt is shown unless the user has turned it off, which
			// finishWithConfirm(false) does.
			if (prefs.getBoolean("confirmOnClose", true)) {
				showDialogFragment(new ResetConfirmListener());
			} else {
				resetConsole();
			}
			break;

		case R.id.menu_close:
			if (prefs.getBoolean("confirmOnClose", true)) {
				showDialogFragment(new CloseConfirmListener());
			} else {
				closeCurrentConsole();
			}
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Emulation stops while paused; onResume starts it again only if the window also has
		// focus.
		serviceController.stop();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.menu_fast_forward);
		item.setTitle(fastForward ? R.string.no_fast_forward
				: R.string.fast_forward);

		// Menu items are recomputed each time the menu opens: console switching needs at least two
		// consoles, and fast forward and cheats are hidden during a link.
		int consoleCount = consoles.getConsoles().size();
		boolean inLink = linkSession != null;

		menu.findItem(R.id.menu_link_local).setVisible(
				ctopo());
		menu.findItem(R.id.menu_link_remote).setVisible(
				ctopo());

		menu.findItem(R.id.menu_switch_console).setVisible(
				consoleCount > 1);
		menu.findItem(R.id.menu_close_all).setVisible(
				consoleCount > 1);
		menu.findItem(R.id.menu_link_disconnect).setVisible(inLink);
		menu.findItem(R.id.menu_fast_forward).setVisible(!inLink);
		menu.findItem(R.id.menu_cheats).setVisible(!inLink);

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A prompt requested while another activity was in front is shown here, once the activity
		// is back.
		if (pendingLinkCheck) {
			pendingLinkCheck = false;
			showDialogFragment(new ResumeListener());
		}

		// The service runs only when the activity is resumed and its window is focused;
		// onWindowFocusChanged covers focus changes while resumed.
		if (hasWindowFocus()) {
			serviceController.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("inFastForward", fastForward);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (InputListener listener : inputListeners) {
			// Listeners get the preferences on each start, so changes made while stopped are
			// picked up.
			listener.loadPreferences(prefs);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (InputListener listener : inputListeners) {
			listener.release();
		}

		// Save the battery data of all consoles if the current
		// instance is the only one.
		if (instanceCount == 1) {
			for (Console console : consoles.getConsoles()) {
				console.saveBattery();
			}
		}

		// If auto saving is enabled, also save the emulator state.
		if (consoles.getConsoles().size() == 1 && prefs.getBoolean("autoSave", false)) {
			saveSlotState(consoles.current, 10);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The service controller is null after releaseResources or before it is created, so focus
		// changes are ignored then.
		if (serviceController == null) {
			return;
		} else if (hasFocus) {
			serviceController.start();
		} else {
			serviceController.stop();
		}
	}

	public boolean ctopo() {
		return false;
	}

	/**
	 * Settings are applied before the console becomes active, because applyRomConfig fills
	 * console.addons and setActiveConsole builds controllers from that list. For example, if a
	 * third console is loaded, the toast shows 3.
	 */
	void activateConsole(Console console) {
		applyConsoleSettings(console);
		setActiveConsole(console);
		console.reset();

		int consoleCount = consoles.getConsoles().size();
		if (consoleCount > 1) {
			Toast.makeText(this, getString(
					R.string.console_number, consoleCount),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void addInputListener(InputListener listener) {
		// Every listener reports to the one shared inputCallback; removeInputListener clears it
		// again so a removed listener cannot drive the console.
		listener.setListener(inputCallback);
		inputListeners.add(listener);
	}

	private void removeInputListener(InputListener listener) {
		listener.setListener(null);
		inputListeners.remove(listener);
	}

	private static AudioTrack createAudioTrack(SharedPreferences prefs) {
		// Make sure to release the AudioTrack after use
		int sampleRate = EmulatorSettings.parseSampleRate(
				prefs.getString("soundFrequency", null));
		int minBuffer = AudioTrack.getMinBufferSize(
				sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		// A floor of 8820 bytes, raised to the platform minimum when that is larger, for a 16-bit
		// stereo stream at the chosen sample rate.
		int bufferSize = 8820;
		if (bufferSize < minBuffer) bufferSize = minBuffer;

		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);

		// A track that failed to initialize is returned as null, which callers treat as sound off.
		// Otherwise the volume percentage becomes the gain, for example 75 gives 0.75 on both
		// channels.
		if (track.getState() != AudioTrack.STATE_INITIALIZED) {
			track.release();
			track = null;
		} else {
			int volume = prefs.getInt("soundVolume", 100);
			float gain = volume / 100.0f;
			track.setStereoVolume(gain, gain);
		}
		return track;
	}

	private void applyAudioTrack(AudioTrack track) {
		serviceController.setAudioTrack(track);
		// Hardware volume keys control the music stream only while a track exists.
		setVolumeControlStream(track != null ?
				AudioManager.STREAM_MUSIC : AudioManager.USE_DEFAULT_STREAM_TYPE);

		for (Console console : consoles.getConsoles()) {
			// A null track turns sound off in every console, so no console produces audio with
			// nowhere to play it.
			console.setBooleanOption("enableSound", track != null);
		}
	}

	private void applyRomConfig(Console console) {
		Properties config = null;
		try {
			// The section is chosen by the ROM code read as a string; a missing file is logged and
			// leaves the console untouched.
			config = IniParser.parseSection(getAssets().open("rom_config.ini"),
					new String(console.getRomCode()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (config != null) {
			// Add-ons are listed as "name+name+..."
			String addons = (String) config.remove("addon");
			if (addons != null) {
				for (String addon : addons.split("\\+")) {
					console.addons.add(addon);
				}
			}
			Enumeration<?> names = config.propertyNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				console.setOption(name, config.getProperty(name));
			}
		}
	}

	private void applyConsoleSettings(Console console) {
		applyRomConfig(console);
		SharedPreferences prefs = this.prefs;

		console.getCheats().setEnabled(
				prefs.getBoolean("enableCheats", true));
		console.setBooleanOption("enableSound", audioTrack != null);
		console.setOption("forceSaveType",
				prefs.getString("saveType", "auto"));
		// The stored preference is offset by 8 before it reaches the console, so the default of 2
		// becomes 10.
		console.setIntOption("smcCheck",
				prefs.getInt("smcCheck", 2) + 8);
		console.setBooleanOption("speedHack",
				prefs.getBoolean("speedHack", true));
		console.setBooleanOption("enableMosaic",
				prefs.getBoolean("enableMosaic", true));
	}

	private void applyPreferences() {
		// Replaying these keys sets up the initial state. Keys not listed are applied elsewhere:
		// createAudioTrack sets the volume, setActiveConsole builds the rumble and solar
		// controllers, and applyConsoleSettings sets cheats.
		String[] keys = {
				"maxFrameSkips", "fullScreenMode",
				"screenOrientation", "enableSound", "enableVKeypad",
				"gyroSensitivity", "useSensor", "useInputMethod",
				"fastForwardTrigger"
		};
		SharedPreferences prefs = this.prefs;

		for (String key : keys) {
			onPreferenceChanged(prefs, key);
		}
	}

	private void closeCurrentConsole() {
		Link link = consoles;
		// Closing the last console closes the activity; otherwise the current console is detached
		// before it is removed, and the first remaining one becomes active.
		if (link.getConsoles().size() <= 1) {
			// Resources will be cleaned up in onDestroy
			finish();
		} else {
			Console console = link.current;
			setActiveConsole(null);
			link.removeConsole(console);
			setActiveConsole(link.getConsoles().get(0));
		}
	}

	void connectWifiClient(String host, int port) {
		// Links need exactly one loaded console and no open session.
		if (!canStartLink()) return;

		InetAddress addr = null;
		if (InetAddressUtils.isIPv4Address(host)) {
			try {
				addr = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				// ignore bad address errors, addr is already null
			}
		}
		if (addr == null) {
			Toast.makeText(this, R.string.invalid_ip_address,
					Toast.LENGTH_SHORT).show();
			return;
		}

		linkSession = new LinkManager(messageHandler);
		linkSession.connectTcp(addr, port);
		// The connecting dialog stays up until handleLinkMessage gets a connected or error
		// message, or the user cancels.
		ProgressDialog dialog = createProgressDialog(
				getText(R.string.wifi_client),
				getText(R.string.client_connecting));
		dialog.show();
	}

	/**
	 * Releases the renderer surface, the emulator service and the audio track.
	 */
	private void releaseResources() {
		if (surfaceView != null) {
			// The surface callback is invoked directly so the renderer is torn down now, even if
			// the platform has not yet destroyed the surface.
			surfaceCallback.surfaceDestroyed(surfaceView.getHolder());
		}

		if (serviceController != null) {
			serviceController.release();
			serviceController = null;
			stopService(new Intent(this, EmulatorService.class));
		}

		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * Loads a ROM for a link and keeps it only if its file name equals the name the remote side
	 * expects; a mismatch is unloaded again and null is returned.
	 */
	private Console loadConsole(String expectedName, String path) {
		Console console = null;
		String fileName = consoles.loadRom(path,
				prefs.getBoolean("autoIPS", true));
		if (fileName != null) {
			if (!fileName.equals(expectedName)) {
				consoles.unloadRom(fileName);
			} else {
				console = startConsole(fileName);
			}
		}
		return console;
	}

	private Dialog showAlertDialog(int textResId) {
		return new AlertDialog.Builder(this)
				.setTitle(android.R.string.dialog_alert_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(textResId)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private ProgressDialog createProgressDialog(CharSequence title,
			CharSequence msg) {
		// Dismiss any pending dialog before creating the new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		ProgressDialog dialog = new ProgressDialog(this);
		progressDialog = dialog;
		dialog.setIndeterminate(true);
		// Back cannot dismiss it; the Cancel button, through ProgressCancelListener, is the only
		// way out for the user.
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
				getText(android.R.string.cancel),
				new ProgressCancelListener(this));
		return dialog;
	}

	void setActiveConsole(Console console) {
		// Setting the console that is already current does nothing, so its controllers are not
		// rebuilt.
		if (consoles.current == console) return;
		if (consoles.current != null) {
			Console selectedConsole = consoles.current;
			// The outgoing console gets no held keys and no screen buffer, and its controllers are
			// released, so it stops receiving input and drawing.
			selectedConsole.setKeys(0);
			selectedConsole.setScreenBuffer(null);
			for (Controller controller : activeControllers.values()) {
				controller.release();
			}
			activeControllers.clear();
		}
		consoles.current = console;

		if (consoles.current != null) {
			if (audioTrack != null) {
				// Queued audio from the previous console is dropped so it is not played over the
				// new one.
				audioTrack.flush();
			}
			Iterator<String> it = console.addons.iterator();
			while (it.hasNext()) {
				updateController(it.next(), prefs);
			}
		}
	}

	private Controller updateController(String type, SharedPreferences prefs) {
		// Any existing controller of this type is released first, so calling this again rebuilds
		// the controller from the current preferences. A type with no matching branch leaves no
		// entry.
		Controller controller = activeControllers.remove(type);
		if (controller != null) {
			controller.release();
			controller = null;
		}

		if ("rumble".equals(type)) {
			// Enable the rumble controller if not disabled in the settings.
			if (prefs.getBoolean("enableRumble", true)) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				if (Compat.hasVibrator(vibrator)) {
					controller = new RumbleController(
							vibrator, serviceController);
				}
			}
		} else if ("gyro".equals(type)) {
			SensorManager sensors = (SensorManager) getSystemService(
					SENSOR_SERVICE);
			// A real gyroscope is used when present; otherwise an emulated one is used, with a
			// warning shown once per process.
			if (sensors.getSensorList(Sensor.TYPE_GYROSCOPE).size() > 0) {
				controller = new GyroController(sensors, serviceController);
			} else {
				// Emulate the gyroscope when the device has none.
				if (!gyroWarningShown) {
					gyroWarningShown = true;
					showAlertDialog(R.string.gyro_warning);
				}
				controller = new GyroEmulator(serviceController);
			}
		} else if ("tilt".equals(type)) {
			SensorManager sensors = (SensorManager) getSystemService(
				SENSOR_SERVICE);
			// Tilt has no emulated fallback: without an accelerometer no controller is added, and
			// the warning is shown every time.
			if (sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
				controller = new TiltController(sensors,
					getWindowManager(), serviceController);
			} else {
				showAlertDialog(R.string.tilt_warning);
			}

		} else if ("solar".equals(type)) {
			// Support light sensor mode if configured.
			if ("light_sensor".equals(
					prefs.getString("solarEmulation", null))) {
				SensorManager sensors = (SensorManager)
						getSystemService(SENSOR_SERVICE);
				if (sensors.getSensorList(Sensor.TYPE_LIGHT).size() > 0) {
					controller = new SolarLightController(
							sensors, serviceController);
				}
			}
			if (controller == null) {
				// Emulate the sensor as a last resort.
				controller = new SolarEmulator(serviceController);
				if (!solarWarningShown) {
					solarWarningShown = true;
					showAlertDialog(R.string.solar_warning);
				}
			}
		}

		if (controller != null) {
			activeControllers.put(type, controller);
		}
		return controller;
	}

	/**
	 * A missing slot file is silently skipped, so auto-load on a ROM with no saved state does
	 * nothing.
	 */
	private void loadSlotState(Console console, int stateSlot) {
		File loadFile = SaveSlotsActivity.getStateFile(
				console.getRomName(), stateSlot);
		if (loadFile.exists()) {
			loadStateFile(console, loadFile);
		}
	}

	private void loadStateFile(Console console, File loadFile) {
		serviceController.pause();

		String path = loadFile.getAbsolutePath();
		// A return of 0 means success; negative codes are turned into messages by
		// getSaveErrorResId.
		int errCode = console.loadState(path);
		if (errCode == 0) {
			// Send the loaded state to the linked device
			if (linkSession != null) {
				try {
					// The freshly loaded state is pushed to the linked device so both sides
					// continue from the same point; send errors are ignored.
					linkSession.sendState(console.saveStateToMemory());
				} catch (IOException e) {
				}
			}
			// Flush the audio to prevent it from looping.
			if (audioTrack != null) {
				audioTrack.flush();
			}
		} else {
			Toast.makeText(this, getSaveErrorResId(errCode),
					Toast.LENGTH_LONG).show();
		}

		serviceController.resume();
	}

	private void loadQuickState(Console console) {
		loadSlotState(console, 0);
	}

	boolean loadRomFile(String romPath) {
		// Returns false after a toast on failure. On success the console is given its file, the
		// service is made sure to exist and the console is activated.
		String fileName = consoles.loadRom(romPath,
				prefs.getBoolean("autoIPS", true));
		if (fileName == null) {
			Toast.makeText(this, R.string.load_rom_failed,
					Toast.LENGTH_LONG).show();
			return false;
		}

		Console console = consoles.getConsole(fileName);
		console.setRomFile(new File(romPath));

		startEmulatorService();
		activateConsole(console);
		return true;
	}

	private static int getSaveErrorResId(int err) {
		// Codes -3, -4 and -5 have their own messages; any other nonzero code gets the generic
		// save state error.
		switch (err) {
		case -3:
			return R.string.savestate_error_version;
		case -4:
			return R.string.savestate_error_rom_mismatch;
		case -5:
			return R.string.savestate_error_use_bios;
		}
		return R.string.savestate_error;
	}

	private static File createScreenshotFile(String romName) {
		// Names are the ROM name, an underscore and the current time in milliseconds, so repeated
		// screenshots never overwrite each other.
		return new File(StoragePaths.getScreenshotDir(),
				romName + '_' + System.currentTimeMillis() + ".png");
	}

	void handleLinkMessage(Message msg) {
		if (linkSession == null) return;
		// Every link message is handled with the service paused, and messages that arrive after
		// the session is gone are dropped.
		serviceController.pause();

		switch (msg.what) {
		case 1:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			onLinkConnected();
			break;

		case 2:
			// A progress dialog still showing means the failure happened while connecting, so a
			// dialog with the reason in arg1 appears; an established link that drops only shows a
			// toast.
			if (progressDialog != null) {
				Dialog dialog = createLinkErrorDialog(msg.arg1);
				dialog.show();
			} else {
				Toast.makeText(this, R.string.link_disconnected,
						Toast.LENGTH_SHORT).show();
			}
			disconnectLink();
			break;

		case 3: {
			Console console = consoles.current;
			// Disable cheats while the link is active.
			console.getCheats().setEnabled(false);
			try {
				linkSession.sendNamedValue(
						console.getRomHash(), console.getRomFile().getName());
			} catch (IOException e) {
			}
			break;
		}

		case 4: {
			// Load the matching ROM from the current ROM folder, else prompt the user.
			String[] remoteRom = (String[]) msg.obj;
			// The remote's ROM name is tried first among loaded ROMs, then a file with the
			// remote's file name in the current ROM's folder. For example, a remote path ending in
			// game.gba with a local ROM in /roms tries /roms/game.gba, and only then prompts the
			// user.
			if (startConsole(remoteRom[0]) == null) {
				File romFile = new File(consoles.current.getRomFile()
						.getParentFile(), new File(remoteRom[1]).getName());
				if (loadConsole(remoteRom[0], romFile.getAbsolutePath()) == null) {
					linkRomName = remoteRom[0];
					showDialogFragment(new ResumeListener());
				}
			}
			break;
		}

		case 5:
			// Respond with the current state
			try {
				// Answers a state request with the current console's in-memory save state so the
				// remote can sync.
				linkSession.sendState(consoles.current.saveStateToMemory());
			} catch (IOException e) {
			}
			break;
		}

		serviceController.resume();
	}

	private void onLinkConnected() {
		serviceController.setLinkManager(linkSession);
		// Fast forward is turned off when a link starts, since both sides have to run together.
		if (fastForward) {
			setFastForward(false);
		}

		// Refresh the options menu.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	private Console startConsole(String romName) {
		// The console index depends on the role: 1 on the server side, 0 on the client side. Speed
		// hack is forced on for linked consoles, and attach errors are ignored.
		Console console = consoles.createConsole(romName, linkSession.isServerMode() ? 1 : 0);
		if (console != null) {
			applyRomConfig(console);
			console.setBooleanOption("speedHack", true);
			console.reset();
			try {
				linkSession.attachConsole(console);
			} catch (IOException e) {
			}
		}
		return console;
	}

	private Dialog createLinkErrorDialog(int reason) {
		// Reason 2 and reason 3 have their own messages; any other reason shows the generic link
		// error.
		int textId = R.string.link_error_generic;
		switch (reason) {
		case 2:
			textId = R.string.link_error_protocol_incompatible;
			break;
		case 3:
			textId = R.string.link_error_use_bios;
			break;
		}

		return new AlertDialog.Builder(this)
				.setTitle(R.string.connect_failed)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(textId)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	void disconnectLink() {
		if (linkSession == null) return;

		// The progress dialog is dismissed first so a cancelled connection attempt leaves nothing
		// on screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The manager is given the shared Link so it can clean up the consoles tied to the
		// session.
		linkSession.disconnect(consoles);
		linkSession = null;
		serviceController.setLinkManager(null);
		linkRomName = null;
		// Restores the cheat setting that the link turned off.
		consoles.current.getCheats().setEnabled(
				prefs.getBoolean("enableCheats", true));

		// Refresh the options menu.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	void onPreferenceChanged(SharedPreferences prefs, String key) {
		if ("maxFrameSkips".equals(key)) {
			int value = prefs.getInt(key, 2);
			serviceController.setMaxFrameSkips(value);

		} else if ("enableSound".equals(key)) {
			boolean enable = prefs.getBoolean(key, true);
			// Sound is rebuilt only on a real change: enabling creates a track if there is none,
			// and disabling releases the current one. Either way the result is pushed to the
			// service and the consoles.
			if (enable && audioTrack == null) {
				audioTrack = createAudioTrack(prefs);

			} else if (!enable && audioTrack != null) {
				audioTrack.release();
				audioTrack = null;
			}

			applyAudioTrack(audioTrack);

		} else if ("soundVolume".equals(key)) {
			if (audioTrack != null) {
				int volume = prefs.getInt("soundVolume", 100);
				float gain = volume / 100.0f;
				audioTrack.setStereoVolume(gain, gain);
			}

		} else if ("soundFrequency".equals(key)) {
			// A frequency change rebuilds the track at the new rate, but only while sound is
			// enabled.
			if (prefs.getBoolean("enableSound", true)) {
				if (audioTrack != null) {
					audioTrack.release();
				}
				audioTrack = createAudioTrack(prefs);
				applyAudioTrack(audioTrack);
			}

		} else if ("useSensor".equals(key)) {
			String type = prefs.getString(key, null);
			// Any sensor type other than "none" or unset adds one shared SensorInput; switching to
			// "none" removes it.
			if (type != null && !type.equals("none")) {
				if (sensorInput == null) {
					sensorInput = new SensorInput(this);
					addInputListener(sensorInput);
				}
			} else if (sensorInput != null) {
				removeInputListener(sensorInput);
				sensorInput = null;
			}

		} else if ("enableVKeypad".equals(key)) {
			boolean enabled = prefs.getBoolean(key, true);
			if (!enabled) {
				if (virtualKeypad != null) {
					removeInputListener(virtualKeypad);
					virtualKeypad = null;
				}
			} else if (virtualKeypad == null) {
				virtualKeypad = new TouchOverlay(surfaceView);
				addInputListener(virtualKeypad);
			}
			surfaceCallback.updateLayout();

		} else if ("enableRumble".equals(key)) {
			// The rumble controller is rebuilt only when the current console actually uses a
			// rumble addon.
			if (consoles.current.addons.contains("rumble")) {
				updateController("rumble", prefs);
			}

		} else if ("gyroSensitivity".equals(key)) {
			for (Controller controller : activeControllers.values()) {
				// The sensitivity, default 5, goes to every active controller that supports it,
				// whatever its type.
				if (controller instanceof SensitivityController) {
					((SensitivityController) controller).setSensitivity(
							prefs.getInt(key, 5));
				}
			}

		} else if ("solarEmulation".equals(key)) {
			if (consoles.current.addons.contains("solar")) {
				updateController("solar", prefs);
			}

		} else if ("fullScreenMode".equals(key)) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			if (prefs.getBoolean("fullScreenMode", true)) {
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			} else {
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
			getWindow().setAttributes(attrs);

		} else if ("screenOrientation".equals(key)
				|| "lockScreenOrientation".equals(key)) {
			// Both keys lead to the same computation, because the lock option only matters for the
			// sensor-based orientation modes.
			setRequestedOrientation(computeOrientation(prefs));

		} else if ("enableCheats".equals(key)) {
			// Toggle cheats on preference change (if not linked)
			if (linkSession == null) {
				boolean state = prefs.getBoolean(key, true);
				for (Console console : consoles.getConsoles()) {
					console.getCheats().setEnabled(state);
				}
			}

		} else if ("useInputMethod".equals(key)) {
			// Let the window take input method focus only when enabled.
			int flag = prefs.getBoolean(key, false) ?
					0 : WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		} else if ("fastForwardSpeed".equals(key)) {
			if (fastForward) {
				updateFastForwardSpeed();
			}

		} else if ("fastForwardTrigger".equals(key)) {
			boolean hold = "hold".equals(
					prefs.getString(key, null));
			holdFastForward = hold;
			// Cancel fast forward when switching to hold trigger
			if (hold && fastForward) {
				setFastForward(false);
			}
		}
	}

	void handleSpecialKeys(int keys, int changed) {
		// Only keys that changed and are now down count as presses. For example, keys=0x20000 with
		// changed=0x20000 saves the quick state, while a release (keys=0, changed=0x20000) does
		// nothing.
		int pressed = keys & changed;
		if ((0x20000 & pressed) != 0) {
			saveQuickState(consoles.current);
		}
		if ((0x10000 & pressed) != 0) {
			loadQuickState(consoles.current);
		}
		// With the hold trigger, fast forward toggles on both press and release.
		if ((0x40000 & (!holdFastForward ? pressed : changed)) != 0 && linkSession == null) {
			setFastForward(!fastForward);
		}
		if ((0x80000 & pressed) != 0) {
			takeScreenshot();
		}
		if ((0x100000 & pressed) != 0) {
			// The service is paused before the menu opens so the game waits while the menu is
			// shown.
			serviceController.pause();
			openOptionsMenu();
		}
	}

	@SuppressLint("InlinedApi")
	private boolean requestBluetoothEnable(int requestCode) {
		// Returns true when Bluetooth is already on. Otherwise it asks the system to enable it and
		// returns false, and the caller continues in onActivityResult under requestCode.
		if (Compat.isBluetoothEnabled()) {
			return true;
		}
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(intent, requestCode);
		return false;
	}

	private void startEmulatorService() {
		// Creates the controller and service only once; later calls do nothing until
		// releaseResources sets it back to null.
		if (serviceController != null) return;
		serviceController = new ServiceController(consoles);
		startService(new Intent(this, EmulatorService.class));
	}

	@SuppressLint("InlinedApi")
	private int computeOrientation(SharedPreferences prefs) {
		// Determine the requested orientation
		int value = EmulatorSettings.parseOrientation(
				prefs.getString("screenOrientation", "sensor"));
		// A fixed portrait or landscape choice is returned as it is; only sensor-driven modes can
		// be locked.
		switch (value) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			return value;
		}

		// Lock the current orientation if the "lock orientation" option is
		// enabled while using controls relying on sensor events.
		boolean requireSensor = false;
		// Locking applies only when a SensitivityController, meaning a tilt or gyro style input,
		// is active and the lock preference is on.
		for (Controller controller : activeControllers.values()) {
			if (controller instanceof SensitivityController) {
				requireSensor = true;
				break;
			}
		}
		if (!requireSensor || !prefs.getBoolean(
				"lockScreenOrientation", false)) {
			return value;
		}

		switch (getResources().
				getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			// A rotation of 180 or 270 means the device is in the reverse orientation. Below SDK 9
			// the reverse constants are not available, so the case falls through to the plain
			// orientation.
			switch (getWindowManager().
					getDefaultDisplay().getOrientation()) {
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				if (Build.VERSION.SDK_INT >= 9) {
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		case Configuration.ORIENTATION_PORTRAIT:
			switch (getWindowManager().
					getDefaultDisplay().getOrientation()) {
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				if (Build.VERSION.SDK_INT >= 9) {
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
			default:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		// Reached only for an undefined configuration orientation, which keeps the parsed value.
		return value;
	}

	void openRomBrowser(int requestCode, int textResId) {
		Intent intent = new Intent(this, FileBrowserActivity.class);
		intent.putExtra("title", getString(textResId));
		intent.putExtra("filters",
				getResources().getStringArray(R.array.gba_rom_filters));
		// The file browser opens at the current ROM, so the user starts in its folder.
		intent.setData(Uri.fromFile(consoles.current.getRomFile()));
		startActivityForResult(intent, requestCode);
	}

	private void openLoadSlots() {
		String romName = consoles.current.getRomName();
		// The load slot screen opens only when at least one state exists for this ROM; otherwise a
		// toast explains why nothing happened.
		if (SaveSlotsActivity.hasStates(romName)) {
			Intent intent = new Intent(this, SaveSlotsActivity.class);
			intent.putExtra("romName", romName);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, R.string.savestate_not_avail,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void openSaveSlots() {
		String romName = consoles.current.getRomName();
		Intent intent = new Intent(this, SaveSlotsActivity.class);
		intent.putExtra("romName", romName);
		intent.putExtra("saveMode", true);
		startActivityForResult(intent, 2);
	}

	void finishWithConfirm(boolean confirmOnClose) {
		// confirmOnClose false means the user chose not to be asked again; the preference is
		// committed before the console closes.
		if (!confirmOnClose) {
			// Stop asking for confirmation.
			SharedPreferences.Editor prefsEd = prefs.edit();
			prefsEd.putBoolean("confirmOnClose", false);
			prefsEd.commit();
		}
		closeCurrentConsole();
	}

	private void showDialogFragment(DialogFragment fragment) {
		fragment.show(getSupportFragmentManager(), null);
	}

	private void saveQuickState(Console console) {
		saveSlotState(console, 0);
	}

	private void saveSlotState(Console console, int stateSlot) {
		File saveFile = SaveSlotsActivity.getStateFile(
				console.getRomName(), stateSlot);
		saveStateFile(console, saveFile);
	}

	private void saveStateFile(Console console, File saveFile) {
		serviceController.pause();

		String path = saveFile.getAbsolutePath();
		// The screenshot is written only after a successful save and takes the state's path plus
		// ".png", for example slot.sav gives slot.sav.png.
		int err = console.saveState(path);
		if (err == 0) {
			// Take screenshot using the same base name
			saveScreenshot(path + ".png");
		}

		serviceController.resume();
	}

	private boolean saveScreenshot(String filePath) {
		// Any failure, including a null bitmap or a failed write or close, is caught and reported
		// as false; the bitmap is recycled only after it was compressed.
		Bitmap bitmap = serviceController.captureScreen();
		boolean success;

		BufferedOutputStream output = null;
		try {
			output = new BufferedOutputStream(
					new FileOutputStream(filePath));
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			bitmap.recycle();
			success = true;
		} catch (Exception e) {
			success = false;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}


	private void takeScreenshot() {
		File file = createScreenshotFile(consoles.current.getRomName());
		boolean success = saveScreenshot(file.getAbsolutePath());
		if (success) {
			// The media scanner broadcast makes the new file visible to gallery apps; it is sent
			// only for a successful write.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			sendBroadcast(intent);
		}
	}

	void resetConsole() {
		consoles.current.reset();
		// A reset is sent to the linked device so both consoles restart together; send errors are
		// ignored.
		if (linkSession != null) {
			// Send reset message to sync with the linked device
			try {
				linkSession.sendReset();
			} catch (IOException e) {
			}
		}
	}

	private void setFastForward(boolean enabled) {
		fastForward = enabled;

		// Pausing around the speed change keeps the service from running frames while the speed is
		// being changed.
		serviceController.pause();
		updateFastForwardSpeed();
		serviceController.resume();
	}

	private void updateFastForwardSpeed() {
		String speed = prefs.getString("fastForwardSpeed", null);
		// The rate comes from the fastForwardSpeed preference parsed by EmulatorSettings while
		// fast forward is on, and is 1.0 otherwise.
		float rate = fastForward ? EmulatorSettings.parseSpeed(speed) : 1.0f;
		serviceController.setSpeed(rate);
	}

	boolean canStartLink() {
		// Links require exactly one loaded console and no existing session; every link starter
		// checks this first.
		return consoles.getConsoles().size() == 1 && linkSession == null;
	}

	@SuppressLint("InlinedApi")
	private void startBluetoothServer() {
		if (!canStartLink()) return;

		linkSession = new LinkManager(messageHandler);
		// If listening fails the session is dropped at once, so canStartLink allows another try.
		try {
			linkSession.listenBluetooth();
		} catch (IOException e) {
			linkSession = null;
			return;
		}

		ProgressDialog dialog = createProgressDialog(
				getText(R.string.bluetooth_server),
				getText(R.string.server_listening));
		dialog.setButton(ProgressDialog.BUTTON_NEUTRAL,
				getText(R.string.make_discoverable), (DialogInterface.OnClickListener)
				null);

		// Scan mode changes are watched while the server waits, through bluetoothReceiver.
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		registerReceiver(bluetoothReceiver, filter);
		dialog.setOnDismissListener(new BluetoothDismissListener(this));
		dialog.show();

		// Override the button click listener to keep the dialog from
		// being automatically dismissed.
		dialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setOnClickListener(
				new BluetoothButtonListener(this));
	}

	private void startBluetoothClient(String address) {
		if (!canStartLink()) return;

		// If the connect call fails the session is cleared and no dialog is shown.
		linkSession = new LinkManager(messageHandler);
		try {
			linkSession.connectBluetooth(address);
		} catch (IOException e) {
			linkSession = null;
			return;
		}
		ProgressDialog dialog = createProgressDialog(
				getText(R.string.bluetooth_client),
				getText(R.string.client_connecting));
		dialog.show();
	}

	void startWifiServer(ServerSocket serverSocket) {
		linkSession = new LinkManager(messageHandler);
		// The dialog shows the bound address and the actual port, which can differ from the one
		// requested if the fallback port was used.
		linkSession.listenTcp(serverSocket);

		ProgressDialog dialog = createProgressDialog(
				getText(R.string.wifi_server),
				getString(R.string.wifi_server_listening,
						serverSocket.getInetAddress().getHostAddress(),
						serverSocket.getLocalPort()));
		dialog.show();
	}

	private void initNfc() {
		beamController = Compat.createBeamController(this);

		if (beamController != null) {
			// NFC is optional; when Compat creates no controller, no callback is registered and
			// beaming is skipped.
			beamController.register(new NfcCallback(this), this);
		}
	}

	ServerSocket createServerSocket(int port) {
		WifiManager manager = (WifiManager)
				getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = manager.getConnectionInfo();
		// Without Wi-Fi info or with an address of 0, which means not connected, no server is
		// created.
		if (wifiInfo == null) return null;

		int ip = wifiInfo.getIpAddress();
		if (ip == 0) return null;

		InetAddress address = null;
		try {
			// The Wi-Fi address int stores the first octet in its low byte, so the bytes are taken
			// low to high. For example, 0x0101A8C0 gives 192.168.1.1. If the conversion fails,
			// address stays null and the socket binds to every interface.
			address = InetAddress.getByAddress(new byte[] {
					(byte) ip, (byte) (ip >> 8),
					(byte) (ip >> 16), (byte) (ip >> 24)
			});
		} catch (UnknownHostException e) {
			// ignore
		}

		ServerSocket socket = null;
		try {
			// The backlog of 1 allows a single pending peer. If the requested port is busy, any
			// free port is tried; a request for port 0 is not retried.
			socket = new ServerSocket(port, 1, address);
		} catch (IOException e1) {
			try {
				if (port != 0) {
					socket = new ServerSocket(0, 1, address);
				}
			} catch (IOException e2) {
				// ignore
			}
		}

		return socket;
	}

	private void closeServer() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				// ignore
			}
			serverSocket = null;
		}
		// The reference is cleared together with the socket when the activity is destroyed.
		beamController = null;
	}

	private void startWifiServerFromMenu() {
		if (!canStartLink()) return;

		// Use port 6374 by default, fall back to any free port if unavailable.
		ServerSocket socket = createServerSocket(6374);
		if (socket == null) {
			Toast.makeText(this, R.string.wifi_not_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		startWifiServer(socket);
	}

	private void openBluetoothDeviceList() {
		startActivityForResult(new Intent(this,
				BluetoothDeviceListActivity.class),
				6);
	}

	private Dialog createLoadRomDialog() {
		ArrayAdapter<Console> adapter = new ArrayAdapter<Console>(
				this, android.R.layout.select_dialog_item, consoles.getConsoles());
		// Lists the loaded consoles; besides choosing one of them, the user can pick another game
		// or cancel.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.load_rom)
				.setAdapter(adapter, new LoadRomClickListener(this))
				.setNeutralButton(R.string.another_game, new AnotherGameListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	private Dialog createSwitchConsoleDialog() {
		ArrayAdapter<Console> adapter = new ArrayAdapter<Console>(
				this, android.R.layout.select_dialog_singlechoice,
				consoles.getConsoles());
		// The current console's index is preselected in the single-choice list.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.switch_console)
				.setSingleChoiceItems(adapter,
						consoles.getCurrentIndex(),
						new SwitchConsoleListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	Renderer createRenderer(SurfaceHolder holder) {
		Renderer renderer;
		// GL is the default. The warning for a GL renderer that reports software rendering is
		// checked only once per process, even if the first GL renderer is hardware-backed.
		if (!prefs.getBoolean("enableGl", true)) {
			renderer = new SoftwareRenderer(holder);
		} else {
			GlRenderer glRenderer = new GlRenderer(holder);
			renderer = glRenderer;
			if (!glWarningShown) {
				glWarningShown = true;
				if (glRenderer.isSoftwareRenderer()) {
					showAlertDialog(
							R.string.opengl_renderer_warning);
				}
			}
		}
		return renderer;
	}

	LayoutProvider createKeypadLayout() {
		// The layout selected in the preferences is read by XmlLayoutProvider, which is given a
		// DefaultLayoutProvider for this activity as its second source.
		DefaultLayoutProvider defaults = new DefaultLayoutProvider(this);
		return new XmlLayoutProvider(
				LayoutsActivity.getSelectedLayout(prefs),
				defaults);
	}
}
