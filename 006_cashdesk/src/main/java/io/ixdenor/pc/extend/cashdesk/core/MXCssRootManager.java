/*
 * Edits the property lines of a .root CSS rule stored in a file. A new instance reads the file
 * found through MXResourcesManager into a map, and the setters change entries in that map. saveCss
 * rewrites the whole file from the map, and loadCss registers the file again as a user agent
 * stylesheet so JavaFX applies it. Changes reach the screen only after saveCss and then loadCss.
 */
package io.ixdenor.pc.extend.cashdesk.core;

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

    /**
     * Maps each property name to its value as written, including the trailing semicolon; for
     * example, "-fx-base: #333;" gives the key -fx-base and the value " #333;".
     */
    private HashMap<String, String> cssMap;

    private MXCssRootManager(String root) {
        cssMap = new HashMap<>();
        this.root = root;
        path = MXResourcesManager.getCssURL(root).getPath();
        initialize();
    }

    public MXCssRootManager initialize() {
        try {
            FileInputStream fis = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            try {
            // Skips blank lines and the .root and closing-brace lines. Each remaining line is
            // split at its first colon only, so colons inside url values stay in the value.
            br.lines()
                    .filter(e -> !e.trim().isEmpty() && !e.trim().startsWith(".root") && !e.trim().startsWith("}"))
                    .forEach(e -> {
                        String[] csses = e.trim().split(":", 2);
                        cssMap.put(csses[0], csses[1]);
                    });
            } finally {
                try {
                    br.close();
                    isr.close();
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is printed and leaves the map unchanged.
            e.printStackTrace();
        }
        return this;
    }

    public MXCssRootManager putCss(String key, String value) {
        cssMap.put(key, value);
        return this;
    }

    public MXCssRootManager setBackground(String path) {
        // The value ends with a semicolon to match what initialize reads, because saveCss writes
        // values without adding one.
        return putCss("-fx-background-image", String.format("url(%s);", path));
    }

    public String getBackground() {
        return cssMap.get("-fx-background-image");
    }

    public MXCssRootManager setRelativeBackground(String file) {
        // The url is resolved relative to the CSS file, pointing into the image folder one level
        // up.
        return putCss("-fx-background-image", String.format("url(../image/%s);", file));
    }

    public MXCssRootManager setBg(String file) {
        return putCss("-fx-background-image", String.format("url(../image/bg/%s);", file));
    }

    public void loadCss() {
        // The same URL is removed and then added again, so StyleManager registers it anew after
        // the file has been rewritten.
        StyleManager.getInstance().removeUserAgentStylesheet(MXResourcesManager.getCssURL(root).toExternalForm());
        StyleManager.getInstance().addUserAgentStylesheet(MXResourcesManager.getCssURL(root).toExternalForm());
    }

    public MXCssRootManager saveCss() {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(".root{");
            bw.newLine();
            // Because the map is a HashMap, properties are written in no fixed order. A write
            // failure on one line is printed, and the remaining lines are still written.
            cssMap.forEach((key, value) -> {
                try {
                    bw.write(key);
                    bw.write(":");
                    bw.write(value);
                    bw.newLine();
                } catch (IOException e) {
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


    /**
     * Each call builds a fresh instance that reads the file again, so edits that were not saved
     * are lost between calls.
     */
    public static MXCssRootManager getInstance(String root) {
        return new MXCssRootManager(root);
    }
}
