// Stand-in for the framework's schema tool (jdbc.DropSchema): drops the tables of the home's conf/DatabaseSchema.conf so that the next start creates them afresh.
package jdbc;

import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reinitializes the configuration: connects to the database of conf/database_params.conf (relative
 * to the working directory) and drops each table that a "create table" of conf/DatabaseSchema.conf
 * names. Arguments: MODE &lt;mode&gt; (logged only).
 */
public class DropSchema {

    public void doreinitialize(String[] args) throws Exception {
        String mode = args.length > 1 ? args[1] : "";
        DBParamsParser params = DBParamsParser.getInstance(new File("conf" + File.separator + "database_params.conf"));
        if (params.getDriverName() != null) {
            Class.forName(params.getDriverName());
        }
        try (Connection connection = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
                BufferedReader br = new BufferedReader(new FileReader(new File("conf", "DatabaseSchema.conf")))) {
            String line;
            while ((line = br.readLine()) != null) {
                String sql = line.trim();
                int at = sql.toLowerCase().indexOf("create table");
                int open = sql.indexOf('(');
                if (at != 0 || open <= 0) {
                    continue;
                }
                String table = sql.substring("create table".length(), open).trim();
                try (Statement stmt = connection.createStatement()) {
                    stmt.executeUpdate("DROP TABLE IF EXISTS " + table + " CASCADE");
                } catch (SQLException e) {
                    System.err.println("DropSchema : table " + table + " could not be dropped : " + e.getMessage());
                }
            }
        }
        System.out.println("DropSchema : " + mode + " reinitialized; the tables are created again at the next start.");
    }
}
