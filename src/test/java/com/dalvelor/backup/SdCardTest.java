/*
 * Runs SD card backup and restore through the real pages against the providers registered by
 * emptyPhone. It also holds helpers that DropboxTest reuses: emptying or filling the phone,
 * granting permissions, listing provider rows and reading app files. The backup test compares
 * exact CSV bytes. The restore test backs up, wipes, restores and compares the rows. The failure
 * test starts BackupRestoreActivity directly with chosen extras.
 */
package com.dalvelor.backup;

import static com.dalvelor.backup.Screens.app;
import static com.dalvelor.backup.Screens.appFolder;
import static com.dalvelor.backup.Screens.page;
import static com.dalvelor.backup.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Telephony;

import com.dalvelor.stubs.PhoneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdCardTest {

    /**
     * The comma, doubled quotes and line break exercise writeRow's quoting and readCsv's in-quote
     * handling together.
     */
    static final String TRICKY_BODY = "Hi, \"you\"\nsee you at 5";

    /** A new, empty stand-in for the phone's providers, registered as the phone's system would. */
    static void emptyPhone() {
        // The semicolon-separated list registers one provider for the SMS, call log and contacts
        // authorities, so every content URI the activity uses reaches it.
        Robolectric.setupContentProvider(PhoneProvider.class, "sms;call_log;" + ContactsContract.AUTHORITY);
    }

    static void grantAll() {
        // These are all the permissions permissionsGranted can ask for, in both directions.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    static void fillPhone() {
        emptyPhone();
        // Insert order is the row order expected in the CSV files in backsUpToTheSdCard.
        insert(Telephony.Sms.CONTENT_URI, "address", "+15550101", "body", TRICKY_BODY, "date", "1700000000000", "type", "1", "read", "1");
        insert(Telephony.Sms.CONTENT_URI, "address", "+15550102", "body", "Plain text", "date", "1700000100000", "type", "2", "read", "0");
        insert(CallLog.Calls.CONTENT_URI, "number", "+15550103", "date", "1700000200000", "duration", "61", "type", "1");
        insert(CallLog.Calls.CONTENT_URI, "number", "+15550104", "date", "1700000300000", "duration", "0", "type", "3");
        addContact("Ann Lee", "+15550105");
        // The comma in the name checks that contact fields are quoted too.
        addContact("Bob, Jr.", "+15550106");
    }

    static Uri insert(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        // Arguments are read as key, value pairs; for example, "number", "+15550103" puts that
        // number in the number column.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return app().getContentResolver().insert(uri, values);
    }

    static void addContact(String name, String number) {
        // An insert with no values makes the raw contact; the last segment of its URI is the id
        // that links the name and phone rows, as the back references do in insertContacts.
        String id = insert(ContactsContract.RawContacts.CONTENT_URI).getLastPathSegment();
        // Both data rows keep their value in data1, the column name that also appears as the
        // number header in ContactsBackup.csv.
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", number);
    }

    /** Every row of the provider at uri, its fields joined by '|'. */
    static List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Each field is followed by '|', for example "Ann Lee|+15550105|", so an empty
                // field still shows as its own slot.
                for (String column : columns) row.append(cursor.getString(cursor.getColumnIndexOrThrow(column))).append('|');
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static String read(String name) throws Exception {
        // Decoded as UTF-8, the same charset writeCsv writes with.
        return new String(Files.readAllBytes(new File(appFolder(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the activity that a screen has just started; returns the result key it opened. */
    static String runAndResult(Class<?> started) throws InterruptedException {
        // Always builds BackupRestoreActivity from the intent found for started, then waits for
        // the result screen that it opens.
        Robolectric.buildActivity(BackupRestoreActivity.class, Screens.waitFor(started)).setup();
        return Screens.waitFor(ErrorActivity.class).getStringExtra("data");
    }

    static String backUpAllToSdCard() throws InterruptedException {
        // All three items plus the SD card, so all three plain-named files are written.
        tap(page(BackupFragment.class), R.id.message_btn, R.id.callLog_btn, R.id.contacts_btn, R.id.sdCard_btn, R.id.backUpNow);
        return runAndResult(BackupRestoreActivity.class);
    }

    @Test
    public void backsUpToTheSdCard() throws Exception {
        fillPhone();
        grantAll();
        assertEquals("Backup", backUpAllToSdCard());

        // The expected text shows the header, CRLF endings, doubled quotes and the raw line break
        // kept inside the quoted body.
        assertEquals("\"address\",\"body\",\"date\",\"type\",\"read\"\r\n"
                + "\"+15550101\",\"Hi, \"\"you\"\"\nsee you at 5\",\"1700000000000\",\"1\",\"1\"\r\n"
                + "\"+15550102\",\"Plain text\",\"1700000100000\",\"2\",\"0\"\r\n", read("SMS.csv"));
        assertEquals("\"number\",\"date\",\"duration\",\"type\"\r\n"
                + "\"+15550103\",\"1700000200000\",\"61\",\"1\"\r\n"
                + "\"+15550104\",\"1700000300000\",\"0\",\"3\"\r\n", read("Call Log.csv"));
        assertEquals("\"display_name\",\"data1\"\r\n"
                + "\"Ann Lee\",\"+15550105\"\r\n"
                + "\"Bob, Jr.\",\"+15550106\"\r\n", read("ContactsBackup.csv"));
    }

    @Test
    public void restoresFromTheSdCard() throws Exception {
        fillPhone();
        grantAll();
        // The rows read after the backup serve as the baseline that the restore must reproduce.
        backUpAllToSdCard();
        List<String> messages = rows(Telephony.Sms.CONTENT_URI, BackupRestoreActivity.SMS_COLUMNS);
        List<String> calls = rows(CallLog.Calls.CONTENT_URI, BackupRestoreActivity.CALL_COLUMNS);
        List<String> contacts = rows(Phone.CONTENT_URI, BackupRestoreActivity.CONTACT_COLUMNS);

        // The phone is wiped before restoring, so matching rows can only come from the files.
        emptyPhone();
        tap(page(RestoreFragment.class), R.id.message_btn, R.id.callLog_btn, R.id.contacts_btn, R.id.sdCard_btn, R.id.restoreNow);
        assertEquals("Restore", runAndResult(BackupRestoreActivity.class));

        assertEquals(messages, rows(Telephony.Sms.CONTENT_URI, BackupRestoreActivity.SMS_COLUMNS));
        assertEquals(calls, rows(CallLog.Calls.CONTENT_URI, BackupRestoreActivity.CALL_COLUMNS));
        assertEquals(contacts, rows(Phone.CONTENT_URI, BackupRestoreActivity.CONTACT_COLUMNS));
        // The size check rules out passing with both contact lists empty.
        assertEquals(2, contacts.size());
    }

    static String start(String... extras) throws InterruptedException {
        Intent intent = new Intent(app(), BackupRestoreActivity.class);
        // Each extra is set to true, bypassing the pages; the activity reads only the extras it
        // knows.
        for (String extra : extras) intent.putExtra(extra, true);
        Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup();
        return Screens.waitFor(ErrorActivity.class).getStringExtra("data");
    }

    @Test
    public void failsWithoutFileOrPermission() throws Exception {
        emptyPhone();
        // Without any grants the result is "give_permission", and the backup file is never
        // created.
        assertEquals("give_permission", start("Message", "SD Card", "Backup"));
        assertFalse(new File(appFolder(), "SMS.csv").exists());

        grantAll();
        // With permissions granted but no SMS.csv in the folder, opening the file fails and the
        // result is "file_currupt".
        assertEquals("file_currupt", start("Message", "SD Card", "Restore"));
        appFolder().mkdirs();
        // The one-field header against four call log columns makes readCsv throw at the first
        // newline.
        Files.write(new File(appFolder(), "Call Log.csv").toPath(), "\"number\"\r\n\"+15550103\",\"1\"\r\n".getBytes());
        assertEquals("file_currupt", start("Call Log", "SD Card", "Restore"));
    }
}
