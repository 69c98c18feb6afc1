/*
 * Keeps the cheat list for one ROM, stores it as XML in the cheat directory, and mirrors it into
 * every registered Console. getCheats loads the list lazily, while the mutators read the field
 * directly, so getCheats must run before them. Consoles receive each cheat's codes flattened in
 * list order, which lets setCheatEnabled address a cheat's codes by a running index. The master
 * switch setEnabled clears or repopulates all consoles, and while it is off no codes reach any
 * console.
 */
package com.zalvevik.gba;

import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xmlpull.v1.XmlSerializer;

public final class CheatManager {
    /**
     * Consoles currently mirroring the list; each holds the same flattened code sequence.
     */
    private final ArrayList consoles = new ArrayList();
    private final File file;
    /**
     * Master switch; false at construction, so consoles get no codes until setEnabled(true).
     */
    private boolean cheatsEnabled;
    /**
     * Null until getCheats loads it from the file.
     */
    private List cheats;

    public CheatManager(String romName) {
        // For romName "game" the file is game.cht inside the cheat directory.
        file = new File(StoragePaths.getCheatDir(), romName + ".cht");
    }

    public int addCheat(Cheat cheat) {
        // The cheat is appended at the end so existing code indices stay valid and each console
        // gets the new codes at its tail; console return values are OR-ed, and the result stays 0
        // with cheats off or no consoles.
        int result = 0;
        cheats.add(cheat);
        for (Iterator it = consoles.iterator(); it.hasNext(); )
            result |= addCodes((Console) it.next(), cheat);
        return result;
    }

    private int addCodes(Console console, Cheat cheat) {
        int result = 0;
        // With the master switch off nothing is sent and 0 is returned.
        if (!cheatsEnabled)
            return result;
        for (int i = 0; i < cheat.codes.length; i++)
            result |= console.addCheat(cheat.codes[i], cheat.type, cheat.enabled);

        return result;
    }

