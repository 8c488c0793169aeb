// Stand-in for the framework's database tool (jdbc.CreateWebNmsDB): no bundled MySQL daemon is started here; the database is an external PostgreSQL.
package jdbc;

public class CreateWebNmsDB {

    /** Whether this process started the bundled MySQL daemon; it never does here. */
    public static boolean isDemonstarted = false;

    /** Stops the bundled MySQL daemon if this process started it; with none started there is nothing to stop. */
    public static void stopMysqld() {
        isDemonstarted = false;
    }
}
