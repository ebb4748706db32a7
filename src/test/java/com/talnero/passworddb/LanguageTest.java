/*
 * Robolectric tests checking two things: the language picked on the options screen changes the
 * main screen's title and menu and is stored in settings, and every key passed to
 * GetResourceString in the main sources exists as a string resource for each language suffix. The
 * first test drives MainActivity through OptionsActivity with spinner index 1 and then 0. The
 * second scans source files with a regex and looks up each key plus suffix.
 */
package com.talnero.passworddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguageTest extends AppTest {
    /**
     * The spinner selection is made before OK is clicked, and back then returns to tMain so
     * callers can read its title and menu.
     */
    private void chooseLanguage(MainActivity tMain, int iIndex) {
        menu(tMain, R.id.menOptions);
        OptionsActivity tOptions = next(tMain, OptionsActivity.class);
        ((Spinner) tOptions.findViewById(R.id.opt_spinLanguage)).setSelection(iIndex);
        click(tOptions, R.id.opt_btnOK);
        back(tMain, tOptions);
    }

    private String menuTitle(MainActivity tMain, int iId) {
        // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, so the titles
        // reflect the language in effect at call time.
        Menu tMenu = new RoboMenu(tMain);
        tMain.onCreateOptionsMenu(tMenu);
        return tMenu.findItem(iId).getTitle().toString();
    }

    @Test
    public void languageChosenInOptionsShowsOnTheMainScreen() {
        MainActivity tMain = startMain();
        chooseLanguage(tMain, 1);
        // Index 1 is German: the title, the menu text and the stored Language parameter "DE" all
        // switch together.
        assertEquals(m_tApp.getString(R.string.msgUnnamed_de) + " [0]", title(tMain));
        assertEquals(m_tApp.getString(R.string.menOpen_de), menuTitle(tMain, R.id.menOpen));
        assertEquals("DE", m_tApp.m_tSettings.GetParameter("Language", ""));

        chooseLanguage(tMain, 0);
        assertEquals("Unnamed [0]", title(tMain));
        assertEquals("Open", menuTitle(tMain, R.id.menOpen));
    }

    @Test
    public void everyLanguageHasEveryKeyTheCodeAsksFor() throws Exception {
        List<String> tlKeys = new ArrayList<>();
        // Captures the first argument only when it is a string literal of word characters; keys
        // built at runtime are not found.
        Pattern tKey = Pattern.compile("GetResourceString\\s*\\(\\s*\"(\\w+)\"");
        for (File tSource : new File("src/main/java/com/talnero/passworddb").listFiles()) {
            Matcher tMatch = tKey.matcher(new String(Files.readAllBytes(tSource.toPath()), "UTF-8"));
            while (tMatch.find()) {
                tlKeys.add(tMatch.group(1));
            }
        }
        // Stops the check from passing vacuously if the path or regex matches nothing.
        assertTrue(tlKeys.size() > 100);
        String[] saSuffixes = {"", "_de", "_it", "_ru", "_el", "_ja", "_tr", "_hu", "_cz", "_dk"};
        List<String> tlMissing = new ArrayList<>();
        for (String sKey : tlKeys) {
            for (String sSuffix : saSuffixes) {
                // getIdentifier returns 0 when no resource has that name; for example, key
                // msgUnnamed with suffix _de looks up msgUnnamed_de.
                if (m_tApp.getResources().getIdentifier(sKey + sSuffix, "string", m_tApp.getPackageName()) == 0) {
                    tlMissing.add(sKey + sSuffix);
                }
            }
        }
        assertEquals("[]", tlMissing.toString());
    }
}
