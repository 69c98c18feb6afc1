package com.veltavia.asgodcns.input;

/**
 * Shared output holder: length counts the valid bytes in buffer, which may be larger.
 */
abstract class CodecResult {
    public byte[] buffer;
	public int length;
}
