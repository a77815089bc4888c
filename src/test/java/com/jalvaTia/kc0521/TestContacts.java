/*
 * Serves an in-memory list of phone rows through the ContentProvider query interface, so code
 * under test can read contacts as it would from the device. Tests fill the shared list with add
 * before querying. query first checks READ_CONTACTS, then filters by account type, optionally
 * sorts by name, and copies the requested columns into a MatrixCursor. The write methods change
 * nothing.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The device's address book for tests: phone rows {display name, number, account type}. Like the device's
 * contacts provider, it refuses a caller without READ_CONTACTS.
 */
public class TestContacts extends ContentProvider {
    /**
     * Static, so every provider instance reads the same rows; each array follows the order of
     * COLUMNS.
     */
    static final List<String[]> rows = new ArrayList<>();
    private static final String[] COLUMNS = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.RawContacts.ACCOUNT_TYPE};

    static void add(String name, String number, String accountType) {
        // The contact id is the row's 1-based position: the first row added gets "1", the third
        // gets "3".
        rows.add(new String[]{name, number, String.valueOf(rows.size() + 1), accountType});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading contacts requires android.permission.READ_CONTACTS");
        }
        String[] columns = projection == null ? COLUMNS : projection;
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) {
            // Any non-null selection is read as an account-type match against args[0], and the
            // selection text itself is ignored.
            if (selection == null || row[3].equals(args[0])) found.add(row);
        }
        // Any non-null sort order sorts by display name, ascending.
        if (sortOrder != null) found.sort(Comparator.comparing(row -> row[0]));
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A requested column that is not in COLUMNS stays null in the row.
                for (int j = 0; j < COLUMNS.length; j++) if (COLUMNS[j].equals(columns[i])) values[i] = row[j];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
