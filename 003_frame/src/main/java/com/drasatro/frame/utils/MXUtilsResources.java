/*
 * Loads ResourceBundles by name and locale and keeps each one in a static map so that later
 * requests reuse it; the shorter overloads fill in the JVM's default locale and the "application"
 * bundle.
 */
package com.drasatro.frame.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class MXUtilsResources {
  private static final HashMap<String, ResourceBundle> resourceBundleMap = new HashMap<String, ResourceBundle>();

  public static ResourceBundle getDefaultResourceBundle() {
    return getResourceBundle("application");
  }

  public static String getString(String key) {
    // ResourceBundle.getString throws MissingResourceException when the key is absent.
    return getDefaultResourceBundle().getString(key);
  }

  public static ResourceBundle getResourceBundle(String bundleName, Locale locale) {
    // The cache key is the bundle name together with the locale, so each locale gets its own
    // bundle.
    String cacheKey = bundleName + "|" + locale;
    if (!resourceBundleMap.containsKey(cacheKey)) {
      // getBundle throws MissingResourceException when no bundle is found, and nothing is stored
      // in that case.
      resourceBundleMap.put(cacheKey, ResourceBundle.getBundle(bundleName, locale));
    }
    return resourceBundleMap.get(cacheKey);
  }

  public static ResourceBundle getResourceBundle(String bundleName) {
    return getResourceBundle(bundleName, Locale.getDefault());
  }
}
