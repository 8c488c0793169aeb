/*
 * Supports file and directory monitoring: it builds shell command strings for a remote CLI
 * session, reads exit status from the collected output lines, loads the newest stored file or
 * directory sample from the database, keeps content-match dependency rows in AM_RCAMAPPER, turns
 * matched lines into RCA text and cleans up local folders. Command templates are MessageFormat
 * strings filled through getActualCommand, and the builders read the instance fields statusCommand
 * and unaliasCmd at call time. Many templates append the status command, whose "status=$?" line
 * isCmdOpAvailable and getCmdExitCode inspect. The static lastMatchedRCAMap is created by
 * loadOldFileRCAMessages and rewritten by parseRCAMessage, so getLastMatchedContents and
 * createCustomActionInfo need it loaded first.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.cli.MaxConnectionException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.calvodex.appmanager.util.UpdateIPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FileDirUtil {
	
	public static final String FILE_SCRIPT_CMD ="collectFileData.vbs";
	public static final String DIR_WMI_REMOTE_SCRIPT		= "directorysize.vbs";
	public static final String CONTENTS_SEPARATOR_WMI		= "##";
	/**
	 * Inside the double-quoted egrep pattern of the content-check templates, '|' acts as
	 * alternation, so "error|fail" matches lines containing either word.
	 */
	public static final String CONTENTS_SEPARATOR_CLI		= "|";
	
	//File monitor CLI Commands
	public static final String TYPE_FILE	= "file";
	/**
	 * getFileDirSizeMODCmds compares its type argument with TYPE_DIR to decide whether the
	 * du-based directory size command is added.
	 */
	public static final String TYPE_DIR	= "directory";
	/**
	 * filterMatches collects every matching line for STR_FILE_WHOLECONTENT_RCA and only the last
	 * matching line for STR_FILE_LASTMATCHEDLINE_RCA; any other option, STR_FILE_DEFAULT_RCA
	 * included, collects no lines there.
	 */
	public static final String STR_FILE_DEFAULT_RCA	= "defaultOption";
	public static final String STR_FILE_LASTMATCHEDLINE_RCA	= "appendLastLine";
	public static final String STR_FILE_WHOLECONTENT_RCA	= "allMatchedContent";
	
	/**
	 * The command templates echo a start marker before and an end marker after the real command,
	 * so the output of one command can be picked out of output that several commands share.
	 */
	public static final String CLI_UNAME_CMD = "echo UN_CMD_OP_ST;uname;echo UN_CMD_OP_END";
	public static final String CLI_SHELL_CMD = "echo SH_CMD_OP_ST;echo $SHELL;echo SH_CMD_OP_END";
	public static final String CLI_LANG_CMD = "echo LANG_CMD_OP_ST;echo $LANG|awk '{print $1}';echo LANG_CMD_OP_END";
	/**
	 * ls -t lists matches newest first, so with a wildcard path the first name is the most recent;
	 * the status command runs right after ls, so $? reflects whether the path matched anything.
	 */
	public static final String CLI_FILE_AVAIL_CMD = "echo AFILE_CMD_OP_ST;{2}ls -t {0};{1};echo AFILE_CMD_OP_END"; // 0-path, 1-statuscmd, 2-unaliasCmd
	/**
	 * head -1 keeps only the newest entry of ls -t; this template has no status placeholder, so
	 * its {1} is the unalias prefix.
	 */
	public static final String CLI_LATEST_MODIFIED_FILE_CMD = "echo AFILE_CMD_OP_ST;{1}ls -t {0}| head -1;echo AFILE_CMD_OP_END"; // 0-path
	/**
	 * wc -l counts newline characters, so a final line without a trailing newline is not counted;
	 * awk drops the file name wc prints.
	 */
	public static final String CLI_FILE_LINE_COUNT = "echo LC_CMD_OP_ST;wc -l {0}|awk '{print $1}';{1};echo LC_CMD_OP_END"; // 0-path, 1-status
	/**
	 * Hashes only the first {1} lines, fed through a here-string, which needs a shell that
	 * supports <<< such as bash; the echoed status is that of awk, the last command in the
	 * pipeline.
	 */
	public static final String CLI_FILE_MD5 = "echo CS_CMD_OP_ST;md5sum <<< $(head -{1} {0})| awk '{print $1}';{2};echo CS_CMD_OP_END"; // 0-path, 2-status	
	/**
	 * GNU stat's %y prints fractional seconds and a zone offset; awk -F. keeps the text before the
	 * first dot, leaving the "yyyy-MM-dd HH:mm:ss" shape of the first PAT_VS_DATEFMT row.
	 */
	public static final String CLI_FILE_DIR_MODIFIED_TIME_1 = "echo MT1_CMD_OP_ST;stat {0} --printf='%y'|awk -F. '{print $1}';{1};echo MT1_CMD_OP_END"; // 0-path, 1-status, 2-unaliasCmd
	/**
	 * MT2 and MT3 take the time from ls long listings instead: -o and -g drop owner and group, so
	 * the size is field 3 and the time starts at field 4; MT2 reads four fields with -e, MT3
	 * three.
	 */
	public static final String CLI_FILE_DIR_MODIFIED_TIME_2 = "echo MT2_CMD_OP_ST;{2}ls -edog {0} | awk '{print $4,$5,$6,$7}';{1};echo MT2_CMD_OP_END"; // 0-path, 1-status, 2-unaliasCmd
	public static final String CLI_FILE_DIR_MODIFIED_TIME_3 = "echo MT3_CMD_OP_ST;{2}ls -ldog {0} | awk '{print $4,$5,$6}';{1};echo MT3_CMD_OP_END"; // 0-path, 1-status, 2-unaliasCmd
	//Only for AIX agent
	public static final String CLI_FILE_DIR_MODIFIED_TIME_AIX_1 = "echo MTAIX1_CMD_OP_ST;export LANG={1};istat {0} | awk -F '\t' '/Last modified/ { print $2}';{2};echo MTAIX1_CMD_OP_END";															// 0-path, 1-lang, 2-status
 	/**
 	 * Both AIX variants export {1} as LANG before istat and take the text after the "Last
 	 * modified" label: AIX_1 splits on tabs and prints the second field, AIX_2 prints the second
 	 * whitespace-separated word of the matching line.
 	 */
 	public static final String CLI_FILE_DIR_MODIFIED_TIME_AIX_2 = "echo MTAIX2_CMD_OP_ST;export LANG={1};istat {0} | grep -i 'Last modified'| awk '{print $2}';{2};echo MTAIX2_CMD_OP_END";															// 0-path, 1-lang, 2-status
	//Only for OS400 agent
	public static final String CLI_FILE_DIR_MODIFIED_TIME_OS400_1 = "echo MTOS4001_CMD_OP_ST;{2}ls -e -d {0} | awk '{print $6, $7, $8}';{1};echo MTOS4001_CMD_OP_END"; // 0-path, 1-status, 2-unaliasCmd
 	/**
 	 * Both OS400 variants read fields 6 to 8 of the ls output as the time text.
 	 */
 	public static final String CLI_FILE_DIR_MODIFIED_TIME_OS400_2 = "echo MTOS4002_CMD_OP_ST;{2}ls -lct {0} | awk '{print $6, $7, $8}';{1};echo MTOS4002_CMD_OP_END"; // 0-path, 1-status, 2-unaliasCmd
 		
	/**
	 * Prints the remote host's time in the layout of CURRENT_DATE_FORMAT, %T being HH:MM:SS, so
	 * one pattern parses both.
	 */
	public static final String CLI_FILE_DIR_CURRENTDATE = "echo DATE_CMD_OP_ST;date '+%Y/%m/%d %T';echo DATE_CMD_OP_END";
	/**
	 * SIZE1 greps the "Size" line of stat output and prints its second field; SIZE2 reads field 3
	 * of ls -ldog, the size column once owner and group are dropped; both report bytes.
	 */
	public static final String CLI_FILE_SIZE_1 = "echo SIZE1_CMD_OP_ST;{2}stat {0}|grep -i 'Size'|awk '{print $2}';{1};echo SIZE1_CMD_OP_END"; // 0-path, 1-status, 2-unaliasCmd
	public static final String CLI_FILE_SIZE_2 = "echo SIZE2_CMD_OP_ST;{2}ls -ldog {0}| awk '{print $3}';{1};echo SIZE2_CMD_OP_END"; // 0-path, 1-status, 2-unaliasCmd
	/**
	 * du -sk reports kilobytes; sizeAsPerUnit multiplies by 1024 when its currentUnit is "KB".
	 */
	public static final String CLI_DIR_SIZE = "echo DIRSIZE1_CMD_OP_ST;du -sk {0}|awk '{print $1}';{1};echo DIRSIZE1_CMD_OP_END"; // 0-path, 1-status
	/**
	 * The status command prints "status=" and the exit code; isCmdOpAvailable and getCmdExitCode
	 * first look for the seven characters "status=" and then for this full text to tell success
	 * from failure.
	 */
	public static final String CLI_SUCCESS_STATUS = "status=0";
	
	/**
	 * tail limits the search to the last {0} lines, and egrep -n prefixes each hit with its line
	 * number and a colon, which createData splits on. The option group is assembled from pieces:
	 * case-insensitive plus whole-word gives "-inw", both off gives "-n".
	 */
	public static final String CLI_CONTENT_CHECK = "echo CC_CMD_OP_ST;{5}tail -{0} {1}| egrep -{2}n{6} \"{3}\";{4};echo CC_CMD_OP_END"; // 0-no. of lines, 1-path, 2-'i' for case insensitive search, 3-content to search, 4-status, 5-unaliascmd, 6-whole word check
	/**
	 * The same search piped to wc -l so only the number of matching lines comes back; no status
	 * placeholder here.
	 */
	public static final String CLI_CONTENT_CHECK_COUNT = "echo CL_CMD_OP_ST;{4}tail -{0} {1}| egrep -{2}n{5} \"{3}\"|wc -l;echo CL_CMD_OP_END"; // 0-no. of lines, 1-path, 2-'i' for case insensitive search, 3-content to search, 4-unaliasCmd, 5-whole word check
	/**
	 * Used when the remote LANG does not contain en_US: the given locale is exported before tail
	 * and egrep run.
	 */
	public static final String CLI_CONTENT_CHECK_LANG = "echo CC_CMD_OP_ST;{6}export LANG={4};tail -{0} {1}| egrep -{2}n{7} \"{3}\";{5};echo CC_CMD_OP_END"; // 0-no. of lines, 1-path, 2-'i' for case insensitive search, 3-content to search, 4-language, 5-status cmd, 6-unaliascmd, 7-whole word check
	public static final String CLI_CONTENT_CHECK_COUNT_LANG = "echo CL_CMD_OP_ST;{5}export LANG={4};tail -{0} {1}| egrep -{2}n{6} \"{3}\"|wc -l;echo CL_CMD_OP_END"; // 0-no. of lines, 1-path, 2-'i' for case insensitive search, 3-content to search, 4-language, 5-unaliasCmd, 6-whole word check
		
	/**
	 * A standalone probe; CLI_UNALIAS_PREFIX holds the same three unalias commands without
	 * markers, in a form that fits the unalias placeholder of other templates.
	 */
	public static final String CLI_UNALIAS_CMD = "echo ALIAS_CMD_OP_ST;unalias ls;unalias grep;unalias egrep;echo ALIAS_CMD_OP_END";
	public static final String CLI_UNALIAS_PREFIX = "unalias ls;unalias grep;unalias egrep;";
		
	public static final String CLI_DIR_AVAILCMD = "echo ADIR_CMD_OP_ST;{2}ls -dt {0};{1};echo ADIR_CMD_OP_END"; // 0-path, 1-statuscmd, 2-unaliasCmd
	/**
	 * The first count walks the whole tree; the MAIN_FOLDER variant stops at depth 1 and counts
	 * only the folder's own files.
	 */
	public static final String CLI_DIR_FILECOUNT = "echo FC_CMD_OP_ST;find {0} -type f | wc -l;echo FC_CMD_OP_END"; // 0-path
	public static final String CLI_DIR_FILECOUNT_MAIN_FOLDER = "echo FC_MAIN_CMD_OP_ST;find {0} -maxdepth 1 -type f | wc -l;echo FC_MAIN_CMD_OP_END"; // 0-path
	/**
	 * find -type d also lists the starting directory, so a folder with two subfolders yields 3.
	 */
	public static final String CLI_DIR_SUBDIRCOUNT = "echo DC_CMD_OP_ST;find {0} -type d | wc -l;echo DC_CMD_OP_END"; // 0-path
	/**
	 * Both filters look only at the folder's own files (-maxdepth 1) whose names match {2}
	 * ignoring case; {1} carries a sign, "-N" meaning less than N and "+N" more than N, in minutes
	 * for -mmin and in bytes for -size with the c suffix.
	 */
	public static final String CLI_DIR_FILES_MOD = "echo FILTERFILES_MOD_CMD_OP_ST;find {0} -maxdepth 1 -type f -mmin {1} -iname \"{2}\";{3};echo FILTERFILES_MOD_CMD_OP_END"; // 0-path, 1-cond n val, 2-pattern, 3-statuscmd
	public static final String CLI_DIR_FILES_SIZE = "echo FILTERFILES_SIZE_CMD_OP_ST;find {0} -maxdepth 1 -type f -size {1}c -iname \"{2}\";{3};echo FILTERFILES_SIZE_CMD_OP_END"; // 0-path, 1-cond n val, 2-pattern, 3-statuscmd

		
	/**
	 * $? holds the exit code of the command just before it, so this text has to sit directly after
	 * the command being checked, as the templates place it.
	 */
	public String statusCommand = "echo status=$?";
	/**
	 * Filled verbatim into the unalias placeholder; while empty, templates run ls, grep and egrep
	 * with whatever aliases the session has.
	 */
	public String unaliasCmd = ""; 
	
	/**
	 * Each row pairs a regex for one shape of modified-time text with the SimpleDateFormat pattern
	 * that parses it. Rows 5 and 6 are negative tests: "^((?!:).)*$" matches text with no colon at
	 * all, and "^((?!\\d{4}).)*$" matches text with no run of four digits, that is no year.
	 */
	public static final String[][] PAT_VS_DATEFMT = {
		{"((\\d){4}(-\\d\\d){2}\\s(\\d\\d:){2}(\\d\\d))","yyyy-MM-dd HH:mm:ss"}, //Sample Date: 2019-04-04 00:59:00
		{"([a-zA-Z]{3}\\s(\\d+)\\s((\\d+):){2}(\\d+)\\s(\\d){4})","MMM dd HH:mm:ss yyyy"}, //Sample Date: Jul 26 14:41:11 2019
		{"\\S+\\s+\\d+\\S+\\s+(\\S+\\s+)\\d+","EEE MMM dd HH:mm:ss yyyy"}, //Sample Date: Sun Apr 27 1:24:10 2014
		{"(([a-zA-Z]{3}\\s){2}(\\d+){2}\\s(\\d+:){2}\\d+\\s(\\S+)\\s(\\d){4})","EEE MMM dd HH:mm:ss zz yyyy"}, //Sample Date: Fri Sep 6 07:28:00 UTC 2019
		{"^((?!:).)*$","MMM dd yyyy"},//No expection: Sample Date: Apr 27 2014
		{"^((?!\\d{4}).)*$","MMM dd HH:mm yyyy"},//No expection: Sample Date: Apr 29 20:18
		{"\\S+\\s+\\S+\\s+\\d+\\s+\\d+\\S\\d+\\S\\d+\\s+\\S+\\s+\\d+","EEE MMM dd HH:mm:ss zz yyyy"} //Date: Sun Sep 1 15:07:16 UTC 2019
	};
	
	private static final Pattern IPPATTERN = Pattern.compile(
	"^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
	
	/**
	 * Same negative-lookahead test as row 6 of PAT_VS_DATEFMT: true for text without a four-digit
	 * run, such as "Apr 29 20:18".
	 */
	public static final String NO_YEAR_DATE_PATTERN = "^((?!\\d{4}).)*$";
	public static final String WMI_MOD_TIME_FORMAT = "yyyyMMddHHmmss";
	public static final String CURRENT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	
	/**
	 * These codes key the severities map and appear as "severityCriteria" in content JSON;
	 * addContentCheckDependency treats values below HEALTH_CRITICAL as availability criteria.
	 */
	public static final int AVAILABILITY_DOWN = 0;
	public static final int AVAILABILITY_UP = 1;
	public static final int HEALTH_CRITICAL = 2;
	public static final int HEALTH_WARNING = 3;
	public static final int HEALTH_CLEAR = 4;
	
	/**
	 * Filled once by the static block below; showContentDetails gets null as the label for a code
	 * missing from it.
	 */
	public static HashMap<Integer,String> severities  = new HashMap<>();
	
	static {
		severities.put(AVAILABILITY_DOWN, "Availability Down");
		severities.put(AVAILABILITY_UP, "Availability Up");
		severities.put(HEALTH_CRITICAL, "Health Critical");
		severities.put(HEALTH_WARNING, "Health Warning");
		severities.put(HEALTH_CLEAR, "Health Clear");
	}

	public static final int FAULT_DOWN = 0;
	public static final int FAULT_UP = 1;
	
	public static final String WHOLE_FILE = "1";
	public static final String APPENDED_FILE = "0";
	
	/**
	 * 6016 is also the child attribute id written literally in the AM_RCAMAPPER queries of
	 * addContentCheckDependency; 6023 is the second child id addToRCAMapper links to each
	 * directory.
	 */
	public static final int ID_FILE_CONTENT_MATCH = 6016;
	public static final int ID_DIR_FILTERFILES = 6023;
	
	/**
	 * Token-to-formatter map that replaceDateFormatPattern walks in insertion order.
	 */
	private static final Map<String, DateTimeFormatter> DATE_TIME_PATTERN_FORMATTERS = createFormatters();

	/**
	 * Puts each longer token ahead of its prefixes ($YYYY before $YY, $MMMMM before $MMM, $MM and
	 * $M, $DD before $D, $HH before $H, $mm before $m); otherwise "$YYYY" would be hit by "$YY"
	 * first and become two year digits followed by a literal "YY". Tokens are case-sensitive, so
	 * "$M" is month and "$m" minute, and "$MMMMM" gives the full month name. Formatters use the
	 * default locale read when the class loads.
	 */
	private static Map<String, DateTimeFormatter> createFormatters(){
		LinkedHashMap<String, DateTimeFormatter> formatters = new LinkedHashMap<>();
		formatters.put("$YYYY", DateTimeFormatter.ofPattern("yyyy",Locale.getDefault()));
		formatters.put("$YY", DateTimeFormatter.ofPattern("yy",Locale.getDefault()));
		formatters.put("$MMMMM", DateTimeFormatter.ofPattern("MMMM",Locale.getDefault()));
		formatters.put("$MMM", DateTimeFormatter.ofPattern("MMM",Locale.getDefault()));
		formatters.put("$MM", DateTimeFormatter.ofPattern("MM",Locale.getDefault()));
		formatters.put("$M", DateTimeFormatter.ofPattern("M",Locale.getDefault()));
		formatters.put("$DD", DateTimeFormatter.ofPattern("dd",Locale.getDefault()));
		formatters.put("$D", DateTimeFormatter.ofPattern("d",Locale.getDefault()));
		formatters.put("$HH", DateTimeFormatter.ofPattern("HH",Locale.getDefault()));
		formatters.put("$H", DateTimeFormatter.ofPattern("H",Locale.getDefault()));
		formatters.put("$mm", DateTimeFormatter.ofPattern("mm",Locale.getDefault()));
		formatters.put("$m", DateTimeFormatter.ofPattern("m",Locale.getDefault()));
		AMLog.debug("FileDirUtil :: createFormatters :: DateTimeFormatters initialized"+formatters);
		return formatters;
	}
	/**
	 * Formats the current time with a SimpleDateFormat built per call from the pattern in the
	 * default locale; an invalid pattern throws IllegalArgumentException to the caller.
	 */
	public String getDateFormat(String pattern) {
		SimpleDateFormat formatter1 = new SimpleDateFormat(pattern,Locale.getDefault());
		String output = formatter1.format(new Date());
		return output;
	}
	/**
	 * 	Compares the two dates at minute precision.
	 * 	With a non-zero timeLimit (in mins), returns true when d1time is not before d2time and at most timeLimit minutes after it.
	 * 	With a zero timeLimit, returns true when the two times differ or d1time is empty.
	 */
	public boolean findMODDiff(String d1time, String d2time, int timeLimit) {
		int d1d2Diff = 0;
		int d1Mins = 0;
		int d2Mins = 0;
		long d1Millis = 0;
		Date d1 = new Date();
		Date d2 = new Date();
		boolean flag = false;
		try {
			AMLog.debug("d1time :"+d1time+"\t d2time :"+d2time+"\t timeLimit:"+timeLimit);
			if (d1time!="") {
				// new Date(String) follows the legacy Date.parse rules; text it cannot parse
				// throws IllegalArgumentException, which the catch logs while flag stays false.
				d1 = new Date(d1time);
				d1Millis = d1.getTime();
				// Whole minutes since the epoch with seconds truncated, so 10:00:05 and 10:00:55
				// compare as the same minute.
				d1Mins = (int)(d1Millis/1000/60);
			}
			AMLog.debug("d1time :"+d1time+"\t d1:"+d1+"\t d1Millis :"+d1Millis+"\t d1Mins:"+d1Mins );
			long d2Millis = 0;
			// d2time is parsed in every case; a null or unparseable value throws and the method
			// returns false.
			d2 = new Date(d2time);
			d2Millis = d2.getTime();
			d2Mins = (int)(d2Millis/1000/60);
			// With timeLimit 45, d1 at 10:30 and d2 at 10:00 give a 30-minute gap and true; with
			// timeLimit 20 the same times give false, and a d1 earlier than d2 gives false
			// whatever the limit.
			if (timeLimit!=0) {
				if (d1time!=null && d1Mins >= d2Mins) {
					d1d2Diff = d1Mins-d2Mins;
					if(d1d2Diff <= timeLimit) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} else {
				if (d1time!="") {	
					d1d2Diff = d2Mins-d1Mins;	
					if (d1d2Diff==0) {
						flag = false;
					} else {
						flag = true;
					}
				} else {
					flag = true;
				}
				AMLog.debug("flag :"+flag);
			}
		} catch(Exception e) {
			AMLog.debug("Error msg while calculating filedir age diff :"+e.getMessage());
		}
		
		return flag;	
	}
	
	/**
	 * ruleType must not be null. "regexp" selects its own message; "All" and "1" to "4" pick the
	 * phrase inserted into the conNotMatch message, and any other value inserts an empty string.
	 */
	public String conNotMatchedMsg(String ruleType) {
		String notMatchMsg = "";
		if (ruleType.equals("regexp")) {
			notMatchMsg = FormatUtil.getString("am.webclient.script.RegexconNotMatch.text");
		} else {
			if (ruleType.equals("All")) {
				notMatchMsg = "All of the";
			} else if (ruleType.equals("1")) {
				notMatchMsg = "Any 1 of the";
			} else if (ruleType.equals("2")) {
				notMatchMsg = "Any 2 of the";
			} else if (ruleType.equals("3")) {
				notMatchMsg = "Any 3 of the";
			} else if (ruleType.equals("4")) {
				notMatchMsg = "Any 4 of the";
			}
			notMatchMsg = FormatUtil.getString("am.webclient.script.conNotMatch.text",new Object[]{notMatchMsg});
		}
		return notMatchMsg;	
	}
	
	/**
	 * Depth-first: children are removed before their directory, which is then deleted if it has
	 * become empty. Return values of delete are ignored, so a child that cannot be removed keeps
	 * its parent in place without any error being raised.
	 */
	public static void deleteRecursive(File file) throws IOException{

	    if (file.isDirectory()){           
            if (file.list().length==0){
               file.delete();
            }else{                   
                String[] files = file.list();
                for (String temp : files) {
                    File fileDelete = new File(file, temp);
                    deleteRecursive(fileDelete);
                }
                // Listing again after the loop is what tells whether every child actually went
                // away.
                if (file.list().length==0){
                   file.delete();
                }
            }
        }else {		    
	       file.delete();
	    }
	}
	
	/**
	 * An empty name pattern selects files by age alone.
	 */
	public static void deleteFilesInDirectory(String directoryName, long age) {
		deleteFilesInDirectory(directoryName, age, "");
	}
	
	/**
	 * fileAge is a cutoff in epoch milliseconds, not a duration: now minus seven days removes
	 * files last modified more than a week ago. With an empty regex, AgeFileFilter picks files at
	 * or before the cutoff; otherwise WildcardFileFilter matches whole names against a * and ?
	 * pattern such as "report_*.csv". Passing null as the directory filter keeps the listing to
	 * the top folder, so subfolders are untouched.
	 */
	public static void deleteFilesInDirectory(String directory, long fileAge, String regex) {
		try {
			File dir = new File(directory);
			if (dir.isDirectory()) {
				AMLog.logCleanupInfo( "FileDirUtil : Going to delete files in "+dir.getAbsolutePath() +" whose name starts with "+ regex +" which are created before "+new Date(fileAge).toString());
				Collection<File> filesToDelete = null;
				if ("".equals(regex)) {
					filesToDelete = FileUtils.listFiles(dir, new AgeFileFilter(fileAge), null);
				} else {
					filesToDelete = FileUtils.listFiles(dir, new WildcardFileFilter(regex), null);
				}
				for (File file : filesToDelete) {
					// A file is removed only when strictly older than the cutoff; for the wildcard
					// case this is the only age test.
					if(fileAge > file.lastModified()) {
						try {
							boolean status = file.delete();
							AMLog.logCleanupInfo("FileDirUtil : Deleting File "+file.getAbsolutePath()+". Status : "+status);
						}catch(Exception e1) {
							AMLog.logCleanupInfo("FileDirUtil : Unable to delete File "+file.getAbsolutePath()+" due to error : "+e1.getMessage());
							e1.printStackTrace();
						}
					}
				}
				
			}else {
				AMLog.logCleanupInfo( "FileDirUtil : Error while deleting files in Directory : "+ directory +" whose name starts with : "+ regex +" and "
						+ "Age : "+fileAge+". Error : Directory exist "+dir.exists()+" and Given path is a directory : "+dir.isDirectory());
			}
		} catch (Exception e) {
			AMLog.logCleanupInfo( "FileDirUtil : Error while deleting files in Directory : "+ directory +" whose name starts with : "+ regex +" and "
					+ "Age : "+fileAge+". Error : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Cleans up older files in a directory, retaining only the most recent one.
	 * Optionally compresses the retained file to .zip format.
	 * Aborts on blank paths or path traversal; files with the same modification time
	 * are ordered by size and then by name.
	 * @param directory  - Path of the directory to clean.
	 * @param compressLatest - Whether to compress the retained file into .zip format.
	 */
	public static void cleanupDirectoryFiles(final String directory, boolean compressLatest) {
		final String LOG_PREFIX = "FileDirUtil :: cleanupDirectoryFiles : ";
		try {
			// Path traversal validation
			if (StringUtils.isBlank(directory) || AMSecurityUtil.checkPathTraversal(directory)) {
				String reason = StringUtils.isBlank(directory)
						? "Directory path is null or empty."
						: "Path traversal detected. Aborting for path: " + directory;
				AMLog.logCleanupInfo(LOG_PREFIX + reason);
				return;
			}
			File dir = new File(directory);
			if (!dir.exists() || !dir.isDirectory()) {
				AMLog.logCleanupInfo(LOG_PREFIX + "Directory not found or invalid: " + directory);
				return;
			}
			// listFiles returns null on an I/O or permission error, which the next check reports
			// apart from an empty folder.
			File[] files = dir.listFiles(File::isFile); // Only files
			if (files == null || files.length == 0) {
				String reason = files == null ? "Unable to list files (permission/IO error) in: " : "No files present in: ";
				AMLog.logCleanupInfo(LOG_PREFIX + reason + directory);
				return;
			}
			// A lone file is still compressed when compressLatest is set.
			if (files.length == 1 && !compressLatest) {
				AMLog.logCleanupInfo(LOG_PREFIX + "No cleanup required. File count: 1");
				return;
			}
			// Sort files by last modified (latest first), then by size and name
			Arrays.sort(files, (f1, f2) -> {
				// Newest first; ties go to the larger file, then to the name later in
				// lexicographic order, so with equal time and size "b.log" is kept over "a.log",
				// which makes the kept file deterministic.
				int cmp = Long.compare(f2.lastModified(), f1.lastModified());
				if (cmp == 0) cmp = Long.compare(f2.length(), f1.length()); // Tie-breaker size
				if (cmp == 0) cmp = f2.getName().compareTo(f1.getName());   // Tie-breaker name
				return cmp;
			});
			File latestFile = files[0];
			AMLog.logCleanupInfo(LOG_PREFIX + "Keeping latest file: " + latestFile.getAbsolutePath());
			// Delete older files
			int deleted = 0, failed = 0;
			// Index 0 is the kept file; a failed delete, for example of a file in use, is counted
			// and logged without stopping the loop.
			for (int i = 1; i < files.length; i++) {
				File file = files[i];
				try {
					if (file.delete()) {
						deleted++;
						AMLog.logCleanupInfo(LOG_PREFIX + "Deleted file: " + file.getAbsolutePath());
					} else {
						failed++;
						AMLog.logCleanupInfo(LOG_PREFIX + "Failed to delete (possibly in-use): " + file.getAbsolutePath());
					}
				} catch (SecurityException se) {
					failed++;
					AMLog.logCleanupInfo(LOG_PREFIX + "SecurityException while deleting: " + file.getAbsolutePath() + " Error: " + se.getMessage());
				}
			}
			AMLog.logCleanupInfo(LOG_PREFIX + "Cleanup summary → Total: " + files.length + ", Deleted: " + deleted + ", Failed: " + failed + ", Kept: 1");
			if (!compressLatest) return;
			// Compress latest file
			boolean alreadyZip = latestFile.getName().toLowerCase().endsWith(".zip");
			// The archive is named after the whole file name, so "app.log" becomes "app.log.zip"
			// beside it.
			File zipFile = new File(latestFile.getParent(), latestFile.getName() + ".zip");
			// Skipping here means an existing archive is never overwritten and a zip is never
			// zipped again.
			if (alreadyZip || zipFile.exists()) {
				String reason = alreadyZip
						? "Latest file is already a zip, skipping compression: " + latestFile.getAbsolutePath()
						: "Zip already exists, skipping compression: " + zipFile.getAbsolutePath();
				AMLog.logCleanupInfo(LOG_PREFIX + reason);
				return;
			}
			AMLog.logCleanupInfo(LOG_PREFIX + "Compressing latest file: " + latestFile.getAbsolutePath());
			boolean zipSucceeded = false;
			boolean zipCloseFailed = false;
			FileInputStream fis = null;
			FileOutputStream fos = null;
			ZipOutputStream zos = null;
			try {
				fis = new FileInputStream(latestFile);
				fos = new FileOutputStream(zipFile);
				zos = new ZipOutputStream(fos);
				// A single entry named after the original; the loop copies 8 KB at a time until
				// read returns -1.
				ZipEntry entry = new ZipEntry(latestFile.getName());
				zos.putNextEntry(entry);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				zos.closeEntry();
				zipSucceeded = true;
			} catch (Exception zipEx) {
				AMLog.logCleanupInfo(LOG_PREFIX + "Failed to create zip, retaining original file: " + latestFile.getAbsolutePath() + ". Error: " + zipEx.getMessage());
				// Removing the partial archive matters because an existing zip makes the next run
				// skip compression; the original file stays.
				if (zipFile.delete()) {
				    AMLog.logCleanupInfo(LOG_PREFIX + "Partial zip file cleaned up: " + zipFile.getAbsolutePath());
				} else {
				    AMLog.logCleanupInfo(LOG_PREFIX + "Failed to clean up partial zip file: " + zipFile.getAbsolutePath());
				}

			} finally {
				// Closing zos first writes the zip's central directory and also closes fos, so the
				// later fos.close() does nothing then, but it still releases the file when the
				// ZipOutputStream was never built. Each close has its own try, so one failure does
				// not skip the others.
				if (zos != null) {
					try {
						zos.close();
					} catch (Exception ex) {
					    zipCloseFailed = true;
					    AMLog.logCleanupInfo(LOG_PREFIX + "Failed to close ZipOutputStream. Error: " + ex.getMessage());
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ex) {
						AMLog.logCleanupInfo(LOG_PREFIX + "Failed to close FileOutputStream. Error: " + ex.getMessage());
					}
				}

				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ex) {
						AMLog.logCleanupInfo(LOG_PREFIX + "Failed to close FileInputStream. Error: " + ex.getMessage());
					}
				}
			}
			// The original is deleted only when the entry was fully written and zos closed
			// cleanly, since a failed close can leave an archive without its central directory.
			if (zipSucceeded && !zipCloseFailed) {
			    if (latestFile.delete()) {
			        AMLog.logCleanupInfo(LOG_PREFIX + "Original file deleted after compression. Retained zip: " + zipFile.getName());
			    } else {
			        AMLog.logCleanupInfo(LOG_PREFIX + "Could not delete original file after compression: " + latestFile.getAbsolutePath());
			    }
			}
		} catch (Exception e) {
			AMLog.logCleanupInfo(LOG_PREFIX + "Error while processing directory: " + directory + ". Error: " + e.getMessage());
			AMLog.debug(LOG_PREFIX + "Stack trace: " + e);
		}
	}

	
	/**
	 * Reads the newest AM_FILE row for the resource, sorted by COLLECTIONTIME descending and
	 * passed through DBQueryUtil.getTopNValues with 1. With no row or a failed query the defaults
	 * stand: lineCount "0", prevMoT "0", size 0.0, modInMs 0, prevChecksum "". The map is raw, so
	 * "size" holds a Float and "modInMs" a Long despite the declared String values; callers must
	 * read those keys as those types.
	 */
	public Map<String, String> getLatestFileData(long resourceid) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Map prevData = new HashMap();
		String lineCount = "0";
		String prevMoT = "0";
		String checksum = "";
		float size = 0.0f;
		long modInMs = 0L;
		try{
			String query = "select LINECOUNT,MODIFIEDTIME,SIZE,MODIFIEDTIMEINMS,CHECKSUM from AM_FILE where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc";
			query = DBQueryUtil.getTopNValues(query, 1);
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = ps.executeQuery();
			if(rs.next()){
				lineCount = rs.getString("LINECOUNT");
				prevMoT = rs.getString("MODIFIEDTIME");
				size = rs.getFloat("SIZE");
				modInMs = rs.getLong("MODIFIEDTIMEINMS");
				checksum = rs.getString("CHECKSUM");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{			
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		prevData.put("lineCount", lineCount);
		prevData.put("prevMoT", prevMoT);
		prevData.put("size", size);
		prevData.put("modInMs", modInMs);
		prevData.put("prevChecksum", checksum);
		return prevData;
	}
	
	/**
	 * Same pattern for the newest AM_DIR row. MODIFIEDTIMEINMINS is stored under "modInMs" as a
	 * Long, "size" is a Float, "prevFcount" a String and "prevFilterSeverity" an Integer that
	 * stays -1 when no row is found; a null FILTERFILESHTML becomes "".
	 */
	public Map<String, String> getLatestDirectoryData(long resourceid) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Map prevData = new HashMap();
		String prevMoT = "0";
		float size = 0.0f;
		long modInMs = 0L;
		int fileCount = 0;
		String prevFilterFilesHtml ="";
		int prevFilterSeverity = -1;
		try{
			String query = "select MODIFIEDTIME,SIZE,MODIFIEDTIMEINMINS,FILESCOUNT,FILTERFILESHTML,FILTERFILESSEVERITY from AM_DIR where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc";
			query = DBQueryUtil.getTopNValues(query, 1);
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = ps.executeQuery();
			if(rs.next()){
				prevMoT = rs.getString("MODIFIEDTIME");
				size = rs.getFloat("SIZE");
				modInMs = rs.getLong("MODIFIEDTIMEINMINS");
				fileCount = rs.getInt("FILESCOUNT");
				prevFilterFilesHtml = rs.getString("FILTERFILESHTML");
				if (prevFilterFilesHtml==null) {
					prevFilterFilesHtml = "";
				}
				prevFilterSeverity = rs.getInt("FILTERFILESSEVERITY");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{			
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		prevData.put("prevMoT", prevMoT);
		prevData.put("size", size);
		prevData.put("modInMs", modInMs);
		prevData.put("prevFcount", String.valueOf(fileCount));
		prevData.put("prevFilterFilesHtml", prevFilterFilesHtml);
		prevData.put("prevFilterSeverity", prevFilterSeverity);
		
		return prevData;
	}
	
	
	public String getJsonArrayValueAsString(JsonArray contentsList, String separator){
		return getJsonArrayValueAsString(contentsList, separator, false);
	}
	
	/**
	 * Joins the string values with separator, wrapping each in \b word boundaries when
	 * matchWholeWord is set: ["error","fail"] with "|" and true gives "\berror\b|\bfail\b". An
	 * empty array gives "". If getAsString throws on an element, the exception is printed and the
	 * text joined so far is returned.
	 */
	public String getJsonArrayValueAsString(JsonArray contentsList, String separator, boolean matchWholeWord){
		StringBuilder contentsValue = new StringBuilder();
		try
		{
			String wordBoundary = "\\b";
			if(contentsList.size() > 0){
				if(matchWholeWord) {
					contentsValue.append(wordBoundary+contentsList.get(0).getAsString()+wordBoundary);
				} else {
					contentsValue.append(contentsList.get(0).getAsString());
				}
				for(int i=1; i < contentsList.size(); i++){
					if(matchWholeWord) {
						contentsValue.append(separator).append(wordBoundary+contentsList.get(i).getAsString()+wordBoundary);
					} else {
						contentsValue.append(separator).append(contentsList.get(i).getAsString());
					}
				}
			}
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return contentsValue.toString();
	}
	
	/**
	 * size is taken as bytes unless currentUnit is exactly "KB", which first scales it by 1024.
	 * The target unit ignores case; null, empty or unknown leaves bytes. Example: 2048 with "KB"
	 * becomes 2,097,152 bytes, and "MB" turns that into 2.0. The result is rounded to two
	 * decimals; any exception yields 0.
	 */
	public float sizeAsPerUnit(float size, String currentUnit, String unit){
		float actualSize = 0;
		try
		{
			if(currentUnit != null && "KB".equals(currentUnit))
			{
				size *= 1024;
			}
			if(unit != null && !"".equals(unit))
			{
				if (unit.equalsIgnoreCase("KB")){		
					size = size/1024;
				}	
				else if (unit.equalsIgnoreCase("MB")){
					size = size/(1024*1024);	
				}	
				else if (unit.equalsIgnoreCase("GB")){
					size = size/(1024*1024*1024);
				}
			}
			actualSize = formatTo2dec(size);
		}
		catch(Exception ex)
		{
			actualSize = 0;	
			ex.printStackTrace();
		}
		return actualSize;
	}
	
    /**
     * Rounds through an English NumberFormat with at most two fraction digits (half-even by
     * default), then strips grouping commas so Float.parseFloat accepts the text: 1234.567 formats
     * as "1,234.57" and returns 1234.57. Locale.ENGLISH keeps the decimal mark a dot whatever the
     * default locale.
     */
    public static float formatTo2dec(float val) {
			NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
			nf.setMaximumFractionDigits(2);
			String fmtValue = nf.format(val);
			fmtValue = fmtValue.replace(",", "");
			float value = Float.parseFloat(fmtValue);
		return value;
	}
    
    /**
     * Arguments are substituted verbatim by MessageFormat with no shell quoting of their own.
     */
    public String getActualCommand(String cmd, Object[] replaceableArgs) {
		String actualCmd = "";
		// MessageFormat treats a single quote as the start of quoted literal text, so each quote
		// is tripled: two give a literal quote and the third opens or closes a quoted section.
		// Thus awk '{print $1}' becomes '''{print $1}''' and formats back to '{print $1}' with its
		// braces untouched. A brace outside single quotes in a template is read as a placeholder.
		cmd = cmd.replace("\'", "\'\'\'");
		actualCmd = replaceableArgs == null && replaceableArgs.length <= 0 ? cmd : MessageFormat.format(cmd, replaceableArgs); 
		return actualCmd;
	}

    /**
     * LinkedHashMap keeps the probes in the order uname, shell, lang, unalias.
     */
    public Map<String,String> getSystemDetailsCommandsList() {
		Map<String,String> initialCommands = new LinkedHashMap<>();
			initialCommands.put("uname", CLI_UNAME_CMD);
			initialCommands.put("shell", CLI_SHELL_CMD);
			initialCommands.put("lang", CLI_LANG_CMD);
			initialCommands.put("unalias", CLI_UNALIAS_CMD);
		return initialCommands;
	}
    
    /**
     * Both entries use the current unaliasCmd; "latestfile" passes it as argument 1 because that
     * template has no status placeholder.
     */
    public Map<String, String> getCheckFileAvailabilityCommands(String path) {
		Map<String, String> fileAvailCmds = new LinkedHashMap<>();
		fileAvailCmds.put("fileDirExists", this.getActualCommand(CLI_FILE_AVAIL_CMD, new String[]{path, statusCommand, unaliasCmd}));
		fileAvailCmds.put("latestfile", this.getActualCommand(CLI_LATEST_MODIFIED_FILE_CMD, new String[]{path, unaliasCmd}));
		return fileAvailCmds;
	}
    
    public Map<String, String> getCheckDirAvailabilityCommands(String path) {
		Map<String, String> fileAvailCmds = new LinkedHashMap<>();
		fileAvailCmds.put("fileDirExists", this.getActualCommand(CLI_DIR_AVAILCMD, new String[]{path, statusCommand, unaliasCmd}));
		return fileAvailCmds;
	}
    
    /**
     * Returns the commands by key and also appends keys to the caller's lists. modifiedTimeCmds
     * gets platform keys first: AIX and OS400 add their two variants, then modifiedTime_1 and _2;
     * other systems add modifiedTime_1 to _3. sizeCmds gets dirSize_1 first for directories, then
     * fileSize_1 and fileSize_2. Line count and checksum, the latter over the first three lines,
     * come only with doCheckContent. uname may be null; type must not.
     */
    public Map<String, String> getFileDirSizeMODCmds(String filePath, String uname, String lang, ArrayList<String> sizeCmds, ArrayList<String> modifiedTimeCmds, String type, boolean doCheckContent) {
    	Map<String, String> detailsCommands = new LinkedHashMap<>();
    	if(doCheckContent) {
    		detailsCommands.put("lineCount", this.getActualCommand(CLI_FILE_LINE_COUNT, new String[]{filePath, statusCommand}));
    		detailsCommands.put("checksum", this.getActualCommand(CLI_FILE_MD5, new String[]{filePath, "3", statusCommand}));
    	}
		detailsCommands.put("currentDate", CLI_FILE_DIR_CURRENTDATE);
		if("AIX".equalsIgnoreCase(uname)) {
			detailsCommands.put("modifiedTime_aix_1", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_AIX_1, new String[] {filePath, lang, statusCommand}));
			detailsCommands.put("modifiedTime_aix_2", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_AIX_2, new String[] {filePath, lang, statusCommand}));
			modifiedTimeCmds.add("modifiedTime_aix_1");
			modifiedTimeCmds.add("modifiedTime_aix_2");
			detailsCommands.put("modifiedTime_1", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_1, new String[] {filePath, statusCommand, unaliasCmd}));
			detailsCommands.put("modifiedTime_2", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_2, new String[] {filePath, statusCommand, unaliasCmd}));
			modifiedTimeCmds.add("modifiedTime_1");
			modifiedTimeCmds.add("modifiedTime_2");
		} else if("OS400".equalsIgnoreCase(uname)) {
			detailsCommands.put("modifiedTime_os400_1", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_OS400_1, new String[] {filePath, statusCommand, unaliasCmd}));
			detailsCommands.put("modifiedTime_os400_2", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_OS400_2, new String[] {filePath, statusCommand, unaliasCmd}));
			modifiedTimeCmds.add("modifiedTime_os400_1");
			modifiedTimeCmds.add("modifiedTime_os400_2");
			detailsCommands.put("modifiedTime_1", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_1, new String[] {filePath, statusCommand, unaliasCmd}));
			detailsCommands.put("modifiedTime_2", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_2, new String[] {filePath, statusCommand, unaliasCmd}));
			modifiedTimeCmds.add("modifiedTime_1");
			modifiedTimeCmds.add("modifiedTime_2");
		} else {
			detailsCommands.put("modifiedTime_1", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_1, new String[] {filePath, statusCommand, unaliasCmd}));
			detailsCommands.put("modifiedTime_2", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_2, new String[] {filePath, statusCommand, unaliasCmd}));
			modifiedTimeCmds.add("modifiedTime_1");
			modifiedTimeCmds.add("modifiedTime_2");
			detailsCommands.put("modifiedTime_3", this.getActualCommand(CLI_FILE_DIR_MODIFIED_TIME_3, new String[] {filePath, statusCommand, unaliasCmd}));
			modifiedTimeCmds.add("modifiedTime_3");
		}
		if(type.equals(TYPE_DIR)) {
			detailsCommands.put("dirSize_1", this.getActualCommand(CLI_DIR_SIZE, new String[]{filePath, statusCommand}));
			sizeCmds.add("dirSize_1");
		}
		detailsCommands.put("fileSize_1", this.getActualCommand(CLI_FILE_SIZE_1, new String[]{filePath, statusCommand, unaliasCmd}));
		detailsCommands.put("fileSize_2", this.getActualCommand(CLI_FILE_SIZE_2, new String[]{filePath, statusCommand, unaliasCmd}));
		sizeCmds.add("fileSize_1");
		sizeCmds.add("fileSize_2");
		return detailsCommands;
	}
    
	/**
	 * caseSensitive and matchWholeWord go through Boolean.valueOf, so only "true" in any case
	 * turns them on and null reads as false; "false" with "true" gives egrep -inw. Contents are
	 * escaped for the double-quoted egrep argument first. lang must not be null: a value
	 * containing "en_US" uses the templates without a LANG export, any other value is exported.
	 */
	public Map<String, String> getContentMatchCmds(String filePath, String separatedContents, String linesToSearch, String caseSensitive, String matchWholeWord, String lang){
		Map<String, String> cmds = new LinkedHashMap<>();
		boolean isCaseSensitive = Boolean.valueOf(caseSensitive);
		String matchWholeWordKey = Boolean.valueOf(matchWholeWord) ? "w" : "";
		separatedContents = escapeForDoubleQuotedShellArg(separatedContents);
		if(lang.indexOf("en_US") != -1) {
			cmds.put("contentMatch", this.getActualCommand(CLI_CONTENT_CHECK, new String[]{linesToSearch, filePath, (isCaseSensitive ? "" : "i"), separatedContents, statusCommand, unaliasCmd, matchWholeWordKey}));
			cmds.put("contentMatchCount", this.getActualCommand(CLI_CONTENT_CHECK_COUNT, new String[]{linesToSearch, filePath, (isCaseSensitive ? "" : "i"), separatedContents, unaliasCmd, matchWholeWordKey}));
		} else {
			cmds.put("contentMatch", this.getActualCommand(CLI_CONTENT_CHECK_LANG, new String[]{linesToSearch, filePath, (isCaseSensitive ? "" : "i"), separatedContents, lang, statusCommand, unaliasCmd, matchWholeWordKey}));
			cmds.put("contentMatchCount", this.getActualCommand(CLI_CONTENT_CHECK_COUNT_LANG, new String[]{linesToSearch, filePath, (isCaseSensitive ? "" : "i"), separatedContents, lang, unaliasCmd, matchWholeWordKey}));
		}
		return cmds;
	}
	
	/**
	 * The directory count command is added only when subDirCntChk is 1.
	 */
	public Map<String, String> getFileDirCountCmds(String filePath, int subDirCntChk){
		Map<String, String> cmds = new LinkedHashMap<>();
		cmds.put("fileCount", this.getActualCommand(CLI_DIR_FILECOUNT, new String[]{filePath}));
		cmds.put("fileCountMainFolder", this.getActualCommand(CLI_DIR_FILECOUNT_MAIN_FOLDER, new String[]{filePath}));
		if(subDirCntChk == 1){
			cmds.put("directoryCount", this.getActualCommand(CLI_DIR_SUBDIRCOUNT, new String[]{filePath}));
		}
		return cmds;
	}
	
	/**
	 * filterCondition must hold filepattern, category, condition, unit and value; a missing key
	 * makes get return null and the call throws. "LT" gives a leading minus and anything else a
	 * plus, find's less-than and greater-than forms: 2 Hours, "GT", "mod" becomes -mmin +120, and
	 * 5 MB, "LT", "size" becomes -size -5242880c. "create" returns an empty map; an unknown
	 * category stores an empty filterCmd.
	 */
	public Map<String, String> getDirectoryFilterCmds(String filePath, JsonObject filterCondition) {
		Map<String, String> cmds = new LinkedHashMap<>();
		String filepattern = escapeForDoubleQuotedShellArg(filterCondition.get("filepattern").getAsString());
		String category = filterCondition.get("category").getAsString();
		String condition = filterCondition.get("condition").getAsString();
		String unit = filterCondition.get("unit").getAsString();
		long value = filterCondition.get("value").getAsInt();
		value = getDirectoryFilterValue(category, value, unit);
		String cmdValue = "LT".equals(condition) ? "-"+ value : "+" + value;
		String filterCmd = "";
		if("create".equals(category)) {
			AMLog.logCustommonitors("Filter Files based on Age check is not supported in CLI mode");
			return cmds;
		} else if("mod".equals(category)) {
			filterCmd = this.getActualCommand(CLI_DIR_FILES_MOD, new String[]{filePath, cmdValue, filepattern, statusCommand});
		} else if("size".equals(category)) {
			filterCmd = this.getActualCommand(CLI_DIR_FILES_SIZE, new String[]{filePath, cmdValue, filepattern, statusCommand});
		}
		cmds.put("filterCmd", filterCmd);
		return cmds;
	}
	
	/**
	 * Escapes the characters that keep their special meaning inside a double-quoted
	 * shell argument, so the value reaches the command literally.
	 */
	private static String escapeForDoubleQuotedShellArg(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// These four characters keep their meaning inside double quotes, so each gets a
			// backslash: a"b$c becomes a\"b\$c.
			if (c == '\\' || c == '"' || c == '$' || c == '`') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * For "size", KB, MB and GB (exact case) scale to bytes in long arithmetic, so 3 GB gives
	 * 3,221,225,472 without overflow; other units pass unchanged and a null unit makes the switch
	 * throw. For other categories "Hours" in any case becomes minutes, 2 giving 120.
	 */
	public long getDirectoryFilterValue(String category, long value, String unit) {
		if("size".equals(category)) {
			switch(unit) {
				case "KB" : {
					value = value*1024;
					break;
				}
				case "MB" : {
					value = value*1024*1024;
					break;
				}
				case "GB" : {
					value = value*1024*1024*1024;
					break;
				}
				default: break;
			}
		} else if("Hours".equalsIgnoreCase(unit)) {
			value = value*60;
		}
		return value;
	}
	
	/**
	 * Short tokens cover the longer ones: "$YY" also finds "$YYYY", "$M" finds "$MM" through
	 * "$MMMMM", "$D" finds "$DD", "$H" finds "$HH" and "$m" finds "$mm". Matching is
	 * case-sensitive, and null gives false.
	 */
	public static boolean checkPathContainsPatternForm(String filename_path){
		try{
			if(filename_path != null && (filename_path.indexOf("$YY") != -1 || filename_path.indexOf("$D") != -1 || filename_path.indexOf("$M") != -1 || filename_path.indexOf("$H") != -1 || filename_path.indexOf("$m") != -1)){
				return true;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return false;
	}

	public String createData(Vector contentline, String resourceName, String hostname, String contentmatch, String serverpath, long resourceid, int prevLineCount){
		String url="";
		Vector data = new Vector(); 
		try{
			for (int i = 0; i < contentline.size(); i++) {
				String line = (String)contentline.get(i);
				try{
				if(line.indexOf(":")!=-1){
					String lineNumber = line.substring(0,line.indexOf(":"));
					String content=line.substring(line.indexOf(":")+1);
					
					
					Hashtable contentString = new Hashtable();

					try {
						int temp = Integer.parseInt(lineNumber);
						lineNumber = String.valueOf(temp+prevLineCount);
					} catch (Exception e) {
						
					}
					contentString.put("Line Number",lineNumber);
					contentString.put("Content",content);
					data.add(contentString);
				}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			if (data.size() != 0) {
				if (DebugStorageFramework.isDbStorageEnabled()) {
					url = DebugStorageFramework.processFileData(data, resourceName, hostname, contentmatch, serverpath, String.valueOf(resourceid));
				} else {
					url = GenURLForHTML.processFileData(data, resourceName, hostname, contentmatch, serverpath, String.valueOf(resourceid));
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return url;
	}
	
	/**
	 * The condition text is built even when no files matched; an empty vector returns "".
	 * filterFilesCondition must hold "filepattern".
	 */
	public String createDirectoryData(Vector filterFilesVec, JsonObject filterFilesCondition, String hostname, long resourceid, String displayname, String filePath) {
		String url="";
		String conditionString = getFilterFilesHTMLContent(filterFilesCondition);
		if (filterFilesVec.size() != 0) {
			if (DebugStorageFramework.isDbStorageEnabled()) {
				url =  DebugStorageFramework.processDirectoryData(filterFilesVec, displayname, hostname, filePath, conditionString,
						filterFilesCondition.get("filepattern").getAsString(), String.valueOf(resourceid));
			} else {
				url =  GenURLForHTML.processDirectoryData(filterFilesVec, displayname, hostname, filePath, conditionString,
						filterFilesCondition.get("filepattern").getAsString(), String.valueOf(resourceid));
			}
		}
		return url;
	}
	
	
	/**
	 * content is a JSON array of criteria, and only the first element's severityCriteria decides:
	 * below 2 the mapping row is deleted, 2 or more adds a row linking the resource to itself
	 * under parent 6009 and child 6016 unless one is present. Null or empty content deletes the
	 * row; an empty array changes nothing. Errors are printed, not thrown.
	 */
	public static void addContentCheckDependency(int resourceid, String content) {
		try{
			if(content != null && !"".equals(content)){
				int severity = -1;
				JsonParser parser = new JsonParser();
				JsonElement elem = parser.parse(content);
				JsonArray contentsArr = elem.getAsJsonArray();
				if(contentsArr.size() > 0){
					severity = ((JsonObject) contentsArr.get(0)).get("severityCriteria").getAsInt();
					if(severity < 2){
						deleteHealthContentDependecy(resourceid);
					} else {
						ResultSet rs = null;
						PreparedStatement ps = null;
						PreparedStatement ps1 = null;
						try{
							String query = "select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=6009 and CHILD_RESOURCEATTRIBUTEMAPPERID = 6016 and PARENTRESOURCEID=?";
							ps = AMConnectionPool.getPreparedStatement(query);
							ps.setInt(1, resourceid);
							rs = ps.executeQuery();
							// The select stops a second identical row being inserted for the same
							// resource.
							if(!rs.next()){
								ps1 = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(?,6009,?,6016)");
								ps1.setInt(1, resourceid);
								ps1.setInt(2, resourceid);
								ps1.executeUpdate();
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							AMConnectionPool.closeResultSet(rs);
							AMConnectionPool.closePreparedStatement(ps1);
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
				}
			} else {
				deleteHealthContentDependecy(resourceid);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private static void deleteHealthContentDependecy(int resourceid){
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("delete from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=6009 and CHILD_RESOURCEATTRIBUTEMAPPERID = 6016 and PARENTRESOURCEID=?");
			ps.setInt(1, resourceid);
			ps.executeUpdate();
			AMLog.logCustommonitors("Health-Content Dependency was removed due to monitor update: Resourceid:"+ resourceid);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * StringTokenizer treats consecutive newlines as one delimiter, so blank lines vanish and
	 * every token has at least one character for the carriage-return check. Lines containing
	 * "unalias:" are dropped and a trailing \r from CRLF output is trimmed: "a\r\n\nb" gives ["a",
	 * "b"].
	 */
	public  Vector convertStrToVector(String text)
	{
		StringTokenizer st = new StringTokenizer(text,"\n");
		Vector outputVector = new Vector();
		while(st.hasMoreTokens())
		{
			String lineFromOutput = st.nextToken();
			if(lineFromOutput.indexOf("unalias:") != -1)
			{
				continue;
			}
			if(lineFromOutput.charAt(lineFromOutput.length()-1) == '\r')
			{
				lineFromOutput = lineFromOutput.substring(0,lineFromOutput.length()-1);
			}
			outputVector.add(lineFromOutput);
		}
		return outputVector;
	}
	
	/**
	 * Converts comma-separated file-monitor content into the JSON array format. Rows whose CONTENT
	 * already parses as a JSON array are left alone, as are rows with CONCHECK_MONALERT -1 or
	 * blank content; a failed parse, syntax error or non-array value alike, triggers conversion.
	 * Updates are batched on one statement and executed after the loop; an error on one row is
	 * printed and the loop goes on.
	 */
	public static void updateFileContent() {
		String contentQry = "select RESOURCEID,CONTENT,CONCHECK_MONALERT,CONCHECK_RULETYPE,REGEXCHECK,CONCHECK_FAILURE_ALERT_CONDN,CONCHECK_FAILURE_ALERT_RULETYPE,CONCHECK_FAILURE_ALERT_CONTENT,CONCHECK_FAILURE_ALERT_REGEX from AM_FILEDIR where MTYPE = 'file' and CONTENT not like '' and CONTENT is not null";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(contentQry);
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_FILEDIR SET CONTENT=? WHERE RESOURCEID=?");
			while(rs.next()) {
				try {
					JsonArray contentJArr = new JsonArray();
					long resid = rs.getLong("RESOURCEID");
					String contentMatch = rs.getString("CONTENT");
					int contentAlert = rs.getInt("CONCHECK_MONALERT");
					if(contentMatch != null && contentAlert != -1 && !"".equals(contentMatch.trim())) {
						try{
							JsonParser parser = new JsonParser();
							JsonElement elem = parser.parse(contentMatch);
							elem.getAsJsonArray();
						} catch (Exception e) {
							AMLog.logCustommonitors("#FileMonitor#PPM:Start Changing content for "+resid);
							JsonObject contentJson = parseOldFileContents_PPM(contentMatch, rs.getInt("REGEXCHECK"), rs.getString("CONCHECK_MONALERT"), rs.getString("CONCHECK_RULETYPE"));
							contentJArr.add(contentJson);
							int failureMatch = rs.getInt("CONCHECK_FAILURE_ALERT_CONDN");
							String failureContents = rs.getString("CONCHECK_FAILURE_ALERT_CONTENT");
							if(failureMatch == 1 && failureContents !=null && !"".equals(failureContents)) {
								// The failure-alert entry takes the opposite code: a main alert of
								// 0 yields "1", anything else "0".
								String failureCondition = contentAlert == 0 ? "1" : "0";
								JsonObject failureContJson = parseOldFileContents_PPM(failureContents, rs.getInt("CONCHECK_FAILURE_ALERT_REGEX"), failureCondition, rs.getString("CONCHECK_FAILURE_ALERT_RULETYPE"));
								contentJArr.add(failureContJson);
							}
							AMLog.logCustommonitors("#FileMonitor#PPM: Updated content array for "+ resid + " is "+ contentJArr);
							String conetnt = String.valueOf(contentJArr);
							ps.setString(1, conetnt);
							ps.setLong(2, resid);
							ps.addBatch();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			ps.executeBatch();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Splits on commas without trimming, so "a, b" yields "a" and " b". Each backslash is doubled,
	 * which filterMatches undoes when it unescapes backslash pairs. ruleType becomes "5" when
	 * null, "All" in any case, or when regex is 1; otherwise it is kept. Example: "err\d,fail"
	 * with regex 1 gives contents "err\\d" (two backslashes) and "fail", isRegex true and ruleType
	 * "5".
	 */
	private static JsonObject parseOldFileContents_PPM(String content, int regex, String severity, String ruleType) {
		JsonObject contentJson = new JsonObject();
		JsonArray conts = new JsonArray();
		String[] contsArr = content.split(",");
		for(String s : contsArr){
			s = s.replace("\\", "\\\\");
			conts.add(new JsonPrimitive(s));
		}
		contentJson.add("contents", conts);
		contentJson.addProperty("isRegex", regex == 1);
		contentJson.addProperty("severityCriteria", severity);
		if(ruleType == null) {
			ruleType = "5";
		}
		contentJson.addProperty("ruleType", ruleType.equalsIgnoreCase("All") ? "5" : (regex == 1 ? "5" : ruleType));
		contentJson.addProperty("caseSensitive", false);
		return contentJson;
	}
	
	/**
	 * One line per criterion, such as "Health Critical : error,fail"; severityCriteria is read as
	 * a string and parsed, so a number or a numeric string both work. On a parse error the lines
	 * built so far are returned.
	 */
	public ArrayList<String> showContentDetails(String content){
		ArrayList<String> detailsList = new ArrayList<>();
		try{
			JsonParser parser = new JsonParser();
			JsonElement elem = parser.parse(content);
			JsonArray contentsArr = elem.getAsJsonArray();
			for(int i= 0; i < contentsArr.size(); i++){
				StringBuilder contentDetails = new StringBuilder();
				JsonObject severityInfo = (JsonObject)contentsArr.get(i);
				int severityCriteria = Integer.parseInt(severityInfo.get("severityCriteria").getAsString());
				JsonArray contentsList = severityInfo.get("contents").getAsJsonArray();
				String separatedContents = getJsonArrayValueAsString(contentsList, ",");
				contentDetails.append(severities.get(severityCriteria)).append(" : ").append(separatedContents);
				detailsList.add(contentDetails.toString());
			}
		}catch(Exception ex){
			AMLog.debug("File Monitor: Content Parsing error occured in View Monitor details page.");
		}
		return detailsList;
	}
	
	/**
	 * size, GT, 10, MB gives "Size greater than 10 MB"; mod, GT, 2, Hours gives "Last modified
	 * before 2Hours" with no space before the unit. Any condition other than GT reads as less than
	 * or within, any category other than size or mod as "Created"; on a missing key the partial
	 * text is returned.
	 */
	public String getFilterFilesHTMLContent(JsonObject filterFilesCondition) {
		StringBuilder sb = new StringBuilder();
		try {
			String category = filterFilesCondition.get("category").getAsString();
			String condition = filterFilesCondition.get("condition").getAsString();
			String value = filterFilesCondition.get("value").getAsString();
			String unit = filterFilesCondition.get("unit").getAsString();
			if("size".equals(category)) {
				sb.append("Size ");
				sb.append("GT".equalsIgnoreCase(condition) ? "greater than " : "less than ");
				sb.append(value).append(" ").append(unit);
			} else {
				sb.append("mod".equals(category) ? "Last modified " : "Created " );
				sb.append("GT".equalsIgnoreCase(condition) ? "before ": "within ");
				sb.append(value).append(unit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * RESOURCEID values come back as strings, which addToRCAMapper parses to long.
	 */
	public static List<String> listOfExistingDirMonitors() {
		String query = "select distinct RESOURCEID from AM_DIR";
		List<String> listOfDir = new ArrayList<>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				listOfDir.add(rs.getString("RESOURCEID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return listOfDir;
	}
	
	/**
	 * Two rows per directory, both with the directory as parent and child under parent attribute
	 * 6001: one for child 6022 and one for ID_DIR_FILTERFILES. The VALUES list names no columns,
	 * so it relies on the table's column order matching the named insert in
	 * addContentCheckDependency. A non-numeric id throws before executeBatch, so none of the batch
	 * is inserted.
	 */
	public static void addToRCAMapper(List<String> listOfDir) {
		PreparedStatement ps = null;
		try {
			String query = "INSERT INTO AM_RCAMAPPER VALUES(?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			int ID_DIR_HEALTH = 6001;
			int ID_DIR_FILESCOUNT_MAINFOLDER = 6022;
			for(int i=0;i<listOfDir.size();i++)
			{
				ps.setLong(1, Long.parseLong(listOfDir.get(i)));
				ps.setLong(2, ID_DIR_HEALTH);
				ps.setLong(3, Long.parseLong(listOfDir.get(i)));
				ps.setLong(4, ID_DIR_FILESCOUNT_MAINFOLDER);
				ps.addBatch();
				ps.clearParameters();
				ps.setLong(1, Long.parseLong(listOfDir.get(i)));
				ps.setLong(2, ID_DIR_HEALTH);
				ps.setLong(3, Long.parseLong(listOfDir.get(i)));
				ps.setLong(4, ID_DIR_FILTERFILES);
				ps.addBatch();
				ps.clearParameters();
			}
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * After "&quot;" becomes a quote the text must parse as a JSON object; keys are compared
	 * lower-cased and trimmed. condition must be gt or lt in any case, alertseverity 1, 4 or 5,
	 * category mod or size in any case or exactly "create", filepattern free of '<', '>' and '\',
	 * value an integer; unit must be present but its value is not checked.
	 */
	public static boolean validateFileterFilesParams(String fileFilter) {
        HashMap<String, Boolean> hasAllValues = new HashMap<>();
        try {
            if (fileFilter != null && !"".equals(fileFilter)) {
                fileFilter = fileFilter.replaceAll("&quot;", "\"");
                JSONObject filterFiles = new JSONObject(fileFilter);
                Iterator<String> keys = filterFiles.keys();
                if(filterFiles.length() <1){
                	return false;
                }
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = filterFiles.getString(key);
                    hasAllValues.put(key.toLowerCase().trim(), true);
                    if (key.toLowerCase().trim().equals("condition")) {
                        if (!("gt".equalsIgnoreCase(value.trim()) || "lt".equalsIgnoreCase(value.trim()))) {
                            return false;
                        }
                    } else if (key.toLowerCase().trim().equals("alertseverity")) {
                        if (value != null) {
                            int severity = Integer.parseInt(value);
                            if (!(severity == 1 || severity == 5 || severity == 4)) {
                                return false;
                            }
                        }
                    } else if (key.toLowerCase().trim().equals("category")) {
                        if (!("mod".equalsIgnoreCase(value.trim()) || "size".equalsIgnoreCase(value.trim()) || "create".equals(value.trim()))) {
                            return false;
                        }
                    } else if (key.toLowerCase().trim().equals("filepattern")) {
						if (value.contains("<") || value.contains(">") || value.contains("\\")) {
							return false;
						}
					} else if (key.toLowerCase().trim().equals("value")) {
                        try {
                            Integer.parseInt(value);
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }
              // A missing key makes hasAllValues.get return null, whose unboxing throws; the catch
              // turns that into false, so all six keys must appear.
              return (hasAllValues.get("condition") && hasAllValues.get("filepattern") && hasAllValues.get("unit") && hasAllValues.get("alertseverity") && hasAllValues.get("category") && hasAllValues.get("value"));
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Falls back to the input when resolution yields null, whereas getIpFromHostName returns
	 * whatever UpdateIPUtil gives, null included.
	 */
	public static String getHostnameFromIp(String ipAddress) {
		String hostname = UpdateIPUtil.getResolvedname(ipAddress, "replaceHost");
		return hostname != null ? hostname : ipAddress;
	}
	
	public static String getIpFromHostName(String hostname) {
		String ipAddress = UpdateIPUtil.getResolvedname(hostname, "getIpAddress");
		return ipAddress;
	}
	
	/**
	 * ip must not be null.
	 */
	public static boolean validateIP(final String ip) {
		return IPPATTERN.matcher(ip).matches();
	}
	
	/**
	 * Timeout text in the message is checked first whatever the exception type and maps to
	 * "ConnectException". LoginException gives the localized passphrase message for passphrase
	 * errors, else an authentication message; MaxConnectionException separates the system-wide
	 * limit from the per-device one. Any other exception also becomes "ConnectException", dropping
	 * its message.
	 */
	public static String returnErrorMessage(Exception ex) {
		String errorMessage = ex.getMessage();
		if(errorMessage != null && (errorMessage.contains("Connection timed out") ||  errorMessage.contains("SocketTimeoutException"))) {
			errorMessage = "ConnectException";
		} else if(ex instanceof LoginException) {
			if(errorMessage != null && (errorMessage.indexOf("Invalid passphrase") != -1 || errorMessage.indexOf("Assertion failed, next byte value") != -1)) {
				errorMessage = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
            } else {
            	errorMessage = "Login Exception: " + FormatUtil.getString("am.webclient.discovery.host.authentication.text");
            }
		} else if( (Object) ex instanceof MaxConnectionException) {
            if(errorMessage != null && ex.getMessage().indexOf("System Wide Max Connections Reached") != -1) {
            	errorMessage = "System Wide Max Connections Reached";
            } else {
            	errorMessage = "Max connections (per Device) Reached";
            }
        }
        else {
        	errorMessage = "ConnectException";
        }
		return errorMessage;
	}

	/**
	 * Only the last line counts: "status=" without "status=0" means failure, so "status=2" gives
	 * false, while success or a last line with no status text gives true. Null or empty output
	 * gives false.
	 */
	public static boolean isCmdOpAvailable(Vector output) {
		if(output!=null && output.size() > 0) {
			String lastVecEle = output.lastElement() != null ? (String)output.lastElement() : "";
			if(lastVecEle.indexOf(CLI_SUCCESS_STATUS.substring(0, 7)) != -1) {
				if(lastVecEle.indexOf(CLI_SUCCESS_STATUS) == -1) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	//on success - 0; failure (general errors) - 1, no cmd found - 127; no read permission - 126; no ssh keys (error) - 2
	public static int getCmdExitCode(Vector output) {
		// Reads what follows "status=": "status=127" gives 127, a non-numeric or empty remainder
		// gives 1, and "status=0" or a last line without status text gives 0.
		int exitcode = 0;
		if(output != null && output.size() > 0) {
			String lastVecEle = output.lastElement() != null ? (String)output.lastElement() : "";
			if(lastVecEle.indexOf(CLI_SUCCESS_STATUS.substring(0, 7)) != -1) {
				if(lastVecEle.indexOf(CLI_SUCCESS_STATUS) == -1) {
					String exitcodeString = lastVecEle.substring(lastVecEle.indexOf(CLI_SUCCESS_STATUS.substring(0, 7))+7).trim();
					if(StringUtils.isNumeric(exitcodeString)) {
						exitcode = Integer.parseInt(exitcodeString);
					} else {
						exitcode = 1;
					}
				}
			}
		}
		return exitcode;
	}
	
	/**
	 * responsecode must be numeric or parseInt throws. 400 adds the troubleshooting link, 401 to
	 * 403 use their own keys, and other codes are shown with the link.
	 */
	public static String getErrorCodeMessage(String responsecode) {
		int responseCode = Integer.parseInt(responsecode);
		String error_msg = null;
		if (responseCode == 400) {
			error_msg = FormatUtil.getString("am.scriptmonitor.errorcode.400")+" "+ FormatUtil.getString("am.remotefile.troubleshooting.link");
		} else if (responseCode == 401 || responseCode == 402 || responseCode == 403) {
			error_msg = FormatUtil.getString("am.scriptmonitor.errorcode." + responseCode);
		} else {
			error_msg = responsecode+" "+FormatUtil.getString("am.remotefile.troubleshooting.link");
		}
		return error_msg;
	}
	
	/**
	 * Exit code 0 also lands in the final branch.
	 */
	public static String errorHandling(int exitcode, boolean isCommand) {
		String error = "";

		if (exitcode == 1 || exitcode == 2 || exitcode == 127) {
			error = isCommand ? FormatUtil.getString("am.webclient.command.nocommand.error")
					: FormatUtil.getString("am.webclient.script.noscript");
		} 
		else if (exitcode == 126) {
			error = FormatUtil.getString("am.webclient.command.nocommand.noauthentication");
		} 
		else {
			// unknown exitcode
			error = FormatUtil.getString("am.webclient.command.nocommand.failed");
		}
		return error;
	}
	
	/**
	 * True only when the path resolves inside the home folder; the global setting that allows such
	 * paths, a path SecurityUtil rejects, or an error all give false. On a match three entries are
	 * appended to errorStatus: the path, "Failed" and a message keyed by mtype.
	 */
	public static boolean isPathInsideAPMFolder(String mtype, String filePath, ArrayList errorStatus) {
		if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.filedir.allow.files.folders.inside.apm")) {
			return false;
		}
		try {
			if(!SecurityUtil.isValid(filePath)) {
				return false;
			}
			File file = new File(filePath);
			// Canonical paths resolve ".." and symbolic links, and the trailing separator makes
			// the prefix test respect folder boundaries: with home "/opt/X", "/opt/X2/a" becomes
			// "/opt/X2/a/", which does not start with "/opt/X/". The home folder itself matches.
			String canonicalPath = file.getCanonicalPath() + File.separator; //Append File.separator to have strict check
			String apmFolderPath = AMSecurityUtil.AMFolders.APM_HOME_FOLDER.getCanonicalPath() + File.separator;
			if (canonicalPath.startsWith(apmFolderPath)) {
				AMLog.logCustommonitors("CreateStriptMonitor :: isPathInsideAPMFolder :: The file path " + filePath + " is inside the APM folder. APM_HOME_FOLDER=" + apmFolderPath + ", MonitorType=" + mtype);
				errorStatus.add(filePath);
				errorStatus.add("Failed");
				errorStatus.add(FormatUtil.getString("am.filemon." + mtype + ".inside.apm.folder.error"));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Replaces date-time patterns (like $YYYY/$M/$D-/$H:$m)  in the filePath with corresponding formatted date/time
	 * @param filePath The original file path that may contain date patterns.
	 * @return The filePath with date patterns replaced by actual date/time values.
	 */
	public String replaceDateFormatPattern(final String filePath) {
		// Null and empty input come back unchanged.
		if (filePath == null || filePath.isEmpty()) {
	        return filePath;
	    }

	    StringBuilder builder = new StringBuilder(filePath);

	    try {
	    	// One instant serves every token, so all replaced parts agree even if the clock ticks
	    	// over during the loop.
	    	ZonedDateTime now = ZonedDateTime.now();
	    	for(Map.Entry<String, DateTimeFormatter> entry : DATE_TIME_PATTERN_FORMATTERS.entrySet()) {
	    		final String target = entry.getKey();
	    		int index = builder.indexOf(target);
	    		if(index == -1) {
	    			continue;
	    		}
	    		final String replacement = now.format(entry.getValue());
	    		while(index != -1) {
	    			builder.replace(index, index+target.length(), replacement);
	    			// Searching resumes after the inserted text, so a replacement is never
	    			// rescanned. On day 5 of a month, "app_$DD.log" becomes "app_05.log" and
	    			// "app_$D.log" becomes "app_5.log".
	    			index += replacement.length();
	    			index = builder.indexOf(target, index);
	    		}
	    	}
		} catch (Exception e) {
			AMLog.logCustommonitors("FileDirUtil :: replaceDateFormatPattern :: Error occurred while replacing date-values :: filePath:"+filePath+" :: replacedPath:"+builder+" :: ExMsg:"+e.getMessage());
			e.printStackTrace();
		}

		return builder.toString();
	}
		
	/**
	 * Accepts exactly 64 hex digits in either case; null throws.
	 */
	public static boolean isValidCheckSum(String checkSum){
		String regex = "^[a-fA-F0-9]{64}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(checkSum);
		return matcher.matches();
	}

	/**
	 * Validates if the given file path can be safely used in shell commands.
	 */
	public static boolean isValidFilePathForShell(String path) {
		// path must not be null. One matching pair of outer quotes is removed, then any single
		// quote left makes the path invalid: "'a b'" is valid, while "'it's'" and "it\'s" are not.
		String cleanPath = path.trim();
		int length = cleanPath.length();

		// Strip only one layer if wrapped
		if (length > 1 && ((cleanPath.charAt(0) == '\'' && cleanPath.charAt(length - 1) == '\'') ||
				(cleanPath.charAt(0) == '"' && cleanPath.charAt(length - 1) == '"'))) {
			cleanPath = cleanPath.substring(1, length - 1);
		}

		// Only disallow unescaped single quotes
		return !cleanPath.contains("'");
	}
	
	/**
	 * Sanitizes and escapes a file path for inclusion in a shell command.
	 * Checks the path is valid, strips one layer of surrounding quotes and a trailing slash,
	 * and wraps the rest in single quotes. When wildcardEscapeNeeded is set, '*' in the
	 * file name part is left outside the quotes so the shell expands it.
	 *
	 * @param path A raw file path provided by user or application input.
	 * @return A shell-safe single-quoted path string.
	 */
	public static String sanitizeFilePathForShell(String path, boolean wildcardEscapeNeeded) {
		// A path SecurityUtil rejects becomes an empty quoted argument.
		if (!SecurityUtil.isValid(path)) {
			return "''";
		}
		
		path = path.trim();

		// Without this case the trailing-slash trim below would reduce "/" to an empty result.
		if (path.equals("/")) {
			return "/";
		}

		int length = path.length();
		int start = 0;
		int end = length;

		// Outer quotes are stripped only from strings longer than two characters.
		if (length > 2
				&& ((path.charAt(0) == '\"' && path.charAt(length - 1) == '\"') ||
				(path.charAt(0) == '\'' && path.charAt(length - 1) == '\''))) {
			start = 1;
			end = length - 1;
		}
		
		// The file-name start is taken before the trailing slash is dropped, and only a '*' after
		// the last '/' counts as a wildcard, so stars in folder names stay quoted.
		int fileNameIndex = path.lastIndexOf('/');
		// One trailing slash is dropped: "/var/log/" becomes '/var/log'.
		if(path.charAt(end-1) == '/') {
			end--;
		}

		StringBuilder sb = new StringBuilder(length + 16);
		boolean inQ = false;

		for (int i = start; i < end; i++) {
			char c = path.charAt(i);

			boolean isWildcard = wildcardEscapeNeeded && c == '*' && i > fileNameIndex;

			if (isWildcard) {
				if (inQ) {
					sb.append('\'');
					inQ = false;
				}
				sb.append('*');
			} else {
				if (!inQ) {
					sb.append('\'');
					inQ = true;
				}

				// A backslash is dropped and the next character kept literally, so "\*" stays
				// quoted and unexpanded. A single quote, escaped or bare, becomes '\'' (close,
				// escaped quote, reopen): "it's" gives 'it'\''s'. A backslash in the last position
				// is kept.
				if (c == '\\' && i < (end - 1)) {
					i++;
					char next = path.charAt(i);
					if (next == '\'') {
						sb.append("'\\''");
					} else {
						sb.append(next);
					}
				} else if (c == '\'') {
					sb.append("'\\''");
				} else {
					sb.append(c);
				}
			}
		}

		if (inQ) {
			sb.append('\'');
		}


		return sb.toString();
	}

	/**
	 * OEMUtil supplies the product name, year and company, and FormatUtil the localized admin-only
	 * message.
	 */
	public static String getErrorPageHTMLForNoPermission() {
		StringBuilder sb = new StringBuilder();
		String productName = OEMUtil.getOEMString("product.name");
		String copyrightYear = OEMUtil.getOEMString("company.currentyear");
		String companyName = OEMUtil.getOEMString("company.name");
		sb.append("<html>");
		sb.append("<head><title>" + productName + "</title><link href='/favicon.ico'></head>");
		sb.append("<body style='background-color:#fff;font:11px Arial, Helvetica, sans-serif;'>");
		sb.append("<div style='width:90%;margin:80px auto;border:1px solid #c1c1c1;'>");
		sb.append("<div style='background-color:#ededed;font-size:14px;padding:15px;'><b>" + productName + "</b></div>");
		sb.append("<div style='background-color:#fff9f9;font-size:12px;padding:70px 20px;text-align:center;'><img src='/images/icon_cross.gif' style='vertical-align:middle;padding:10px'>");
		sb.append(FormatUtil.getString("am.file.admin.only.access.for.debug.message"));
		sb.append("</div>");
		sb.append("<div style='background-color:#ededed;font-size:10px;padding:10px;text-align:right;'>&copy; " + copyrightYear + " " + companyName + "</div>");
		sb.append("</div>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	
	/**
	 * createNewFile creates the file atomically; if the name is taken, a counter goes before the
	 * extension: report.txt, then report(1).txt up to report(10000).txt, then an IOException. The
	 * extension starts at the last dot past position 0, so archive.tar.gz tries archive.tar(1).gz
	 * and .bashrc tries .bashrc(1). A path whose canonical and absolute forms differ, such as one
	 * with ".." or a symbolic link, is refused; missing parent folders are created.
	 */
	public static File createUniqueFile(File file) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("File must not be null");
		}

		if (!file.getCanonicalPath().equals(file.getAbsolutePath())) {
			throw new IOException("Canonical path does not match absolute path for file: " + file);
		}

		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			throw new IOException("Failed to create parent directory: " + file.getParentFile());
		}

		if (file.createNewFile()) {
			return file;
		}

		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		String baseName = (dotIndex > 0) ? name.substring(0, dotIndex) : name;
		String ext = (dotIndex > 0) ? name.substring(dotIndex) : "";

		int counter = 1;
		File uniqueFile;
		while (counter <= 10000) {
			uniqueFile = new File(file.getParentFile(), baseName + "(" + counter + ")" + ext);
			if (uniqueFile.createNewFile()) {
				return uniqueFile;
			}
			counter++;
		}

		throw new IOException("Unable to create unique file after " + 10000 + " attempts: " + file);
	}
	
	/**
	 * Severity numbers used in the Alert query and the custom action info, separate from the
	 * HEALTH_* codes above.
	 */
	private static final int CRITICAL = 1;
	private static final int CLEAR = 5;
	/**
	 * Resource id to the contents matched in its last critical alert; null until
	 * loadOldFileRCAMessages runs with the setting on.
	 */
	private static ConcurrentHashMap<Integer, ArrayList<String>> lastMatchedRCAMap = null;
	
	/**
	 * With the setting on, replaces the cache with a new map filled from critical alerts of
	 * category 6009; each message is parsed with -1 so the parse does not write to the cache, and
	 * messages without content entries are left out.
	 */
	public static void loadOldFileRCAMessages() {
		if(!isActionForIndividualContentEnabled()) {
			return;
		}
		ResultSet rs = null;
		try {
			lastMatchedRCAMap = new ConcurrentHashMap<>();
			rs = AMConnectionPool.executeQueryStmt("SELECT SOURCE, MMESSAGE FROM Alert WHERE CATEGORY=6009 AND SEVERITY="+CRITICAL);
			while(rs.next()) {
				int source = rs.getInt(1);
				String rcaMessage = rs.getString(2);
				ArrayList<String> matchedContents = parseRCAMessage(-1, rcaMessage);
				if(!matchedContents.isEmpty()) {
					lastMatchedRCAMap.put(source, matchedContents);
				}
			}
			AMLog.logCustommonitors("lastMatchedRCAMap loaded with " + lastMatchedRCAMap.size() + " entries.");
		} catch (Exception e) {
			AMLog.logCustommonitors("FileDirectoryDataCollector :: loadOldFileRCAMessages :: Exception while loading old RCA messages. ExMsg: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * A missing entry gives a new empty list that is not stored.
	 */
	public static ArrayList<String> getLastMatchedContents(int resourceId) {
		return lastMatchedRCAMap.getOrDefault(resourceId, new ArrayList<>());
	}
	
	public static void removeLastMatchedContentCache(int resourceId) {
		if(lastMatchedRCAMap!=null) {
			lastMatchedRCAMap.remove(resourceId);
		}
	}
	
	/**
	 * The previous contents are fetched before parseRCAMessage, which replaces or removes the
	 * cache entry; the list fetched first is a separate object, so it still shows the old state.
	 * For CLEAR each previous content gets a CLEAR entry with rcaMessage. Otherwise previous [a,
	 * b] and current [b, c] give c CRITICAL, a CLEAR with a content-not-found message, and b
	 * nothing. Both lists come from parseRCAMessage, so their text forms agree.
	 */
	public static HashMap createCustomActionInfo(int resourceId, String rcaMessage, int severity) {
		ArrayList<String> lastMatchedContents = getLastMatchedContents(resourceId);
		ArrayList<String> matchedContents = parseRCAMessage(resourceId, rcaMessage);
		HashMap customRCAInfo = new HashMap();
		try {
			if(severity == CLEAR) {
				for(String content : lastMatchedContents) {
					HashMap infoMap = new HashMap();
					infoMap.put("custom_file_action_msg", rcaMessage);
					infoMap.put("custom_file_action_severity", String.valueOf(CLEAR));
					infoMap.put("custom_file_action_matched_content", content);
					customRCAInfo.put(content, infoMap);
				}
			} else {
				for (String content : matchedContents) {
					if (!lastMatchedContents.contains(content)) {
						HashMap infoMap = new HashMap();
						infoMap.put("custom_file_action_msg", rcaMessage);
						infoMap.put("custom_file_action_severity", String.valueOf(CRITICAL));
						infoMap.put("custom_file_action_matched_content", content);
						customRCAInfo.put(content, infoMap);
					}
				}

				for (String content : lastMatchedContents) {
					if (!matchedContents.contains(content)) {
						HashMap infoMap = new HashMap();
						infoMap.put("custom_file_action_msg", FormatUtil.getString("am.file.contentnotfound"));
						infoMap.put("custom_file_action_severity", String.valueOf(CLEAR));
						infoMap.put("custom_file_action_matched_content", content);
						customRCAInfo.put(content, infoMap);
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCustommonitors("FileDirectoryDataCollector :: createCustomActionInfo :: Exception while creating custom action info. ExMsg: " + e.getMessage());
			e.printStackTrace();
		}
		return customRCAInfo;
	}
	
	/**
	 * Appends to matchedContents each content that matched at least one line and returns the RCA
	 * text. Without case sensitivity both lines and contents are lower-cased for comparing, while
	 * stored lines keep their original case. A line matches when the regex finds a hit or, in
	 * either mode, when it contains the content literally.
	 */
	public static String filterMatches(JsonArray contentsList, Vector outputLines, ArrayList<String> matchedContents, boolean caseSensitive, boolean isRegex, String rcaOption) {
		LinkedHashMap<String, ArrayList<String>> filteredMap = new LinkedHashMap<>(); 
		ArrayList<String> outputLinesCased = new ArrayList<>();
		for(Iterator iterator = outputLines.iterator(); iterator.hasNext();) {
			String line = (String)iterator.next();
			outputLinesCased.add(caseSensitive ? line : line.toLowerCase());
		}
		try {
			int totalSize = 0;
			for(JsonElement element : contentsList) {
				String cont = element.getAsString();
				// Each backslash-plus-character pair becomes the character, so "err\\d" with two
				// backslashes turns back into "err\d".
				cont = cont.replaceAll("\\\\(.)", "$1"); // unescape backslash-escaped chars
				Pattern pattern = null;
				String contForMatch= caseSensitive ? cont : cont.toLowerCase();
				if(isRegex) {
					pattern = Pattern.compile(contForMatch);
				}
				// A repeated content shares one entry.
				ArrayList<String> filteredLines = filteredMap.getOrDefault(cont, new ArrayList<>());
				filteredMap.put(cont, filteredLines);
				if(rcaOption.equals(STR_FILE_WHOLECONTENT_RCA)) {
					// Add all matching lines for the current content
					for (int i = 0; i < outputLinesCased.size(); i++) {
						String line = outputLinesCased.get(i);
						if ((isRegex && pattern.matcher(line).find()) || line.contains(contForMatch)) {
							filteredLines.add((String) outputLines.get(i)); // Add original line only
						}
						// totalSize counts every scanned line, matched or not, and is shared by
						// all contents; once past 8000 characters, each later content examines
						// only the first line before breaking.
						totalSize += line.length();
						if(totalSize > 8000) {
							break;
						}
					}
				} else if(rcaOption.equals(STR_FILE_LASTMATCHEDLINE_RCA)) {
					// Add only the last matching line for the current content
					for (int i = outputLinesCased.size() - 1; i >= 0; i--) {
						// Scanning from the end, the first hit is the last matching line.
						String line = outputLinesCased.get(i);
						if ((isRegex && pattern.matcher(line).find()) || line.contains(contForMatch)) {
							filteredLines.add((String) outputLines.get(i)); // Add original line only
							break; // Stop after finding the last match
						}
					}
				}
			}
			for(String key : filteredMap.keySet()) {
				if(filteredMap.get(key).size() > 0) {
					matchedContents.add(key);
				}
			}
		} catch (Exception e) {
			AMLog.logCustommonitors("FileDirectoryDataCollector :: filterMatches :: Exception while filtering content. ExMsg: " + e.getMessage());
			e.printStackTrace();
		}
		return createRCA(filteredMap);
	}
	
	/**
	 * Writes a header, then for each content with lines a "Content N: "text"" line followed by its
	 * lines, all HTML-encoded, with a blank line after each group; N counts only contents with
	 * lines. parseRCAMessage reads contents back from exactly this layout.
	 */
	private static String createRCA(LinkedHashMap<String, ArrayList<String>> filteredMap) {
		StringBuilder sb = new StringBuilder();
		String lineSeparator = "\n";
		try {
			sb.append("Matched Contents and Lines:").append(lineSeparator);
			int count = 1;
			for(String content : filteredMap.keySet()) {
				ArrayList<String> matchedLines = filteredMap.get(content);
				if(matchedLines.size() > 0) {
					sb.append("Content ").append(count++).append(": ").append("\""+ AMSecurityUtil.encodeHTML(content) +"\"").append(lineSeparator);
					for(String line : matchedLines) {
						sb.append(AMSecurityUtil.encodeHTML(line)).append(lineSeparator);
					}
					sb.append(lineSeparator);
				}
			}
		} catch (Exception e) {
			AMLog.logCustommonitors("FileDirectoryDataCollector :: createRCA :: Exception while creating RCA. ExMsg: " + e.getMessage());
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Takes the quoted text of entries numbered 1 to 30, stopping at the first missing number;
	 * "Content 1: \"" cannot match inside "Content 11: \"" because the colon must follow the
	 * digit. With a real resourceId the cache entry is replaced by the result, or removed when
	 * nothing was found; -1 leaves the cache alone. A null message is caught and yields an empty
	 * list.
	 */
	private static ArrayList<String> parseRCAMessage(int resourceId, String rcaMsg) {
		ArrayList<String> matchedContents = new ArrayList<>();
		try {
			// Only the first 30 contents are parsed
			for (int i = 1; i <= 30; i++) {
				String contentKey = "Content " + i + ": \"";
				int index = rcaMsg.indexOf(contentKey);
				if (index == -1) {
					break; // No more content entries found
				}
				int startIndex = index + contentKey.length();
				int endIndex = rcaMsg.indexOf("\"", startIndex);
				if (endIndex != -1) {
					String contentValue = rcaMsg.substring(startIndex, endIndex);
					matchedContents.add(contentValue);
				}
			}
			if(resourceId != -1) {
				if(matchedContents.isEmpty()) {
					removeLastMatchedContentCache(resourceId);
					return matchedContents;
				}
				lastMatchedRCAMap.put(resourceId, matchedContents);
			}
		} catch (Exception e) {
			AMLog.logCustommonitors("FileDirectoryDataCollector :: parseRCAMessage :: Exception while parsing RCA message. ExMsg: " + e.getMessage());
			e.printStackTrace();
		}
		return matchedContents;
	}
	
	public static boolean isActionForIndividualContentEnabled() {
		return DBUtil.getGlobalConfigValueasBoolean("am.file.action.for.individual.content");
	}
	
	/**
	 * Checks the host the monitor is mapped to, through its managed-object type or its
	 * host-details mode, and the first row decides: "wmi" in any case or a value starting with
	 * "Windows" gives false, any other value true. No row, a null value or an error gives false.
	 */
	public static boolean isLinuxFileMonitor(long monitorId) {
		boolean toReturn = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT AMO.TYPE FROM AM_SCRIPTHOST_MAPPER SHM, AM_ManagedObject AMO WHERE SHM.SCRIPTID=? AND SHM.HOSTID=AMO.RESOURCEID"
					+ " UNION SELECT SHD.MODE FROM AM_SCRIPTHOST_MAPPER SHM, AM_SCRIPTHOSTDETAILS SHD WHERE SHM.SCRIPTID=? AND SHM.HOSTID=SHD.ID");
			ps.setLong(1, monitorId);
			ps.setLong(2, monitorId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				String typeOrMode = rs.getString(1);
				if(typeOrMode.equalsIgnoreCase("wmi") || typeOrMode.startsWith("Windows")) {
					toReturn = false; // Windows Monitor or added as WMI credentials
				} else {
					toReturn = true;
				}
			} 
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.logCustommonitors("FileDirectoryDataCollector :: isLinuxFileMonitor :: monitorId: " + monitorId + ", isLinux: " + toReturn);
		return toReturn;
	}

}
