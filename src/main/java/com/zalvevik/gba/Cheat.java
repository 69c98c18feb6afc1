/*
 * Plain data holder for one cheat: a display name, one or more code strings, an enabled flag and a
 * type string.
 */
package com.zalvevik.gba;

public final class Cheat {
    String name;
    String[] codes;
    boolean enabled;
    String type;

    /**
     * Compares only type and the codes in order, so CheatManager.updateCheat treats a change of
     * name or enabled flag as no change.
     */
    public boolean equals(Object obj) {
        Cheat that = (Cheat) obj;
        if (!type.equals(that.type) || codes.length != that.codes.length)
            return false;
        for (int i = 0; i < codes.length; i++)
            if (!codes[i].equals(that.codes[i]))
                return false;

        return true;
    }

    public String toString() {
        String text;
        if (name != null && name.length() > 0) {
            text = name;
        } else {
            // Unnamed cheats show their first code, with " ..." appended when there are more; for
            // example codes {A, B} display as "A ...".
            text = codes[0];
            if (codes.length > 1)
                text += " ...";
        }
        return text;
    }

}
