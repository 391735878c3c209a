/*
 * Stand-in for SQLCipher: net.sqlcipher.database.SQLiteStatement, reduced to the members the app
 * calls, each passed on to an android.database.sqlite.SQLiteStatement. The passwords given to
 * SQLiteOpenHelper are accepted and not used for encryption: nothing is encrypted.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void execute() {
        statement.execute();
    }
}
