/*
 * Implements LogUser on top of the log4j logger of the same name, translating integer levels
 * through LevelMatcher. At construction it records the file name from the logger's rolling file
 * appenders. The first message that passes the level check also writes LogMgr's header, at most
 * once per file across all users, by way of Log4jHandler's shared list.
 */
package com.adventnet.management.log;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;

public class Log4jLogUser extends LogUser{

    Logger logger = null;
    private boolean isFirst = true;
    /**
     * Stays empty when no rolling file appender gives a name, so all such users share the "" entry
     * in the header list, and only the first of them writes a header.
     */
    private String fileName="";
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

    public Log4jLogUser(String name, int level, LogBaseWriter log_writer){
            super(name,level,log_writer);
            logger = LogManager.getLogger(name);
			fetchLogerFileName(logger);
    }



    private void fetchLogerFileName(Logger log){
        org.apache.logging.log4j.core.Logger loggerImpl;
        try{
            loggerImpl =(org.apache.logging.log4j.core.Logger) log;
            Map<String, Appender> logerConfig = loggerImpl.getAppenders();
            for(String logerName : logerConfig.keySet()){
                Appender appender = logerConfig.get(logerName);
                String fileName = ((RollingFileAppender)appender).getFileName();
                // A later appender with a non-empty name overrides an earlier one; any exception
                // ends the loop, so the appenders after it are not examined.
                this.fileName =(fileName==null || "".equals(fileName))?this.fileName:fileName;
            }
        }catch(Exception ex) {ex.printStackTrace();}// appenders other than rolling file appenders fail the cast

    }
    @Override
    public void log(String message, int level)
    {
            if (loggerValidation(level)){
                    // For example, level 3 is logged at INFO.
                    logger.log(LevelMatcher.getLevel(level),message);
            }
    }

    public void flush()
    {
            // not implemented
    }

    @Override
    public void logException(Throwable exception, int level)
    {
            if (loggerValidation(level)){
                    // The exception's message becomes the log text, and the throwable carries the
                    // stack trace.
                    logger.log(LevelMatcher.getLevel(level),exception.getMessage(),exception);
            }
    }

    public void logStackTrace(int level)
    {
            if(loggerValidation(level))
            {
                    // new Throwable captures the current stack; logException checks the level
                    // again, and the header cannot repeat because isFirst is already cleared.
                    logException(new Throwable(),level);
            }
    }

    private synchronized boolean loggerValidation(int level){
            boolean toReturn= false;
            // Lower numbers are more severe, so m_level 3 passes levels 1 to 3 and drops 4.
            if ((m_is_enabled) && (level <= m_level))
            {
                        if(logger == null)
                        {
                                System.out.println( "The logger  "+m_name +" doensn't exist. Please check with the log4j conf file." );
                        }
                        else
                        {
                                toReturn = true;
                                        // isFirst is cleared inside this synchronized method, so
                                        // each instance checks for a header once.
                                        if(isFirst)
                                        {
                                            isFirst = false;
                                            if(!Log4jHandler.isHeaderAlreadyAdded(fileName)){
                                            	Log4jHandler.setHeaderAddedFile(fileName);
                                            	// The header is logged at the same level as the
                                            	// message that triggered it.
                                            	logger.log(LevelMatcher.getLevel(level), LogMgr.getHeaderInfo());
											}
                                        }
                        }

                        return toReturn;
            }
            return toReturn;

    }

}
