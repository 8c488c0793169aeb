package com.adventnet.adaptors.clients;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Loads an application server's client classes from its jars (given by path, File or URL), apart
 * from the product's own classes, so that servers of several versions can be reached at once.
 */
public class JarLoader extends URLClassLoader {

    public JarLoader(Collection jars) {
        // Parent-first: the loader of JarLoader is asked first, so a class it can see wins over
        // the jars' copy.
        super(toURLs(jars), JarLoader.class.getClassLoader());
    }

    /**
     * One jar, or several separated by ';'.
     */
    public JarLoader(String jars) {
        // Empty parts such as ";;" are dropped; null gives a loader with no jars.
        this(split(jars));
    }

    /**
     * Closes the jars; the loader loads nothing more afterwards.
     */
    public void dispose() {
        try {
            // Classes already loaded still work; only new loads from the jars stop.
            close();
        } catch (IOException e) {
            ClientFactory.getLogger().warn("Error while closing the jars", e);
        }
    }

    /**
     * Adds one more jar (a path) to the loader.
     */
    public void addJar(String jar) throws MalformedURLException {
        // A relative path is resolved against the working directory.
        addURL(new File(jar.trim()).toURI().toURL());
    }

    private static List<String> split(String jars) {
        List<String> list = new ArrayList<>();
        if (jars != null) {
            StringTokenizer tokens = new StringTokenizer(jars, ";");
            while (tokens.hasMoreTokens()) {
                list.add(tokens.nextToken());
            }
        }
        return list;
    }

    private static URL[] toURLs(Collection jars) {
        List<URL> urls = new ArrayList<>();
        if (jars != null) {
            // Anything besides a URL or File is taken as a path by its toString; null entries are
            // skipped and a bad one is logged, not thrown.
            for (Object jar : jars) {
                try {
                    if (jar instanceof URL) {
                        urls.add((URL) jar);
                    } else if (jar instanceof File) {
                        urls.add(((File) jar).toURI().toURL());
                    } else if (jar != null) {
                        urls.add(new File(jar.toString().trim()).toURI().toURL());
                    }
                } catch (MalformedURLException e) {
                    ClientFactory.getLogger().warn("Skipping jar " + jar, e);
                }
            }
        }
        return urls.toArray(new URL[0]);
    }
}
