/*
 * Resolves the app's storage folders under a Game directory on external storage, creating each
 * directory whenever it is requested; config holds the layout and keymap subfolders.
 */
package com.zalvevik.gba;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    private static File root;

    static {
        root = new File(Environment.getExternalStorageDirectory(), "Game");
        // mkdir results are ignored; it returns false when the folder already exists, so repeated
        // calls change nothing.
        root.mkdir();
    }

    private static File getSubdir(String subdirName) {
        File dir = new File(root, subdirName);
        dir.mkdir();
        return dir;
    }

    public static File getConfigDir() {
        return getSubdir("config");
    }

    public static File getSaveDir() {
        return getSubdir("save");
    }

    public static File getCheatDir() {
        return getSubdir("cheat");
    }

    public static File getScreenshotDir() {
        return getSubdir("screenshot");
    }

    public static File getLayoutDir() {
        File dir = new File(getConfigDir(), "layout");
        dir.mkdir();
        return dir;
    }

    public static File getKeymapDir() {
        File dir = new File(getConfigDir(), "keymap");
        dir.mkdir();
        return dir;
    }

}
