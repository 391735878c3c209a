/*
 * Keeps a local SQLCipher-encrypted cache of organization units and employees, opened with a key
 * read from the device's Android ID. One shared helper comes from getInstance, which loads the
 * native libraries before the first construction. The constructor opens readable and writable
 * handles that the query and delete methods reuse. Bulk loaders insert whole lists in one
 * transaction, the delete methods empty a table, and the getters map cursor rows to
 * OrganizationObj or EmployeeObj by column position, so the column order in onCreate and the
 * indexes used in the getters must stay in step. Any schema version change drops and recreates
 * both tables.
 */
package com.zalvovan.ema.data.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.OrganizationObj;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Each public data method first spins in an empty loop until the database reports no lock held by
 * this thread or any other, and only then runs its statement.
 */
public class EncrytedDBHelper extends SQLiteOpenHelper {

    /**
     * Any change to this number runs onUpgrade, which drops both tables, so every cached row is
     * lost and has to be loaded again.
     */
    private static final int DATABASE_VERSION = 15;
    // Database Name

    private static final String DATABASE_NAME = "EMA_DATABASE_PRIVATE";

    public static final String KEY_ID = "id";
    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully constructed
     * helper.
     */
    private static volatile EncrytedDBHelper Instance = null;
    /**
     * Opened once in the constructor and reused by deleteOrganization and deleteEmployee.
     */
    private SQLiteDatabase writableDatabase;
    /**
     * Opened once in the constructor and used by all getters and by the lock checks in the insert
     * methods.
     */
    private SQLiteDatabase readableDatabase;
    private Context context;

    /**
     * The database key is the Settings.Secure ANDROID_ID string, so the file only opens with the
     * same value that created it.
     */
    private String getPassword() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Double-checked creation: only the first caller, inside the lock, builds the helper, and
     * later callers return the cached one without locking.
     */
    public static EncrytedDBHelper getInstance(Context c) {
        if (Instance == null) {
            // Locks on the DBHelper class monitor, not on this class, so it serializes only with
            // other code that takes that same monitor.
            synchronized (DBHelper.class) {
                if (Instance == null) {
                    // SQLCipher's native libraries must be loaded before any database is opened,
                    // and the constructor opens two, so this call has to come first.
                    SQLiteDatabase.loadLibs(c);
                    Instance = new EncrytedDBHelper(c);
                }
            }
        }

        return Instance;
    }

