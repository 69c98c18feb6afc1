/*
 * Frames outgoing packets: allocate reserves a 4-byte big-endian payload length header, and
 * writePacket sends the entire backing array, so 10 payload bytes become 14, then flushes.
 */
package com.zalvevik.gba;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class PacketWriter {
    private final OutputStream stream;

    public PacketWriter(OutputStream stream) {
        this.stream = stream;
    }

    public static ByteBuffer allocate(int payload) {
        return ByteBuffer.allocate(4 + payload).putInt(payload);
    }

    public void writePacket(ByteBuffer packet) throws IOException {
        stream.write(packet.array());
        stream.flush();
    }
}
