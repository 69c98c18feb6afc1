package com.veltavia.asgodcns.input;

/**
 * Base64 encoder driven by Base64.encode: writes into buffer and sets length. Flags as android.util.Base64.
 */
class Base64Encoder extends CodecResult {
    static final int NO_PADDING = 1;
    static final int NO_WRAP = 2;
    static final int CRLF = 4;
    static final int URL_SAFE = 8;

    // 19 groups of 4 characters (57 input bytes) to a line
    private static final int LINE_GROUPS = 19;

    private static final byte[] STANDARD =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] WEB_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

    final boolean padding;
    final boolean newlines;
    final boolean carriageReturn;
    private final byte[] alphabet;

    // input bytes kept from a call that did not finish, and groups left on the current line
    private final byte[] tail = new byte[2];
    private int tailLength;
    private int groupsLeft = LINE_GROUPS;

    Base64Encoder(int flags, byte[] output) {
        buffer = output;
        padding = (flags & NO_PADDING) == 0;
        newlines = (flags & NO_WRAP) == 0;
        carriageReturn = (flags & CRLF) != 0;
        alphabet = (flags & URL_SAFE) == 0 ? STANDARD : WEB_SAFE;
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        if (tailLength > 0) {
            byte[] joined = new byte[tailLength + len];
            System.arraycopy(tail, 0, joined, 0, tailLength);
            System.arraycopy(input, offset, joined, tailLength, len);
            input = joined;
            offset = 0;
            len = joined.length;
            tailLength = 0;
        }
        int p = offset;
        int end = offset + len;
        length = 0;
        for (; end - p >= 3; p += 3) {
            putGroup((input[p] & 0xff) << 16 | (input[p + 1] & 0xff) << 8 | (input[p + 2] & 0xff), 4);
            if (newlines && --groupsLeft == 0) {
                putLineBreak();
            }
        }
        int rest = end - p;
        if (!finish) {
            System.arraycopy(input, p, tail, 0, rest);
            tailLength = rest;
            return true;
        }
        if (rest > 0) {
            putGroup((input[p] & 0xff) << 16 | (rest == 2 ? (input[p + 1] & 0xff) << 8 : 0), rest + 1);
            for (int i = rest; padding && i < 3; i++) {
                buffer[length++] = '=';
            }
            groupsLeft--;
        }
        if (newlines && groupsLeft != LINE_GROUPS) {
            putLineBreak();
        }
        return true;
    }

    // the first 'chars' characters of the 24-bit group 'bits'
    private void putGroup(int bits, int chars) {
        for (int i = 0; i < chars; i++) {
            buffer[length++] = alphabet[(bits >> (18 - 6 * i)) & 0x3f];
        }
    }

    private void putLineBreak() {
        if (carriageReturn) {
            buffer[length++] = '\r';
        }
        buffer[length++] = '\n';
        groupsLeft = LINE_GROUPS;
    }
}
