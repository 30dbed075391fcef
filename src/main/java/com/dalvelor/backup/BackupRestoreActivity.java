/*
 * Reads from the start intent which items to handle (messages, call log, contacts) and whether to
 * back up or restore, then checks the permissions that choice needs. A backup queries each chosen
 * provider and writes it as a fully quoted CSV in the app folder on external storage. A restore
 * reads those CSVs back and inserts their rows. A successful Dropbox backup passes the same item
 * flags on to DropBoxActivity; every other finished pass opens ErrorActivity with a result key,
 * and an intent asking for neither direction just finishes. The column arrays fix both the CSV
 * header and the field order, and the static writeRow and readCsv are used by the tests too.
 */
package com.dalvelor.backup;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs the chosen items up from the phone's providers into CSV files in the app folder, or
 * restores them from there, then hands on to DropBoxActivity or to the result screen. The extras
 * are those that BackupFragment, RestoreFragment and DropBoxActivity put.
 */
public class BackupRestoreActivity extends AppCompatActivity {

    /**
     * Field i of each CSV row is stored in column i on restore, so reordering these columns makes
     * files written with the old order load into the wrong columns.
     */
    static final String[] SMS_COLUMNS = {Telephony.Sms.ADDRESS, Telephony.Sms.BODY,
            Telephony.Sms.DATE, Telephony.Sms.TYPE, Telephony.Sms.READ};
    static final String[] CALL_COLUMNS = {CallLog.Calls.NUMBER, CallLog.Calls.DATE,
            CallLog.Calls.DURATION, CallLog.Calls.TYPE};
    /**
     * insertContacts takes field 0 as the display name and field 1 as the number, so these two
     * must stay in this order.
     */
    static final String[] CONTACT_COLUMNS = {Phone.DISPLAY_NAME, Phone.NUMBER};

    /**
     * dropbox and DROPBOX differ only in case. Either one adds the "DB_" prefix in file(), but
     * only dropbox sends a finished backup to DropBoxActivity, and only DROPBOX picks the
     * "Restore_dropbox" key.
     */
    boolean message, callLog, contacts, backup, dropbox, DROPBOX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = getIntent().getBooleanExtra("Message", false);
        callLog = getIntent().getBooleanExtra("Call Log", false);
        contacts = getIntent().getBooleanExtra("Contacts", false);
        // "Backup" from BackupFragment; "Restore" from RestoreFragment and DropBoxActivity.
        backup = getIntent().getBooleanExtra("Backup", false);
        // "dropbox": BackupFragment's choice to back up to Dropbox. "DROPBOX": DropBoxActivity
        // has downloaded the files to restore.
        dropbox = getIntent().getBooleanExtra("dropbox", false);
        DROPBOX = getIntent().getBooleanExtra("DROPBOX", false);

