/*
 * Reads the country and language from conf/AMServer.properties, picks a LicenseManager resource
 * bundle under working/html, and loads translated labels and the product name. It then hands
 * control to Wield for license validation and, in UI mode, the registration screen. When
 * wield.isBare() is true afterwards, it prints the license type, user, company and any evaluation
 * days, and creates working/classes/ugLe.lock. On success the process exits with status 0; any
 * exception is printed and main simply returns. checkPathTraversal is a separate static check that
 * main does not call.
 */
package com.adventnet.appmanager.updatemanager;

import com.adventnet.tools.prevalent.Wield;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.UIManager;

/**
 * Runs the license registration for the update manager, in UI or console mode,
 * and prints the license details afterwards.
 */

public class AppManagerRegistration
{ 
	/**
	 * Method to display the License details
	 * 
	 * @param args
	 */
    public static void main(String[] args)
    {
        try
        {
        	// console stays true for the graphical registration screen; any "-c" argument, matched
        	// case-insensitively, sets it false for text mode.
        	boolean console = true;
        	if(args.length != 0){
        		for(int i = 0;i < args.length; i++){
                    if(args[i].equalsIgnoreCase("-c")){
                    console = false;
                    break;
                    }
                }
        	}
        	boolean showlicenseagreement = false;
        	// The headless check runs only while still in UI mode, so an explicit -c never prints
        	// this warning.
        	if(console && GraphicsEnvironment.isHeadless()){
        		//when display is missing, switching over to console mode
                console = false;
                System.out.println("*************************************************************");
                System.out.println("WARNING! It seems that display is not supported in your system.\nHence the License registration is switching to console mode");
                System.out.println("*************************************************************");
        	}
        	
        	if(!console)
        	{
        		// The Upgrade system property is set only on the text-mode path.
        		System.setProperty("Upgrade", "true");//No I18N
        	}
        		Wield wield = Wield.getInstance();
        		Properties props = new Properties();
        		// Paths are relative to the working directory; a missing file, or a missing
        		// am.server.country causing locale.equalsIgnoreCase to throw, ends in the outer
        		// catch.
        		props.load(new FileInputStream("conf"+File.separator+"AMServer.properties"));//NO I18N
        		String locale = props.getProperty("am.server.country");
        		String language = props.getProperty("am.server.language");
        		String tempCountry = locale;
				 // Country "us" maps to the "en" folder and any other country is lowercased, e.g.
				 // language "ja" with country "JP" gives
				 // working/html/jp/LicenseManager_ja_JP.properties.
				 if(locale.equalsIgnoreCase("us"))
				 {
					 tempCountry="en";
				 }
				 else{
					 tempCountry = locale.toLowerCase();
				 }
				 String licensePropFilePath="working" + File.separator+"html"+ File.separator + tempCountry
       			 + File.separator +"LicenseManager_" + language+"_"+locale+ ".properties";
				 File licensePropFile = new File(licensePropFilePath);
				 // The bundle name is that same path without the .properties extension.
				 String setSearchPath="working" + File.separator + "html" + File.separator+ tempCountry + File.separator+"LicenseManager_"+ language+"_"+locale;
		         if (!licensePropFile.exists())
		         {
		        	 // If the localized properties file is absent, the English US bundle is used.
		        	 setSearchPath="working" + File.separator + "html" + File.separator+"en"+ File.separator+"LicenseManager_en_US";
		         }
        		wield.setBundleName(setSearchPath);

        		Properties enKeys = new Properties();
                if(language != null && language.equalsIgnoreCase("en"))
            	{
            		enKeys.load(new FileInputStream("working" + File.separator + "html" + File.separator+"en"+ File.separator+"EnglishToNative.properties"));//No I18N
            	}
            	else
            	{
            		// The folder name uses the lowercased country and the file suffix the
            		// uppercased one, e.g. working/html/jp/EnglishToNative_ja_JP.properties.
            		String filePath=(new File(".")).getCanonicalPath()+File.separator+"working" + File.separator + "html" + File.separator+locale.toLowerCase()+ File.separator+"EnglishToNative_"+language+"_"+locale.toUpperCase()+".properties";//NO I18N
                    File directoryPath = new File("working" + File.separator + "html");
                    File searchPath = new File(filePath);
                    try {
                        // The file loads only if its canonical path stays under working/html and
                        // it exists; otherwise enKeys stays empty and every label lookup below
                        // returns null.
                        if (searchPath.getCanonicalPath().startsWith(directoryPath.getCanonicalPath()) && searchPath.exists())
                        {
                            enKeys.load(new FileInputStream(filePath));
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                
               
                File f = new File("working" + File.separator + "conf" + File.separator + "OEM.txt"); //No I18N
                String productName;
    	       	Properties oem = new Properties();
                // A product name in working/conf/OEM.txt takes precedence over the translated one.
                if (f.exists()) {
                    oem.load(new FileInputStream("working" + File.separator + "conf"+ File.separator +"OEM.txt"));//No I18N
                    productName = oem.getProperty("licensemanager.company.product.name");
                } else {
                   productName = enKeys.getProperty("licensemanager.company.product.name");
                }

                // showlicenseagreement is always false at this point.
                wield.validateInvoke(productName, ".", console, "working" + File.separator + "classes",showlicenseagreement);//NO I18N
                if(console)
        		{
                	wield.invokeRegistrationScreen(UIManager.getLookAndFeel());
        		}	
                // License details are printed only when wield.isBare() is true.
                if(wield.isBare()){
                	Hashtable<String, String> licensetype = new Hashtable<String, String>();
                	licensetype.put("R", "Registered");
                	licensetype.put("T", "Evaluation");
                	licensetype.put("RT", "Runtime");
                	licensetype.put("F", "Free Edition");
                	System.out.println("\n"+enKeys.getProperty("am.updatemanager.licensedetails.text")+" \n");//No I18N
                	// A user type outside R, T, RT and F prints as null.
                	System.out.println(enKeys.getProperty("am.webclient.support.licensetype.heading")+" : "+licensetype.get(wield.getUserType()));//No I18N
                	System.out.println(enKeys.getProperty("webclient.topo.userName")+"      : "+wield.getUserName());//No I18N
                	System.out.println(enKeys.getProperty("am.webclient.supporttab.registercomapany.text")+"    : "+wield.getCompanyName());//No I18N
	       			if(wield.getUserType().equals("T")){
	       				System.out.println(enKeys.getProperty("am.updatemanager.evaluation.text")+" : "+wield.getEvaluationDays());//No I18N
	       			}
	       			File licenseUpgradeLockFile = new File("."+File.separator+"working"+File.separator+"classes"+File.separator+"ugLe.lock");
	       			// createNewFile leaves an existing lock file unchanged.
	       			licenseUpgradeLockFile.createNewFile();	       		
                }
                System.exit(0);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    // for handling absolute path and relative path normalization in a specific format.
	public static boolean checkPathTraversal(String path) {
		// Returns true for any relative path, whatever the checks below find.
		boolean toreturn = false;
		File f = new File(path);
		if(!f.isAbsolute()) {//checks absolute path
			toreturn = true;
		}
		String pathUsingCanonical = null;
		String pathUsingAbsolute = null;
		try {
			// Any exception while resolving the path is treated as a failure and returns true.
			pathUsingCanonical = f.getCanonicalPath();//Canonical Path
			pathUsingAbsolute = f.getAbsolutePath();//Absolute Path
			if (pathUsingCanonical != null && pathUsingAbsolute != null) {
				// Canonical and absolute forms differ when the path has "." or ".." segments or
				// symlinks, e.g. "/opt/a/../b" resolves to "/opt/b" and returns true; when they
				// match, a remaining "../" or "..\\" still returns true.
				if (pathUsingCanonical.equals(pathUsingAbsolute)) {
					//path with single dot "." are considered relative and path with double dot ".." are considered path traversal
					if(path.contains("../") || path.contains("..\\")) {
						toreturn = true;
					}
				} else {
					toreturn = true;
				}
			} else {
				toreturn = true;
			}
		} catch (Exception e) {
			toreturn = true;
			e.printStackTrace();
		}
		return toreturn;
	}
}
