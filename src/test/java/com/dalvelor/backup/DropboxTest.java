/*
 * Runs the Dropbox paths end to end through the real pages. The server is a local folder named by
 * the dropbox.stub.dir property, emptied before each test, and the dropbox.token property is set
 * before each test and cleared after it. Robolectric records started activities without running
 * them, so each test builds the next activity from the intent that waitFor returns. It then checks
 * the result key, the uploaded files or the restored provider rows.
 */
package com.dalvelor.backup;

import static com.dalvelor.backup.Screens.appFolder;
import static com.dalvelor.backup.Screens.page;
import static com.dalvelor.backup.Screens.tap;
import static com.dalvelor.backup.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Dropbox's sign-in and server are the stand-ins in stubs/; their folder is dropbox.stub.dir. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    private final File server = new File(System.getProperty("dropbox.stub.dir"));

    @Before
    public void emptyServer() {
        server.mkdirs();
        // Clearing leftovers keeps the file count and the missing-file cases true for each test.
        for (File file : server.listFiles()) file.delete();
        System.setProperty("dropbox.token", "test-token");
        // Granting every permission means permissionsGranted never turns a Dropbox flow into
        // "give_permission".
        SdCardTest.grantAll();
    }

    @After
    public void signOut() {
        System.clearProperty("dropbox.token");
    }

    /**
     * Returns the DropBoxActivity controller so a caller can drive its lifecycle further, as the
     * sign-in case does.
     */
    private static ActivityController<DropBoxActivity> restoreFromCloud(int... items) throws InterruptedException {
        RestoreFragment restore = page(RestoreFragment.class);
        tap(restore, items);
        tap(restore, R.id.cloud_btn, R.id.restoreNow);
        return Robolectric.buildActivity(DropBoxActivity.class, waitFor(DropBoxActivity.class)).setup();
    }

    @Test
    public void backsUpToDropbox() throws Exception {
        SdCardTest.fillPhone();
        // Only messages and contacts are ticked, so exactly two files are expected on the server.
        tap(page(BackupFragment.class), R.id.message_btn, R.id.contacts_btn, R.id.cloud_btn, R.id.backUpNow);
        // BackupRestoreActivity writes the DB_ files, then DropBoxActivity, built from the intent
        // it started, uploads them.
        Robolectric.buildActivity(BackupRestoreActivity.class, waitFor(BackupRestoreActivity.class)).setup();
        Robolectric.buildActivity(DropBoxActivity.class, waitFor(DropBoxActivity.class)).setup();

        // The "Backup_dropbox" key comes from DropBoxActivity after the upload, not from
        // BackupRestoreActivity.
        assertEquals("Backup_dropbox", waitFor(ErrorActivity.class).getStringExtra("data"));
        for (String name : Arrays.asList("DB_SMS.csv", "DB_ContactsBackup.csv")) {
            // The uploaded copy must match the local file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(appFolder(), name).toPath()),
                    Files.readAllBytes(new File(server, name).toPath()));
        }
        assertEquals(2, server.list().length);
    }

    @Test
    public void restoresFromDropbox() throws Exception {
        // The file uses the same quoted, CRLF format that writeRow produces: a header plus one
        // row.
        Files.write(new File(server, "DB_Call Log.csv").toPath(), ("\"number\",\"date\",\"duration\",\"type\"\r\n"
                + "\"+15550103\",\"1700000200000\",\"61\",\"1\"\r\n").getBytes());
        Files.write(new File(server, "DB_ContactsBackup.csv").toPath(), ("\"display_name\",\"data1\"\r\n"
                + "\"Ann Lee\",\"+15550105\"\r\n").getBytes());
        // The phone starts empty, so only restored rows can show up in the checks below.
        SdCardTest.emptyPhone();

        restoreFromCloud(R.id.callLog_btn, R.id.contacts_btn);
        // After downloading, DropBoxActivity starts BackupRestoreActivity with DROPBOX set, which
        // restores and reports "Restore_dropbox".
        Robolectric.buildActivity(BackupRestoreActivity.class, waitFor(BackupRestoreActivity.class)).setup();
        assertEquals("Restore_dropbox", waitFor(ErrorActivity.class).getStringExtra("data"));
        // rows ends every field with '|', hence the trailing bar.
        assertEquals(Arrays.asList("+15550103|1700000200000|61|1|"),
                SdCardTest.rows(CallLog.Calls.CONTENT_URI, BackupRestoreActivity.CALL_COLUMNS));
        assertEquals(Arrays.asList("Ann Lee|+15550105|"),
                SdCardTest.rows(Phone.CONTENT_URI, BackupRestoreActivity.CONTACT_COLUMNS));
    }

    @Test
    public void failsWithoutSignInOrFile() throws Exception {
        SdCardTest.emptyPhone();
        // No file on the server.
        restoreFromCloud(R.id.contacts_btn);
        // With no matching file on the server, the restore stops at DropBoxActivity with a file
        // error.
        assertEquals("drop_box_file_error", waitFor(ErrorActivity.class).getStringExtra("data"));

        // The call log is there, but the messages file, fetched next, is not.
        Files.write(new File(server, "DB_Call Log.csv").toPath(), "\"number\",\"date\",\"duration\",\"type\"\r\n".getBytes());
        restoreFromCloud(R.id.callLog_btn, R.id.message_btn);
        assertEquals("drop_box_file_error", waitFor(ErrorActivity.class).getStringExtra("data"));

        // The file is there, but the app folder it is fetched into has been deleted.
        tap(page(RestoreFragment.class), R.id.callLog_btn, R.id.cloud_btn, R.id.restoreNow);
        // The folder is removed after the tap but before DropBoxActivity runs, so the download has
        // nowhere to write.
        for (File file : appFolder().listFiles()) file.delete();
        appFolder().delete();
        Robolectric.buildActivity(DropBoxActivity.class, waitFor(DropBoxActivity.class)).setup();
        assertEquals("drop_box_file_error", waitFor(ErrorActivity.class).getStringExtra("data"));

        // The user comes back from the sign-in page without approving.
        System.clearProperty("dropbox.token");
        // Leaving and returning through pause, stop, restart, start and resume models coming back
        // from the sign-in page. With no token set, this gives "drop_box_error_auth".
        restoreFromCloud(R.id.contacts_btn).pause().stop().restart().start().resume();
        assertEquals("drop_box_error_auth", waitFor(ErrorActivity.class).getStringExtra("data"));
    }
}