    private static List loadCheats(File file) {
        List list = new ArrayList();
        // A missing file yields an empty list; any other error is printed and the cheats parsed
        // before the failure are returned.
        try {
            org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            org.w3c.dom.Element element = document.getDocumentElement();
            org.w3c.dom.NodeList cheatElems = element.getElementsByTagName("cheat");
            for (int i = 0; i < cheatElems.getLength(); i++) {
                org.w3c.dom.Element cheatElem = (org.w3c.dom.Element) cheatElems.item(i);
                Cheat cheat = new Cheat();
                // Any value other than the exact string "false", including no attribute, counts as
                // enabled, matching saveCheats, which writes the attribute only for disabled
                // cheats.
                cheat.enabled = !"false".equals(cheatElem.getAttribute("enabled"));
                cheat.type = cheatElem.getAttribute("type");
                cheat.name = cheatElem.getAttribute("name");
                org.w3c.dom.NodeList codeElems = cheatElem.getElementsByTagName("code");
                cheat.codes = new String[codeElems.getLength()];
                for (int j = 0; j < cheat.codes.length; j++) {
                    cheat.codes[j] = codeElems.item(j).getTextContent();
                }

                // Cheats without code elements are dropped, so every loaded cheat has a codes[0]
                // for toString.
                if (cheat.codes.length > 0)
                    list.add(cheat);
            }

        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void removeCheat(int index) {
        // Removal shifts the code indices of all later cheats, so each console is rebuilt from
        // scratch rather than patched.
        cheats.remove(index);
        for (Iterator it = consoles.iterator(); it.hasNext(); )
            refreshCheats((Console) it.next());

    }

    private void refreshCheats(Console console) {
        // Clears, then re-adds every cheat in list order; while the master switch is off addCodes
        // sends nothing, leaving the console empty.
        console.clearCheats();
        List list = getCheats();
        for (int i = 0; i < list.size(); i++) {
            Cheat cheat = (Cheat) list.get(i);
            addCodes(console, cheat);
        }

    }

    public void updateCheat(int index, Cheat newCheat) {
        Cheat cheat = (Cheat) cheats.get(index);
        // The name is always copied; consoles are rebuilt only when type or codes differ, and the
        // stored cheat keeps its own enabled flag.
        cheat.name = newCheat.name;
        if (!cheat.equals(newCheat)) {
            cheat.type = newCheat.type;
            // The new cheat's code array is shared by reference, not copied.
            cheat.codes = newCheat.codes;
            for (Iterator it = consoles.iterator(); it.hasNext(); ) {
                Console console = (Console) it.next();
                refreshCheats(console);
            }

        }
    }

    public void addConsole(Console console) {
        consoles.add(console);
        // A console added while cheats are off stays empty until setEnabled(true) refreshes it.
        if (cheatsEnabled)
            refreshCheats(console);
    }

    public List getCheats() {
        if (cheats == null)
            cheats = loadCheats(file);
        return cheats;
    }

    public void setCheatEnabled(int index, boolean enabled) {
        Cheat cheat = (Cheat) cheats.get(index);
        // No-op when the flag already matches; otherwise this cheat's codes are toggled in place
        // on each console instead of rebuilding.
        if (cheat.enabled != enabled) {
            cheat.enabled = enabled;
            for (Iterator it = consoles.iterator(); it.hasNext(); )
                setCodesEnabled((Console) it.next(), index, cheat);

        }
    }

    private void setCodesEnabled(Console console, int index, Cheat cheat) {
        int startIndex = countCodesBefore(index);
        for (int j = 0; j < cheat.codes.length; j++)
            console.enableCheat(startIndex + j, cheat.enabled);

    }

    /**
     * Sums the code counts of the cheats before index to find that cheat's first console slot;
     * code counts 2, 1, 3 with index 2 give 3, so its codes occupy slots 3 to 5.
     */
    private int countCodesBefore(int index) {
        int result = 0;
        for (int i = 0; i < index; i++)
            result += ((Cheat) cheats.get(i)).codes.length;

        return result;
    }

    public void setEnabled(boolean enabled) {
        if (cheatsEnabled != enabled) {
            // Turning off clears every console first; the flag is then updated before
            // repopulating, because refreshCheats relies on addCodes seeing the new state.
            if (cheatsEnabled) {
                for (Iterator it = consoles.iterator(); it.hasNext(); )
                    ((Console) it.next()).clearCheats();

            }
            cheatsEnabled = enabled;
            if (cheatsEnabled) {
                for (Iterator it = consoles.iterator(); it.hasNext();)
                    refreshCheats((Console) it.next());
            }
        }
    }

    public void save() {
        saveCheats(file, cheats);
    }

    private static void saveCheats(File file, List list) {
        // An empty list deletes the file, so the next load finds none and starts empty.
        if (list.size() == 0) {
            file.delete();
            return;
        }
        BufferedOutputStream out;
        out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            XmlSerializer xml = Xml.newSerializer();
            try {
                // Indentation only affects layout; an IllegalStateException from setting it is
                // ignored and writing continues.
                xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            } catch (IllegalStateException ignored) {
            }
            xml.setOutput(out, "UTF-8");
            xml.startDocument(null, null);
            xml.startTag(null, "cheats");
            for (int i = 0; i < list.size(); i++) {
                Cheat cheat = (Cheat) list.get(i);
                xml.startTag(null, "cheat");
                xml.attribute(null, "type", cheat.type);
                // Empty names and enabled cheats omit their attributes, which loadCheats reads
                // back as an empty name and enabled.
                if (cheat.name != null && cheat.name.length() > 0)
                    xml.attribute(null, "name", cheat.name);
                if (!cheat.enabled)
                    xml.attribute(null, "enabled", "false");
                for (int j = 0; j < cheat.codes.length; j++)
                    xml.startTag(null, "code").text(cheat.codes[j]).endTag(null, "code");

                xml.endTag(null, "cheat");
            }

            xml.endTag(null, "cheats");
            xml.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeConsole(Console console) {
        consoles.remove(console);
    }
}
