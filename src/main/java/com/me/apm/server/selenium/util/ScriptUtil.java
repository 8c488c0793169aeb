/*
 * Rewrites automation scripts held as newline-separated text: begin_step lines get sequential
 * numeric ids or mapped URLs, and quoted passwords in set_password and set_auth_credentials lines
 * are masked for display or encrypted for saving. Masking and saving share a static
 * ConcurrentHashMap cache keyed by resource id and argument id. showScript stores each password it
 * hides, and a later saveScript swaps the mask back for the cached value, so the show must come
 * first. encryptPassword also writes its ciphertext into that cache. A database helper lists the
 * child step ids of a parent resource.
 */
package com.me.apm.server.selenium.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.Encrypter;
import com.me.apm.server.selenium.datacollection.RealBrowserException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptUtil {

	/**
	 * Used as a regular expression with find(), so it matches any line containing begin_ste
	 * followed by zero or more p characters, anywhere in the line.
	 */
	private static final String PATTERN = "begin_step*";
	private static HashMap<String,Properties> stepMap;

	// Static nested class to hold password cache entries with timestamp
	private static class PasswordCacheEntry {
		final String encryptedPassword;
		final long timestamp;

		PasswordCacheEntry(String password) {
			this.encryptedPassword = password;
			this.timestamp = System.currentTimeMillis();
		}

		boolean isExpired() {
			// True once more than 1,800,000 ms has passed; an entry exactly at the limit is still
			// live.
			return (System.currentTimeMillis() - timestamp) > CACHE_EXPIRY_MS;
		}
	}

	// Thread-safe in-memory password cache with expiry
	private static final long CACHE_EXPIRY_MS = 30 * 60 * 1000; // 30 minutes
	/**
	 * Key is resourceId + "_" + id, e.g. resource 101 and id pwd1 give "101_pwd1"; concurrent show
	 * and save calls share it without extra locking.
	 */
	private static ConcurrentHashMap<String, PasswordCacheEntry> passwordCache = new ConcurrentHashMap<String, PasswordCacheEntry>();

	public static String getPasswordMapping(String resourceId, String id){
		String cacheKey = resourceId + "_" + id;
		// Expiry is not checked on read; a stale entry is returned until a later
		// setPasswordMapping call sweeps it out.
		PasswordCacheEntry entry = passwordCache.get(cacheKey);
		if(entry != null) {
			return entry.encryptedPassword;
		}
		return null;
	}

	public static void setPasswordMapping(String resourceId, String id,String value){
		String cacheKey = resourceId + "_" + id;
		passwordCache.put(cacheKey, new PasswordCacheEntry(value));
		cleanupExpiredEntries();
	}

	private static void cleanupExpiredEntries() {
		passwordCache.entrySet().removeIf(entry -> entry.getValue().isExpired());
	}

	public String marshallScript(String scriptName,String script) {
		StringBuffer toReturn = new StringBuffer();
		Pattern pattern = Pattern.compile(PATTERN);
		Properties stepProps = new Properties();
		String splitScript[] = script.split("\n");
		Matcher matcher; 
		// Ids start at 10000000000000001 and rise by one per matched line, so the third begin_step
		// line gets 10000000000000003.
		long stepId = 10000000000000001L;
		for(String line : splitScript) {
			matcher  = pattern.matcher(line);
			if(matcher.find()) {
				toReturn.append(replaceStepWithId(line, stepId)).append("\n");
				stepId++;
			} else {
				toReturn.append(line).append("\n");
			}
		}
		if(!stepProps.isEmpty()) {
			stepMap.put(scriptName,stepProps);
		}
		return toReturn.toString();
	}

	public String replaceStepWithId(String step, long stepId) {
		StringBuffer toReturn = new StringBuffer();
		// Takes the text between the first and last double quote, e.g. begin_step("Login") gives
		// Login and becomes begin_step("10000000000000001","Login"); a line with no quote makes
		// substring(0, -1) throw.
		String stepName = step.substring(step.indexOf("\"")+1, step.lastIndexOf("\""));
		AMLog.debug("Step Name : "+stepName);
		toReturn.append("begin_step").append("(").append("\"").append(stepId).append("\"").append(",").append("\"").append(stepName).append("\"").append(")");
		AMLog.debug("Modified Begin step : "+toReturn);
		return toReturn.toString();
	}

	public String unmarshallScript(String script) {
		String toReturn = null;
		return toReturn;
	}

	static {
		stepMap = new HashMap<String,Properties>();
	}

	public static String removeExtension(String scriptFileName) {
		// Cuts at the first dot, so "login.test.side" gives "login"; a name without a dot makes
		// indexOf return -1 and substring throw.
		return scriptFileName.substring(0,scriptFileName.indexOf("."));
	}

	public String appendURLMapperInStep(String script,HashMap<String,String>urlMapper) {
		StringBuffer toReturn = new StringBuffer();
		String[] lines = script.split("\n");
		Pattern pattern = Pattern.compile(this.getMatchpattern());
		for(String line : lines) {
			Matcher match = pattern.matcher(line);
			if(match.find()) {
				// The first quoted argument is the lookup key; an absent key gives a null URL that
				// StringBuffer appends as the text null.
				String stepName=this.getArguments(line)[0];
				String mappedURL = urlMapper.get(stepName);
				toReturn.append("begin_step").append("(").append("\"").append(stepName).append("\"").append(",").append("\"").append(mappedURL).append("\"").append(")");
			} else {
				toReturn.append(line);
			}
			toReturn.append("\n");
		}
		if(toReturn.length() > 0) {
			return toReturn.toString();
		}
		return null;
	}

	private String getMatchpattern() {
		return PATTERN;
	}

	public String[] getArguments(String beginStep) {
		// Fixed at two slots: fewer quoted strings leave null entries, and a third one throws
		// ArrayIndexOutOfBoundsException.
		String[] arguments = new String[2];
		String regex = "\".*?\"";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(beginStep);
		int i = 0;
		while (m.find()) {
			arguments[i++] = beginStep.substring(m.start() + 1,
					m.end() - 1);
		}
		return arguments;
	}

	public ArrayList<String> getAllChildStepsResourids(String resourceId){
		// resourceId is placed unquoted in the query, so only numeric ids are accepted
		if(resourceId == null || !resourceId.matches("-?\\d+")){
			return null;
		}
		ArrayList<String> toReturn = new ArrayList<String>();
		String qry = "select CHILDID from AM_ManagedObject,AM_PARENTCHILDMAPPER where " +
				"AM_PARENTCHILDMAPPER.PARENTID="+resourceId+" and " +
				"AM_PARENTCHILDMAPPER.CHILDID=RESOURCEID and TYPE='SeleniumStep'";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()){
				toReturn.add(rs.getString("CHILDID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet (rs);
		}
		// Returns null rather than an empty list for no matching rows, or when the query fails
		// before any row was read.
		if(!toReturn.isEmpty()){
			return toReturn;
		}
		return null;
	}

	/**
	 *
	 * @param script
	 * @param command - only two method we will use saveScript/showScript
	 * saveScript : encryptPassword
	 * showScript : masks passwords and caches the original values
	 * @return: Encrypted/masked script based in given command
	 * @throws RealBrowserException
	 */
	public String scriptPasswordManager(String script,String command,String resourceId) throws RealBrowserException{
		String[] lines = script.split("\n");
		Pattern p = Pattern.compile("\".*?\"");
		for(String line : lines){
			if(line.startsWith("set_password")){
				Matcher matcher = p.matcher(line);
				StringBuffer sb = new StringBuffer();
				String id = null;
				int count = 0;
				while (matcher.find()) {
					if(count == 0){
						id = line.substring(matcher.start() + 1, matcher.end() - 1);
					}else if(count == 1){
						String password = line.substring(matcher.start() + 1, matcher.end() - 1);
						if("showScript".equals(command)){
							// The masked line shows seven asterisks, and the value it hid is
							// cached so a later save can restore it.
							matcher.appendReplacement(sb, "\"*******\"");
							setPasswordMapping(resourceId, id,password);
						}else if("saveScript".equals(command)){
							// A value equal to the mask is swapped for the cached value rather
							// than encrypted; with no cache entry nothing is appended, so
							// appendTail leaves the line as it was.
							if(password.equals("*******")){
								String cached = getPasswordMapping(resourceId, id);
								if(cached != null){
									matcher.appendReplacement(sb, "\""+cached+"\"");
								}else{
									AMLog.debug("ScriptUtil : cached password not found for resourceId=" + resourceId + ", id=" + id);
								}
							}else{
								matcher.appendReplacement(sb,encryptPassword(resourceId, id, password));
							}

						}
					}
					count++;
				}
				matcher.appendTail(sb);
				// replace swaps every occurrence of this exact line text in the script, so
				// identical lines all get the same result.
				script = script.replace(line, sb.toString());
			}else if(line.startsWith("set_auth_credentials")){
				Matcher matcher = p.matcher(line);
				StringBuffer sb = new StringBuffer();
				int count = 0;
				String matchedString= new String();
				while (matcher.find()) {
					count++;
				}
				matcher = p.matcher(line);

				String id = null;
				// The first scan counted the quoted arguments, so this one stops on the last:
				// set_auth_credentials("a1","admin","pw") counts 3, takes a1 as id and pw as
				// password; with no quoted argument start() throws IllegalStateException.
				for(int i = 0; i<count; i++){
					matcher.find();
					if(i == 0){
						id = line.substring(matcher.start() + 1, matcher.end() - 1);
					}
				}
				matchedString = line.substring(matcher.start() + 1, matcher.end() - 1);
				String password = matchedString;
				if("showScript".equals(command)){
					matcher.appendReplacement(sb, "\"*******\"");
					setPasswordMapping(resourceId, id,password);
				}else if("saveScript".equals(command)){
					if(password.equals("*******")){
						String cached = getPasswordMapping(resourceId, id);
						if(cached != null){
							matcher.appendReplacement(sb, "\""+cached+"\"");
						}else{
							AMLog.debug("ScriptUtil : cached password not found for resourceId=" + resourceId + ", id=" + id);
						}
					}else{
						matcher.appendReplacement(sb,encryptPassword(resourceId, id,password));
					}
				}
				matcher.appendTail(sb);
				script = script.replace(line, sb.toString());
			}
		}
		return script;
	}

	public static String encryptPassword(String resourceId, String id,String password){
		String encryptedPassword = null;
		try{
			Encrypter encrypter = new Encrypter("AES","<ENCRYPTION_KEY>");
			encryptedPassword = encrypter.encrypt(password);
			// Caches the unquoted ciphertext, replacing any value showScript cached under the same
			// key; the returned quoted form, or null on failure, goes straight into
			// appendReplacement.
			setPasswordMapping(resourceId, id,encryptedPassword);
			encryptedPassword = "\""+encryptedPassword+"\"";
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("ScriptUtil : " +
					"Exception occurred while encrypting the password :" +
					" Exception Msg : "+e.getMessage());
		}
		return encryptedPassword;
	}
}
