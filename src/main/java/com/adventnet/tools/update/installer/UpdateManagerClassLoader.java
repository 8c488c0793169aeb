package com.adventnet.tools.update.installer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the classes a patch brings (checkpoint handlers and their jars). With the class path, the
 * jars of the running program's class path are searched too, after the patch's own.
 */
public class UpdateManagerClassLoader extends URLClassLoader {

    private UpdateManagerClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public static UpdateManagerClassLoader getInstance(List<URL> dependencyURLs, boolean loadClassPath) throws MalformedURLException {
        List<URL> urls = new ArrayList<>(dependencyURLs);
        if (loadClassPath) {
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) { // No I18N
                if (!entry.isEmpty()) {
                    urls.add(new File(entry).toURI().toURL());
                }
            }
        }
        return new UpdateManagerClassLoader(urls.toArray(new URL[0]), UpdateManagerClassLoader.class.getClassLoader());
    }
}
