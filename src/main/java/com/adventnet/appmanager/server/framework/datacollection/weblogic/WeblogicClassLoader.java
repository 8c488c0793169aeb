package com.adventnet.appmanager.server.framework.datacollection.weblogic;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the WebLogic thin client classes from the client jar before asking the parent, so the
 * jar's own copies win over any other version on the server's class path. Java platform classes
 * always come from the parent.
 */
public class WeblogicClassLoader extends URLClassLoader {

	public WeblogicClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// The per-name lock keeps two threads from defining the same class twice in this loader.
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			// The JVM refuses to define java.* classes in a custom loader, so these go straight to
			// the parent.
			if (c == null && !name.startsWith("java.") && !name.startsWith("javax.")) {
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					// not in the client jar: the parent loads it below
				}
			}
			if (c == null) {
				c = getParent().loadClass(name);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}
}
