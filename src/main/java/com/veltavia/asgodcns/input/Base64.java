package com.veltavia.asgodcns.input;

import java.io.UnsupportedEncodingException;

/**
 * Utilities for encoding and decoding the Base64 representation of
 * binary data.
 */
public class Base64 {

    private Base64() { }   // Prevent instantiation

    //
    // Decoding
    //

    public static byte[] decode(String str, int flags) {
        return decode(str.getBytes(), flags);
    }

    /**
     * @param input the input array to decode
     * @param flags controls certain features of the decoded output.
     */
    public static byte[] decode(byte[] input, int flags) {
        return decode(input, 0, input.length, flags);
    }

    /**
     * @param input the data to decode
     * @param offset the position within the input array at which to start
     * @param len the number of bytes of input to decode
     * @param flags controls certain features of the decoded output.
     */
    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        // Allocate space for the most data the input could represent.
        // (It could contain less if it contains whitespace, etc.)
        Base64Decoder decoder = new Base64Decoder(flags, new byte[len*3/4]);

        // Passing true marks this as the final chunk, so the decoder must finish and validate any
        // leftover tail.
        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException(EncodedStrings.getInvalidBase64Message());
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.length == decoder.buffer.length) {
            return decoder.buffer;
        } else {
            // Need to shorten the array, so allocate a new one of the
            // right size and copy.
            byte[] temp = new byte[decoder.length];
            System.arraycopy(decoder.buffer, 0, temp, 0, decoder.length);
            return temp;
        }
    }

    //
    // Encoding
    //

    /**
     * Base64-encode the given data and return a newly allocated
     * String with the result.
     *
     * @param input the data to encode
     * @param flags controls certain features of the encoded output.
     */
    public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encode(input, flags), EncodedStrings.getCharsetName());
        } catch (UnsupportedEncodingException e) {
            // The charset is expected to always be supported, so a failure is treated as
            // impossible.
            throw new AssertionError(e);
        }
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input the data to encode
     * @param flags controls certain features of the encoded output.
     */
    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input the data to encode
     * @param offset the position within the input array at which to
     * start
     * @param len the number of bytes of input to encode
     * @param flags controls certain features of the encoded output.
     */
    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // Compute the exact length of the array we will produce.
        int outputLen = len / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.padding) {
            if (len % 3 > 0) {
                outputLen += 4;
            }
        } else {
            switch (len % 3) {
                case 0: break;
                case 1: outputLen += 2; break;
                case 2: outputLen += 3; break;
            }
        }

        // Account for the newlines, if any (one line per 57 input bytes).
        if (encoder.newlines && len > 0) {
            // One line break per started group of 57 input bytes. For example, len 58 gives 2
            // breaks, or 4 bytes with CRLF.
            outputLen += (((len-1) / 57) + 1) * 
                (encoder.carriageReturn ? 2 : 1);
        }

        encoder.buffer = new byte[outputLen];
        encoder.process(input, offset, len, true);

        // The exact size must match what process writes, or the returned array would have stray or
        // missing bytes.
        assert encoder.length == outputLen;

        return encoder.buffer;
    }
}
