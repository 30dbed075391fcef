/*
 * Sets up the main screen. It makes sure the app folder on external storage exists, since other
 * code writes into it, and then fills a ViewPager with the backup, restore and share fragments,
 * titled from string resources.
 */
package com.dalvelor.backup;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Holds the Backup, Restore and Share screens as the three pages of a ViewPager.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // DownloadFromDropBox writes into this folder and fails when it is missing.
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!folder.exists())
            folder.mkdirs();

        // titles sets both the page count and the tab titles, so a new page needs a title here and
        // a case in getItem.
        final int[] titles = {R.string.backup, R.string.restore, R.string.share};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new BackupFragment();
                    case 1:
                        return new RestoreFragment();
                    default:
                        // Any position past 1 gives the share page; getCount keeps positions at 2
                        // or below.
                        return new ShareFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
    }
}
