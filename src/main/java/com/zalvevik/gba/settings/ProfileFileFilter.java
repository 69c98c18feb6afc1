package com.zalvevik.gba.settings;

import android.net.Uri;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Keeps the layout files of one profile: "<encoded name>-<W>x<H>[-kbopen].xml", the names
 * XmlLayoutProvider.getLayoutFile gives.
 */
public class ProfileFileFilter implements FileFilter {
	private final Pattern pattern;

	public ProfileFileFilter(String profileId) {
		pattern = Pattern.compile(Pattern.quote(Uri.encode(profileId)) + "-\\d+x\\d+(-kbopen)?\\.xml");
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && pattern.matcher(file.getName()).matches();
	}
}
