/*
 * Drives the remaining features through MainActivity and the screens it opens: adding and naming
 * entries, folders, entry, key and table details, deleting, the New prompt, options, the
 * generator, info and help, exit cleanup, opening a file from a view intent and auto save. The
 * private helpers read the shared tree, the clipboard and list row buttons directly, and
 * TableDetail wraps the table screen with cell access. Each test starts its own MainActivity, and
 * all screens share m_tApp with its m_tMainDB tree, so direct reads of the tree show what the
 * screens stored.
 */
package com.talnero.passworddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;

import java.io.File;

/** The remaining jobs, each driven from MainActivity as a user does. */
public class JobsTest extends AppTest {
    /**
     * Lists every tree row as complete name, a colon and its image index, comma-joined in row
     * order. This shows both the stored names and the sort order, with the image index telling the
     * entry kinds apart.
     */
    private String tree() {
        StringBuilder sbRows = new StringBuilder();
        for (int i = 0; i < m_tApp.m_tMainDB.GetRows(); i++) {
            sbRows.append(i == 0 ? "" : ",").append(m_tApp.m_tMainDB.GetCompleteEntryName(i))
                    .append(':').append(m_tApp.m_tMainDB.GetImageIndex(i));
        }
        return sbRows.toString();
    }

    /**
     * Asks the adapter for a fresh view of the row showing sRow and returns one of its buttons.
     * Clicking it runs whatever listener the adapter set on that view, even though the view is not
     * the one on screen.
     */
    private View rowButton(MainActivity tMain, String sRow, int iButtonId) {
        ListView tList = tMain.findViewById(R.id.lvwMain);
        return tList.getAdapter().getView(position(tList.getAdapter(), sRow), null, tList).findViewById(iButtonId);
    }

    /**
     * Reads the text of the clipboard's first item. This throws if nothing has been copied, so it
     * is only called after a copy button.
     */
    private String clipboard() {
        return ((ClipboardManager) m_tApp.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Opens Options from the menu and returns the started screen. The caller must press OK and
     * hand the result back for the options to take effect.
     */
    private OptionsActivity options(MainActivity tMain) {
        menu(tMain, R.id.menOptions);
        return next(tMain, OptionsActivity.class);
    }

    @Test
    public void addEntriesOfEveryKindWithFreeNames() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkFolder, null);
        addEntry(tMain, R.id.add_chkFolder, null);
        addEntry(tMain, R.id.add_chkEntry, null);
        addEntry(tMain, R.id.add_chkKey, "Folder");
        addEntry(tMain, R.id.add_chkTable, null);
        // Worked example of naming: the two unnamed folders become "Folder" and "Folder0", and a
        // key typed as "Folder" becomes "Folder1" because the name is taken. Rows are sorted by
        // name, and the kinds show as image indexes 0 folder, 2 entry, 3 key and 5 table.
        assertEquals("Entry:2,Folder:0,Folder0:0,Folder1:3,Table:5", tree());
        // The table is row 4 after sorting, and a new table holds SPECIAL_ROWS plus ten stored
        // rows.
        assertEquals(ClassTree.SPECIAL_ROWS + 10, m_tApp.m_tMainDB.GetTable(4).GetRows());
        assertEquals("Unnamed [5]", title(tMain));

        OptionsActivity tOptions = options(tMain);
        click(tOptions, R.id.opt_chkNewEntry);
        // The new-entry pattern expands date and time fields. The regex expects four year digits,
        // six time digits and "x" followed by the last two year digits. The name sorts first
        // because digits come before letters, so it is row 0.
        type(tOptions, R.id.opt_edtNewEntry, "%YYYY-%MM-%DD %HH%NN%SS x%YY");
        click(tOptions, R.id.opt_btnOK);
        back(tMain, tOptions);
        addEntry(tMain, R.id.add_chkEntry, null);
        assertTrue(tree(), m_tApp.m_tMainDB.GetCompleteEntryName(0).matches("\\d\\d(\\d\\d)-\\d\\d-\\d\\d \\d{6} x\\1"));
    }

