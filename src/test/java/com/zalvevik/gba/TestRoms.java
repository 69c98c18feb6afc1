package com.zalvevik.gba;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes small ROM images by hand for the tests: a cartridge header and a little data. */
public final class TestRoms {
	private TestRoms() {
	}

	/** A ROM named {@code name} in {@code dir} whose game code (4 bytes at 0xAC) is {@code code}. */
	public static File create(File dir, String name, String code) throws IOException {
		byte[] image = new byte[1024];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7 + name.length());
		}
		System.arraycopy(code.getBytes("US-ASCII"), 0, image, 0xAC, 4);
		image[0xB2] = (byte) 0x96;
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(image);
		} finally {
			out.close();
		}
		return file;
	}
}
