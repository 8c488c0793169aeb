/*
 * Command-line entry point that runs data prepopulation from the directory the JVM was started in
 * and turns its result into the process exit status. It passes the resolved working directory to
 * DataPrepopulatorUtil, logs a success or failure banner depending on whether the returned code is
 * zero, closes the logger, copies pgprepopulation.log into the logs folder and exits with that
 * code. Any exception thrown before that point is logged and ends the process with status 99.
 */
package com.adventnet.appmanager.server.dataprepopulation;

import java.io.File;

import org.apache.commons.io.FileUtils;

class DataPrepopulator
{

    public static void main(String[] args)
    {
        LoggerUtil logger = LoggerUtil.getInstance();
        
        logger.info("===================================");
        logger.info("Data Prepopulation Process Starting");
        logger.info("===================================");
        
        try
        {
            // The canonical path of "." is the start directory with relative parts resolved; it is
            // both logged and used as the home path for prepopulation.
            String homePath = new File(".").getCanonicalPath();
            logger.info("Home Directory: " + homePath);
            logger.info("Log File: " + logger.getLogFilePath());
            logger.info("Check the log file for detailed progress");
            logger.info("");
            
            logger.logSectionStart("Data Prepopulation Process");
            
            DataPrepopulatorUtil prepopulator = new DataPrepopulatorUtil(homePath);
            // Zero means success; any other value is reported as a failure and becomes the exit
            // status at the end.
            int exitCode = prepopulator.prepopulate();
            
            // Log result
            if (exitCode == 0)
            {
                logger.info("");
                logger.info("===================================");
                logger.info("Data Prepopulation Completed Successfully!");
                logger.info("===================================");
                logger.info("Review " + logger.getLogFilePath() + " for details");
                logger.logSectionEnd("Data Prepopulation Process");
            }
            else
            {
                logger.severe("");
                logger.severe("===================================");
                logger.severe("Data Prepopulation Failed!");
                logger.severe("Exit Code: " + exitCode);
                logger.severe("===================================");
                logger.severe("Check " + logger.getLogFilePath() + " for error details");
            }
            logger.close();

            // A failed copy only prints a stack trace and leaves the exit code unchanged.
            try{
                FileUtils.copyFile(new File("pgprepopulation.log"), new File("logs" + File.separator + "pgprepopulation.log"));
            }
            catch (Exception e){
                e.printStackTrace();
            }
            System.exit(exitCode);
        }
        catch (Exception e)
        {
            logger.severe("");
            logger.severe("===================================");
            logger.severe("Fatal Error in Data Prepopulation");
            logger.severe("===================================");
            logger.severe("Exception: " + e.getMessage());
            e.printStackTrace();
            logger.error("Fatal error in main", e);
            logger.close();
            // 99 marks an exception escaping the try block, such as an IOException from resolving
            // the canonical path or an exception from prepopulate; the log copy is skipped on this
            // path.
            System.exit(99);
        }
    }
}
