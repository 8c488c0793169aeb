package com.adventnet.tools.utils;

import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Texts, font and menus of the tools' windows. When internationalised, a text is looked up by its
 * English form in the properties bundle (bundle name, search path, locale); otherwise, or when the
 * bundle lacks it, the English text is shown.
 */
public class ToolsUtils {

    public static boolean INTERNATIONALIZE = false;

    private static String bundleName;
    private static String searchPath = "."; // No I18N
    private static Locale locale = Locale.getDefault();
    private static Font font = new Font("Dialog", Font.PLAIN, 12); // No I18N
    private static ResourceBundle bundle;
    private static boolean bundleLoaded;

    public static synchronized void setBundleName(String name) {
        bundleName = name;
        bundleLoaded = false;
    }

    public static synchronized void setSearchPath(String path) {
        searchPath = path;
        bundleLoaded = false;
    }

    public static synchronized void setLocale(Locale newLocale) {
        locale = newLocale;
        bundleLoaded = false;
    }

    public static Font getFont() {
        return font;
    }

    public static void setFont(Font newFont) {
        font = newFont;
    }

    public static String getString(String key) {
        if (key == null || !INTERNATIONALIZE) {
            return key;
        }
        ResourceBundle messages = getBundle();
        if (messages != null) {
            try {
                return messages.getString(key);
            } catch (MissingResourceException e) {
                return key;
            }
        }
        return key;
    }

    private static synchronized ResourceBundle getBundle() {
        if (!bundleLoaded) {
            bundleLoaded = true;
            bundle = null;
            if (bundleName != null) {
                try {
                    URL[] urls = {new File(searchPath == null ? "." : searchPath).toURI().toURL()}; // No I18N
                    bundle = ResourceBundle.getBundle(bundleName, locale, new URLClassLoader(urls, ToolsUtils.class.getClassLoader()));
                } catch (Exception e) {
                    System.err.println("Unable to load the messages " + bundleName + " from " + searchPath + ": " + e); // No I18N
                }
            }
        }
        return bundle;
    }

    /** A menu with the text's translation; the mnemonic is the translated mnemonic text's first letter, else the given one. */
    public static JMenu createJMenu(String text, String mnemonicText, char mnemonic) {
        JMenu menu = new JMenu(getString(text));
        menu.setActionCommand(text);
        menu.setMnemonic(mnemonicOf(mnemonicText, mnemonic));
        menu.setFont(font);
        return menu;
    }

    /** A menu item with the text's translation; its action command is the English text. */
    public static JMenuItem createJMenuItem(String text, String mnemonicText, char mnemonic) {
        JMenuItem item = new JMenuItem(getString(text));
        item.setActionCommand(text);
        item.setMnemonic(mnemonicOf(mnemonicText, mnemonic));
        item.setFont(font);
        return item;
    }

    private static char mnemonicOf(String mnemonicText, char mnemonic) {
        String translated = getString(mnemonicText);
        return translated != null && !translated.isEmpty() ? translated.charAt(0) : mnemonic;
    }
}
