package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.PrepopulationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AMServerFramework implements RunProcessInterface
{

    /**
     * Executes the default insert query files that have not been executed yet and runs the
     * follow-up setup steps.
     *
     * @return false if a query file could not be read or its queries failed to execute, true otherwise.
     */
    private boolean insertDefaultDataIntoDB() {
        String query = null;
        List<String> filesList = new ArrayList<String>();

        if (DBQueryUtil.isMysql()) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MYSQL_InsertQueries.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MYSQL_InsertQueries_IT360_9050.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MYSQL_InsertQueries_IT360_9110.conf");
        } else if (DBQueryUtil.isPgsql()) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_PGSQL_InsertQueries.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_11000_IT360_10010.conf");
        } else {

            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MSSQL_InsertQueries.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MSSQL_InsertQueries_IT360_9050.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_MSSQL_InsertQueries_SLA_DISABLEMAIL.conf");
        }

        // This is parsed before any file runs, so a value that is not numeric throws
        // NumberFormatException out of the method before any query is executed. The value is used
        // later in the dummy map-coordinate row.
        int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15010.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15050.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15060.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15070.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15090.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15110.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15120.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15130.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15170.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15180.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15190.conf");
        // AM_InsertQueries_15250 is listed both here and after 15240. The second entry is skipped
        // on the same start, because the first run already set its flag.
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15250.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15210.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15220.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15240.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15250.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15290.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15310.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15320.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15340.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15350.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15360.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15390.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15410.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15420.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15450.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15460.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15530.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15570.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15610.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15650.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15660.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15820.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15850.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15940.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_15980.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16020.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16050.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16060.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16070.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16120.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16140.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16150.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16160.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16180.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16210.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16270.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16280.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16290.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16320.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16350.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16380.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16440.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16450.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16460.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16470.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16480.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16520.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16530.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16540.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16550.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16560.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16570.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16580.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16590.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16610.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16620.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16650.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16660.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16670.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16680.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16690.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16720.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16740.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16760.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16770.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16780.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16790.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16810.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16820.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16830.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_16840.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_170800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_171800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_172900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173100.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_173900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_174900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_175900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176000.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_176800.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_177900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178100.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_178900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179400.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179600.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_179900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_180900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_181900.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182000.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182100.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182200.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182300.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182400.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182500.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182600.conf");

        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182700.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182800.conf");
        filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_182900.conf");


        // The help-migration file is left out only when am.server.language is "zh", ignoring case.
        // A missing property still adds the file.
        if (!"zh".equalsIgnoreCase(AMAutomaticPortChanger.props.getProperty("am.server.language"))) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_HelpMigration_14620.conf");
        }

        if (Constants.sqlManager) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_4001.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5010.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5100.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5200.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5300.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5400.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5500.conf");
        }

        if (Constants.isIt360) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_IT360_9030.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_IT360_9050.conf");
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_11000_IT360_10000.conf");
            if (EnterpriseUtil.isIt360MSPEdition()) {
                filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_IT360_MSP_9030.conf");
            }
        }

        String osName = System.getProperty("os.name");
        // Only a lowercase or capitalised "windows" prefix is matched. Other casings count as
        // non-Windows.
        boolean iswindows = (osName.startsWith("Windows") || osName.startsWith("windows")) ? true : false;
        // This file is added only on non-Windows hosts running as a plugin on PostgreSQL, and only
        // once DBINITIALISED already exists in global config.
        if (!iswindows && PluginUtil.isPlugin() && DBQueryUtil.isPgsql() && DBUtil.hasGlobalConfigValue("DBINITIALISED")) {
            filesList.add(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_PluginLinuxFailure_13870.conf");
        }

        long l = System.currentTimeMillis();

        String oldThreadName = Thread.currentThread().getName();
        // Files run in list order, so a file that depends on rows inserted by an earlier file has
        // to be added after it. The database-specific files come first, then the base file, then
        // the numbered files, then the conditional ones.
        for (int i = 0; i < filesList.size(); i++) {
            File filename = new File(filesList.get(i));
            String fname = filename.getName();
            StartUtil.printStr("AMSERVERFRAMEWORK:: " + fname);
            fname = fname.substring(0, fname.lastIndexOf(".conf"));
            ResultSet set = null;
            try {
                boolean fileInserted = DBUtil.getGlobalConfigValueasBoolean("DEFAULTQUERIESEXECUTED");
                // Only the base file "AM_InsertQueries" is tracked by the shared
                // DEFAULTQUERIESEXECUTED flag; every other file is tracked by a global config key
                // equal to its own name without ".conf", e.g. "AM_InsertQueries_15010". Renaming a
                // file therefore makes it run again on the next start.
                if (!fname.equals("AM_InsertQueries")) {
                    fileInserted = DBUtil.getGlobalConfigValueasBoolean(fname);
                }
                try {
                    // The technical-support value is written each time the base file is reached,
                    // even when that file was already executed and is skipped. A failure here is
                    // only printed and does not stop the file from being processed.
                    if (fname.equals("AM_InsertQueries") && Constants.needTechnicalSupport != null) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.technicalsupportrequired", Constants.needTechnicalSupport);
                    }
                } catch (Exception e) {
                    StartUtil.printStr("AMServerFramework: Exception while updating Technicalsupport required:" + Constants.needTechnicalSupport + " \n Exception:" + e.getMessage());
                }
                if (fileInserted) {
                    StartUtil.printStr(" AMServerFramework : Default Queries from " + NmsUtil.AIM_ROOT + "conf/" + fname + " already executed...");
                    continue;
                }
                int count = 0;
                // The thread is renamed while a file is read and executed, and the finally block
                // puts the old name back whether the file was skipped, completed, or failed.
                Thread.currentThread().setName("InsertDefaultQueries-FetchNow");
                BufferedReader br = new BufferedReader(new FileReader(filename));
                ArrayList<String> temp = new ArrayList<String>();
                // Non-empty, non-comment lines are executed in batches of 50
                while ((query = br.readLine()) != null) {
                    query = query.trim();
                    if (!query.equals("") && !query.startsWith("#")) {
                        count++;
                        temp.add(query);
                    }
                    // This check runs for every line read, including blank and comment lines.
                    // Because count is reset to zero after each flush, a run of skipped lines
                    // right after a flush cannot trigger an empty batch. With 120 query lines,
                    // batches of 50, 50 and a final 20 are sent.
                    if (count != 0 && count % 50 == 0) {
                        // Each batch gets a connection from the pool and runs with autocommit off.
                        // Batches that already succeeded stay applied when a later batch of the
                        // same file fails, and the whole method then returns false.
                        if (!AMBatchStmtExecutor.executeBatchWithAutocommitFalse(temp, AMConnectionPool.getConnection())) {
                            StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing " + filename);
                            return false;
                        }
                        count = 0;
                        temp = new ArrayList<String>();
                    }
                }
                try {
                    br.close();
                } catch (Exception e) {
                }
                // This flushes the remainder that is smaller than 50. An empty or all-comment file
                // sends no batch at all but is still flagged as executed below.
                if (count != 0) {
                    if (!AMBatchStmtExecutor.executeBatchWithAutocommitFalse(temp, AMConnectionPool.getConnection())) {
                        StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing " + filename);
                        return false;
                    }
                }
                // The base file never records its own flag here, so its DEFAULTQUERIESEXECUTED
                // flag has to be set elsewhere or the file is replayed on every start. The
                // per-file flag is written only after every batch succeeded, so a file that fails
                // part way is run again from its first line on the next start, and its statements
                // must tolerate being repeated.
                if (!fname.equals("AM_InsertQueries")) {
                    try {
                        // A failure to record the flag is only printed, not returned, so startup
                        // continues and the same file runs again next time.
                        DBUtil.insertOrUpdateGlobalConfigValue(fname, "true");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                StartUtil.printStr("StartUp --> AMServerFramework--> IOX" + " Query Executed : " + query);
                return false;
            } finally {
                // The set variable is never assigned, so this call always receives null.
                AMConnectionPool.closeStatement(set);
                Thread.currentThread().setName(oldThreadName);
            }
        }

        // The CPU-load flag defaults to false when absent, so a fresh setting never triggers the
        // migration. The migration runs only when the flag is already true and no marker key
        // exists. Any failure here is logged and does not affect the return value.
        try{
            if(!DBUtil.hasGlobalConfigValue("am.server.Linux.exact.cpuload")){
                DBUtil.insertIntoGlobalConfig("am.server.Linux.exact.cpuload", "false");
            }
            if(!DBUtil.hasGlobalConfigValue("am.server.Linux.exact.cpuload.migration") && DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload")){
                cpuLoadMigration();
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("[AMServerFramework] Error while cpuLoadMigration" +e.getMessage());
        }
        // The timing covers only the file loop and the CPU-load step. The steps below still run
        // after this message and can still fail without changing the true result.
        StartUtil.printStr("RETURNING TRUE after " + (System.currentTimeMillis() - l) + " ms");
        if (!EnterpriseUtil.isAdminServer()) {
            // The insert uses a select with "having count(*)=0", so it adds the DUMMY row for this
            // server's start ID only when none exists yet. A "Duplicate key" error from a
            // concurrent or earlier insert is silenced. Any other error is printed but does not
            // change the return value.
            String gmapQuery = "insert into AM_GMapCountryCoord (ID,NAME,TYPE,XCOORD,YCOORD) (select " + distributionStartID + ",'DUMMY',0,0,0 from AM_GMapCountryCoord where NAME='DUMMY' and ID='" + distributionStartID + "' having count(*)=0)";
            try {
                AMConnectionPool.executeUpdateStmt(gmapQuery);
            } catch (Exception ex) {
                String message = ex.getMessage();
                // If the exception message is null, this throws NullPointerException out of the
                // method.
                if (message.indexOf("Duplicate key") == -1) {
                    ex.printStackTrace();
                }
            }
        }

        if (Boolean.getBoolean("isDataPrePopulationStart")) {
            PrepopulationUtil.addEntryForPrepopulationModule("GLOBAL_CONFIG");
        }
        // Each service-pack fix runs on every start, after the query files. It is isolated in its
        // own try block so one failing fix does not stop the other or the cache update.
        try {
            AMServicePackFixes16.updateNTPInterfaceConfig();
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("[AMServerFramework] Error while updateNTPInterfaceConfig : " +e.getMessage());
        }
        try {
            AMServicePackFixes17.updateSysloadtableAttributeNames();
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("[AMServerFramework] Error while updateSysloadtableAttributeNames : " +e.getMessage());
        }
        DBUtil.updateDisabeDatacollectionCache();
        return true;
    }

}
