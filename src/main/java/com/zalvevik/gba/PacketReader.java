/*
 * Reads length-prefixed packets from a stream: a 4-byte big-endian length, then that many payload
 * bytes, returned wrapped in a ByteBuffer. It matches the framing PacketWriter produces and keeps
 * waiting through socket read timeouts.
 */
package com.zalvevik.gba;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

class PacketReader {
    private final InputStream stream;
    private final byte[] header = new byte[4];

    public PacketReader(InputStream stream) {
        this.stream = stream;
    }

    public ByteBuffer readPacket() throws IOException {
        readFully(header);
        // Big-endian length prefix
        int length = ((header[0] << 24) & 0xff000000) |
                ((header[1] << 16) & 0xff0000) |
                ((header[2] << 8) & 0xff00) |
                ((header[3] << 0) & 0xff);
        // Only header values of 2^31 or more come out negative here, and they are rejected.
        if (length < 0) {
            throw new IOException();
        }
        return ByteBuffer.wrap(readPayload(length));
    }

    private byte[] readPayload(int length) throws IOException {
        // Starts with at most 8192 bytes and doubles each round, so a large claimed length is not
        // allocated up front; a length of 20000 reads 8192, then 8192, then 3616.
        byte[] data = readFully(new byte[Math.min(length, 8192)]);
        while (data.length < length) {
            int filled = data.length;
            byte[] chunk = readFully(new byte[(int) Math.min((long) length - filled, filled)]);
            data = Arrays.copyOf(data, filled + chunk.length);
            System.arraycopy(chunk, 0, data, filled, chunk.length);
        }
        return data;
    }

    public byte[] readFully(byte[] data) throws IOException {
        int read = 0;
        while (read < data.length) {
            try {
                int result = stream.read(data, read, data.length - read);
                // End of stream before the buffer is full is an error; a zero-length buffer reads
                // nothing and returns at once.
                if (result < 0) {
                    throw new IOException();
                }
                read += result;
            } catch (SocketTimeoutException e) {
                // Timed out; keep waiting for the rest
            }
        }
        return data;
    }
}
