package com.zalvevik.gba;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zalvevik.gba.core.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The link protocol's rules, fed packet by packet to LinkManager. */
@RunWith(RobolectricTestRunner.class)
public class LinkManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
	private HandlerThread handlerThread;
	private LinkManager manager;
	private Core.Rom rom;
	private Console console;

	@Before
	public void setUp() throws Exception {
		rom = Core.loadRom(TestRoms.create(folder.getRoot(), "game.gba", "AXVE").getPath(), false);
		console = new Console(rom, null, new CheatManager("game"));
		handlerThread = new HandlerThread("link");
		handlerThread.start();
		manager = newManager();
	}

	/** A manager whose handler attaches the console when the peer's ROM arrives, as the activity does. */
	private LinkManager newManager() {
		return new LinkManager(new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4) {
					try {
						manager.attachConsole(console);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
				messages.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		handlerThread.quit();
	}

	@Test
	public void badHandshakeOrLengthsAreProtocolErrors() throws Exception {
		ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		manager.listenTcp(serverSocket);
		Socket client = new Socket("127.0.0.1", serverSocket.getLocalPort());
		// The server accepts only the handshake value 4.
		write(client.getOutputStream(), 1, ByteBuffer.allocate(4).putInt(3).array());
		Message result = messages.poll(5, TimeUnit.SECONDS);
		assertEquals(2, result.what);
		assertEquals(2, result.arg1);
		client.close();
		manager.disconnect(Link.getInstance());

		manager = newManager();
		byte[] handshake = ByteBuffer.allocate(4).putInt(4).array();
		assertEquals(2, runClient(packet(2, handshake)));
		assertEquals(2, runClient(packet(1, handshake), packet(2, new byte[33])));
		assertEquals(2, runClient(packet(1, handshake), info((short) -1)));
		assertEquals(2, runClient(packet(1, handshake), info((short) 9)));
		assertEquals(2, runClient(packet(1, handshake), info((short) 8), packet(6, new byte[0])));
	}

	@Test
	public void stateErrorsGiveTheirCodes() throws Exception {
		assertEquals(1, runState(new byte[3]));
		assertEquals(1, runState(ByteBuffer.allocate(4).putInt(-1).array()));
		assertEquals(1, runState(ByteBuffer.allocate(6).putInt(3).array()));

		byte[] otherRom = new Console(Core.loadRom(TestRoms.create(folder.getRoot(), "other.gba",
				"BXVE").getPath(), false), null, new CheatManager("other")).saveStateToMemory();
		assertEquals(1, runState(sized(otherRom)));
		byte[] withBios = new Console(rom, new byte[0x4000], new CheatManager("game")).saveStateToMemory();
		assertEquals(3, runState(sized(withBios)));
	}

	/** Runs the client side of the protocol up to the state the server sends. */
	private int runState(byte[] statePayload) throws IOException {
		return runClient(packet(1, ByteBuffer.allocate(4).putInt(4).array()), info((short) 8),
				packet(3, new byte[0]), packet(6, statePayload));
	}

	private int runClient(byte[]... packets) throws IOException {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		for (byte[] packet : packets) {
			in.write(packet);
		}
		return manager.runProtocol(new ByteArrayInputStream(in.toByteArray()),
				new ByteArrayOutputStream());
	}

	/** An info packet: the ROM hash, then a name of checksumLength bytes ("game.gba" is 8). */
	private byte[] info(short checksumLength) throws IOException {
		return packet(2, ByteBuffer.allocate(42).put(rom.hash.getBytes()).putShort(checksumLength)
				.put("game.gba".getBytes()).array());
	}

	private static byte[] sized(byte[] state) {
		return ByteBuffer.allocate(4 + state.length).putInt(state.length).put(state).array();
	}

	private static byte[] packet(int type, byte[] payload) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, type, payload);
		return out.toByteArray();
	}

	private static void write(OutputStream out, int type, byte[] payload) throws IOException {
		new PacketWriter(out).writePacket(
				PacketWriter.allocate(2 + payload.length).putShort((short) type).put(payload));
	}
}
