package com.zalvevik.gba;

import com.zalvevik.gba.core.Core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One emulated console: a loaded ROM running in the core, with its options, cheats, add-ons,
 * states and battery save.
 */
public final class Console {
	public final List<String> addons = new ArrayList<String>();
	private final Core core;
	private final Core.Rom rom;
	private final CheatManager cheats;
	private File romFile;
	private volatile ShortBuffer screen;

	Console(Core.Rom rom, byte[] bios, CheatManager cheats) {
		this.rom = rom;
		this.core = new Core(rom, bios);
		this.cheats = cheats;
		this.romFile = rom.file;
		core.loadBattery(getBatteryFile());
	}

	static String nameOf(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private File getBatteryFile() {
		return new File(StoragePaths.getSaveDir(), getRomName() + ".sav");
	}

	public CheatManager getCheats() {
		return cheats;
	}

	public File getRomFile() {
		return romFile;
	}

	public void setRomFile(File romFile) {
		this.romFile = romFile;
	}

	public String getRomName() {
		return nameOf(romFile);
	}

	public String getRomPath() {
		return romFile.getAbsolutePath();
	}

	public String getRomHash() {
		return rom.hash;
	}

	public byte[] getRomCode() {
		return rom.getCode();
	}

	public void setOption(String key, String value) {
		core.setOption(key, value);
	}

	public void setBooleanOption(String key, boolean value) {
		core.setOption(key, String.valueOf(value));
	}

	public void setIntOption(String key, int value) {
		core.setOption(key, String.valueOf(value));
	}

	public void setKeys(int keys) {
		core.setKeys(keys);
	}

	public void reset() {
		core.reset();
	}

	public void setScreenBuffer(ShortBuffer screen) {
		this.screen = screen;
	}

	void runFrame(boolean draw) {
		core.runFrame(draw ? screen : null);
	}

	int renderAudio(byte[] out, int sampleRate) {
		return core.renderAudio(out, sampleRate);
	}

	public void setGyroValue(int value) {
		core.setGyro(value);
	}

	public void setTiltValue(int x, int y) {
		core.setTilt(x, y);
	}

	public void setSolarValue(int value) {
		core.setSolar(value);
	}

	public void enableRumble(boolean enabled) {
		core.enableRumble(enabled);
	}

	public boolean getRumblePattern(long[] pattern) {
		return core.getRumblePattern(pattern);
	}

	public int addCheat(String code, String type, boolean enabled) {
		return core.addCheat(code, type, enabled);
	}

	public void clearCheats() {
		core.clearCheats();
	}

	public void enableCheat(int index, boolean enabled) {
		core.enableCheat(index, enabled);
	}

	public void saveBattery() {
		core.saveBattery(getBatteryFile());
	}

	public byte[] saveStateToMemory() {
		return core.saveState();
	}

	public int loadStateFromMemory(byte[] state) {
		return core.loadState(state);
	}

	/** 0 on success, -1 when the file cannot be written. */
	public int saveState(String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(core.saveState());
			} finally {
				out.close();
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** The core's code (0, -3, -4, -5), or -1 when the file cannot be read. */
	public int loadState(String path) {
		byte[] state = Core.readFile(new File(path));
		return state == null ? -1 : core.loadState(state);
	}

	@Override
	public String toString() {
		return (Link.getInstance().getConsoles().indexOf(this) + 1) + ". " + getRomName();
	}
}