        // Permissions are checked before either branch, so a missing one leads straight to
        // "give_permission" and no file is created or read.
        if (!permissionsGranted()) {
            gotoResult("give_permission");
        } else if (backup) {
            backup();
        } else if (getIntent().getBooleanExtra("Restore", false)) {
            restore();
        }
        // finish runs on every path, even after another activity has been started, so going back
        // from the next screen never lands here.
        finish();
    }

    private boolean permissionsGranted() {
        // Storage is always needed. Call log and contacts add their read permission on backup and
        // their write permission on restore, while messages ask for READ_SMS in both directions.
        // Unselected items leave null entries, which the loop skips; for example, a call log
        // restore checks only WRITE_EXTERNAL_STORAGE and WRITE_CALL_LOG.
        String[] needed = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                message ? Manifest.permission.READ_SMS : null,
                callLog ? (backup ? Manifest.permission.READ_CALL_LOG : Manifest.permission.WRITE_CALL_LOG) : null,
                contacts ? (backup ? Manifest.permission.READ_CONTACTS : Manifest.permission.WRITE_CONTACTS) : null};
        for (String permission : needed) {
            if (permission != null && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /** SD card names as ShareFragment shares them; Dropbox names as DropBoxActivity moves them. */
    private File file(String name) {
        // This is the same folder MainActivity creates and the tests call appFolder. mkdirs runs
        // here as well, so a backup can start without MainActivity having run. If the folder still
        // can't be made, opening the file throws IOException and the result is "file_currupt".
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        folder.mkdirs();
        // Example: a Dropbox backup of messages writes ".../DB_SMS.csv", while an SD card backup
        // writes ".../SMS.csv".
        return new File(folder, (dropbox || DROPBOX ? "DB_" : "") + name);
    }

    private void backup() {
        try {
            // Items are written in the order messages, call log, contacts. An IOException stops
            // the remaining items, but files already written stay on disk.
            if (message) writeCsv(Telephony.Sms.CONTENT_URI, SMS_COLUMNS, file("SMS.csv"));
            if (callLog) writeCsv(CallLog.Calls.CONTENT_URI, CALL_COLUMNS, file("Call Log.csv"));
            if (contacts) writeCsv(Phone.CONTENT_URI, CONTACT_COLUMNS, file("ContactsBackup.csv"));
        } catch (IOException e) {
            gotoResult("file_currupt");
            return;
        }
        // Only the backup-side flag routes here. Backup=true and the three item flags tell
        // DropBoxActivity which DB_ files to upload.
        if (dropbox) {
            Intent intent = new Intent(this, DropBoxActivity.class);
            intent.putExtra("Message", message);
            intent.putExtra("Call Log", callLog);
            intent.putExtra("Contacts", contacts);
            intent.putExtra("Backup", true);
            startActivity(intent);
        } else {
            gotoResult("Backup");
        }
    }

    private void restore() {
        try {
            // Each file is parsed completely before any of its rows are inserted, so a malformed
            // file adds nothing for its item. Items earlier in the order keep what they already
            // inserted.
            if (message) insertRows(Telephony.Sms.CONTENT_URI, SMS_COLUMNS, readCsv(file("SMS.csv"), SMS_COLUMNS.length));
            if (callLog) insertRows(CallLog.Calls.CONTENT_URI, CALL_COLUMNS, readCsv(file("Call Log.csv"), CALL_COLUMNS.length));
            // Contacts need insertContacts, because one contact spans a raw contact row and two
            // data rows.
            if (contacts) insertContacts(readCsv(file("ContactsBackup.csv"), CONTACT_COLUMNS.length));
        } catch (IOException | RemoteException | OperationApplicationException e) {
            gotoResult("file_currupt");
            return;
        }
        // DROPBOX marks a restore from files that DropBoxActivity downloaded, so the result screen
        // can tell the two sources apart.
        gotoResult(DROPBOX ? "Restore_dropbox" : "Restore");
    }

    private void writeCsv(Uri uri, String[] columns, File file) throws IOException {
        // Both resources close on exit. The output file is created and truncated even when the
        // query returns null, and then it holds only the header.
        try (Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
             Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // The header is the column names themselves, for example
            // "address","body","date","type","read"; readCsv drops this row again on restore.
            writeRow(out, columns);
            while (cursor != null && cursor.moveToNext()) {
                String[] row = new String[columns.length];
                for (int i = 0; i < columns.length; i++)
                    row[i] = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
                writeRow(out, row);
            }
        }
    }

    /** Every field is quoted, with its quotes doubled, so commas and line breaks stay inside it. */
    static void writeRow(Writer out, String[] fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) out.write(',');
            // A field such as Hi, "you" is written as "Hi, ""you""". A null field is written as
            // "", so on restore it comes back as an empty string.
            out.write('"' + (fields[i] == null ? "" : fields[i].replace("\"", "\"\"")) + '"');
        }
        // Rows end in CRLF. readCsv ignores '\r' outside quotes and ends a row at '\n', while line
        // breaks inside a quoted field stay part of the field.
        out.write("\r\n");
    }

    /** The rows after the header; a row with another number of fields makes the file unreadable. */
    static List<String[]> readCsv(File file, int width) throws IOException {
        // rows collects finished rows and row the fields of the current one; field is the text
        // being read, quoted says whether the reader is inside quotes, and previous is the last
        // character read (-1 before the first).
        List<String[]> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int previous = -1;
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // Characters are read one at a time, and previous is updated after every character,
            // quotes included, so the doubled-quote check can see the character before.
            for (int c; (c = in.read()) != -1; previous = c) {
                if (c == '"') {
                    // A quote right after a closing quote is a doubled quote inside the field.
                    if (!quoted && previous == '"') field.append('"');
                    quoted = !quoted;
                } else if (quoted) {
                    // Inside quotes, commas, CR and LF are kept as data, which is how a message
                    // body with a line break survives.
                    field.append((char) c);
                } else if (c == ',' || c == '\n') {
                    row.add(field.toString());
                    field.setLength(0);
                    if (c == '\n') {
                        // Width is checked at each newline, header included. For example, the
                        // header "number" alone has 1 field against a width of 4, so it throws and
                        // the restore reports "file_currupt".
                        if (row.size() != width) throw new IOException("Bad row in " + file);
                        rows.add(row.toArray(new String[0]));
                        row.clear();
                    }
                } else if (c != '\r') {
                    field.append((char) c);
                }
            }
        }
        // At end of input, an open quote or a partly read row means the last row had no closing
        // newline, and the file is rejected. An empty file passes with no rows.
        if (quoted || !row.isEmpty() || field.length() > 0) throw new IOException("Unfinished row in " + file);
        // The first row is dropped as the header without its names being checked. The result is a
        // view of rows, not a copy.
        return rows.isEmpty() ? rows : rows.subList(1, rows.size());
    }

    private void insertRows(Uri uri, String[] columns, List<String[]> rows) {
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            // Every value is put as a string; the row always has columns.length fields because
            // readCsv checked it against the same length.
            for (int i = 0; i < columns.length; i++) values.put(columns[i], row[i]);
            getContentResolver().insert(uri, values);
        }
    }

    /** Each contact becomes a raw contact with a name row and a phone row, in one batch. */
    private void insertContacts(List<String[]> rows) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String[] row : rows) {
            // This is the batch index of the raw contact insert that the next two operations point
            // back to. For example, the second contact gets index 3, after the first contact's
            // three operations.
            int rawContact = operations.size();
            // The null account type and name create the raw contact without an account.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContact)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, row[0]).build());
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContact)
                    .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, row[1]).build());
        }
        // All contacts go to the provider in one applyBatch call; a failure surfaces as
        // "file_currupt" in restore.
        getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /** Opens ErrorActivity with a result code in "data", as DropBoxActivity does. */
    public void gotoResult(String data) {
        // This only starts ErrorActivity; the caller still finishes in onCreate afterwards.
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }
}
