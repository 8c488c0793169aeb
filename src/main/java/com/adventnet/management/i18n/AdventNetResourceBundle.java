/*
 * Keeps one PropertyResourceBundle per locale string in a static map and answers each lookup from
 * the bundle for the current thread's user language, or from the system locale when the thread has
 * none. The constructor loads the system-locale bundle from a stream and records the instance that
 * getInstance returns. loadBundleForLocale adds further locales from EnglishToNative properties
 * files under the webnms.rootdir html folder.
 */
package com.adventnet.management.i18n;

import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * This class is used by AdventNetRb to retrieve all other language props file and to load it dynamically.
 */
public class AdventNetResourceBundle extends ResourceBundle
{
	/**
	 * Map keys take the same language_country form, for example "en_US".
	 */
	private static String systemLocale = NmsUtil.language+"_"+NmsUtil.country;
	public static Map<String, PropertyResourceBundle> resourceBundleMap = new HashMap<String, PropertyResourceBundle>();
	private static AdventNetResourceBundle adventNetResourceBindle = null;

	public static void setSystemLocale(String locale)
	{
		systemLocale = locale;
	}
        
        public static AdventNetResourceBundle getInstance()
        {
            return adventNetResourceBindle;
        }
        
        
	public AdventNetResourceBundle(InputStream stream) throws IOException
        {
		// Each construction overwrites the system-locale entry and replaces the shared instance.
		resourceBundleMap.put(systemLocale, new PropertyResourceBundle(stream));
        adventNetResourceBindle = this;
	}

	public void loadBundleForLocale(String locale)
	{
		locale = ( locale != null ? locale : systemLocale );
		//For en_US, we need to load the resource bundle
		if(!resourceBundleMap.containsKey(locale) || "en_US".equals(locale))
		{
			String path = System.getProperty("webnms.rootdir");
			String fileName = "EnglishToNative.properties";
			if(locale != null && !"".equals(locale) && !"en_US".equals(locale))
			{
				fileName = "EnglishToNative"+ "_" +locale+".properties";
				// substring(3,5) takes the two country letters, so "ja_JP" reads
				// html/jp/EnglishToNative_ja_JP.properties; locales shorter than five characters
				// throw StringIndexOutOfBoundsException.
				path = path + File.separator + "html" + File.separator + locale.substring(3,5).toLowerCase() + File.separator + fileName;
			}
			else if("en_US".equals(locale))
			{
				path = path + File.separator + "html" + File.separator + fileName;
			} else {
				// Reached only for an empty locale string, which loads nothing.
				return;
			}
			try
			{
                resourceBundleMap.put(locale, new PropertyResourceBundle(CommonUtil.openFile(new File(path))));
			}
			catch(Exception e)
			{
				// A failed load is printed and leaves the map unchanged.
				e.printStackTrace();
		    }
		}
	}




	/**
	 * Overriding the handleGetObject in ResourceBundle
	 * @param key String
	 * @return Object
	 */
	@Override
	public Object handleGetObject(String key) {
		PropertyResourceBundle resBund =  getResourceBundle();
		
		if ( resBund == null )
		{
			return null;
		}
		// Empty values count as missing: returning null lets the standard ResourceBundle lookup
		// treat the key as absent.
		if ( resBund.handleGetObject( key )!= null  && !"".equals(resBund.handleGetObject( key )) )
		{
			return resBund.handleGetObject(key);
		}
		return null;
	}

	@Override
	public Enumeration getKeys()
	{
		PropertyResourceBundle resBund =  getResourceBundle();
		// Throws NullPointerException when no bundle is loaded for the thread's language.
		return resBund.getKeys();
	}

	private PropertyResourceBundle getResourceBundle()
	{
		String userLanguage = MyThreadLocal.getUserLanguage();
		PropertyResourceBundle resBund = null;
		if(userLanguage == null) //No user language for this thread
		{
			resBund = resourceBundleMap.get(systemLocale);
		}
		else //UserLogged in
		{
			// The user language is used as the key directly, with no fallback to the system
			// locale, so an unloaded language makes handleGetObject return null.
			resBund = resourceBundleMap.get(userLanguage);
		}
		return resBund;
	}
}
