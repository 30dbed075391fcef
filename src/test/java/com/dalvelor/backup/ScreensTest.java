/*
 * Checks the screens apart from any transfer. It covers the splash delay, MainActivity's three
 * pages and its folder, the selection rules shared by the backup and restore pages, the send
 * intent built by the share page, and how the result screen maps its key to text and buttons.
 */
package com.dalvelor.backup;

import static com.dalvelor.backup.Screens.app;
import static com.dalvelor.backup.Screens.appFolder;
import static com.dalvelor.backup.Screens.page;
import static com.dalvelor.backup.Screens.shown;
import static com.dalvelor.backup.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashShowsGetStartedAfterAMomentAndOpensMain() {
        // setup takes the activity through create, start and resume, so the view is drawn as on
        // launch.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView welcome = splash.findViewById(R.id.welcomeText);
        Button getStarted = splash.findViewById(R.id.getStarted);
        assertTrue(welcome.isShown());
        assertFalse(getStarted.isShown());

        // idleFor moves the main looper clock forward 1500 ms, running any delayed posts due by
        // then, which must reveal the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(getStarted.isShown());
        getStarted.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainHoldsBackupRestoreAndSharePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PagerAdapter pages = main.<ViewPager>findViewById(R.id.pager).getAdapter();
        // Three pages, in the order Backup, Restore, Share.
        assertEquals(3, pages.getCount());
        assertEquals(Arrays.asList("Backup", "Restore", "Share"),
                Arrays.asList(pages.getPageTitle(0), pages.getPageTitle(1), pages.getPageTitle(2)));
        // The folder check relies on MainActivity's onCreate having created it.
        assertTrue(appFolder().isDirectory());
        // getItem belongs to FragmentPagerAdapter, not PagerAdapter, hence the cast.
        FragmentPagerAdapter screens = (FragmentPagerAdapter) pages;
        assertEquals(Arrays.asList(BackupFragment.class, RestoreFragment.class, ShareFragment.class),
                Arrays.asList(screens.getItem(0).getClass(), screens.getItem(1).getClass(), screens.getItem(2).getClass()));
    }

    @Test
    public void nowButtonsNeedAnItemAndOneDestination() {
        checkPicking(page(BackupFragment.class), R.id.backUpNow);
        checkPicking(page(RestoreFragment.class), R.id.restoreNow);
    }

    /**
     * Backup and restore pages share these view ids, so one routine checks both. An item alone
     * keeps the Now button hidden until a destination is picked. The two destinations are
     * exclusive and switching keeps Now shown. Tapping the only item again deselects it and hides
     * Now.
     */
    private static void checkPicking(android.support.v4.app.Fragment screen, int now) {
        tap(screen, R.id.message_btn);
        assertFalse(shown(screen, now));
        tap(screen, R.id.sdCard_btn);
        assertTrue(shown(screen, now));

        // Picking the cloud moves the tick from the SD card to the cloud without hiding Now.
        tap(screen, R.id.cloud_btn);
        assertTrue(shown(screen, R.id.cloudTick));
        assertFalse(shown(screen, R.id.sdCardTick));
        assertTrue(shown(screen, now));
        tap(screen, R.id.sdCard_btn);
        assertFalse(shown(screen, R.id.cloudTick));
        assertTrue(shown(screen, R.id.sdCardTick));

        // The second tap on the same item deselects it, and with no items left, Now hides even
        // though a destination is still picked.
        tap(screen, R.id.message_btn);
        assertFalse(shown(screen, R.id.message_tick));
        assertFalse(shown(screen, now));
    }

    @Test
    public void shareSendsTheTickedCsvFiles() {
        ShareFragment share = page(ShareFragment.class);
        assertFalse(shown(share, R.id.shareNow));
        // The share page has no destination choice, so ticked items alone reveal shareNow.
        tap(share, R.id.message_btn, R.id.contacts_btn, R.id.shareNow);

        // The page starts a chooser that wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("text/csv", send.getType());
        List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // Files follow the item order, messages then contacts, and use the plain SD card names
        // without the DB_ prefix.
        assertEquals(new File(appFolder(), "SMS.csv").getPath(), files.get(0).getPath());
        assertEquals(new File(appFolder(), "ContactsBackup.csv").getPath(), files.get(1).getPath());
    }

    /**
     * Builds ErrorActivity straight from a key, without running any backup or restore.
     */
    private static ErrorActivity result(String data) {
        return Robolectric.buildActivity(ErrorActivity.class, new Intent(app(), ErrorActivity.class)
                .putExtra("data", data)).setup().get();
    }

    @Test
    public void resultScreenFollowsItsKey() {
        ErrorActivity backup = result("Backup");
        assertEquals(app().getString(R.string.backup_sucessfull),
                backup.<TextView>findViewById(R.id.primaryErrorView).getText().toString());
        assertTrue(backup.findViewById(R.id.done_img).isShown());
        // Back from the result screen opens MainActivity.
        backup.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // The "permission" key gives a button that opens the system settings.
        ErrorActivity permission = result("permission");
        Button button = permission.findViewById(R.id.err_btn);
        assertEquals(app().getString(R.string.gotosetting), button.getText().toString());
        button.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // Never clicked: "Exit" ends the process.
        assertEquals("Exit", result("no such key").<Button>findViewById(R.id.err_btn).getText().toString());
    }
}
