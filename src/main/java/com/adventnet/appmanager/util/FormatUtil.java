/*
 * Formatting and text helpers for numbers, byte sizes, durations, dates, HTML fragments and
 * localized strings, plus masking of secrets in SQL queries and log text. Every number-formatting
 * method shares the static locale and numberFormat, and several of them change its fraction-digit
 * limits without restoring them, so a result can depend on which method ran last. Localized text
 * goes from getString through NmsUtil or the OEM property bundle, then getRebrandedI18nValue and
 * replacingStringValue, which call findAndReplaceAll. Report file names take their date and time
 * patterns from global configuration read through DBUtil.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.NmsUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FormatUtil {

	/**
	 * Starts as US; only setNumberFormat() changes it, to French, and formatBytesToMB(String,
	 * Locale) changes numberFormat without touching this field.
	 */
	private static Locale locale = Locale.US;
	/**
	 * Shared by formatNumber and the formatBytesTo* methods, which set its fraction digits in
	 * place (0..3, or 1..2 then 0..0), so those limits carry over into later calls.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance(locale);
	/**
	 * Function names whose calls hideSensitiveData masks in read queries; they are matched as
	 * substrings of the lower-cased query.
	 */
	private static String[] sensitiveKey = {"pgp_sym_decrypt", "pgp_sym_decrypt_bytea", "hashbytes", "md5", "decryptbypassphrase","decode"};
	/**
	 * Used instead of sensitiveKey when the lower-cased query starts with insert, update or
	 * delete.
	 */
	private static String[] sensitiveKeyForInsert = {"pgp_sym_encrypt", "pgp_sym_encrypt_bytea", "hashbytes", "md5", "encryptbypassphrase","encode"};
        /**
         * Regex mapped to its masked replacement, applied with String.replaceAll by
         * hideSensitiveDataForLog; HashMap iteration order is unspecified, so no pattern may
         * depend on another having run first.
         */
        public static HashMap<String, String> sensitiveKeyMap = new HashMap<String, String>();      
        private static final String PRODUCTNAME = "Applications Manager";
        private static final String COMPANYPRODUCTNAME = "CalvoDex "+PRODUCTNAME;
        /**
         * Key mapped to the default name it stands for; replacingStringValue looks up both KEY and
         * COMPANY_KEY.
         */
        public static Map<String, String> customRebrandingReplaceables = new HashMap<String, String>();

	// Regex -> masked replacement used when hiding secrets in log messages,
	// and the product names that custom rebranding replaces.
	static {
		sensitiveKeyMap.put("apikey=[A-Za-z0-9]{32}", "apikey=****");
		sensitiveKeyMap.put("apikey=RUM[A-Za-z0-9]{32}", "apikey=****");
		sensitiveKeyMap.put("reset_password_token=[A-Za-z0-9]{32}", "reset_password_token=****");
		// The trailing "$" makes this pattern match only when the key ends the message.
		sensitiveKeyMap.put("license.key=APMI_[A-Za-z0-9]{64}$", "license.key=****");
		sensitiveKeyMap.put("eeSyncKey=[A-Za-z0-9]{24}", "eeSyncKey=****");
		// Keeps the first 16 hex digits through group $1 and masks the next 16, e.g. HK_ followed
		// by 32 hex digits becomes HK_ plus the first 16 and "****".
		sensitiveKeyMap.put("HK_([A-Fa-f0-9]{16})[A-Fa-f0-9]{16}", "HK_$1****");
		sensitiveKeyMap.put("apiKey=[A-Za-z0-9]{32}", "apiKey=****");
		sensitiveKeyMap.put("auth_token=[\\p{L}\\p{N}-_\\s]+", "auth_token=****");
		sensitiveKeyMap.put("MAS_APIKEY=[A-Za-z0-9]{32}", "MAS_APIKEY=****");
		sensitiveKeyMap.put("MSAPIkeys=[A-Za-z0-9]{32}", "MSAPIkeys=****");
		sensitiveKeyMap.put("APIKEY=[A-Za-z0-9]{32}", "APIKEY=****");
		sensitiveKeyMap.put("custID=SERVER_[a-zA-Z0-9]{0,100}", "custID=****");
		sensitiveKeyMap.put("CUSTOMERID=SERVER_[a-zA-Z0-9]{0,100}", "CUSTOMERID=****");
		sensitiveKeyMap.put("deviceKey=SERVER_[a-zA-Z0-9]{0,100}", "deviceKey=****");
		sensitiveKeyMap.put("authtoken=[\\p{L}\\p{N}-_\\s]+", "authtoken=****");
		sensitiveKeyMap.put("TECHNICIAN_KEY=[a-zA-Z0-9\\-]{0,100}", "TECHNICIAN_KEY=****");
		sensitiveKeyMap.put("REST_API_KEY=[a-zA-Z0-9\\-]{0,100}", "REST_API_KEY=****");
		sensitiveKeyMap.put("ACCESS_TOKEN=[a-zA-Z0-9\\.\\-]{0,100}", "ACCESS_TOKEN=****");
		sensitiveKeyMap.put("publishkey=[A-Za-z0-9]{32}", "publishkey=****");
		sensitiveKeyMap.put("dashboardPublishkey=[A-Za-z0-9]{32}", "dashboardPublishkey=****");
		sensitiveKeyMap.put("publishWidgetKey=[A-Za-z0-9]{32}", "publishWidgetKey=****");
		// Masks up to the next "&" or whitespace, so "password=abc&user=x" becomes
		// "password=****&user=x".
		sensitiveKeyMap.put("password=[^&\\s]+", "password=****");
		sensitiveKeyMap.put("passphrase=[^&\\s]+", "passphrase=****");
		// Matches letters A-Z, digits 2-7, spaces and any trailing "=" padding.
		sensitiveKeyMap.put("totpKey=[A-Za-z2-7 ]+=*", "totpKey=****");
		customRebrandingReplaceables.put("PRODUCTNAME", "Applications Manager");
		customRebrandingReplaceables.put("COMPANY_PRODUCTNAME", "CalvoDex Applications Manager");
		customRebrandingReplaceables.put("SERVICEDESKPLUS", "ServiceDesk Plus");
		customRebrandingReplaceables.put("COMPANY_SERVICEDESKPLUS", "CalvoDex ServiceDesk Plus");
		customRebrandingReplaceables.put("OPMANAGER", "OpManager");
		customRebrandingReplaceables.put("COMPANY_OPMANAGER", "CalvoDex OpManager");
	}

	/**
	 * Any other value of the "locale" system property leaves the current locale and formatter
	 * unchanged; nothing resets them to US.
	 */
	public static void setNumberFormat(){
		if("fr_FR".equals(System.getProperty("locale"))){
			locale= Locale.FRENCH;
			numberFormat = NumberFormat.getInstance(locale);
		}
	}

  /**
   * Builds a new formatter on each call from the current locale, so the shared numberFormat is not
   * affected.
   */
  public static DecimalFormat setNumberFormat(String pattern){
         DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
         formatter.applyPattern(pattern);
         return formatter;
 }

	/**
	 * val is epoch milliseconds as text; it uses the JVM default locale and zone, not the class
	 * locale, and any input that fails Long.parseLong comes back unchanged.
	 */
	public static String formatDT( String val ){
		if (val == null) {
			return val;
		}
		try {
			val = DateFormat.getDateTimeInstance( DateFormat.MEDIUM,
					DateFormat.SHORT ).format( new Date( Long.parseLong(val) ) );
		} catch (Exception e) {
		}
		return val;
	}

        public static String formatDateTimeWithZoneID(long timeInMillis) {
                // The default pattern gives month, day, year, 12-hour time with am/pm marker and
                // the zone name.
                return formatDateTimeWithZoneID(timeInMillis, "MMM d, yyyy h:mm a z");
        }

        /**
         * An invalid pattern makes ofPattern throw; the exception is logged at debug level and the
         * raw milliseconds are returned as digits.
         */
        public static String formatDateTimeWithZoneID(long timeInMillis, String dateTimeFormat) {
                try {
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateTimeFormat);
                        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(timeInMillis), ZoneId.systemDefault()).format(formatter);
                } catch (Exception e) {
                        AMLog.debug("FormatUtil::formatDateTimeWithZoneID::Exception in formatting Date and Time::" + e.getMessage());
                        return String.valueOf(timeInMillis);
                }
        }

	/**
	 * Uses whatever fraction-digit limits the shared formatter holds; under US symbols 1234567
	 * gives "1,234,567".
	 */
	public static String formatNumber(long val){
		try {
			return (numberFormat.format(val));
		} catch (Exception e) {
			return(String.valueOf(val));
		}
	}

    public static String formatNumber( Object val ) { ///Format number to 3 decimal places
		String retStr = "";
		if (val == null) {
			return null;
		}

		retStr = val.toString();

		// These limits stay set after the call; formatBytesTo* later overwrite them.
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);

		try {
			// Example: "1234.56789" parses to a double and prints as "1,234.568" under US symbols;
			// text that does not parse is returned as its toString().
			retStr = numberFormat.format( Double.parseDouble( val.toString() ) );

		} catch (NumberFormatException nfe) {
		} catch (Exception e) {

		}
		return (retStr);
	}

