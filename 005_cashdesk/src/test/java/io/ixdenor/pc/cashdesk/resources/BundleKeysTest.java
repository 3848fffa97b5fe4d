/*
 * Walks every .java file under the main source tree, two directories above the working directory,
 * and picks out string-literal keys with one regular expression. Each key is looked up through
 * MXUtilsResources, and keys that throw MissingResourceException are collected as file and key
 * pairs, so one assertion lists them all.
 */
package io.ixdenor.pc.cashdesk.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasatro.frame.utils.MXUtilsResources;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The keys the cashdesk's sources hand to the bundle "application": getString on the bundle, the dialog
 * helpers named *Resource and the message key of ClientMessageReader4Internet.actionGetData.
 */
public class BundleKeysTest {

    /**
     * Group 1 takes the literal after getString on the listed receivers, or the first literal in a
     * call whose name ends in Resource before any semicolon; group 2 takes a word-only literal
     * closing an actionGetData call. Keys built from variables are not seen.
     */
    private static final Pattern KEY = Pattern.compile("(?:(?:getDefaultResourceBundle\\(\\)|\\brb|resourceBundle"
            + "|resources|MXUtilsResources)\\s*\\.\\s*getString\\(\\s*|Resource\\s*\\([^;\"]*)\"([^\"]+)\""
            + "|actionGetData\\([^;]*\"(\\w+)\"\\)");

    @Test
    public void everyKeyTheCodeReadsHasText() throws Exception {
        List<String> missing = new ArrayList<>();
        int read = 0;
        try (Stream<Path> files = Files.walk(Paths.get("../../src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher key = KEY.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (key.find()) {
                    String name = key.group(1) != null ? key.group(1) : key.group(2);
                    read++;
                    try {
                        MXUtilsResources.getString(name);
                    } catch (MissingResourceException e) {
                        missing.add(file.getFileName() + ": " + name);
                    }
                }
            }
        }
        // Fails if no key was read, so a wrong source path cannot pass with an empty result.
        assertTrue(read > 0);
        assertEquals(new ArrayList<>(), missing);
    }
}
