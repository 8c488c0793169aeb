package com.adventnet.nms.util;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.store.relational.RelationalUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Brings up the framework services of the back end that every process uses: the message bundle,
 * logging, the schedulers and the relational store.
 */
public class FrameworkAPI
{
    private FrameworkAPI()
    {
    }

    /**
     * Loads the messages of NmsUtil.GetString for the language and country of the server:
     * html/en/EnglishToNative.properties for English, html/&lt;country&gt;/EnglishToNative_&lt;language&gt;_&lt;COUNTRY&gt;.properties
     * for the others. Without the file the messages stay as written in the code.
     */
    public static void initializeResourceBundle()
    {
        String language = NmsUtil.language;
        String country = NmsUtil.country;
        File file = null;
        // The native file is tried only for a language other than English with both language and
        // country known.
        if (language != null && country != null && !language.equalsIgnoreCase("en"))
        {
            // E.g. language fr, country FR: html/fr/EnglishToNative_fr_FR.properties (country
            // lower-cased for the directory).
            file = new File(PureUtils.rootDir + "html" + File.separator + country.toLowerCase() + File.separator
                    + "EnglishToNative_" + language + "_" + country + ".properties");
        }
        // A missing native file falls back to the English one.
        if (file == null || !file.exists())
        {
            file = new File(PureUtils.rootDir + "html" + File.separator + "en" + File.separator + "EnglishToNative.properties");
        }
        if (!file.exists())
        {
            return;
        }
        // The locale is set only when both parts are known; with neither file present it is not
        // set at all.
        if (language != null && country != null)
        {
            AdventNetResourceBundle.setSystemLocale(language + "_" + country);
        }
        InputStream in = null;
        try
        {
            in = CommonUtil.openFile(file);
            NmsUtil.initializeResourceBundle(in);
        }
        catch (IOException e)
        {
            System.err.println("Error while reading " + file + " : " + e);
        }
        finally
        {
            // A failure to close is ignored; the bundle has been read by then.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Starts logging (console output goes to the log files from here on), the schedulers of
     * conf/threads.conf, and the relational store on the database of conf/database_params.conf
     * with the classes, tables and aliases of relationalclasses.conf, DatabaseSchema.conf and
     * DatabaseAliases.conf.
     */
    public static void init()
    {
        // Logging starts first, so the log users the later steps write to are the ones
        // conf/logging_parameters.conf names.
        NmsLogMgr.init();
        NmsUtil.setupStdOutErr();
        NmsUtil.initializeScheduler();
        try
        {
            // A file that cannot be read is logged and the start goes on with what NmsUtil.init
            // finds.
            PureServerUtils.getDatabaseParams();
        }
        catch (IOException e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error in reading database_params.conf"), e);
        }
        NmsUtil.init();
        // The relational store starts only when NmsUtil.init has set relapi.
        if (NmsUtil.relapi != null)
        {
            RelationalUtil.init(NmsUtil.relapi);
        }
    }
}
