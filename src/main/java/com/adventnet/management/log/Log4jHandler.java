/*
 * Collects the loggers configured in the current log4j context into three static tables: fixed
 * default names, the two standard stream names, and all other names. init must run first. It fills
 * the tables with the names as placeholders, then replaces each placeholder with a Logger when the
 * configuration defines that name. createCustomLogUser builds and registers log users from these
 * tables, getCustomLogger hands the loggers out, and setOutErr redirects System.out and
 * System.err. The list of files that already have a header is shared with Log4jLogUser.
 */
package com.adventnet.management.log;

import com.adventnet.nms.util.NmsLogMgr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class Log4jHandler
{

    private static String[] stdNames = {"SYS_OUT","SYS_ERR"};
    private static String  []names={"TOPOUSER","EVENTUSER","ALERTUSER","POLLUSER","MAPUSER","POLICYUSER",
                                        "MISCUSER","ALERT_AUDITUSER","DISCOVERYUSER","TOPOERR","EVENTERR",
                                        "ALERTERR","POLLERR","MAPERR","POLICYERR","MISCERR"};

    private static  Hashtable<String,Object> stdLoggers = new Hashtable<String,Object>();
    private static  Hashtable<String,Object> defaultLoggers = new Hashtable<String,Object>();
    private static  Hashtable<String,Object> customLoggers = new Hashtable<String,Object>();
    /**
     * The contains check keeps one entry per file name.
     */
    private static ArrayList<String> headerAddedFile = new ArrayList<String>();

    public static void setHeaderAddedFile(String addedFile)
    {
    	if(!headerAddedFile.contains(addedFile))
    		headerAddedFile.add(addedFile);
    }

    public static boolean isHeaderAlreadyAdded(String addedFile)
    {
    	return headerAddedFile.contains(addedFile);
    }
    
    /**
     * This will populate the static hashtables initially
     * Need to call this method upfront.
     */
    public void init()
    {
        LevelMatcher.init();
        assign(names,defaultLoggers);
        assign(stdNames,stdLoggers);
        addLoggers();
    }

    private void assign(String[] name,Hashtable<String,Object> hash)
    {
        for(int i=0;i<name.length;i++)
        {
            // Each name is stored as its own value; addLoggers later overwrites it with a Logger
            // only for names present in the configuration.
            hash.put(name[i],name[i]);
        }
    }

    private void addLoggers()
    {
        // The cast requires the log4j-core implementation behind LogManager.
        LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
        Map<String, LoggerConfig> map = logContext.getConfiguration().getLoggers();

        // The root logger config has an empty name, which the check below keeps out of
        // customLoggers.
        for(String logerName : map.keySet()){
            Logger logger = LogManager.getLogger(logerName);
            if(defaultLoggers.containsKey(logerName))
                defaultLoggers.put(logerName, logger);
            else if(stdLoggers.contains(logerName))
                stdLoggers.put(logerName, logger);
            else{
            	if(logerName != null && !"".equals(logerName)){
            		customLoggers.put(logerName, logger);
            	}
            }
        }
    }

    /**
     * Any default name without a configured logger is still a String here, and is skipped.
     */
    public void createCustomLogUser()
    {
        Enumeration<Object> e = defaultLoggers.elements();
        while(e.hasMoreElements())
        {
            Object element = e.nextElement();
            if(!(element instanceof Logger))
                continue;
            Logger logger = (Logger) element;
            String loggerName = logger.getName();
            Level level = logger.getLevel();
            // Throws NullPointerException if the logger's level has no entry in LevelMatcher.
            int nmsLevel = LevelMatcher.getLevel(level);
            Log4jLogUser logUser = new Log4jLogUser(loggerName,nmsLevel,null);

            // Default loggers are registered in LogMgr and also assigned in both NmsLogMgr and
            // LogMgr under their names, whereas custom loggers below are only registered.
            LogMgr.putLogUser(loggerName,logUser);
            NmsLogMgr.assignCorrespondingLogUser(logUser, loggerName);
            LogMgr.assignCorrespondingLogUser(logUser, loggerName);
        }
        // Register log users for the custom loggers
        Enumeration<Object> e1 = customLoggers.elements();
        while(e1.hasMoreElements())
        {
            // customLoggers only ever receives Logger values, all put there in addLoggers.
            Logger logger = (Logger) e1.nextElement();
            String loggerName = logger.getName();
            Level level = logger.getLevel();
            int nmsLevel = LevelMatcher.getLevel(level);
            Log4jLogUser logUser = new Log4jLogUser(loggerName,nmsLevel,null);
            LogMgr.putLogUser(loggerName,logUser);
        }

    }

    public void setOutErr()
    {
        Logger sysOut = LogManager.getLogger("SYS_OUT");
        Logger sysErr = LogManager.getLogger("SYS_ERR");
         // Replaces System.out and System.err for the whole JVM.
         Log4jPrintStream.init(sysOut,sysErr);
    }

    public Object getCustomLogger(String key)
    {
        Logger log = null;
        // Lookup order is default, then custom, then standard; a default name with no configured
        // logger still holds a String and throws ClassCastException, and a key found nowhere
        // returns null.
        if(defaultLoggers.containsKey(key))
        {
            log = (Logger)defaultLoggers.get(key);
        }
        else if(customLoggers.containsKey(key))
            log = (Logger)customLoggers.get(key);
        else if(stdLoggers.containsKey(key))
            log = (Logger)stdLoggers.get(key);
        return log;
    }
}
