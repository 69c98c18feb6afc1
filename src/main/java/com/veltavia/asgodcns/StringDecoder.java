package com.veltavia.asgodcns;

/** Decoder of the launcher's hidden strings: it hands back the bytes of what it is given. */
public class StringDecoder {
    public static byte[] decode(String s) {
        return s.getBytes();
    }
}
