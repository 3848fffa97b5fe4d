/*
 * Edits the .root rule of one JavaFX user-agent stylesheet as key/value pairs. The constructor
 * resolves the file for a name through MXResourcesManager and loads its declarations into cssMap.
 * The setters replace entries in the map, saveCss rewrites the whole file from the map, and
 * loadCss removes and re-adds the stylesheet with StyleManager so it is read again. getInstance
 * builds a fresh instance on each call, so two instances for the same name keep separate maps and
 * the later saveCss overwrites the earlier one.
 */
package io.ixdenor.pc.cashdesk.core;

import com.sun.javafx.css.StyleManager;
import com.drasatro.javafx.manager.MXResourcesManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class MXCssRootManager {
    private String root;
    private String path;
    private HashMap<String, String> cssMap;

    private MXCssRootManager(String root) {
        cssMap = new HashMap<>();
        this.root = root;
        // The resource URL's path is used directly as a file path for both reading and writing.
        path = MXResourcesManager.getCssURL(root).getPath();
        initialize();
    }

    /**
     * Every non-empty line holding a ":" and not starting with ".root" or "}" is trimmed and split
     * at the first ":". The key is the text before the first colon and the value the text after it,
     * trailing ";" included. Lines with no colon are skipped.
     */
    public MXCssRootManager initialize() {
        try {
            FileInputStream fis = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            br.lines()
                    .filter(filterString -> {
                        return !filterString.trim().isEmpty() &&
                                filterString.contains(":") &&
                                !filterString.trim().startsWith(".root") &&
                                !filterString.trim().startsWith("}");
                    })
                    .forEach(action -> {
                        // Example: the line "  -fx-base: #fff;" trims and splits into key
                        // "-fx-base" and value " #fff;", leading space kept, which saveCss writes
                        // back as "-fx-base: #fff;".
                        String[] csses = action.trim().split(":", 2);
                        // A key that appears twice keeps its last value.
                        cssMap.put(csses[0], csses[1]);
                    });
            try {
                br.close();
                isr.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return this;
    }

    public MXCssRootManager putCss(String key, String value) {
        cssMap.put(key, value);
        return this;
    }

    public MXCssRootManager setBackground(String value) {
        // The trailing ";" is part of the stored value because saveCss writes values verbatim; for
        // example, setBg("a.png") stores "url(../image/bg/a.png);".
        putCss("-fx-background-image", String.format("url(%s);", value));
        return this;
    }

    public String getBackground() {
        // Returns the whole stored text, url(...) and ";" included, or null if the key was never
        // loaded or set.
        return cssMap.get("-fx-background-image");
    }

    public MXCssRootManager setRelativeBackground(String value) {
        putCss("-fx-background-image", String.format("url(%s);", "../image/" + value));
        return this;
    }

    public MXCssRootManager setBg(String value) {
        putCss("-fx-background-image", String.format("url(%s);", "../image/bg/" + value));
        return this;
    }

    /**
     * Reads the file, not cssMap, so changes only take effect after saveCss.
     */
    public void loadCss() {
        StyleManager.getInstance().removeUserAgentStylesheet(MXResourcesManager.getCssURL(root).toExternalForm());
        StyleManager.getInstance().addUserAgentStylesheet(MXResourcesManager.getCssURL(root).toExternalForm());
    }

    public MXCssRootManager saveCss() {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(osw);
            // Writes ".root{", one "key:value" line per entry in HashMap iteration order, not the
            // original file order, then "}"; all other rules in the file are dropped.
            bw.write(".root{");
            bw.newLine();
            cssMap.forEach((key, value) -> {
                try {
                    bw.write(key);
                    bw.write(":");
                    bw.write(value);
                    bw.newLine();
                } catch (IOException e) {
                    // A failed entry is printed and skipped, and the loop goes on with the rest.
                    e.printStackTrace();
                }
            });
            bw.write("}");
            bw.flush();
            osw.flush();
            fos.flush();
            bw.close();
            osw.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public static MXCssRootManager getInstance(String root) {
        return new MXCssRootManager(root);
    }
}
