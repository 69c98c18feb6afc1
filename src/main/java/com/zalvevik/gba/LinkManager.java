/*
 * Runs a two-device link session over a Bluetooth or TCP stream: one of four start methods sets
 * server or client mode and launches a ConnectionThread that ends up in runProtocol. runProtocol
 * performs the handshake, reads game info and the initial state, then loops handing each received
 * packet through a one-slot handoff to the caller of processPackets. Progress is posted to handler
 * as numbered messages; message 4 blocks the link thread in sendAndWait until attachConsole
 * acknowledges it. The send methods write from the caller's thread through the writer that
 * runProtocol created.
 */
package com.zalvevik.gba;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.UUID;

/** Manager for multiplayer connections. */
public final class LinkManager {
    /**
     * Set by attachConsole and used by loadState and processPackets; disconnect detaches and
     * clears it.
     */
    private Console console;

    private PacketReader reader;
    private PacketWriter writer;

    /**
     * One-packet slot guarded by this object's monitor; non-null means a received packet is
     * waiting for processPackets.
     */
    private ByteBuffer pendingPacket;
    /**
     * The message code sendAndWait is blocked on, or 0 when nothing is waiting.
     */
    private int pendingReply;
    private boolean serverMode;

    private ConnectionThread thread;
    /**
     * Set by disconnect before stopping the thread so ConnectionThread posts no final message.
     */
    boolean stopping;

    final Handler handler;

    /**
     * Used both to register the listening service record and to connect to it, so both devices
     * must use the same value.
     */
    static final UUID SERVICE_UUID = UUID.fromString("8b4e594c-f39c-457f-a4a4-a11c69f755c9");

    public LinkManager(Handler handler) {
        this.handler = handler;
    }

    public boolean isServerMode() {
        return serverMode;
    }

    /**
     * Blocks until the slot is empty, so the link thread stops reading until processPackets takes
     * the previous packet.
     */
    private void offerPacket(ByteBuffer packet) throws InterruptedException {
        synchronized (this) {
            while (pendingPacket != null) {
                wait();
            }
            pendingPacket = packet;
            notify();
        }
    }

    /**
     * The notify wakes a link thread blocked in offerPacket on the now-empty slot.
     */
    private ByteBuffer takePacket() throws InterruptedException {
        synchronized (this) {
            while (pendingPacket == null) {
                wait();
            }
            ByteBuffer packet = pendingPacket;
            pendingPacket = null;
            notify();
            return packet;
        }
    }

    /**
     * The client sends its handshake first; the server reads it, checks the value 4 and replies.
     * Returns 2 for an unexpected packet type or a malformed info packet, 1 or 3 from loadState,
     * and 0 once an interrupt ends the packet loop; an IOException propagates to ConnectionThread.
     */
    int runProtocol(InputStream in, OutputStream out) throws IOException {
        reader = new PacketReader(in);
        writer = new PacketWriter(out);

        if (!serverMode) {
            sendHandshake();
        }

        ByteBuffer packet = reader.readPacket();
        // packet 'type' 1 == handshake
        if (packet.getShort() != 1) {
            return 2;
        }

        // exchange settings
        if (serverMode) {
            // Only the server checks the handshake value; it must equal the 4 that sendHandshake
            // writes.
            if (packet.getInt() != 4) {
                return 2;
            }
            sendHandshake();
        }
        handler.obtainMessage(3).sendToTarget();

        // packet 'type' 2 == info
        packet = reader.readPacket();
        if (packet.getShort() != 2) {
            return 2;
        }
        // Info layout after the type: 32 bytes of game code, a 2-byte checksum length, then the
        // checksum; 34 bytes must remain before any of it is read.
        byte[] gameCode = new byte[32];
        if (packet.remaining() < gameCode.length + 2) {
            return 2;
        }
        packet.get(gameCode);
        final short checksumLength = packet.getShort();
        if (checksumLength < 0 || checksumLength > packet.remaining()) {
            return 2;
        }
        byte[] checksum = new byte[checksumLength];
        packet.get(checksum);
        // Both byte arrays are decoded with the platform default charset.
        final String[] rom = {new String(gameCode), new String(checksum)};
        // Blocks until attachConsole acknowledges message 4, so console is set before loadState
        // runs below; an interrupt while waiting throws IOException.
        sendAndWait(handler.obtainMessage(4, rom));

        // state
        packet = reader.readPacket();
        // Type 3 is the packet the peer's attachConsole sends.
        if (packet.getShort() != 3) {
            return 2;
        }
        if (!serverMode) {
            handler.obtainMessage(5).sendToTarget();
        }
        packet = reader.readPacket();
        if (packet.getShort() != 6) {
            return 2;
        }
        // A nonzero result from loading the initial state ends the protocol with that code.
        int result = loadState(packet);
        if (result != 0) {
            return result;
        }
        if (serverMode) {
            handler.obtainMessage(5).sendToTarget();
        }
        // success
        handler.obtainMessage(1).sendToTarget();

        // transmit packets until failure
        try {
            // Exits only through the InterruptedException that disconnect's interrupt raises in
            // offerPacket, or an IOException from readPacket.
            while (true) {
                packet = reader.readPacket();
                offerPacket(packet);
            }
        } catch (InterruptedException intentional) {}
        return 0;
    }

