/*
 * Stand-in for the native emulation core (the console's CPU, video and sound chips). It checks and
 * patches ROM images and computes every frame, sound, state and battery save from the ROM image,
 * the frame count, the held keys, the sensors and the options, without emulating the hardware.
 */
package com.zalvevik.gba.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class Core {
	public static final int WIDTH = 240;
	public static final int HEIGHT = 160;
	private static final int MAGIC = 0x47424153;
	private static final int VERSION = 1;
	private static final int RAM_SIZE = 0x8000;

	/** A checked and patched ROM image. */
	public static final class Rom {
		public final File file;
		public final byte[] image;
		public final String hash;

		Rom(File file, byte[] image, String hash) {
			this.file = file;
			this.image = image;
			this.hash = hash;
		}

		public byte[] getCode() {
			byte[] code = new byte[4];
			System.arraycopy(image, 0xAC, code, 0, 4);
			return code;
		}
	}

	private final Rom rom;
	private final byte[] bios;
	private final byte[] ram = new byte[RAM_SIZE];
	private final byte[] sram = new byte[RAM_SIZE];
	private final Map<String, String> options = new TreeMap<String, String>();
	private final ArrayList<int[]> cheats = new ArrayList<int[]>();
	private final long[] rumbleRuns = new long[32];
	private int rumbleCount;
	private int rumbleFrames;
	private boolean rumbleEnabled;
	private boolean sramDirty;
	private int frame;
	private int keys;
	private int gyro;
	private int tiltX;
	private int tiltY;
	private int solar;
	private int phase;

	public Core(Rom rom, byte[] bios) {
		this.rom = rom;
		this.bios = bios;
	}

	public static byte[] readFile(File file) {
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	/** The BIOS image, or null when the file is missing or not a 16 KiB BIOS. */
	public static byte[] loadBios(String path) {
		byte[] data = readFile(new File(path));
		return data != null && data.length == 0x4000 ? data : null;
	}

	/** The ROM at path, patched by the IPS file beside it when autoIPS is set; null if not a ROM. */
	public static Rom loadRom(String path, boolean autoIPS) {
		File file = new File(path);
		byte[] image = readFile(file);
		if (image == null || image.length < 192 || image[0xB2] != (byte) 0x96) {
			return null;
		}
		if (autoIPS) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			byte[] patch = readFile(new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".ips"));
			if (patch != null) {
				image = applyIps(image, patch);
			}
		}
		try {
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
				hash.append(String.format("%02x", b & 0xFF));
			}
			return new Rom(file, image, hash.toString());
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] applyIps(byte[] image, byte[] patch) {
		if (patch.length < 5 || !new String(patch, 0, 5).equals("PATCH")) {
			return image;
		}
		int i = 5;
		while (i + 3 <= patch.length) {
			int offset = ((patch[i] & 0xFF) << 16) | ((patch[i + 1] & 0xFF) << 8) | (patch[i + 2] & 0xFF);
			if (offset == 0x454F46 || i + 5 > patch.length) {
				break;
			}
			int size = ((patch[i + 3] & 0xFF) << 8) | (patch[i + 4] & 0xFF);
			i += 5;
			if (i + (size == 0 ? 3 : size) > patch.length) {
				break;
			}
			int run = size;
			if (size == 0) {
				run = ((patch[i] & 0xFF) << 8) | (patch[i + 1] & 0xFF);
			}
			if (offset + run > image.length) {
				byte[] grown = new byte[offset + run];
				System.arraycopy(image, 0, grown, 0, image.length);
				image = grown;
			}
			for (int j = 0; j < run; j++) {
				image[offset + j] = size == 0 ? patch[i + 2] : patch[i + j];
			}
			i += size == 0 ? 3 : size;
		}
		return image;
	}

	public synchronized void reset() {
		frame = 0;
		phase = 0;
		java.util.Arrays.fill(ram, (byte) 0);
	}

	public synchronized void setKeys(int keys) {
		this.keys = keys;
	}

	public synchronized void setOption(String key, String value) {
		options.put(key, value);
	}

	public synchronized void setGyro(int value) {
		gyro = value;
	}

	public synchronized void setTilt(int x, int y) {
		tiltX = x;
		tiltY = y;
	}

	public synchronized void setSolar(int value) {
		solar = value;
	}

	public synchronized void enableRumble(boolean enabled) {
		rumbleEnabled = enabled;
		rumbleCount = 0;
		rumbleFrames = 0;
	}

	/** Runs one frame and, when screen is not null, draws it there as 240x160 RGB565. */
	public synchronized void runFrame(ShortBuffer screen) {
		frame++;
		byte[] image = rom.image;
		for (int[] cheat : cheats) {
			if (cheat[3] != 0) {
				for (int b = 0; b < cheat[2]; b++) {
					ram[(cheat[0] + b) & (RAM_SIZE - 1)] = (byte) (cheat[1] >> (8 * b));
				}
			}
		}
		int seed = (image[frame % image.length] & 0xFF) + keys;
		ram[(frame * 7) & (RAM_SIZE - 1)] ^= (byte) seed;
		if (keys != 0) {
			sram[(frame * 31) & (RAM_SIZE - 1)] = (byte) (keys ^ frame);
			sramDirty = true;
		}
		if (rumbleEnabled) {
			int on = (seed & 0x80) != 0 ? 1 : 0;
			if (rumbleCount == 0 || ((rumbleCount - 1) & 1) != on) {
				if (rumbleCount == 0 && on == 1) {
					rumbleRuns[rumbleCount++] = 0;
				}
				if (rumbleCount < rumbleRuns.length) {
					rumbleRuns[rumbleCount++] = 0;
				}
			}
			rumbleRuns[rumbleCount - 1] += 1000 / 60;
			rumbleFrames++;
		}
		if (screen != null) {
			int mix = (keys * 0x1111) ^ gyro ^ (tiltX << 5) ^ tiltY ^ (solar << 3)
					^ (bios != null ? bios[frame & 0x3FFF] : 0);
			for (int i = 0; i < WIDTH * HEIGHT; i++) {
				int b = image[(i + frame) % image.length] & 0xFF;
				screen.put(i, (short) ((b * 0x0821 + (i / WIDTH) * 33 + ram[i & (RAM_SIZE - 1)]) ^ mix));
			}
		}
	}

	/**
	 * Writes one frame of 16-bit little-endian stereo sound at sampleRate into out; returns the
	 * bytes written.
	 */
	public synchronized int renderAudio(byte[] out, int sampleRate) {
		if (!"true".equals(options.get("enableSound"))) {
			return 0;
		}
		int count = Math.min(sampleRate / 60, out.length / 4);
		int half = 8 + (rom.image[frame % rom.image.length] & 0x3F) + (keys & 0x3FF);
		for (int i = 0; i < count * 4; i += 2) {
			int level = (phase++ / (2 * half) & 1) != 0 ? 4000 : -4000;
			out[i] = (byte) level;
			out[i + 1] = (byte) (level >> 8);
		}
		return count * 4;
	}

	/** Fills pattern with off/on times in ms every 16 frames; true when the motor ran. */
	public synchronized boolean getRumblePattern(long[] pattern) {
		if (rumbleFrames < 16) {
			return false;
		}
		java.util.Arrays.fill(pattern, 0);
		System.arraycopy(rumbleRuns, 0, pattern, 0, Math.min(rumbleCount, pattern.length));
		boolean ran = rumbleCount > 1;
		rumbleCount = 0;
		rumbleFrames = 0;
		return ran;
	}

	public synchronized byte[] saveState() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(MAGIC);
			out.writeInt(VERSION);
			out.writeUTF(rom.hash);
			out.writeBoolean(bios != null);
			out.writeInt(options.size());
			for (Map.Entry<String, String> option : options.entrySet()) {
				out.writeUTF(option.getKey());
				out.writeUTF(option.getValue());
			}
			out.writeInt(frame);
			out.writeInt(keys);
			out.write(ram);
			out.write(sram);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** 0, or -3 other version, -4 other ROM, -5 made with a BIOS that is not loaded, -1 unreadable. */
	public synchronized int loadState(byte[] state) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));
			if (in.readInt() != MAGIC) {
				return -1;
			}
			if (in.readInt() != VERSION) {
				return -3;
			}
			if (!in.readUTF().equals(rom.hash)) {
				return -4;
			}
			if (in.readBoolean() && bios == null) {
				return -5;
			}
			Map<String, String> saved = new TreeMap<String, String>();
			for (int n = in.readInt(); n > 0; n--) {
				saved.put(in.readUTF(), in.readUTF());
			}
			int savedFrame = in.readInt();
			int savedKeys = in.readInt();
			byte[] savedRam = new byte[RAM_SIZE];
			byte[] savedSram = new byte[RAM_SIZE];
			in.readFully(savedRam);
			in.readFully(savedSram);
			options.putAll(saved);
			frame = savedFrame;
			keys = savedKeys;
			System.arraycopy(savedRam, 0, ram, 0, RAM_SIZE);
			System.arraycopy(savedSram, 0, sram, 0, RAM_SIZE);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public synchronized void loadBattery(File file) {
		byte[] data = readFile(file);
		if (data != null) {
			System.arraycopy(data, 0, sram, 0, Math.min(data.length, RAM_SIZE));
		}
	}

	/** Writes the battery RAM to file when the game changed it. */
	public synchronized void saveBattery(File file) {
		if (!sramDirty) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(sram);
			} finally {
				out.close();
			}
			sramDirty = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a code "AAAAAAAA VVVVVVVV", "AAAAAAAA VVVV" or "AAAAAAAA:VV" that writes V to work RAM
	 * at A; returns 0, or -1 when the code cannot be parsed. A refused code still takes its place
	 * as an entry that writes nothing, so entries keep the positions that enableCheat counts.
	 */
	public synchronized int addCheat(String code, String type, boolean enabled) {
		int[] cheat = { 0, 0, 0, enabled ? 1 : 0 };
		cheats.add(cheat);
		String[] parts = code.trim().split("[\\s:]+");
		if (parts.length != 2 || parts[0].length() != 8
				|| (parts[1].length() != 2 && parts[1].length() != 4 && parts[1].length() != 8)) {
			return -1;
		}
		try {
			int address = (int) Long.parseLong(parts[0], 16);
			int value = (int) Long.parseLong(parts[1], 16);
			int area = address >>> 24;
			if (area != 2 && area != 3) {
				return -1;
			}
			cheat[0] = address;
			cheat[1] = value;
			cheat[2] = parts[1].length() / 2;
			return 0;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public synchronized void clearCheats() {
		cheats.clear();
	}

	public synchronized void enableCheat(int index, boolean enabled) {
		if (index >= 0 && index < cheats.size()) {
			cheats.get(index)[3] = enabled ? 1 : 0;
		}
	}
}