    /**
     * Opening the database here is what runs onCreate or onUpgrade if needed, so constructing the
     * helper may create or reset the schema.
     */
    public EncrytedDBHelper(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = c;
        // Both handles are opened with the same key that getPassword returns.
        readableDatabase = getReadableDatabase(getPassword());
        writableDatabase = getWritableDatabase(getPassword());
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions matter: id is cursor index 0, and orgType to orgSubDepts are 1 to 6,
        // which the organization getters read by index.
        String CREATE_ORGANIZATION_TABLE = "CREATE TABLE organization("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "orgType TEXT,"
                + "orgDeptCode TEXT," + "orgPDeptCode TEXT,"
                + "orgDeptName TEXT," + "orgDeptUsers TEXT,"
                + "orgSubDepts TEXT" + ")";
        db.execSQL(CREATE_ORGANIZATION_TABLE);

        // id is index 0, and orgType to thumbnailImage are 1 to 14. The employee getters read by
        // these indexes and the insert binds parameters 2 to 15 in the same order.
        String CREATE_EMPLOYEE_TABLE = "CREATE TABLE employee("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "orgType TEXT,"
                + "orgUserID TEXT," + "orgUserName TEXT,"
                + "orgUserDeptCode TEXT," + "orgUserDeptName TEXT,"
                + "orgUserPhone TEXT," + "orgUserEmail TEXT,"
                + "orgUserCellPhone TEXT," + "orgUserZalvovanCN TEXT,"
                + "orgUserHexaId TEXT," + "isZalvovanGames TEXT,"
                + "orgUserCompanyName TEXT," + "profileImage TEXT,"
                + "thumbnailImage TEXT" + ")";
        db.execSQL(CREATE_EMPLOYEE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS employee");
        // Both tables are dropped whatever oldVersion and newVersion are, and are then rebuilt
        // empty by onCreate.
        db.execSQL("DROP TABLE IF EXISTS organization");

        // Create tables again
        onCreate(db);
    }

    /**
     * ************************************************* Organization
     * ********************************************
     */

    /**
     * Adding a Organization List
     */
    public void addOrganizationList(List<OrganizationObj> objList) {
        // Waits on the readable handle's lock state even though the rows are then written through
        // a handle fetched from getWritableDatabase.
        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }

        SQLiteDatabase L_SqlDB = getWritableDatabase(getPassword());

        // All rows go in one transaction. If any insert throws, endTransaction runs without
        // setTransactionSuccessful and the whole list is rolled back.
        L_SqlDB.beginTransaction();
        try {
        // Seven placeholders for seven columns. Placeholder 1, the id, is never bound, so it stays
        // NULL and AUTOINCREMENT assigns the key.
        String sql = "INSERT INTO organization VALUES (?,?,?,?,?,?,?);";

        // Compiled once and reused for every row, and rebound each time through clearBindings.
        SQLiteStatement stmt = L_SqlDB.compileStatement(sql);

        for (OrganizationObj organizationObj : objList) {
            String orgType = organizationObj.getOrgType();
            String orgDeptCode = organizationObj.getOrgDeptCode();
            String orgPDeptCode = organizationObj.getOrgPDeptCode();
            String orgDeptName = organizationObj.getOrgDeptName();
            String orgDeptUsers = organizationObj.getOrgDeptUsers();
            String orgSubDept = organizationObj.getOrgSubDept();

            // A null or empty parent code is stored as the empty string. That is the value
            // getRootOrganization matches, so such units become roots.
            orgPDeptCode = (TextUtils.isEmpty(orgPDeptCode)) ? "" : orgPDeptCode;
            orgDeptUsers = (TextUtils.isEmpty(orgDeptUsers)) ? "" : orgDeptUsers;
            orgSubDept = (TextUtils.isEmpty(orgSubDept)) ? "" : orgSubDept;

            // Resets all parameters to NULL, so no value from the previous row stays bound,
            // including the unbound id in position 1.
            stmt.clearBindings();
            // orgType, orgDeptCode and orgDeptName are bound as they come and are not normalized
            // the way the three fields above are.
            stmt.bindString(2, orgType);
            stmt.bindString(3, orgDeptCode);
            stmt.bindString(4, orgPDeptCode);
            stmt.bindString(5, orgDeptName);
            stmt.bindString(6, orgDeptUsers);
            stmt.bindString(7, orgSubDept);
            stmt.execute();
        }

        // Marks the batch for commit. Only the endTransaction in the finally block actually ends
        // the transaction.
        L_SqlDB.setTransactionSuccessful();
        } finally {
            L_SqlDB.endTransaction();
        }
    }

