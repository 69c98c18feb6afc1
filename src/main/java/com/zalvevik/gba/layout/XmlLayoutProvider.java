package com.zalvevik.gba.layout;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Xml;

import com.zalvevik.gba.StoragePaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;

/**
 * This layout provider reads the layout from XML files, falling back to another
 * provider when no usable file exists.
 */
public class XmlLayoutProvider implements LayoutProvider {
	private final String profileName;
	private final LayoutProvider fallback;

	/**
	 * Creates a new XmlLayoutProvider that falls back to a DefaultLayoutProvider
	 * for the specified context.
	 * @param profileName the profile name used in the layout file names.
	 * @param context the context for the fallback provider.
	 */
	public XmlLayoutProvider(String profileName, Context context) {
		this(profileName, new DefaultLayoutProvider(context));
	}

	/**
	 * Creates a new XmlLayoutProvider that uses a custom provider if the layout
	 * file is missing.
	 * @param profileName the profile name used in the layout file names.
	 * @param fallback the provider used when no layout file can be read.
	 */
	public XmlLayoutProvider(String profileName, LayoutProvider fallback) {
		this.profileName = profileName;
		this.fallback = fallback;
	}

	/**
	 * Parses bounds written as <code>left,top,right,bottom</code>.
	 * @param coords the string to parse
	 * @return the bounds object
	 */
	private static Rect parseBounds(String coords) {
		// Exactly four comma-separated integers are expected; fewer, non-numeric or a missing
		// bounds attribute throws, which makes the whole file count as unreadable.
		StringTokenizer tokens = new StringTokenizer(coords, ",");
		return new Rect(
			Integer.parseInt(tokens.nextToken()),
			Integer.parseInt(tokens.nextToken()),
			Integer.parseInt(tokens.nextToken()),
			Integer.parseInt(tokens.nextToken()));
	}

	/**
	 * Reads the control bounds from the specified layout file.
	 * @return the layout, or <code>null</code> when the file cannot be read or parsed.
	 */
	private static Map parseLayoutFile(File file) {
		Map result = null;
		InputStream input = null;
		try {
			input = new BufferedInputStream(new FileInputStream(file));
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(input, "UTF-8");
			result = new HashMap();
			// A later control with the same type replaces the earlier one.
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (xml.getName().equals("control")) {
						String type = xml.getAttributeValue(null, "type");
						if (type != null) {
							result.put(type, parseBounds(xml.getAttributeValue(null, "bounds")));
						}
					}
				}
			}
		}
		catch (Exception e) {
			result = null;
		}
		finally {
			try {
				if (input != null) {
					input.close();
				}
			}
			catch (Exception e) {
				// A failed close also discards the parsed result.
				result = null;
			}
		}
		return result;
	}

	@Override
	public Map getDefault(int screenWidth, int screenHeight, boolean kbOpen) {
		return this.fallback.getDefault(screenWidth, screenHeight, kbOpen);
	}

	@Override
	public Map getLayout(int screenWidth, int screenHeight, boolean kbOpen) {
		File file = getLayoutFile(screenWidth, screenHeight, kbOpen);
		// Only the open-keyboard case falls back to another file name; a missing closed-keyboard
		// file simply fails to parse.
		if (kbOpen && !file.exists()) {
			// fall back to the layout made for the closed keyboard.
			file = getLayoutFile(screenWidth, screenHeight, false);
		}
		Map result = parseLayoutFile(file);
		// Every layout must contain "video", so a file without it is replaced entirely by the
		// fallback's layout.
		if (result == null || !result.containsKey("video")) {
			// a layout without the "video" entry is not usable
			result = this.fallback.getLayout(screenWidth, screenHeight, kbOpen);
		}
		return result;
	}

	/**
	 * Identifies the location of a file that gives layout for the specified screen,
	 * considering the keyboard.  Note the file may not exist on disk.
	 * @param screenWidth the horizontal resolution of the screen, pixels
	 * @param screenHeight the vertical resolution of the screen, pixels
	 * @param kbOpen when <code>true</code>, keyboard is open.
	 * @return the layout file
	 */
	public File getLayoutFile(int screenWidth, int screenHeight, boolean kbOpen) {
		// The profile name is URI-encoded so characters such as '/' cannot form a path; for
		// profile "x" on 800x480 with the keyboard open the file is "x-800x480-kbopen.xml".
		String fileName = String.format(Locale.US, "%s-%dx%d", Uri.encode(this.profileName), screenWidth, screenHeight);
		if (kbOpen) {
			fileName += "-kbopen";
		}
		fileName += ".xml";
		return new File(StoragePaths.getLayoutDir(), fileName);
	}

}
