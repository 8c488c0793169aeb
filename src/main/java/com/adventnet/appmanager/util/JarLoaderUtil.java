/*
 * Builds one JarLoader for each supported JBoss version family from the .jar files in fixed
 * directories under ./classes/jboss, and hands them out by version key. The static initializer
 * creates every loader once, when the class loads. getJarLoader only returns references that
 * already exist. The 402, 401 and 40 loaders each combine the shared common jars with their
 * version's own directory. The AS7 loader uses only its own directory.
 */
package com.adventnet.appmanager.util;

import com.adventnet.adaptors.clients.JarLoader;

import java.io.File;
import java.util.Vector;

public class JarLoaderUtil {

	/**
	 * These fields are set once during class initialization and never reassigned afterwards.
	 */
	private static JarLoader jboss3xloader = null;
	private static JarLoader jboss40loader = null;
	private static JarLoader jboss401loader = null;
	private static JarLoader jboss402loader = null;
	private static JarLoader jboss7loader = null;

	

	static {
		// If initialization throws partway through, the exception is printed. Loaders created up
		// to that point stay set, and the rest remain null.
		try {
			initialiseJarLoaders();
		}catch(Exception exc) { exc.printStackTrace(); }
	}


	private static void initialiseJarLoaders() {

		System.out.println("jarloader to be intialised");
		String jarLocationCommon = null;

		String jarLocationJboss402= null;

		//jboss402loader ============================================

		Vector temp402 = new Vector();
		Vector temp7 = new Vector();
		//for jboss402
		jarLocationCommon = "./classes/jboss/common";
		temp402.addAll(JarLoaderUtil.getJars(jarLocationCommon));
		jarLocationJboss402 = "./classes/jboss/402";
		temp402.addAll(JarLoaderUtil.getJars(jarLocationJboss402));
		// The common jars are added before the 402-specific ones, so the Vector lists them in that
		// order.
		jboss402loader = new JarLoader(temp402);
		//for jboss as7
		temp7.addAll(JarLoaderUtil.getJars("./classes/jboss/as7"));
		// The AS7 loader gets no common jars, unlike the other versions.
		jboss7loader = new JarLoader(temp7);

		//  jboss401loader ===========================================
		Vector temp401= new Vector();

		//for jboss401
		jarLocationCommon = "./classes/jboss/common";
		temp401.addAll(JarLoaderUtil.getJars(jarLocationCommon));
		String jarLocationJboss401 = "./classes/jboss/401";
		temp401.addAll(JarLoaderUtil.getJars(jarLocationJboss401));
		jboss401loader = new JarLoader(temp401);

		//  jboss40loader and jboss32xloader ===========================================
		Vector temp32x = new Vector();
		Vector temp40 = new Vector();
		//for jboss40
		jarLocationCommon = "./classes/jboss/common";
		temp40.addAll(JarLoaderUtil.getJars(jarLocationCommon));
		String jarLocationJboss40 = "./classes/jboss/40";
		temp40.addAll(JarLoaderUtil.getJars(jarLocationJboss40));
		jboss40loader = new JarLoader(temp40);

		// The 3.x loader also takes the jars that sit directly in ./classes/jboss. getJars does
		// not look into subdirectories, so this adds only the top-level jars.
		temp32x.addAll(JarLoaderUtil.getJars("./classes/jboss"));
		temp32x.addAll(JarLoaderUtil.getJars("./classes/jboss/common"));
		temp32x.addAll(JarLoaderUtil.getJars("./classes/jboss/321"));



		jboss3xloader = new JarLoader(temp32x);

		System.out.println("jarloader intialised");

	}

	/**
	 * The key is compared ignoring case. JBOSS_HTTP60 shares the 402 loader, and any unknown key
	 * returns null. The version must not be null, because equalsIgnoreCase is called on it.
	 */
	public static JarLoader getJarLoader(String version) {
		System.out.println("getJarLoader==="+version);

		if(version.equalsIgnoreCase("JBOSS_HTTP60"))
			return jboss402loader;
		else if(version.equalsIgnoreCase("JBOSS_HTTP402"))
		{
			System.out.println("jboss402loader returned"+jboss402loader);
			return jboss402loader;
		}
		else if(version.equalsIgnoreCase("JBOSS_HTTP401"))
		{
			System.out.println("jboss401loader returned");
			return jboss401loader;
		}
		else if(version.equalsIgnoreCase("JBOSS_HTTP"))
		{
			System.out.println("jboss3xloader returned");
			return jboss3xloader;
		}
		else if(version.equalsIgnoreCase("JBOSS_HTTP40"))
		{
			System.out.println("jboss40loader returned");
			return jboss40loader;
		}
		else if(version.equalsIgnoreCase("JBOSS_HTTP7"))
		{
			return jboss7loader;
		}
		else 	
			return null;

	}





	/**
	 * Returns path Strings rather than File objects, for the .jar files directly inside dir.
	 */
	private static Vector getJars(String dir) {
		System.out.println("dir====="+dir);
		File f = new File(dir);
		Vector toRet = new Vector();

		// A missing path or a plain file gives an empty Vector, so that directory adds no jars.
		if(f.isDirectory())
		{
			File[] files = f.listFiles();
			String str = null;
			for(int i = 0;i < files.length; i++) {
				str = files[i].getPath();
				
				System.out.println("jars loaded=="+str);

				// Every entry is printed, but only names ending in ".jar" are kept.
				if(str.endsWith(".jar")) {
					toRet.add(str);
				}
			}
		}

		return toRet;
	}

}