    /**
     * Layout: a 4-byte length followed by that many state bytes, as sendState writes it. A short
     * packet or out-of-range length gives 1; the native result 0 maps to 0, -5 to 3, anything else
     * to 1.
     */
    private int loadState(ByteBuffer packet) {
        if (packet.remaining() < 4) {
            return 1;
        }
        final int stateLength = packet.getInt();
        if (stateLength < 0 || stateLength > packet.remaining()) {
            return 1;
        }
        byte[] state = new byte[stateLength];
        packet.get(state);

        final int nativeResult = console.loadStateFromMemory(state);
        final int result;
        switch (nativeResult) {
            case 0:
                result = 0;
                break;
            case -5:
                result = 3;
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }

    private ByteBuffer newPacket(short type) {
        return newPacketWithSize(type, 0);
    }

    /**
     * Reserves 2 bytes for the type ahead of size payload bytes and writes the type first.
     */
    private ByteBuffer newPacketWithSize(short type, int size) {
        return PacketWriter.allocate(2 + size).putShort(type);
    }

    private void sendHandshake() throws IOException {
        ByteBuffer packet = newPacketWithSize((short)1, 4).putInt(4);
        writer.writePacket(packet);
    }

    /**
     * Only one connection thread may exist; it is cleared only by disconnect, so starting again
     * before that throws IllegalStateException.
     */
    private void startThread(ConnectionThread thread) {
        if (this.thread != null) {
            throw new IllegalStateException();
        }
        stopping = false;
        this.thread = thread;
        this.thread.start();
    }

    /**
     * Releases sendAndWait only when it is waiting on this code; other codes are ignored.
     */
    private void acknowledge(int code) {
        synchronized (this) {
            if (pendingReply == code) {
                pendingReply = 0;
                notify();
            }
        }
    }

    /**
     * pendingReply is set while holding the monitor, and acknowledge needs the same monitor, so a
     * reply cannot arrive before it is recorded. The loop keeps waiting through notifies from the
     * packet handoff and spurious wakeups.
     */
    private void sendAndWait(Message msg) throws IOException {
        synchronized (this) {
            msg.sendToTarget();
            pendingReply = msg.what;
            try {
                do {
                    wait();
                } while (pendingReply != 0);
            } catch (InterruptedException e) {
                pendingReply = 0;
                throw new IOException();
            }
        }
    }


    public void listenBluetooth() throws IOException {
        // Mode is set before the thread is built; if the Bluetooth constructor throws, the mode
        // has changed but no thread starts.
        serverMode = true;
        startThread(new BluetoothAcceptThread(this));
    }

    public void connectBluetooth(String address) throws IOException {
        serverMode = false;
        startThread(new BluetoothConnectThread(this, address));
    }

    public void listenTcp(ServerSocket serverSocket) {
        serverMode = true;
        startThread(new ServerLinkTask(this, serverSocket));
    }

    public void connectTcp(InetAddress address, int port) {
        serverMode = false;
        startThread(new ClientLinkTask(this, address, port));
    }

    /**
     * The writer exists only once runProtocol has started, so this must follow the connection.
     * Sends the type 3 packet the peer waits for and releases the link thread blocked on message
     * 4.
     */
    public void attachConsole(Console console) throws IOException {
        this.console = console;
        ByteBuffer packet = newPacket((short)3);
        writer.writePacket(packet);
        acknowledge(4);
    }

    /**
     * Applies reset and state packets inline and keeps taking; returns after the first keys
     * packet. Unknown types are dropped, and the loop blocks whenever no packet is waiting.
     */
    public void processPackets() throws InterruptedException {
        while (true) {
            ByteBuffer packet = takePacket();
            switch (packet.getShort()) {
                case 4: // keys
                    console.setKeys(packet.getInt());
                    return;
                case 5: // reset
                    console.reset();
                    break;
                case 6: // state
                    loadState(packet);
                    break;
            }
        }
    }

    public void sendKeys(int keys) throws IOException {
        ByteBuffer packet = newPacketWithSize((short)4, 4).putInt(keys);
        writer.writePacket(packet);
    }

    public void sendReset() throws IOException {
        ByteBuffer packet = newPacket((short)5);
        writer.writePacket(packet);
    }

    public void sendState(byte[] state) throws IOException {
        // Writes type 6, the 4-byte length and the bytes, the layout loadState reads.
        ByteBuffer packet = newPacketWithSize((short)6, 4 + state.length).putInt(state.length).put(state);
        writer.writePacket(packet);
    }

    public void sendNamedValue(String key, String value) throws IOException {
        byte[] keyBytes = key.getBytes();
        byte[] valueBytes = value.getBytes();
        ByteBuffer packet = newPacketWithSize((short)2, 2 + keyBytes.length + valueBytes.length).put(keyBytes).putShort((short)valueBytes.length).put(valueBytes);
        writer.writePacket(packet);
    }

    /**
     * Requires a started connection. stopping is set first, the interrupt breaks waits in
     * offerPacket and sendAndWait, and cancel closes the sockets so blocked reads return before
     * join. If join is interrupted, thread stays set and a later start throws
     * IllegalStateException.
     */
    public void disconnect(Link link) {
        if (thread == null) {
            throw new IllegalStateException();
        }

        stopping = true;
        thread.interrupt();
        thread.cancel();
        try {
            thread.join();
            thread = null;
        } catch (InterruptedException e) {}

        if (console != null) {
            link.detach(console);
            console = null;
        }
    }
}
