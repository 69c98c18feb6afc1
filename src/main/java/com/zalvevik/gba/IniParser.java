/*
 * Reads the key=value pairs of one bracketed section of an INI-style stream into a Properties
 * object. A first pass scans for a matching header line, a second collects pairs until the next
 * header or the end of the stream. Returns null when no header matches or reading fails; the
 * finally block closes the reader, and with it the stream, in every case.
 */
package com.zalvevik.gba;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class IniParser {
    public static Properties parseSection(InputStream stream, String section) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        Properties results = null;

        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Header lines are not trimmed, so a header must start with '[' in the first
                // column.
                if (line.length() < 2 || line.charAt(0) != '[') {
                    continue;
                }
                int end = line.indexOf(']');
                if (end < 0) {
                    continue;
                }
                // Matches when the requested name starts with the header text, not only when
                // equal: header [ABC] matches section "ABCD", and an empty header [] matches any
                // section.
                if (section.startsWith(line.substring(1, end))) {
                    break;
                }
            }

            // A non-null line means the loop broke on a matching header; reaching end of stream
            // leaves results null.
            if (line != null) {
                results = new Properties();
                while ((line = reader.readLine()) != null) {
                    // Pair lines are trimmed, so indented keys and comments are accepted here,
                    // unlike headers.
                    line = line.trim();
                    if (line.length() == 0 || line.charAt(0) == '#') {
                        continue;
                    } else if (line.charAt(0) == '[') {
                        break;
                    }
                    int eq = line.indexOf('=');
                    if (eq >= 0) {
                        String key = line.substring(0, eq).trim();
                        String value = line.substring(eq + 1).trim();
                        // Pairs with an empty key or value are dropped, a line without '=' is
                        // ignored, and a repeated key overwrites the earlier value.
                        if (key.length() > 0 && value.length() > 0) {
                            results.setProperty(key, value);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            results = null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {}
        }
        return results;
    }
}
