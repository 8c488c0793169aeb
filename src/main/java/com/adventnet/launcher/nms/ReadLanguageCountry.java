/*
 * Loads the country and language lists from a classpath text file, sorting each trimmed line into
 * one of two vectors by the most recent <LANGUAGE> or <COUNTRY> marker line.
 */
package com.adventnet.launcher.nms;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class ReadLanguageCountry
{
    /**
     * Both stay null until readLanguageAndCountry runs; callers read them directly afterwards.
     */
    public Vector langVect = null;
    public Vector countryVect = null;
    public void readLanguageAndCountry()
    {
        try
        {
            InputStream stream = getClass().getResource("/com/adventnet/nms/startclient/LanguagesAndCountries.txt").openStream();
            boolean langBool=false;
            boolean countBool=false;
            langVect = new Vector(10,1);
            countryVect = new Vector(10,1);
            BufferedReader buffClient=new BufferedReader(new InputStreamReader(stream));
            String line="";
            // Lines before the first marker are dropped, and blank lines after a marker are added
            // as empty strings.
            while ((line=buffClient.readLine()) != null)
            {
				line=line.trim();
				if(line.equals("<LANGUAGE>"))
				{
					langBool=true;
					countBool=false;
					continue;
				}
				else if(line.equals("<COUNTRY>"))
				{
					langBool=false;
					countBool=true;
					continue;
				}
				else if ((langBool) && !(countBool))
				{
					langVect.addElement(line);
				}
				else if ((!langBool) && (countBool))
				{
					countryVect.addElement(line);
				}
			}

			stream.close();
        }
        catch (Exception e)
        {
            System.err.println("Exception occured while reading language and country for application client: "+e);
            e.printStackTrace();
        }
    }
    public static void main(String s[])
    {
        ReadLanguageCountry rlc = new ReadLanguageCountry();
        rlc.readLanguageAndCountry();
    }
}
