// Stand-in for the framework's schema tool (jdbc.CreateSchema): creates the missing tables of the home's conf/DatabaseSchema.conf.
package jdbc;

import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connects to the database of conf/database_params.conf and runs each "create table" of
 * conf/DatabaseSchema.conf (the BeginCreateSchema ... EndCreateSchema blocks) whose table does not
 * exist yet. Arguments: NMS_HOME &lt;home&gt;.
 */
public class CreateSchema {

    private Connection connection = null;

    public void init(String[] args) {
        String home = ".";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("NMS_HOME".equals(args[i])) {
                home = args[i + 1];
            }
        }
        try {
            DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
            if (params.getDriverName() != null) {
                Class.forName(params.getDriverName());
            }
            connection = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
            createTables(new File(home, "conf" + File.separator + "DatabaseSchema.conf"));
        } catch (IOException | ClassNotFoundException | SQLException e) {
            System.err.println("CreateSchema : the schema of " + home + " could not be created : " + e);
        }
    }

    private void createTables(File schemaFile) throws IOException, SQLException {
        try (BufferedReader br = new BufferedReader(new FileReader(schemaFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.trim().equals("BeginCreateSchema")) {
                    continue;
                }
                StringBuilder sql = new StringBuilder();
                while ((line = br.readLine()) != null && !line.trim().equals("EndCreateSchema")) {
                    sql.append(line).append('\n');
                }
                createTable(sql.toString().trim());
            }
        }
    }

    private void createTable(String sql) throws SQLException {
        int open = sql.indexOf('(');
        int at = sql.toLowerCase().indexOf("table");
        if (open <= 0 || at == -1 || at > open) {
            return;
        }
        String table = sql.substring(at + 5, open).trim();
        if (exists(table)) {
            return;
        }
        try (Statement stmt = connection.createStatement()) {
            // the schema names its columns between double quotes, which RelationalUtil reads; the tables
            // are made with the plain (case-folded) names that the code's own SQL uses
            stmt.executeUpdate(sql.replace("\"", ""));
        } catch (SQLException e) {
            System.err.println("CreateSchema : table " + table + " could not be created : " + e.getMessage());
        }
    }

    private boolean exists(String table) throws SQLException {
        DatabaseMetaData md = connection.getMetaData();
        String[] names = { table, table.toLowerCase(), table.toUpperCase() };
        for (int i = 0; i < names.length; i++) {
            // a table the start has partitioned since (TablePartitionInitilizationHelper) is one too
            try (ResultSet rs = md.getTables(null, null, names[i], new String[] { "TABLE", "PARTITIONED TABLE" })) {
                if (rs.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void closeAllConnections() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // already closed
            }
            connection = null;
        }
    }
}
