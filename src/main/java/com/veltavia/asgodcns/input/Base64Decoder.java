package com.veltavia.asgodcns.input;

import java.util.Arrays;

/**
 * Base64 decoder driven by Base64.decode: skips line breaks and spaces, takes input with or without
 * padding, and answers false on anything else that is not Base64.
 */
class Base64Decoder extends CodecResult {
    private static final int SKIP = -1;
    private static final int EQUALS = -2;
    private static final int INVALID = -3;

    private final int[] values = new int[256];

    // characters of the current group read so far (0-3), 4 = one '=' read, 5 = padding done, 6 = bad input
    private int state;
    private int bits;

    Base64Decoder(int flags, byte[] output) {
        buffer = output;
        Arrays.fill(values, INVALID);
        String alphabet = (flags & Base64Encoder.URL_SAFE) == 0
                ? "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        for (int i = 0; i < 64; i++) {
            values[alphabet.charAt(i)] = i;
        }
        values['='] = EQUALS;
        values[' '] = SKIP;
        values['\t'] = SKIP;
        values['\r'] = SKIP;
        values['\n'] = SKIP;
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        length = 0;
        for (int p = offset; p < offset + len && state != 6; p++) {
            int d = values[input[p] & 0xff];
            if (d == SKIP) {
                continue;
            }
            if (d >= 0 && state < 4) {
                bits = bits << 6 | d;
                if (++state == 4) {
                    buffer[length++] = (byte) (bits >> 16);
                    buffer[length++] = (byte) (bits >> 8);
                    buffer[length++] = (byte) bits;
                    state = 0;
                    bits = 0;
                }
            } else if (d == EQUALS && (state == 2 || state == 3)) {
                flushPartial();
                state = state == 2 ? 4 : 5;
            } else if (d == EQUALS && state == 4) {
                state = 5;
            } else {
                state = 6;
            }
        }
        if (!finish || state == 6) {
            return state != 6;
        }
        if (state == 2 || state == 3) {
            flushPartial();
        } else if (state != 0 && state != 5) {
            state = 6;
            return false;
        }
        state = 0;
        return true;
    }

    // the bytes of a group cut short after 2 or 3 characters
    private void flushPartial() {
        if (state == 2) {
            buffer[length++] = (byte) (bits >> 4);
        } else {
            buffer[length++] = (byte) (bits >> 10);
            buffer[length++] = (byte) (bits >> 2);
        }
        bits = 0;
    }
}
