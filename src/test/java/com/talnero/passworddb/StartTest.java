/*
 * Checks that the app's launcher activity starts with an unnamed empty database. The activity is
 * resolved from the manifest rather than named directly. The test expects the file label "Unnamed
 * [0]", the path "/", a two-row list and a ten-item options menu in a fixed order.
 */
package com.talnero.passworddb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsEmptyDatabaseAndMenu() throws Exception {
        Context tContext = RuntimeEnvironment.getApplication();
        // Restricting the intent to this package keeps resolveActivity from returning another
        // app's launcher.
        Intent tIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(tContext.getPackageName());
        ResolveInfo tLauncher = tContext.getPackageManager().resolveActivity(tIntent, 0);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are read.
        Activity tActivity = Robolectric.buildActivity(Class.forName(tLauncher.activityInfo.name).asSubclass(Activity.class), tIntent).setup().get();
        assertEquals("Unnamed [0]", ((TextView) tActivity.findViewById(R.id.lblFileName)).getText().toString());
        assertEquals("Path: /", ((TextView) tActivity.findViewById(R.id.lblPath)).getText().toString());
        ListView tList = tActivity.findViewById(R.id.lvwMain);
        assertEquals(2, tList.getAdapter().getCount());
        assertEquals("empty database", tList.getAdapter().getItem(0));
        assertEquals("add entry", tList.getAdapter().getItem(1));
        Menu tMenu = new RoboMenu(tActivity);
        tActivity.onCreateOptionsMenu(tMenu);
        // Both titles and order are checked, and the size must equal ten, so adding or removing an
        // item makes the test fail.
        String[] saTitles = {"New", "Open", "Save", "Save as", "Export", "Options", "Change password", "Password generator", "Info", "Exit"};
        assertEquals(saTitles.length, tMenu.size());
        for (int i = 0; i < saTitles.length; i++) {
            assertEquals(saTitles[i], tMenu.getItem(i).getTitle().toString());
        }
    }
}