public static int getAsInt(Object val)
{
    // null and any unparseable text both give 0; a Number is narrowed with intValue, so 3.9 gives
    // 3, while the string "3.9" fails parseInt and also gives 0.
    if (val == null) {return 0;}
    if (val instanceof Number) {return ((Number)val).intValue();}
    try
    {
        return Integer.parseInt(val.toString().trim());
    }
    catch (Exception e)
    {
        return 0;
    }
}
public static double getAsDouble(Object val)
{
    // null and unparseable text both give 0.0, which callers cannot tell apart from a real zero.
    if (val == null) {return 0.0D;}
    if (val instanceof Number) {return ((Number)val).doubleValue();}
    try
    {
        return Double.parseDouble(val.toString().trim());
    }
    catch (Exception e) {}
    return 0.0D;
}


/**
 * Returns an empty string if the value passed to it is null
 */

public static String getAsString(Object val)
{
    // Non-null values are trimmed as well.
    if (val == null) { return ""; }
    return val.toString().trim();
}

	public static String formatBytesToKB(String val){
		if (val == null) {
			return val;
		}
		String retStr = val;

		try {
			// One to two decimals for the result; e.g. "1536" gives 1536/1024 = 1.5, printed
			// "1.5".
			numberFormat.setMinimumFractionDigits(1);
			numberFormat.setMaximumFractionDigits(2);
			val = numberFormat.format( Double.parseDouble(val)/(1024) );

			// Leaves the shared formatter at zero decimals; this reset is skipped when parsing
			// throws, so the 1..2 limits then stay in place.
			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);
		} catch (NumberFormatException nfe) {
		} catch (Exception e) {

		}
		return (val);
	}

	public static String formatBytesToMB(String val){
		if (val == null) {
			return val;
		}
		String retStr = val;

		try {
			numberFormat.setMinimumFractionDigits(1);
			numberFormat.setMaximumFractionDigits(2);
			// Divides by 1048576 (1024 × 1024); e.g. "1572864" gives "1.5".
			val = numberFormat.format( Double.parseDouble(val)/(1048576) );

			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);
		} catch (NumberFormatException nfe) {
		} catch (Exception e) {

		}
		return (val);
	}
	public static String formatBytesToMB(String val, Locale lcl) { ///NO I18N
		if (val == null) {
			return val;
		}
		String retStr = val;

		try {
			// Replaces the shared formatter, so later calls of every formatting method use lcl's
			// symbols until setNumberFormat replaces it again; with Locale.GERMAN, "1572864" gives
			// "1,5".
			numberFormat = NumberFormat.getInstance(lcl);
			numberFormat.setMinimumFractionDigits(1);
			numberFormat.setMaximumFractionDigits(2);
			val = numberFormat.format( Double.parseDouble(val)/(1048576) );

			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);
		} catch (NumberFormatException nfe) {
		} catch (Exception e) {

		}
		return (val);
	}

	// Replaces every occurrence of patternArg at or after fromArg with insertStringArg
	public static String replaceStringBySpecifiedString( String origString, String patternArg, String insertStringArg, int fromArg )
    {
        int from = fromArg;
        int to = fromArg;

        // A pattern of length 1 is searched with indexOf(int), other lengths with indexOf(String).
        int step = patternArg.length();
        int patternChar = step==1? (int)(patternArg.charAt(0)) : 0;

        // Returns the input unchanged for a negative start, a start past the last position the
        // pattern fits, or an empty pattern, which would otherwise never advance.
        if(from < 0 || from > (origString.length()-step) || step == 0) {
            return origString;
        }

        StringBuffer processedString = new StringBuffer(origString.length());

        // Text before fromArg is copied without being searched.
        if(from > 0) {
            processedString.append(origString.substring(0,from));
        }

        while(true){
            if (step == 1) {
                to = origString.indexOf(patternChar,from);
            }else{
                to = origString.indexOf(patternArg,from);
            }
            if(to < 0) {
                processedString.append(origString.substring(from));
                break;
            }
            processedString.append(origString.substring(from,to));
            processedString.append(insertStringArg);
            // Searching resumes after the match, so inserted text is never rescanned: replacing
            // "a" with "aa" in "aba" gives "aabaa".
            from = to+step;
        }
        return processedString.toString();
    }

    public static String getTruncatedAlertMessage (String messageArg){
    	// Truncates at 55 characters unless a ". " occurs earlier.
    	return getTruncatedAlertMessage(messageArg, 55); // NO I18N
    }
    /**
     * This function truncates the alert message before the first ". " or at maxlength.
     */
    public static String getTruncatedAlertMessage (String messageArg, int maxlength){
    	   String message = removeBr(messageArg);
		   // List and <br> tags are stripped before decoding, so the 55-character limit counts
		   // only the remaining text.
		   message = EnterpriseUtil.decodeString(message);
    	   int length = message.length();  
    	   int indexofdot =  message.indexOf(". ");
    	   if(indexofdot != -1){
    		   if (indexofdot < maxlength){
    			   return (message.substring(0, indexofdot));
    		   }
    		   else {
    			   return (message.substring(0, maxlength));
    		   }
    	   }
    	   // A message no longer than maxlength comes back whole; substring(0, maxlength) of a
    	   // message exactly maxlength long is also the whole message.
    	   if (length < maxlength) {
    		   return (message);
    	   }
    	   else{
    		   return (message.substring(0, maxlength));
    	   }
    }

    /**
	 * Removes the <br> and <li></li> from the code.
	 * @param arg
	 * @return filtered code
	 */
	public static String removeBr(String arg){
		// Only the exact lower-case tags are removed; "<BR>" or "<br/>" stay.
		return replaceStringBySpecifiedString(removeListTags(arg) , "<br>" , "" , 0);
	}

	/**
	 * Removes the <li></li> and order list tags.
	 * @param arg
	 * @return filtered string
	 */
	public static String removeListTags(String arg){
		String removeli = replaceStringBySpecifiedString(arg , "<li>" , "" , 0);
		 removeli = replaceStringBySpecifiedString(removeli , "</li>" , "" , 0);
		 removeli = replaceStringBySpecifiedString(removeli , "<ol>" , "" , 0);
		 removeli = replaceStringBySpecifiedString(removeli , "</ol>" , "" , 0);
		 return removeli;
	}
	   /**
     *  Trims a given string to the given length
     *  If  the string is trimmed,
     *  then the tail of the string will contain "..."
     */
    
    public static String getTrimmedText(String stringToTrim,int lengthOfTrimmedString){
    	// Defaults to false, so the length is first passed through
    	// AppManagerUtil.getWebclientDisplayLength.
    	return getTrimmedText(stringToTrim,lengthOfTrimmedString,false);
    }
    public static String getTrimmedText(String stringToTrim,int lengthOfTrimmedString,boolean useGivenLengthForStringTrim)
    {
    	if (!useGivenLengthForStringTrim){
    		lengthOfTrimmedString=AppManagerUtil.getWebclientDisplayLength(lengthOfTrimmedString);
    	}
    	
        // null, a non-positive length or a string that already fits is returned unchanged.
        if(stringToTrim == null || lengthOfTrimmedString <= 0 || stringToTrim.length() <= lengthOfTrimmedString)
            return stringToTrim;

        // The result is exactly the limit long, three of which are the dots: "abcdefghij" with 8
        // gives "abcde...".
        return stringToTrim.substring(0, lengthOfTrimmedString - 3) +  "..."; //No I18N
     }
	     /**
	      * Keeps the first half of the limit, then "...", then the last lastPartStartsfrom
	      * characters: "abcdefghijkl" with 6 and 3 gives "abc...jkl".
	      */
	     public static String getformatedText(String stringToTrim,int lengthOfTrimmedString,int lastPartStartsfrom)
	    {
	    	 
	        if(stringToTrim != null && stringToTrim.length() > lengthOfTrimmedString)
	        	return  (stringToTrim.substring(0, lengthOfTrimmedString/2) +  "..." + stringToTrim.substring( stringToTrim.length()-lastPartStartsfrom, stringToTrim.length()));
	      return stringToTrim;	
	     }
    /**
     * Utility to break the continuous string 
     * into multiple parts for string wrapping in browser
     * @param stringToModify
     * @param lengthOfContinuousString - no of chars after which space is added.
     * @return modified string
     */
    public static String addBlankLiterals(String stringToModify,int lengthOfContinuousString) {
    	try {
    	String[] result = stringToModify.trim().split("\\s");      
    	StringBuffer sb = new StringBuffer();
    	for(int i = 0; i < result.length; i ++) {
    		if (result[i].length()>lengthOfContinuousString){
    			// oldlength starts at where this word begins and grows by one per inserted space,
    			// keeping later insert positions aligned with the shifted text.
    			int oldlength = sb.length();
    			sb.append(result[i]);
    			for (int j =1; j<=result[i].length()/lengthOfContinuousString;j++){
    				// Example with limit 3: "abcdefgh" becomes "abc defgh" after the first insert
    				// at 3, then "abc def gh" after the second at 7.
    				sb.insert((oldlength+j*lengthOfContinuousString),' ');
    				oldlength++;
    			}
    			sb.append(" ");
    		}
    		else {
    			sb.append(result[i]).append(" ");
    		}
    	} 
    	stringToModify = sb.toString();  
    	}
    	catch (Exception e){
    		e.printStackTrace();
    	}

    	return stringToModify;
    	}

	/**
	 * Prints sample outputs of the truncation, number, date and byte helpers to standard output.
	 */
	public static void main(String[] args) {
         System.out.println(" getTruncatedAlertMessage"+FormatUtil.getTruncatedAlertMessage("Resource up.<br> I am up. < 55"));
		 System.out.println(" getTruncatedAlertMessage"+FormatUtil.getTruncatedAlertMessage("Resource up<br> My length is greater than the maximum length that aasdadas d dasd das d da das da of 55."));
		 System.out.println("number "+FormatUtil.formatNumber("1212121"));
		 System.out.println("date "+ FormatUtil.formatDT("43331212121"));
		 System.out.println("Megabyte" +FormatUtil.formatBytesToMB("1024000000")); //No I18N
	}

	public static String findReplace(String str, String find, String replace)
	{
		// String.replace treats find literally; null input gives an empty string, not null.
		return (str!=null)?str.replace(find,replace):new String();
	}

	public static String getContentsAsString(String fileNameArg) throws IOException{
		    RandomAccessFile rda = null;
		    try{
				rda = new RandomAccessFile(fileNameArg,"r");
		      // Reads the whole file into one array, sized by casting the file length to int, and
		      // decodes it with the platform default charset.
		      byte[] bt = new byte[ (int) rda.length()];
				rda.readFully(bt);
		      return ( new String(bt) );
		    }finally {
		      // Close failures are ignored so they do not replace the method's result or its
		      // exception.
		      if(rda!=null)try{rda.close();}catch(Exception e){}
		    }
	}

    public static String getString(String i18nKey){
        try{
		   // The OEM bundle is used only when OEM mode is on and the bundle is loaded; a missing
		   // key or a NullPointerException falls back to NmsUtil, and this path applies no
		   // rebranding.
		   if(OEMUtil.isOEM() && OEMUtil.oemEtoNProperties != null){
			   try{
				return	OEMUtil.oemEtoNProperties.getString(i18nKey);
			   }catch(MissingResourceException e){
				 return NmsUtil.GetString(i18nKey);
			   }catch(NullPointerException ne){
				 return NmsUtil.GetString(i18nKey);
			   }
		   }else{
			   String i18nValue = NmsUtil.GetString( i18nKey);
               // Rebranding applies only to text from NmsUtil, not to text from the OEM bundle.
               if (OEMUtil.isCustomRebranded()) {
                   i18nValue = getRebrandedI18nValue(i18nValue);
               }
			   return i18nValue;
		   }
		}catch(Exception exe){
		 exe.printStackTrace();
		}
        // Reached only when an exception escapes the lookups; the key itself is returned as the
        // text.
        return i18nKey;
     }

    /*
     *	This method will return the i18n value of the provided i18n key based on the user's locale.
     *	It is meant for backend code that is not driven by a user request but
     *		needs to decide the language based on the user id.
     */
    public static String getString(String i18nKey, String user){
        // lang first holds the user's language and is then reused for the result; if an exception
        // escapes, the method returns whatever lang holds at that point.
        String lang = Constants.userLanguage.get(user);
        try{
		   if(OEMUtil.isOEM() && OEMUtil.oemEtoNProperties != null){
			   try{
				lang = OEMUtil.oemEtoNProperties.getString(i18nKey);
			   }catch(MissingResourceException e){
				 lang = NmsUtil.GetString(i18nKey, lang);
			   }catch(NullPointerException ne){
				 lang = NmsUtil.GetString(i18nKey, lang);
			   }
		   }else{
			   lang = NmsUtil.GetString( i18nKey, lang);
               if (OEMUtil.isCustomRebranded()) {
                   lang = getRebrandedI18nValue(lang);
               }
		   }
		}catch(Exception exe){
		 exe.printStackTrace();
		}
        return lang;
     }
    /*
     *	This method will call the getString method to get the i18n value of the i18n key and it will format it with the replaceable params passed as the second argument
     *
     */
    public static String getString( String i18nKey, Object[] replaceableParams){
    // MessageFormat fills {0}, {1}… from the array: text "Down for {0} mins" with {5} gives "Down
    // for 5 mins"; single quotes in the text act as MessageFormat escapes.
    return MessageFormat.format( getString(i18nKey),  replaceableParams);
    }

    /*
     * Returns the English value of the key.
     */
    public static String getStringEn(String i18nKey) {
        return NmsUtil.GetStringEn(i18nKey);
    }

    /*
     * Returns the English value of the key irrespective of any configuration.
     */
    public static String getStringEn(String i18nKey, Boolean printStackTrace) {
        return NmsUtil.GetStringEn(i18nKey, printStackTrace);
    }
    /*
     * Splits a comma-separated list of ignored disks.
     */
    public static ArrayList getIgnoredDisks(String disk){
        ArrayList ar = new ArrayList();
        try{
            if(disk == null || disk.equals("")){
                return ar;
            }
            StringTokenizer st = new StringTokenizer(disk, ",");//No I18N
            while(st.hasMoreTokens()){
                ar.add(st.nextToken());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return ar;
    }

    public static void printQueryChange(String filename, String oldq, String newq){
	}

    /**
     * Joins the elements with commas: [a, b, c] gives "a,b,c"; an empty vector leaves result null,
     * so lastIndexOf throws NullPointerException.
     */
    public static String convertArrayToString(Vector data)	{
    	String result = null;

	    for (Iterator i = data.iterator(); i.hasNext(); ) {
	      String param = (String) i.next();

	      if (result == null) {
	        result = param + ",";
	      }
	      else {
	        result = result + param + ",";
	      }
	    }

	    // Drops the comma appended after the last element.
	    int index = result.lastIndexOf( "," );
	    result = result.substring(0, index);

	    return result;
    }


  /**
   * Null or blank input gives "" rather than null; each match is replaced left to right and
   * replacements are not rescanned, e.g. "a.b.c" with "." to "/" gives "a/b/c".
   */
  public static String findAndReplaceAll( String str, String find, String replace ) {
      StringBuffer des = new StringBuffer( "" );
      if(str != null && str.trim().length()>0){
	      while( str.indexOf( find ) != -1 ) {
	        des.append( str.substring( 0, str.indexOf( find ) ) );
	        des.append( replace );
	        str = str.substring( str.indexOf( find ) + find.length() );
	      }
	      des.append( str );
	   }

      return des.toString();
  }

  /**
   * Removes each span from findStr through the next nextFindStr, replacing it with replaceStr:
   * "a<x>b<y>c" with "<", ">" and "" gives "abc"; any exception returns the original input.
   */
  public static String findAndReplaceAll( String originalStr, String findStr, String nextFindStr, String replaceStr){
		String copyStr = originalStr;
		try {
			if (originalStr == null || originalStr.length() == 0) {
				return originalStr;
			}
			int startIdx = originalStr.indexOf(findStr);
			while (startIdx != -1) {
				int endIdx = originalStr.indexOf(nextFindStr, startIdx);
				String find = originalStr.substring(startIdx, endIdx + nextFindStr.length());
				// Every copy of the exact span found is replaced at once, then the scan restarts
				// from the start of the updated string.
				originalStr = FormatUtil.findAndReplaceAll(originalStr, find, replaceStr);
				startIdx = originalStr.indexOf(findStr);
			}
		}catch (Exception ex) {
			return copyStr;
		}
		return originalStr;
  }
  /**
   * Blank entries are dropped and kept entries are stored untrimmed; a null array gives null.
   */
  public static Vector<String> convertArrayToVector(String[] entitys){
	  if(entitys==null)
	  return null;
    Vector<String>  toReturn=new Vector<String>();
    for(String entity:entitys)if(!entity.trim().equals(""))toReturn.add(entity);
    return toReturn;
  }

  public static String formatBytesToGB(String val){
		if (val == null) {
			return val;
		}
		String retStr = val;

		try {
			numberFormat.setMinimumFractionDigits(1);
			numberFormat.setMaximumFractionDigits(2);
			// Divides by 1073741824 (1024³); e.g. "1610612736" gives "1.5".
			val = numberFormat.format( Double.parseDouble(val)/(1073741824) );

			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);
		} catch (Exception e) {

		}

		return (val);
  }

  /**
   * Reads colon-separated fields from the left as days, hours, minutes and seconds, ignoring any
   * further fields: "1:02:03:04" gives (86400 + 7200 + 180 + 4) × 1000 = 93784000.
   */
  public static long convertIntoMilliSecs(String uptime){

  	long msUptime = 0;
  	if(uptime == null) return msUptime;
  	uptime = uptime.trim();
  	// Empty text and the literal "null" in any case give 0.
  	if (!(uptime.length() == 0) && !uptime.equalsIgnoreCase("null")){
  		try
  		{

  			int i = 1;
  			StringTokenizer tokens = new StringTokenizer(uptime,":");
  			while(tokens.hasMoreTokens())
  			{
  				String tok = tokens.nextToken();
  				int num = Integer.parseInt(tok);
  				// Position, not field count, picks the unit, so "5:30" means 5 days and 30 hours.
  				if(i == 1)
  				{
  					msUptime = msUptime + ( num * 24 *60 *60);
  				}
  				else if(i == 2)
  				{
  					msUptime = msUptime + (num *60 *60);
  				}
  				else if(i == 3)
  				{
  					msUptime = msUptime + (num *60);
  				}
  				else if(i == 4)
  				{
  					msUptime = msUptime + num;
  				}
  				i = i +1;
  			}
  			msUptime = msUptime * 1000;
  		}
  		catch(Exception ex){
  			ex.printStackTrace();
  		}
  	}
  	return msUptime;
  }
  public static String getModifiedType(String devType, String productName)
   {
       String idToAppend = "";
       // Only managed servers get a suffix: type "Type" and product "Prod" give "Prod-Type" on the
       // admin server, or "Prod-Type-3" on the managed server with index 3.
       if (!EnterpriseUtil.isAdminServer) {
           int masId = EnterpriseUtil.getManagedServerIndex();
           idToAppend = new StringBuilder("-").append(masId).toString();
       }
       return productName + "-"+ devType + idToAppend;
   }
public static String findAndReplaceHTMLTags(String  str){
	// Turns an HTML alert fragment into plain text: rows end in newlines, cells end in tabs and
	// "&nbsp;" becomes a tab.
	str = FormatUtil.findAndReplaceAll( str, "<ol>", "");
	str = FormatUtil.findAndReplaceAll( str, "<li>", "");
	str = FormatUtil.findAndReplaceAll( str, "</li>", "");
	str = FormatUtil.findAndReplaceAll( str, "</ol>", "");
	str = FormatUtil.findAndReplaceAll( str, "<br>", "");
	str = FormatUtil.findAndReplaceAll( str, "<span></span>", "");
	// Replaced as a pair with the next line: a link whose href is followed directly by
	// target=_blank renders as " (url) name".
	str = FormatUtil.findAndReplaceAll( str, "<a class=\"resourcename\" href=\'", " (");
	str = FormatUtil.findAndReplaceAll( str, "\'target=_blank>", ") ");
	str = FormatUtil.findAndReplaceAll( str, "</a>", "");
	str = FormatUtil.findAndReplaceAll( str, "<font color=red>", "");
	str = FormatUtil.findAndReplaceAll( str, "</font>", "");
	str = FormatUtil.findAndReplaceAll( str, "&nbsp;", "\t");
	str = FormatUtil.findAndReplaceAll( str, "<table>", "\n");
	str = FormatUtil.findAndReplaceAll( str, "</table>", "");
	str = FormatUtil.findAndReplaceAll( str, "<tbody>", "");
	str = FormatUtil.findAndReplaceAll( str, "</tbody>", "");
	str = FormatUtil.findAndReplaceAll( str, "<tr>", "");
	str = FormatUtil.findAndReplaceAll( str, "</tr>", "\n");
	str = FormatUtil.findAndReplaceAll( str, "<td>", "");
	str = FormatUtil.findAndReplaceAll( str, "</td>", "\t");
	str = FormatUtil.findAndReplaceAll( str, "<div>", "");
	str = FormatUtil.findAndReplaceAll( str, "</div>", "");
	str = FormatUtil.findAndReplaceAll( str, "<b>", "");
	str = FormatUtil.findAndReplaceAll( str, "</b>", "");
	return str;
}
/**
 * Function which is used to replace the special characters with the specified character.
 */
public static String replaceSpecialCharactersWith(String content, String replaceChar) {
	try{
		if(content != null){
			content =  content.trim().replaceAll("[`~!@#$%^&*()+=\\[\\]{}|\\\\,.?:<>'\"/; _-]+",replaceChar); //No I18N
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	return content;
}

/**
 * Joins the items, then drops one trailing character, which matches a one-character delimiter
 * only; an empty or null array throws inside the try and gives null.
 */
public static String join(String[] strings, String columnDelimiter) {
        try {
                StringBuffer output = new StringBuffer();
                for(String str : strings) {
                        output.append(str).append(columnDelimiter);
                }
                return output.substring(0, output.length()-1);
        } catch (Exception e) {
                return null;
        }
}

/**
 * Same joining as the array form: ["a", "b"] with "," gives "a,b", and an empty or null list gives
 * null.
 */
public static String join(List<String> strings, String columnDelimiter) {
        try{
                StringBuffer output = new StringBuffer();
                for(String str : strings) {
                        output.append(str).append(columnDelimiter);
                }
                return output.substring(0, output.length()-1);
        }catch(Exception e){
                return null;
        }
}

/**
 * This function converts durations of the form Hours:Minutes:Seconds
 * to minutes
 *
 * @param duration
 * @return converted time in minutes
 */
public static int convertDurationIntoMinutes(String duration) {
	if(duration == null) {
		return 0;
	}
	try {
                // Anything from the first "." on is dropped, so "1:30:59.75" is read as "1:30:59".
                if (duration.indexOf(".") != -1) {
                        duration = duration.substring(0, duration.indexOf("."));
                }
                //                    11  :    22     :    33
                Pattern patternDuration = Pattern.compile("\\d+(?::\\d+){0,2}");
                int hours = 0, minutes = 0, seconds = 0, timeInMins = 0;
                // Only one to three colon-separated digit groups pass; anything else gives 0.
                if(!patternDuration.matcher(duration).matches()) {
                        return 0;
                }
                String[] tokens = duration.split(":");         //NO I18N
                // One field is seconds, two are minutes:seconds, three are hours:minutes:seconds.
                if (tokens.length == 1) {
                        seconds = Integer.parseInt(tokens[0]);
                } else if (tokens.length == 2) {
                        minutes = Integer.parseInt(tokens[0]);
                        seconds = Integer.parseInt(tokens[1]);
                } else {
                        hours = Integer.parseInt(tokens[0]);
                        minutes = Integer.parseInt(tokens[1]);
                        seconds = Integer.parseInt(tokens[2]);
                }
                // Seconds are integer-divided by 60: "1:30:59" gives 60 + 30 + 0 = 90, and "02:45"
                // gives 2.
                timeInMins = (hours * 60) + minutes + (seconds/60);
                return timeInMins;
	} catch (NumberFormatException e) {
        	e.printStackTrace();
        	return 0;
	}
 }

public static String EncodeSplCharacters(String credential) {
		if (credential == null) {
			return null;
		}
		// "&" is escaped first so the "&" of entities added later is not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		String encodedCredential = credential.replace("&","&amp;");
		encodedCredential = encodedCredential.replace("<","&lt;");
		encodedCredential = encodedCredential.replace(">","&gt;");
		encodedCredential = encodedCredential.replace("\"","&quot;");
		encodedCredential = encodedCredential.replace("'","&#39;");
		encodedCredential = encodedCredential.replace("`","&#96;");
		encodedCredential = encodedCredential.replace("javascript:","javascript&#58;");
		return encodedCredential;
	}


public static String decodeSplCharacters(String credential) {
	if (credential == null) {
		return null;
	}
	String decodedCredential = credential.replace("&lt;","<");
	decodedCredential = decodedCredential.replace("&gt;", ">");
	decodedCredential = decodedCredential.replace("&quot;", "\"");
	decodedCredential = decodedCredential.replace("&#39;", "\'");
	decodedCredential = decodedCredential.replace("&#96;", "`");
	// "&amp;" is decoded after the other entities, so "&amp;lt;" decodes to "&lt;" and not to "<".
	decodedCredential = decodedCredential.replace("&amp;", "&");
	decodedCredential = decodedCredential.replace("javascript&#58;", "javascript:");
	Map<String, String> replaceTags = new HashMap<String, String>();
	// "&#40;" is turned back into "(" only after these five names, keeping any whitespace through
	// $1: "alert &#40;" gives "alert (".
	replaceTags.put("alert(\\s*)&#40;", "alert$1("); //No I18N
	replaceTags.put("eval(\\s*)&#40;", "eval$1("); //No I18N
	replaceTags.put("setTimeout(\\s*)&#40;", "setTimeout$1("); //No I18N
	replaceTags.put("setInterval(\\s*)&#40;", "setInterval$1("); //No I18N
	replaceTags.put("execScript(\\s*)&#40;", "execScript$1("); //No I18N
	Iterator keyItr = replaceTags.keySet().iterator();
	while(keyItr.hasNext()) {
		String replaceTag = (String)keyItr.next();
		Pattern r = Pattern.compile(replaceTag);
		if(r.matcher(decodedCredential).find()) {
			decodedCredential = r.matcher(decodedCredential).replaceAll(replaceTags.get(replaceTag));
		}
	}
	return decodedCredential;
}
/*
     * 	This method returns the JSON equivalent of the input parameter object which is a list
     */
    public static String listToJSON(List list){
        // Gson serialises the list reflectively; a null list gives Gson's "null".
        Gson gson = new Gson();
        AMLog.debug("FormatUtil.listToJSON() | Converting list to JSON String");
        return gson.toJson(list);
    }

	/*
    	 * This method returns the JSONObject of the input parameter Map.
    	 */
    public static JSONObject mapToJSONObject(Map map){
	Gson gson = new Gson();
	JSONObject jsonObj = null;
	try {
                    AMLog.debug("FormatUtil.mapToJSONObject() | Converting map to JSONObject");
    	    // Converts through a Gson JSON string; on JSONException the error is logged and null
    	    // is returned.
    	    jsonObj = new JSONObject(gson.toJson(map));
	} catch (JSONException e) {
 	    e.printStackTrace();
            AMLog.debug("FormatUtil.mapToJSONObject() | Exception occurred while converting map to JSONObject due to "+e.getMessage());
	}
	return jsonObj;
	}

/*
 * If the RCA(Root Cause Analysis) message contains the '\' (single backslash), it will not be correctly
 * displayed since it is a escape character in JS string, so added one backslash while show the RCA message
 * This function will be replace every single backslash to double backslash (for ex. LinuxDir\ --to--> 
 * LinuxDir\\) 
 */
public static String replaceSlashInRCAMessage(String message) {
	// A null or blank message gives "" through findAndReplaceAll.
	String toreturn = FormatUtil.findAndReplaceAll(message, "\\", "\\\\");
	return toreturn;
}

    /**
     * Hide sensitive data in query
     * @param query complete query
     * @return query with the sensitive function calls masked
     */
   public static String hideSensitiveData(String query) {
        String toReturn = query;
        try {
            // null, blank or "null" text is returned unchanged.
            if (query == null || "null".equalsIgnoreCase(query.trim()) || "".equals(query.trim())) {
                return toReturn;
            }
            String tempQuery = query.toLowerCase();
            int length;
            String[] sensitiveKeys;
            // The prefix check runs on the untrimmed query, so leading whitespace selects the
            // read-query list.
            if (tempQuery.startsWith("insert") || tempQuery.startsWith("update") || tempQuery.startsWith("delete")) {
                length = sensitiveKeyForInsert.length;
                sensitiveKeys = sensitiveKeyForInsert;
            } else {
                length = sensitiveKey.length;
                sensitiveKeys = sensitiveKey;
            }
            for (int i = 0; i < length; i++) {
                // The lower-cased copy is rebuilt for each key because the previous key may have
                // changed the query.
                toReturn = replaceSensitiveData(toReturn, toReturn.toLowerCase(), sensitiveKeys[i]);
            }
        } catch (Exception ex) {
            // On any failure the method returns an empty string instead of the partly masked
            // query.
            toReturn = "";
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Masks every call of the given function, from its name up to the next ")", in the query
     * @param query
     * @param tempQuery lower-cased copy of the query
     * @param sensitiveKey function name to mask
     * @return masked query
     */
    private static String replaceSensitiveData(String query, String tempQuery, String sensitiveKey) {
        String toReturn = query;
        while (tempQuery.contains(sensitiveKey)) {
            int startLength = tempQuery.indexOf(sensitiveKey);
            // With no ")" after the name, endLength is -1 and substring throws, which
            // hideSensitiveData turns into an empty result.
            int endLength = tempQuery.indexOf(")", startLength);
            String replaceChar = toReturn.substring(startLength, endLength + 1);
            // String.replace masks every identical call at once.
            toReturn = toReturn.replace(replaceChar, "********");
            tempQuery = tempQuery.replace(replaceChar.toLowerCase(), "********");
        }
        return toReturn;
     }

   public static String hideSensitiveDataForLog(String inputMsg) {
       try {
           if ((inputMsg == null) || ("".equals(inputMsg))) {
               return inputMsg;
           }
           Iterator<String> iter = sensitiveKeyMap.keySet().iterator();
           while (iter.hasNext()) {
               String key = iter.next();
               // Each pattern is applied in turn to the result of the previous one; if one throws,
               // the message is returned with only the replacements done so far.
               inputMsg = inputMsg.replaceAll(key, sensitiveKeyMap.get(key));
           }
       }catch(Exception e) {
           e.printStackTrace();
       }
       return inputMsg;
   }

   public static String getCurrentTimeForFileName() {
	   // The date pattern defaults to "yyyy-MM-dd"; the time pattern is appended after "_" only
	   // when it appears in Constants.VALID_TIME_FORMATS, so the default "None" gives the date
	   // alone.
	   String dateFormat = DBUtil.hasGlobalConfigValue("am.report.file.date.format")? DBUtil.getGlobalConfigValue("am.report.file.date.format"):"yyyy-MM-dd";
  	   String timeFormat = DBUtil.hasGlobalConfigValue("am.report.file.time.format")? DBUtil.getGlobalConfigValue("am.report.file.time.format"):"None";
        String pattern = Constants.VALID_TIME_FORMATS.contains(timeFormat)?dateFormat+"_"+timeFormat:dateFormat;
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

    /**
     * Uses only the configured date pattern, defaulting to "yyyy-MM-dd", and the current local
     * time.
     */
    public static String getCurrentDateForReportName() {
        String dateFormat = DBUtil.hasGlobalConfigValue("am.report.file.date.format")? DBUtil.getGlobalConfigValue("am.report.file.date.format"):"yyyy-MM-dd";
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(dateFormat));
    }

    /**
     * Returns null when no time format is configured, it is blank, or it is not in
     * Constants.VALID_TIME_FORMATS.
     */
    public static String getCurrentTimeForReportName(){
        String timeFormat = null;
        if (DBUtil.hasGlobalConfigValue("am.report.file.time.format")) {
            timeFormat = DBUtil.getGlobalConfigValue("am.report.file.time.format");
        }
        if (StringUtils.isNotBlank(timeFormat) && Constants.VALID_TIME_FORMATS.contains(timeFormat)) {
            return LocalDateTime.now().format(DateTimeFormatter.ofPattern(timeFormat));
        }
        return null;
    }

    /**
     * Method is used to replace rebranded string in
     * converted locale value
     *
     * @param convertedString
     * @return the string with product names replaced by their rebranded names
     */
    public static String getRebrandedI18nValue(String convertedString) {
        try{
            String productName = OEMUtil.getOEMString("product.name");
            String serviceDeskPlusName = OEMUtil.getOEMString("am.servicedeskplus.productname");
            String opManagerName = OEMUtil.getOEMString("am.opmanager.productname");
            // A name is replaced only when its default appears in the text and the OEM value
            // exists; a null convertedString throws, is logged, and null is returned.
            if (convertedString.contains(customRebrandingReplaceables.get("PRODUCTNAME")) && productName != null) {
                convertedString = replacingStringValue(convertedString,"PRODUCTNAME",productName);
            }

            if (convertedString.contains(customRebrandingReplaceables.get("SERVICEDESKPLUS")) && serviceDeskPlusName != null) {
                convertedString = replacingStringValue(convertedString,"SERVICEDESKPLUS",serviceDeskPlusName);
            }

            if (convertedString.contains(customRebrandingReplaceables.get("OPMANAGER")) && opManagerName != null) {
                convertedString = replacingStringValue(convertedString,"OPMANAGER",opManagerName);
            }
        }catch(Exception e){
            AMLog.debug("Exception while string replace in FormatUtil.getRebrandedI18nValue():"+e.getMessage());
        }
        return convertedString;
    }

    /*
     * 	This method is used to get the replaceable string and its values
     *  based on the input key value
     */

    public static String replacingStringValue(String convertedString, String key, String oemValue){
        try{
            String value= customRebrandingReplaceables.get(key);
            String valueWithCompany= customRebrandingReplaceables.get("COMPANY_"+key);
            // The COMPANY_ form contains the plain name, so it is replaced first; replacing the
            // plain name first would leave the company word in front of the new name.
            convertedString = findAndReplaceAll(convertedString, valueWithCompany, oemValue);
            convertedString = findAndReplaceAll(convertedString, value, oemValue);
        }catch (Exception e){
            AMLog.debug("Exception while string replace in FormatUtil.replacingStringValue():"+e.getMessage());
        }
        return convertedString;
    }
    
    public static long convertTimestampToMillis(String timestamp) {
        try {
            // Parses "yyyy-MM-dd HH:mm:ss" as local time in the JVM default zone; any failure
            // gives -1.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime localDateTime = LocalDateTime.parse(timestamp, formatter);
            ZonedDateTime zonedDateTime = ZonedDateTime.of(localDateTime, ZoneId.systemDefault());
            return zonedDateTime.toInstant().toEpochMilli();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    public static boolean isJapanInstallation() {
        // Reads the boolean global config flag "am.japan.installation.setup" through DBUtil.
        return DBUtil.getGlobalConfigValueasBoolean("am.japan.installation.setup");
    }
    
    public static boolean isChinaInstallation() {
        // Reads the boolean global config flag "am.china.installation.setup" through DBUtil.
        return DBUtil.getGlobalConfigValueasBoolean("am.china.installation.setup");
    }

    /**
     * Professional edition, then admin server, then managed server pick the URL key; if none
     * applies or a check throws, the professional URL is returned.
     */
    public static String getDemoURL() {
        try {
            if (EnterpriseUtil.isProfEdition()) {
                return FormatUtil.getString("am.webclient.demo.professional.url");
            } else if (EnterpriseUtil.isAdminServer()) {
                return FormatUtil.getString("am.webclient.demo.ee.admin.url");
            } else if (EnterpriseUtil.isManagedServer()){
                return FormatUtil.getString("am.webclient.demo.ee.mas.url");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return FormatUtil.getString("am.webclient.demo.professional.url");
    }

    /**
     * Converts a timestamp string in the format "MMddHHmmyy" to "dd MMM yyyy HH:mm".
     *
     * @param originalTimestamp The original timestamp string.
     * @return The formatted timestamp string.
     */
    public static String formatTimestamp(String originalTimestamp) {
        // Month names come from the default locale, and the two-digit year maps into 2000–2099;
        // any parse failure returns the string "-1".
        try {
            // Define the DateTimeFormatter for the original format
            DateTimeFormatter originalFormat = DateTimeFormatter.ofPattern("MMddHHmmyy");

            // Parse the original timestamp string to a LocalDateTime object
            LocalDateTime dateTime = LocalDateTime.parse(originalTimestamp, originalFormat);

            // Define the DateTimeFormatter for the desired format
            DateTimeFormatter targetFormat = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm");

            // Format the LocalDateTime object to the desired format
            String formattedTimestamp = dateTime.format(targetFormat);

            return formattedTimestamp;

        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * Converts a date in milliseconds to the specified date format using SimpleDateFormat.
     *
     * @param milliseconds The date in milliseconds.
     * @param dateFormat The desired date format.
     * @return The formatted date string.
     */
    public static String millisecondsToDate(long milliseconds, String dateFormat) {
        // Formats in the JVM default zone and locale; an invalid pattern returns the string "-1".
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Date resultDate = new Date(milliseconds);
            return sdf.format(resultDate);
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * Converts a date to milliseconds using SimpleDateFormat.
     * 
     * @param date The date in string format.
     * @param dateFormat The format of the date string.
     * @return The date in milliseconds.
     */
    public static long dateToMilliseconds(String date, String dateFormat) {
        // Parses in the JVM default zone; unparseable text or an invalid pattern gives -1.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Date parsedDate = sdf.parse(date);
            long milliseconds = parsedDate.getTime();
            AMLog.debug("FormatUtil.dateToMilliseconds() | Converted date: "+date+" to milliseconds: "+milliseconds);
            return milliseconds;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
       public static String getAPMTimeStampForOffset(String offsetTimestamp) {
        try {
            // Input that SecurityUtil.isValid rejects, and the marker "N.D" in any case, are
            // returned as they are.
            if(!SecurityUtil.isValid(offsetTimestamp) || offsetTimestamp.equalsIgnoreCase("N.D")) {
                return offsetTimestamp;
            }
            OffsetDateTime odt = OffsetDateTime.parse(offsetTimestamp);
            // Prints the local date-time fields in the input's own offset, without converting to
            // the server zone; parse errors return the input unchanged.
            return odt.format(DateTimeFormatter.ofPattern("MMM dd,yyyy HH:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offsetTimestamp;
    }
       
       

 public static String getDurationString(long timeInMilliseconds)
    {
        // Splits the milliseconds into days, hours, minutes and seconds, dropping any leftover
        // milliseconds.
        long differenceSeconds = (timeInMilliseconds / 1000 % 60);
        long differenceMinutes = (timeInMilliseconds / (60 * 1000) % 60);
        long differenceHours = (timeInMilliseconds / (60 * 60 * 1000) % 24);
        long differenceDays = timeInMilliseconds / (24 * 60 * 60 * 1000);
        StringBuilder str = new StringBuilder();
        // Zero units are left out: 93784000 gives "1 day(s), 2 hour(s), 3 minute(s), 4
        // second(s).", and 7200000 gives "2 hour(s)."
        if(differenceDays > 0) {
           str.append(differenceDays).append(" day(s), ");
        }

        if(differenceHours > 0) {
           str.append(differenceHours).append(" hour(s), ");
        }

        if(differenceMinutes > 0) {
           str.append(differenceMinutes).append(" minute(s), ");
        }

        if(differenceSeconds > 0) {
           str.append(differenceSeconds).append(" second(s). ");
        }
        String duration = str.toString().trim();
        int strLength = duration.length();
        if(strLength > 0) {
            // Replaces the last character of the trimmed text, a "," or ".", with "."; under one
            // second, or a negative input, the result is "".
            duration = str.substring(0,strLength-1)+".";
        }
        return duration.trim();
    }

    public static Double parseMetricValue(String valueStr) {
    	if (valueStr == null)
    		return null;
    	try {
    		double value = Double.parseDouble(valueStr.trim());
    		// Negative, null or non-numeric input gives null; "NaN" and "Infinity" parse, are not
    		// below 0, and are returned as those values.
    		return (value < 0) ? null : Double.valueOf(value);
		} catch (NumberFormatException ex) {
			return null;
		}
    }

     
}