    @Test
    public void browseIntoAFolderAndBackUp() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkFolder, "Bank");
        tapRow(tMain, R.id.lvwMain, "Bank");
        addEntry(tMain, R.id.add_chkKey, "Card");
        // Inside a folder, the path label shows it, the list begins with "folder up", and a new
        // entry's complete name carries the folder prefix with the "<>" separators.
        assertEquals("Path: /Bank/", text(tMain, R.id.lblPath));
        assertEquals("folder up,Card,add entry", rows(tMain));
        assertEquals("Bank<>Card<>", m_tApp.m_tMainDB.GetCompleteEntryName(1));

        tapRow(tMain, R.id.lvwMain, "folder up");
        assertEquals("Path: /", text(tMain, R.id.lblPath));
        assertEquals("Bank,add entry", rows(tMain));

        tapRow(tMain, R.id.lvwMain, "Bank");
        // Back inside a folder climbs one level and returns true, so the key is consumed instead
        // of closing the screen.
        assertTrue(tMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Bank,add entry", rows(tMain));
    }

    @Test
    public void renameAFolderAndCommentAnEntry() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkEntry, "Note");
        addEntry(tMain, R.id.add_chkFolder, "Bank");
        tapRow(tMain, R.id.lvwMain, "Bank");
        addEntry(tMain, R.id.add_chkKey, "Card");
        tapRow(tMain, R.id.lvwMain, "folder up");

        rowButton(tMain, "Bank", R.id.lvw_btnFolderDetails).performClick();
        DetailEntryActivity tDetail = next(tMain, DetailEntryActivity.class);
        type(tDetail, R.id.det_edtName, "Note");
        // Renaming to an existing name is refused with a message, and the detail screen stays open
        // for another try.
        click(tDetail, R.id.det_btnOK);
        assertEquals("An entry with this name already exists: Note", lastMessage());
        assertFalse(tDetail.isFinishing());
        type(tDetail, R.id.det_edtName, "Money");
        click(tDetail, R.id.det_btnOK);
        back(tMain, tDetail);
        // Renaming the folder to "Money" also rewrites its child's prefix, and the rows resort so
        // Money and its child come before Note.
        assertEquals("Money:0,Money<>Card<>:3,Note:2", tree());

        tapRow(tMain, R.id.lvwMain, "Note");
        tDetail = next(tMain, DetailEntryActivity.class);
        type(tDetail, R.id.det_edtComment, "remember");
        click(tDetail, R.id.det_btnOK);
        back(tMain, tDetail);
        // The comment typed for the plain entry "Note" is read back through GetUser for row 2.
        assertEquals("remember", m_tApp.m_tMainDB.GetUser(2));
    }

    @Test
    public void entryDetailsStepFromAnEntryWithoutDatesToOneWithDates() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkEntry, "Note");
        addEntry(tMain, R.id.add_chkEntry, "Pad");
        // Row 0 ("Note") loses its dates, so its details hide them. Stepping Next to "Pad" must
        // show both date labels again, with the stored modified date.
        m_tApp.m_tMainDB.SetValue(ClassTree.TREE_INDEX_DATECREATED, 0, "");
        m_tApp.m_tMainDB.SetValue(ClassTree.TREE_INDEX_DATEMODIFIED, 0, "");
        m_tApp.m_tSettings.SetParameter("ShowDateModifiedOnly", false);
        tapRow(tMain, R.id.lvwMain, "Note");
        DetailEntryActivity tDetail = next(tMain, DetailEntryActivity.class);
        assertEquals(View.GONE, tDetail.findViewById(R.id.det_lblDateCreatedVal).getVisibility());
        click(tDetail, R.id.det_btnNext);
        assertEquals("Pad", text(tDetail, R.id.det_edtName));
        assertEquals(View.VISIBLE, tDetail.findViewById(R.id.det_lblDateCreated).getVisibility());
        assertEquals(View.VISIBLE, tDetail.findViewById(R.id.det_lblDateModifiedVal).getVisibility());
        assertEquals(m_tApp.m_tMainDB.GetDateModified(1), text(tDetail, R.id.det_lblDateModifiedVal));
    }

    @Test
    public void keyDetailsStoreCopyGenerateAndStep() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Key");
        addEntry(tMain, R.id.add_chkKey, "Key2");
        tapRow(tMain, R.id.lvwMain, "Key");
        DetailKeyActivity tKey = next(tMain, DetailKeyActivity.class);
        type(tKey, R.id.det_edtUser, "me");
        type(tKey, R.id.det_edtPassword, "pw");
        type(tKey, R.id.det_edtComment, "note");
        // Each copy button puts its field's current text on the clipboard before OK is pressed.
        // Show password toggles the input type between plain text and a password variation.
        click(tKey, R.id.det_btnCopy);
        assertEquals("pw", clipboard());
        click(tKey, R.id.det_btnCopyUserName);
        assertEquals("me", clipboard());
        EditText tPassword = tKey.findViewById(R.id.det_edtPassword);
        click(tKey, R.id.det_btnShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT, tPassword.getInputType());
        click(tKey, R.id.det_btnShowPassword);
        assertTrue((tPassword.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);

        // The generator opened from the key's menu returns its password into the password field.
        // OK then stores user, password and comment together in row 0.
        menu(tKey, R.id.det_menGenerator);
        GeneratorActivity tGenerator = next(tKey, GeneratorActivity.class);
        click(tGenerator, R.id.gen_btnGenerate);
        String sGenerated = text(tGenerator, R.id.gen_edtPasswd);
        click(tGenerator, R.id.gen_btnOK);
        back(tKey, tGenerator);
        assertEquals(sGenerated, tPassword.getText().toString());
        click(tKey, R.id.det_btnOK);
        back(tMain, tKey);
        assertEquals("me " + sGenerated + " note", m_tApp.m_tMainDB.GetUser(0) + " " + m_tApp.m_tMainDB.GetPassword(0) + " " + m_tApp.m_tMainDB.GetComment(0));

        tapRow(tMain, R.id.lvwMain, "Key");
        tKey = next(tMain, DetailKeyActivity.class);
        // Next moves to "Key2" and Previous back to "Key", which shows the user name stored by the
        // earlier OK.
        click(tKey, R.id.det_btnNext);
        assertEquals("Key2", text(tKey, R.id.det_edtName));
        click(tKey, R.id.det_btnPrevious);
        assertEquals("me", text(tKey, R.id.det_edtUser));
    }

    /**
     * Taps the row named sName and wraps the DetailTableActivity it starts.
     */
    private TableDetail table(MainActivity tMain, String sName) {
        tapRow(tMain, R.id.lvwMain, sName);
        return new TableDetail(next(tMain, DetailTableActivity.class));
    }

    private class TableDetail {
        final DetailTableActivity m_tActivity;

        TableDetail(DetailTableActivity tActivity) {
            m_tActivity = tActivity;
        }

        /**
         * Addresses a cell by its place on screen: the TableLayout child iRow, then child iColumn
         * of that row. Shown row 0 is stored as table row 3, as the checks on GetValue(0, 3) show.
         */
        View cell(int iColumn, int iRow) {
            TableLayout tTable = m_tActivity.findViewById(R.id.det_tabMain);
            return ((TableRow) tTable.getChildAt(iRow)).getChildAt(iColumn);
        }

        /**
         * Edits one cell the way a user does: tap it, type into DetailTableValueActivity, press OK
         * and hand its result back to the table screen.
         */
        void edit(int iColumn, int iRow, String sValue) {
            cell(iColumn, iRow).performClick();
            DetailTableValueActivity tValue = next(m_tActivity, DetailTableValueActivity.class);
            type(tValue, R.id.det_edtValue, sValue);
            click(tValue, R.id.det_btnOK);
            back(m_tActivity, tValue);
        }
    }

    @Test
    public void tableCellsResizeAndRangeSortAreStoredOnOK() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkTable, "Table");
        TableDetail tDetail = table(tMain, "Table");
        tDetail.edit(0, 0, "c");
        tDetail.edit(0, 1, "b");
        tDetail.edit(0, 2, "a");
        click(tDetail.m_tActivity, R.id.det_btnOK);
        back(tMain, tDetail.m_tActivity);

        tDetail = table(tMain, "Table");
        menu(tDetail.m_tActivity, R.id.det_menSort);
        DetailTableSortActivity tSort = next(tDetail.m_tActivity, DetailTableSortActivity.class);
        // A start row too large for an int and an end row of 2 must not throw. The stored column
        // goes from "c b a" to "b c a": the first two cells are sorted and "a" stays last.
        type(tSort, R.id.det_edtSortStartRow, "99999999999");
        type(tSort, R.id.det_edtSortEndRow, "2");
        click(tSort, R.id.det_btnOK);
        back(tDetail.m_tActivity, tSort);

        click(tDetail.m_tActivity, R.id.det_btnTableSettings);
        DetailTableSettingsActivity tSettings = next(tDetail.m_tActivity, DetailTableSettingsActivity.class);
        // Resizing to 3 columns and 4 rows adds an empty cell at column 2, row 3. The table then
        // stores 7 rows, three more than are shown.
        type(tSettings, R.id.det_edtTableColumns, "3");
        type(tSettings, R.id.det_edtTableRows, "4");
        type(tSettings, R.id.det_edtTableWidth, "");
        click(tSettings, R.id.det_btnOK);
        back(tDetail.m_tActivity, tSettings);
        assertEquals("", ((android.widget.TextView) tDetail.cell(2, 3)).getText().toString());
        click(tDetail.m_tActivity, R.id.det_btnOK);
        back(tMain, tDetail.m_tActivity);

        ClassTable tTable = m_tApp.m_tMainDB.GetTable(0);
        assertEquals(3, tTable.GetColumns());
        assertEquals(7, tTable.GetRows());
        // The width field was left empty, and stored row 2 then holds "60".
        assertEquals("60", tTable.GetValue(0, 2));
        assertEquals("b c a", tTable.GetValue(0, 3) + " " + tTable.GetValue(0, 4) + " " + tTable.GetValue(0, 5));
    }

    @Test
    public void nextTableShowsAndStoresItsOwnCells() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkTable, "Stock");
        addEntry(tMain, R.id.add_chkTable, "Tariffs");
        TableDetail tDetail = table(tMain, "Tariffs");
        tDetail.edit(0, 0, "T-only");
        click(tDetail.m_tActivity, R.id.det_btnOK);
        back(tMain, tDetail.m_tActivity);
        tDetail = table(tMain, "Stock");
        tDetail.edit(0, 0, "pear");
        click(tDetail.m_tActivity, R.id.det_btnOK);
        back(tMain, tDetail.m_tActivity);

        tDetail = table(tMain, "Stock");
        // Next from "Stock" must show Tariffs' own cell. OK then stores each table's cells into
        // its own row: "pear" in table 0 and "T-only" in table 1.
        click(tDetail.m_tActivity, R.id.det_btnNext);
        assertEquals("Tariffs", text(tDetail.m_tActivity, R.id.det_edtName));
        assertEquals("T-only", ((android.widget.TextView) tDetail.cell(0, 0)).getText().toString());
        click(tDetail.m_tActivity, R.id.det_btnOK);
        back(tMain, tDetail.m_tActivity);
        assertEquals("pear", m_tApp.m_tMainDB.GetTable(0).GetValue(0, 3));
        assertEquals("T-only", m_tApp.m_tMainDB.GetTable(1).GetValue(0, 3));
    }

    @Test
    public void deleteAnEntryAndAFolderWithItsContents() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        addEntry(tMain, R.id.add_chkFolder, "Bank");
        tapRow(tMain, R.id.lvwMain, "Bank");
        addEntry(tMain, R.id.add_chkKey, "Card");
        tapRow(tMain, R.id.lvwMain, "folder up");

        // Delete asks first, naming the entry, and confirming removes it.
        rowButton(tMain, "Mail", R.id.lvw_btnDeleteEntry).performClick();
        assertEquals("Do you really want to delete Mail?", lastMessage());
        confirm();
        assertEquals("Bank:0,Bank<>Card<>:3", tree());
        // Deleting a folder also removes the entries inside it, leaving an empty tree with zero
        // entries in the title.
        rowButton(tMain, "Bank", R.id.lvw_btnDeleteEntry).performClick();
        confirm();
        assertEquals("", tree());
        assertEquals("Unnamed [0]", title(tMain));
    }

    @Test
    public void newAsksFirstWhenModified() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        // A modified document makes New ask first, and nothing changes until the question is
        // confirmed. An empty database then shows an "empty database" row before "add entry".
        menu(tMain, R.id.menNew);
        assertEquals("The database has been modified. Discard the changes?", lastMessage());
        assertEquals("Unnamed [1]", title(tMain));
        confirm();
        assertEquals("Unnamed [0]", title(tMain));
        assertEquals("empty database,add entry", rows(tMain));
    }

    @Test
    public void newAsksAfterAFailedSave() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        // The directory "missing" does not exist, so the save fails with a message and the
        // document stays modified, which makes the following New ask.
        saveAs(tMain, "missing/db", "", "secret");
        assertEquals("Error saving the file: " + storage("missing/db.apwd").getAbsolutePath(), lastMessage());
        menu(tMain, R.id.menNew);
        assertEquals("The database has been modified. Discard the changes?", lastMessage());
    }

    @Test
    public void optionsAreSavedAndInForceAfterOK() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        assertEquals(View.VISIBLE, rowButton(tMain, "Mail", R.id.lvw_btnDeleteEntry).getVisibility());
        OptionsActivity tOptions = options(tMain);
        // Unticking ShowButtons hides the row buttons, and ticking the plain password option shows
        // passwords as plain text in the key details.
        click(tOptions, R.id.opt_chkShowButtons);
        click(tOptions, R.id.opt_chkPlainPassword);
        // An unknown charset is not kept: the settings saved under getFilesDir() hold
        // TAB_ENCODINGCHARSET instead.
        type(tOptions, R.id.opt_edtCharset, "no-such-charset");
        click(tOptions, R.id.opt_btnOK);
        back(tMain, tOptions);
        assertEquals(View.GONE, rowButton(tMain, "Mail", R.id.lvw_btnDeleteEntry).getVisibility());

        ClassSettings tSaved = new ClassSettings();
        assertTrue(tSaved.LoadFromFile(m_tApp.getFilesDir() + "/Settings.tab"));
        assertFalse(tSaved.GetParameterAsBoolean("ShowButtons", true));
        assertEquals(ClassTable.TAB_ENCODINGCHARSET, tSaved.GetParameter("Charset", ""));

        tapRow(tMain, R.id.lvwMain, "Mail");
        DetailKeyActivity tKey = next(tMain, DetailKeyActivity.class);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) tKey.findViewById(R.id.det_edtPassword)).getInputType());
    }

    @Test
    public void generatorMakesPasswordsFromTickedGroupsAndRemembersItsSettings() {
        MainActivity tMain = startMain();
        menu(tMain, R.id.menGenerator);
        GeneratorActivity tGenerator = next(tMain, GeneratorActivity.class);
        assertEquals("8", text(tGenerator, R.id.gen_edtLength));
        type(tGenerator, R.id.gen_edtLength, "20");
        // Unticking upper case, non-alphanumeric and numbers leaves only lower case, so the 20
        // characters must all be a to z.
        click(tGenerator, R.id.gen_chkUpperCase);
        click(tGenerator, R.id.gen_chkNonAlpha);
        click(tGenerator, R.id.gen_chkNumbers);
        click(tGenerator, R.id.gen_btnGenerate);
        String sPassword = text(tGenerator, R.id.gen_edtPasswd);
        assertTrue(sPassword, sPassword.matches("[a-z]{20}"));
        click(tGenerator, R.id.gen_btnCopy);
        assertEquals(sPassword, clipboard());
        click(tGenerator, R.id.gen_btnOK);
        back(tMain, tGenerator);

        menu(tMain, R.id.menGenerator);
        tGenerator = next(tMain, GeneratorActivity.class);
        // A second opening shows the length and ticks used last time, so the generator stores them
        // when OK is pressed.
        assertEquals("20", text(tGenerator, R.id.gen_edtLength));
        assertFalse(((CheckBox) tGenerator.findViewById(R.id.gen_chkUpperCase)).isChecked());
        // A length too large for an int gives an 8-character password instead of an error.
        type(tGenerator, R.id.gen_edtLength, "99999999999");
        click(tGenerator, R.id.gen_btnGenerate);
        assertEquals(8, text(tGenerator, R.id.gen_edtPasswd).length());
        assertTrue(((CheckBox) tGenerator.findViewById(R.id.gen_chkLowerCase)).isChecked());
        // With lower case unticked as well, no group is left, and OK keeps the generator open.
        click(tGenerator, R.id.gen_chkLowerCase);
        click(tGenerator, R.id.gen_btnGenerate);
        click(tGenerator, R.id.gen_btnOK);
        assertFalse("no group ticked: OK stays", tGenerator.isFinishing());
    }

    @Test
    public void infoAndHelpOpenAndClose() {
        MainActivity tMain = startMain();
        menu(tMain, R.id.menInfo);
        InfoActivity tInfo = next(tMain, InfoActivity.class);
        click(tInfo, R.id.inf_btnHelp);
        HelpActivity tHelp = next(tInfo, HelpActivity.class);
        // The help screen shows the text of the string resource hlp_lblHelp. Each OK button
        // finishes its own screen, and results go back child before parent.
        assertEquals(m_tApp.getString(R.string.hlp_lblHelp), text(tHelp, R.id.help_lblHelp));
        click(tHelp, R.id.help_btnOkay);
        assertTrue(tHelp.isFinishing());
        back(tInfo, tHelp);
        click(tInfo, R.id.inf_btnOK);
        assertTrue(tInfo.isFinishing());
        back(tMain, tInfo);
    }

    @Test
    public void exitRemovesTempFilesAndFinishes() throws Exception {
        MainActivity tMain = startMain();
        // Two files are registered through AddToCache, and one file in the external cache
        // directory begins with m_csTempFile. Exit must delete all three and finish the main
        // screen.
        File tCached = new File(m_tApp.getFilesDir(), "cached.tmp");
        File tTemp = new File(m_tApp.getExternalCacheDir(), BaseApplication.m_csTempFile + "1.txt");
        File tOther = new File(m_tApp.getFilesDir(), "other.tmp");
        assertTrue(tCached.createNewFile() && tTemp.createNewFile() && tOther.createNewFile());
        m_tApp.AddToCache(tOther.getPath());
        m_tApp.AddToCache(tCached.getPath());
        menu(tMain, R.id.menExit);
        assertFalse(tCached.exists() || tTemp.exists() || tOther.exists());
        assertTrue(tMain.isFinishing());
    }

    @Test
    public void fileHandedOverByAnotherAppOpens() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        saveAs(tMain, "shared", "", "secret");
        menu(tMain, R.id.menExit);

        // A view intent carrying the file's URI makes a new MainActivity open that file after the
        // password is given.
        MainActivity tViewer = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(storage("shared.apwd"))));
        password(tViewer, "", "secret", true);
        assertEquals(storage("shared.apwd").getAbsolutePath() + " [1]", title(tViewer));
        assertEquals("Mail,add entry", rows(tViewer));
    }

    @Test
    public void autoSaveWritesEachChange() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        saveAs(tMain, "auto", "", "secret");
        OptionsActivity tOptions = options(tMain);
        // With auto save on, adding an entry writes the file at once: it loads with two rows and
        // the tree is no longer marked modified.
        click(tOptions, R.id.opt_chkAutoSave);
        click(tOptions, R.id.opt_btnOK);
        back(tMain, tOptions);
        addEntry(tMain, R.id.add_chkEntry, "Note");

        ClassTree tSaved = new ClassTree();
        assertTrue(tSaved.LoadTree(storage("auto.apwd").getPath(), "secret"));
        assertEquals(2, tSaved.GetRows());
        assertFalse(m_tApp.m_tMainDB.IsModified());
    }
}
