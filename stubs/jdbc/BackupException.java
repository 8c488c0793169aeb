// Stand-in for the framework's back-up tool exception (jdbc.BackupException): a failed back-up run, with its message and cause.
package jdbc;

public class BackupException extends Exception {

    public BackupException(String message) {
        super(message);
    }

    public BackupException(String message, Throwable cause) {
        super(message, cause);
    }
}