    /**
     * Getting Organizations by PDeptCode
     */
    public List<OrganizationObj> getOrganizationByPDeptCode(String pdeptcode) {

        // The code is passed as a bound argument. String.valueOf turns a null code into the text
        // "null", so a null argument matches only rows whose parent code is that text.
        String selectQuery = "SELECT  * FROM organization WHERE orgPDeptCode=?";

        List<OrganizationObj> organizationList = new ArrayList<>();

        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }

        Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[]{String.valueOf(pdeptcode)});

        // looping through all rows and adding to list
        if (null != cursor && readableDatabase.isOpen() && cursor.getCount() > 0) {
            // With no matching rows the list is returned empty, never null.
            if (cursor.moveToFirst()) {
                do {
                    OrganizationObj organizationObj = new OrganizationObj();

                    // Index 0 is the id column, so reading starts at 1, and the row id is not
                    // copied into the object.
                    organizationObj.setOrgType(cursor.getString(1));
                    organizationObj.setOrgDeptCode(cursor.getString(2));
                    organizationObj.setOrgPDeptCode(cursor.getString(3));
                    organizationObj.setOrgDeptName(cursor.getString(4));
                    organizationObj.setOrgDeptUsers(cursor.getString(5));
                    organizationObj.setOrgSubDept(cursor.getString(6));

                    organizationList.add(organizationObj);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return organizationList;
    }

    /**
     * Getting root Organizations (empty PDeptCode)
     */
    public List<OrganizationObj> getRootOrganization() {

        // Concatenation gives orgPDeptCode = '', which matches only the rows that
        // addOrganizationList stored with an empty or null parent code, not SQL NULL.
        String selectQuery = "SELECT * FROM organization WHERE orgPDeptCode ='" + "" + "'";
        List<OrganizationObj> organizationList = new ArrayList<>();

        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }

        Cursor cursor = readableDatabase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (null != cursor && readableDatabase.isOpen() && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    OrganizationObj organizationObj = new OrganizationObj();

                    organizationObj.setOrgType(cursor.getString(1));
                    organizationObj.setOrgDeptCode(cursor.getString(2));
                    organizationObj.setOrgPDeptCode(cursor.getString(3));
                    organizationObj.setOrgDeptName(cursor.getString(4));
                    organizationObj.setOrgDeptUsers(cursor.getString(5));
                    organizationObj.setOrgSubDept(cursor.getString(6));

                    organizationList.add(organizationObj);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        return organizationList;
    }

    /**
     * Getting Organization by DeptName
     */
    public OrganizationObj getOrganizationByDeptName(String deptname) {

        String selectQuery = "SELECT  * FROM organization WHERE orgDeptName=?";

        // Created before the query, so with no matching row the caller gets an empty
        // OrganizationObj, never null.
        OrganizationObj organizationObj = new OrganizationObj();

        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }

        Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[]{String.valueOf(deptname)});

        // looping through all rows; the last matching row wins
        if (null != cursor && readableDatabase.isOpen() && cursor.getCount() > 0) {
            // Each matching row overwrites the same object's fields.
            if (cursor.moveToFirst()) {
                do {
                    organizationObj.setOrgType(cursor.getString(1));
                    organizationObj.setOrgDeptCode(cursor.getString(2));
                    organizationObj.setOrgPDeptCode(cursor.getString(3));
                    organizationObj.setOrgDeptName(cursor.getString(4));
                    organizationObj.setOrgDeptUsers(cursor.getString(5));
                    organizationObj.setOrgSubDept(cursor.getString(6));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        return organizationObj;
    }

    /**
     * Delete Organization List
     */

    public void deleteOrganization() {
        // Waits on the writable handle, which is the one the delete below runs on.
        while (writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads()) {
        }

        String deleteQuery = "DELETE FROM organization";

        // The DELETE is issued through rawQuery with no WHERE clause, so every organization row is
        // removed.
        Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
        // Stepping the cursor is what runs the statement, because rawQuery only prepares it.
        // Without this call the rows would not be deleted.
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * ************************************************* Employee
     * ********************************************
     */

    /**
     * Adding a employee List
     */
    public void addEmployeeObjList(List<EmployeeObj> objList) {

        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }
        // Uses a handle from getWritableDatabase with the current key rather than the cached
        // writableDatabase field.
        SQLiteDatabase L_SqlDB = getWritableDatabase(getPassword());

        // Same all-or-nothing batch as addOrganizationList: an exception in any row rolls back
        // every row in the list.
        L_SqlDB.beginTransaction();
        try {
        // Fifteen placeholders for fifteen columns. Placeholder 1 is the id, which is left NULL so
        // AUTOINCREMENT fills it.
        String sql = "INSERT INTO employee VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        SQLiteStatement stmt = L_SqlDB.compileStatement(sql);
        for (EmployeeObj employeeObj : objList) {
            String type = employeeObj.getType();
            String orgUserID = employeeObj.getUserId();
            String orgUserName = employeeObj.getUserName();
            String orgUserDeptCode = employeeObj.getDeptCode();
            String orgUserDeptName = employeeObj.getDeptName();
            String orgUserPhone = employeeObj.getUserOfficePhone();
            String orgUserEmail = employeeObj.getUserEmail();
            String orgUserCellPhone = employeeObj.getUserCellPhone();
            String orgUserZalvovanCN = employeeObj.getUserCn();
            String orgUserHexaId = employeeObj.getHexaId();
            String isZalvovanGames = employeeObj.getZalvovanGames();
            String companyName = employeeObj.getCompanyName();

            String profileImage = employeeObj.getProfileImage();
            String thumbnailImage = employeeObj.getThumbnailImage();

            // Needed before the null-skipping binds below: without it a null field would keep the
            // previous employee's value in that position.
            stmt.clearBindings();
            // Unlike the organization insert, null fields are kept as SQL NULL rather than turned
            // into empty strings.
            bindStringOrNull(stmt, 2, type);
            bindStringOrNull(stmt, 3, orgUserID);
            bindStringOrNull(stmt, 4, orgUserName);
            bindStringOrNull(stmt, 5, orgUserDeptCode);
            bindStringOrNull(stmt, 6, orgUserDeptName);
            bindStringOrNull(stmt, 7, orgUserPhone);
            bindStringOrNull(stmt, 8, orgUserEmail);
            bindStringOrNull(stmt, 9, orgUserCellPhone);
            bindStringOrNull(stmt, 10, orgUserZalvovanCN);
            bindStringOrNull(stmt, 11, orgUserHexaId);
            bindStringOrNull(stmt, 12, isZalvovanGames);
            bindStringOrNull(stmt, 13, companyName);
            bindStringOrNull(stmt, 14, profileImage);
            bindStringOrNull(stmt, 15, thumbnailImage);
            stmt.execute();

        }
        L_SqlDB.setTransactionSuccessful();
        } finally {
            L_SqlDB.endTransaction();
        }

    }

    // clearBindings has already set every parameter to NULL, so a null value is left unbound.
    private static void bindStringOrNull(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Getting Employee by CN
     */
    public EmployeeObj getEmployeeByCn(String cn) {
        String selectQuery;

        // Several rows can share a CN. Only the last one read survives in the returned object.
        selectQuery = "SELECT  * FROM employee WHERE orgUserZalvovanCN=?";

        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }

        // A null cn becomes the text "null" through String.valueOf and is matched as that text.
        Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[]{String.valueOf(cn)});
        // looping through all rows; the last matching row wins
        EmployeeObj employeeObj = new EmployeeObj();

        // The object is created before this check, so the method returns an empty EmployeeObj,
        // never null, when no row matches.
        if (null != cursor && readableDatabase.isOpen() && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // A failure while reading one row is printed and skipped. The object keeps
                    // whatever fields were set before the failure, and the loop moves on to the
                    // next row.
                    try {
                        employeeObj.setType(cursor.getString(1));
                        employeeObj.setUserId(cursor.getString(2));
                        employeeObj.setUserName(cursor.getString(3));
                        employeeObj.setDeptCode(cursor.getString(4));
                        employeeObj.setDeptName(cursor.getString(5));
                        employeeObj.setUserOfficePhone(cursor.getString(6));
                        employeeObj.setUserEmail(cursor.getString(7));
                        employeeObj.setUserCellPhone(cursor.getString(8));
                        employeeObj.setUserCn(cursor.getString(9));
                        employeeObj.setHexaId(cursor.getString(10));
                        employeeObj.setZalvovanGames(cursor.getString(11));
                        employeeObj.setCompanyName(cursor.getString(12));
                        employeeObj.setProfileImage(cursor.getString(13));
                        employeeObj.setThumbnailImage(cursor.getString(14));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }


        cursor.close();
        return employeeObj;
    }

    /**
     * Getting Employee by DeptCode
     */
    public List<EmployeeObj> getEmployeesByDeptCode(String deptCode) {

        String selectQuery;

        // Exact match on the department code, so an employee filed under a sub-department is not
        // returned here.
        selectQuery = "SELECT  * FROM employee WHERE orgUserDeptCode=?";

        List<EmployeeObj> employees = new ArrayList<>();


        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }

        Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[]{String.valueOf(deptCode)});
        // looping through all rows and adding to list

        if (null != cursor && readableDatabase.isOpen() && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    EmployeeObj employeeObj = new EmployeeObj();

                    employeeObj.setType(cursor.getString(1));
                    employeeObj.setUserId(cursor.getString(2));
                    employeeObj.setUserName(cursor.getString(3));
                    employeeObj.setDeptCode(cursor.getString(4));
                    employeeObj.setDeptName(cursor.getString(5));
                    employeeObj.setUserOfficePhone(cursor.getString(6));
                    employeeObj.setUserEmail(cursor.getString(7));
                    employeeObj.setUserCellPhone(cursor.getString(8));
                    employeeObj.setUserCn(cursor.getString(9));
                    employeeObj.setHexaId(cursor.getString(10));
                    employeeObj.setZalvovanGames(cursor.getString(11));
                    employeeObj.setCompanyName(cursor.getString(12));
                    employeeObj.setProfileImage(cursor.getString(13));
                    employeeObj.setThumbnailImage(cursor.getString(14));

                    // Adding employee to list
                    employees.add(employeeObj);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return employees;
    }

    /**
     * Search Employee by name, cell phone or office phone
     */
    public List<EmployeeObj> searchEmployee(String searchKey) {

        String selectQuery;

        // The same key is bound three times, once per column. For example, a key of "12" returns
        // any employee whose name, cell phone or office phone contains "12". Any % or _ in the key
        // act as LIKE wildcards.
        selectQuery = "SELECT  * FROM employee WHERE orgUserName LIKE '%' || ? || '%'"
                + " OR orgUserCellPhone LIKE '%' || ? || '%'" + " OR orgUserPhone LIKE '%' || ? || '%' ";
        // A null searchKey becomes the text "null", so it searches for that word rather than
        // matching everything.
        String key = String.valueOf(searchKey);

        List<EmployeeObj> employees = new ArrayList<>();

        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }

        Cursor cursor = readableDatabase.rawQuery(selectQuery, new String[]{key, key, key});
        // looping through all rows and adding to list
        if (null != cursor && readableDatabase.isOpen() && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    EmployeeObj employeeObj = new EmployeeObj();

                    employeeObj.setType(cursor.getString(1));
                    employeeObj.setUserId(cursor.getString(2));
                    employeeObj.setUserName(cursor.getString(3));
                    employeeObj.setDeptCode(cursor.getString(4));
                    employeeObj.setDeptName(cursor.getString(5));
                    employeeObj.setUserOfficePhone(cursor.getString(6));
                    employeeObj.setUserEmail(cursor.getString(7));
                    employeeObj.setUserCellPhone(cursor.getString(8));
                    employeeObj.setUserCn(cursor.getString(9));
                    employeeObj.setHexaId(cursor.getString(10));
                    employeeObj.setZalvovanGames(cursor.getString(11));
                    employeeObj.setCompanyName(cursor.getString(12));
                    employeeObj.setProfileImage(cursor.getString(13));
                    employeeObj.setThumbnailImage(cursor.getString(14));

                    // Adding employee to list
                    employees.add(employeeObj);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return employees;
    }

    public List<EmployeeObj> getAllEmployees() {

        String selectQuery;

        // Returns every cached employee with no filter or ORDER BY, so row order is whatever
        // SQLite returns.
        selectQuery = "SELECT  * FROM employee";

        List<EmployeeObj> employees = new ArrayList<>();

        while (readableDatabase.isDbLockedByCurrentThread() || readableDatabase.isDbLockedByOtherThreads()) {
        }

        Cursor cursor = readableDatabase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (null != cursor && readableDatabase.isOpen() && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    EmployeeObj employeeObj = new EmployeeObj();

                    employeeObj.setType(cursor.getString(1));
                    employeeObj.setUserId(cursor.getString(2));
                    employeeObj.setUserName(cursor.getString(3));
                    employeeObj.setDeptCode(cursor.getString(4));
                    employeeObj.setDeptName(cursor.getString(5));
                    employeeObj.setUserOfficePhone(cursor.getString(6));
                    employeeObj.setUserEmail(cursor.getString(7));
                    employeeObj.setUserCellPhone(cursor.getString(8));
                    employeeObj.setUserCn(cursor.getString(9));
                    employeeObj.setHexaId(cursor.getString(10));
                    employeeObj.setZalvovanGames(cursor.getString(11));
                    employeeObj.setCompanyName(cursor.getString(12));
                    employeeObj.setProfileImage(cursor.getString(13));
                    employeeObj.setThumbnailImage(cursor.getString(14));

                    // Adding employee to list
                    employees.add(employeeObj);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return employees;
    }

    /**
     * Delete Employee List
     */
    public void deleteEmployee() {
        // Spins on the writable handle's lock before the delete runs on that same handle.
        while (writableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByOtherThreads()) {
        }
        String deleteQuery = "DELETE FROM employee";

        // Removes all employee rows. As in deleteOrganization, the moveToFirst below is what makes
        // the statement execute.
        Cursor cursor = writableDatabase.rawQuery(deleteQuery, null);
        cursor.moveToFirst();
        cursor.close();
    }

}
