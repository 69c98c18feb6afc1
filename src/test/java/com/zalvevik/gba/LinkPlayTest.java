package com.zalvevik.gba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.core.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Link play started from EmulatorActivity's menu and NFC callbacks, with a peer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LinkPlayTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File rom;
	private ActivityController<EmulatorActivity> controller;
	private EmulatorActivity activity;
	private Peer peer;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("enableGl", false).putBoolean("confirmOnClose", false).commit();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		rom = TestRoms.create(folder.newFolder("roms"), "game.gba", "AXVE");
		controller = Robolectric.buildActivity(EmulatorActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(rom), app, EmulatorActivity.class)).setup();
		activity = controller.get();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void tearDown() throws Exception {
		activity.finish();
		controller.pause().stop().destroy();
		if (peer != null) {
			peer.close();
		}
	}

	@Test
	public void wifiServerListensUntilCancelled() throws Exception {
		String onDefaultPort = activity.getString(R.string.wifi_server_listening, "127.0.0.1", 6374);
		menu(R.id.menu_link_wifi_server);
		ProgressDialog dialog = activity.progressDialog;
		assertEquals(onDefaultPort, shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The port is free again, so the server socket is closed; held by another, it is not used.
		ServerSocket taken = new ServerSocket(6374, 1, InetAddress.getByName("127.0.0.1"));
		try {
			menu(R.id.menu_link_wifi_server);
			assertNotEquals(onDefaultPort, shadowOf(activity.progressDialog).getMessage().toString());
		} finally {
			taken.close();
		}
	}

	@Test
	public void wifiClientChecksTheAddressThenConnects() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		askHost("localhost", server.getLocalPort());
		assertEquals(activity.getString(R.string.invalid_ip_address), ShadowToast.getTextOfLatestToast());
		assertNull(activity.progressDialog);

		askHost("127.0.0.1", server.getLocalPort());
		assertEquals(activity.getString(R.string.client_connecting),
				shadowOf(activity.progressDialog).getMessage().toString());
		assertClientHandshake(server.accept());

		// An NDEF intent carrying a link address connects the same way.
		menu(R.id.menu_link_disconnect);
		NdefMessage beamed = new NdefMessage(NdefRecord.createUri(
				"gbalink://127.0.0.1:" + server.getLocalPort()));
		controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {beamed}));
		assertClientHandshake(server.accept());
		server.close();
	}

	@Test
	public void linkSyncsTheConsolesAndRunsKeysEveryFrame() throws Exception {
		Console local = activity.consoles.current;
		menu(R.id.menu_fast_forward);
		assertTrue(inFastForward());
		assertTrue(cheatsEnabled(local));

		menu(R.id.menu_link_wifi_server);
		peer = new Peer(rom, rom, null);
		peer.manager.connectTcp(InetAddress.getByName("127.0.0.1"), 6374);
		waitFor(() -> peer.connected && activity.progressDialog == null);
		// The peer's ROM is the loaded one: a second console runs it for the peer.
		assertEquals(2, activity.consoles.getConsoles().size());
		Console remote = activity.consoles.getConsoles().get(1);
		assertFalse(cheatsEnabled(local));
		assertFalse(inFastForward());

		// A loaded state and a reset go to the peer.
		for (int i = 0; i < 3; i++) {
			local.runFrame(false);
		}
		File stateFile = new File(folder.getRoot(), "game.state");
		local.saveState(stateFile.getPath());
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(stateFile)));
		menu(R.id.menu_reset);

		final AtomicInteger peerFrames = new AtomicInteger();
		Thread peerLoop = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						peer.manager.sendKeys(0x102);
						peer.manager.processPackets();
						peerFrames.incrementAndGet();
					}
				} catch (IOException | InterruptedException e) {
				}
			}
		};
		peerLoop.start();
		activity.serviceController.sendKeys(0x21);
		controller.windowFocusChanged(true);
		waitFor(() -> peerFrames.get() > 3);
		controller.windowFocusChanged(false);
		peerLoop.interrupt();
		peerLoop.join();

		Console expected = new Console(Core.loadRom(rom.getPath(), false), null,
				new CheatManager("game"));
		expected.loadStateFromMemory(Core.readFile(stateFile));
		expected.reset();
		expected.setKeys(0x21);
		assertArrayEquals(expected.saveStateToMemory(), peer.mirror.saveStateToMemory());
		assertKeys(0x102, remote);

		menu(R.id.menu_link_disconnect);
		assertEquals(1, activity.consoles.getConsoles().size());
		assertTrue(cheatsEnabled(local));
	}

	@Test
	public void peerRomIsLoadedFromBesideTheCurrentRomOrAskedFor() throws Exception {
		File peerDir = folder.newFolder("peer");
		File other = TestRoms.create(peerDir, "other.gba", "BXVE");
		TestRoms.create(rom.getParentFile(), "other.gba", "BXVE");
		menu(R.id.menu_link_wifi_server);
		peer = new Peer(other, rom, null);
		peer.manager.connectTcp(InetAddress.getByName("127.0.0.1"), 6374);
		waitFor(() -> peer.connected && activity.progressDialog == null);
		assertEquals("other", activity.consoles.getConsoles().get(1).getRomName());
		menu(R.id.menu_link_disconnect);
		peer.close();

		menu(R.id.menu_link_wifi_server);
		peer = new Peer(TestRoms.create(peerDir, "third.gba", "CXVE"), rom, null);
		peer.manager.connectTcp(InetAddress.getByName("127.0.0.1"), 6374);
		String askText = activity.getString(R.string.link_load_rom_message);
		waitFor(() -> askText.equals(latestAlertMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		waitFor(() -> peer.error != 0);
		assertNull(activity.progressDialog);
		assertEquals(1, activity.consoles.getConsoles().size());
	}

	@Test
	public void protocolMismatchOrStateErrorShowsTheLinkError() throws Exception {
		menu(R.id.menu_link_wifi_server);
		Socket client = new Socket("127.0.0.1", 6374);
		write(client.getOutputStream(), 3);
		String mismatch = activity.getString(R.string.link_error_protocol_incompatible);
		waitFor(() -> mismatch.equals(latestAlertMessage()));
		assertNull(activity.progressDialog);
		client.close();

		// The peer's state was made with a BIOS, which this side has not loaded.
		menu(R.id.menu_link_wifi_server);
		peer = new Peer(rom, rom, new byte[0x4000]);
		peer.manager.connectTcp(InetAddress.getByName("127.0.0.1"), 6374);
		String biosError = activity.getString(R.string.link_error_use_bios);
		waitFor(() -> biosError.equals(latestAlertMessage()));
		assertNull(activity.progressDialog);
	}

	@Test
	public void bluetoothServerWaitsAndOffersDiscoverability() throws Exception {
		ShadowBluetoothAdapter bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());
		bluetooth.setEnabled(false);
		menu(R.id.menu_link_bluetooth_server);
		ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		bluetooth.setEnabled(true);
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);

		ProgressDialog dialog = activity.progressDialog;
		assertEquals(activity.getString(R.string.server_listening),
				shadowOf(dialog).getMessage().toString());
		Button discoverable = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		discoverable.performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(dialog.isShowing());
		scanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		assertFalse(discoverable.isEnabled());
		scanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		assertTrue(discoverable.isEnabled());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)));
	}

	@Test
	public void bluetoothClientConnectsToTheDevicePicked() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		menu(R.id.menu_link_bluetooth_client);
		ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();

		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(paired).setName("Paired");
		shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
		BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(found).setName("Found");
		BluetoothDeviceListActivity list = Robolectric.buildActivity(
				BluetoothDeviceListActivity.class, pick.intent).setup().get();
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, paired));
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals(2, list.deviceAdapter.getCount());
		assertEquals("Paired\n00:11:22:33:44:55", list.deviceAdapter.getItem(0));
		assertEquals("Found\n66:77:88:99:AA:BB", list.deviceAdapter.getItem(1));
		assertEquals(list.getString(R.string.select_device), list.getTitle().toString());

		list.getListView().performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals("66:77:88:99:AA:BB",
				picked.getStringExtra(BluetoothDeviceListActivity.EXTRA_ADDRESS));

		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals(activity.getString(R.string.bluetooth_client),
				shadowOf(activity.progressDialog).getTitle().toString());
	}

	@Test
	public void nfcBeamCarriesTheServerAddressThenListens() throws Exception {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		NdefMessage message = shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null);
		Uri uri = message.getRecords()[0].toUri();
		assertEquals("gbalink", uri.getScheme());
		assertEquals("127.0.0.1", uri.getHost());
		assertEquals(activity.serverSocket.getLocalPort(), uri.getPort());

		shadowOf(adapter).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
		idle();
		assertNull(activity.serverSocket);
		assertEquals(activity.getString(R.string.wifi_server_listening, "127.0.0.1", uri.getPort()),
				shadowOf(activity.progressDialog).getMessage().toString());
		// The beamed socket now answers a client's handshake.
		Socket client = new Socket("127.0.0.1", uri.getPort());
		write(client.getOutputStream(), 4);
		ByteBuffer answer = new PacketReader(client.getInputStream()).readPacket();
		assertEquals(1, answer.getShort());
		client.close();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	private void askHost(String host, int port) {
		menu(R.id.menu_link_wifi_client);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.link_host)).setText(host);
		((EditText) dialog.findViewById(R.id.link_port)).setText(String.valueOf(port));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void scanMode(int mode) {
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, mode));
		idle();
	}

	private boolean inFastForward() {
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		return state.getBoolean("inFastForward");
	}

	private static boolean cheatsEnabled(Console console) {
		return ReflectionHelpers.<Boolean>getField(console.getCheats(), "cheatsEnabled");
	}

	/** The console holds these keys when setting them again leaves its state as it is. */
	private static void assertKeys(int keys, Console console) {
		byte[] state = console.saveStateToMemory();
		console.setKeys(keys);
		assertArrayEquals(state, console.saveStateToMemory());
	}

	private static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void assertClientHandshake(Socket socket) throws IOException {
		ByteBuffer packet = new PacketReader(socket.getInputStream()).readPacket();
		assertEquals(1, packet.getShort());
		assertEquals(4, packet.getInt());
		socket.close();
	}

	/** Sends a handshake packet carrying value. */
	private static void write(OutputStream out, int value) throws IOException {
		new PacketWriter(out).writePacket(PacketWriter.allocate(6).putShort((short) 1).putInt(value));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The far side of a Wi-Fi link: a LinkManager whose handler answers each link message the way
	 * EmulatorActivity does, with its own console and one that mirrors this side's.
	 */
	private static final class Peer extends Handler {
		final LinkManager manager = new LinkManager(this);
		final Console own;
		final Console mirror;
		boolean connected;
		int error;

		Peer(File ownRom, File mirrorRom, byte[] bios) {
			super(Looper.getMainLooper());
			own = new Console(Core.loadRom(ownRom.getPath(), false), bios, new CheatManager("peer"));
			mirror = new Console(Core.loadRom(mirrorRom.getPath(), false), bios,
					new CheatManager("mirror"));
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					connected = true;
					break;
				case 2:
					error = msg.arg1;
					break;
				case 3:
					manager.sendNamedValue(own.getRomHash(), own.getRomFile().getName());
					break;
				case 4:
					manager.attachConsole(mirror);
					break;
				case 5:
					manager.sendState(own.saveStateToMemory());
					break;
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		void close() {
			manager.disconnect(Link.getInstance());
		}
	}
}
