package com.zalvevik.gba;

import com.zalvevik.gba.core.Core;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The consoles on one link cable, with the BIOS and the ROM images they run; a ROM's key is its
 * hash.
 */
public final class Link {
	private static final Link instance = new Link();

	public volatile Console current;
	private final List<Console> consoles = new CopyOnWriteArrayList<Console>();
	private final HashMap<String, Core.Rom> roms = new HashMap<String, Core.Rom>();
	private final HashMap<String, CheatManager> cheats = new HashMap<String, CheatManager>();
	private byte[] bios;

	private Link() {
	}

	public static Link getInstance() {
		return instance;
	}

	/** Loads the BIOS at path, or none when path is null; false when the file is not a BIOS. */
	public boolean loadBios(String path) {
		bios = path != null ? Core.loadBios(path) : null;
		return path == null || bios != null;
	}

	/** Loads a ROM image and returns its key, or null when the file is not a ROM. */
	public String loadRom(String path, boolean autoIPS) {
		Core.Rom rom = Core.loadRom(path, autoIPS);
		if (rom == null) {
			return null;
		}
		if (!roms.containsKey(rom.hash)) {
			roms.put(rom.hash, rom);
		}
		return rom.hash;
	}

	/** A new console running the loaded ROM with this key, after the others. */
	public Console getConsole(String key) {
		return createConsole(key, consoles.size());
	}

	/** A new console at index running the loaded ROM with this key; null when it is not loaded. */
	public Console createConsole(String key, int index) {
		Core.Rom rom = roms.get(key);
		if (rom == null) {
			return null;
		}
		CheatManager manager = cheats.get(key);
		if (manager == null) {
			manager = new CheatManager(Console.nameOf(rom.file));
			cheats.put(key, manager);
		}
		Console console = new Console(rom, bios, manager);
		consoles.add(Math.min(index, consoles.size()), console);
		manager.addConsole(console);
		return console;
	}

	public List<Console> getConsoles() {
		return consoles;
	}

	public int getCurrentIndex() {
		return consoles.indexOf(current);
	}

	public void removeConsole(Console console) {
		if (consoles.remove(console)) {
			console.getCheats().removeConsole(console);
		}
	}

	/** Drops a linked console; the first remaining one becomes current if it was. */
	public void detach(Console console) {
		removeConsole(console);
		if (current == console) {
			current = consoles.isEmpty() ? null : consoles.get(0);
		}
	}

	/** Forgets a loaded ROM image that no console runs. */
	public void unloadRom(String key) {
		for (Console console : consoles) {
			if (console.getRomHash().equals(key)) {
				return;
			}
		}
		roms.remove(key);
		cheats.remove(key);
	}

	public void unloadAll() {
		for (Console console : consoles) {
			removeConsole(console);
		}
		roms.clear();
		cheats.clear();
	}
}
