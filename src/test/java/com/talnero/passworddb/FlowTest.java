/*
 * Runs whole user flows through MainActivity: saving and opening with passwords, export, file
 * entries and the startup database. The AppTest helpers start each child screen from the intent
 * its parent sent and hand its result back, after which the test checks the main title ("path
 * [entry count]"), the list rows, the last dialog's message or files under external storage. All
 * screens in a test share the application object m_tApp, so flags set on it take effect on screens
 * opened later.
 */
package com.talnero.passworddb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Open, save, export, password, file entries and the startup database, driven from MainActivity. */
public class FlowTest extends AppTest {
    /** Adds a file entry as addEntry does, choosing sFile in the chooser. */
    private void addFile(MainActivity tMain, String sName, String sFile) {
        // Unlike addEntry, pressing OK for a file entry makes AddEntryActivity open its own
        // chooser. The chooser's result therefore has to reach tAdd before tAdd's result is handed
        // to tMain, which is why choose comes before back.
        tapRow(tMain, R.id.lvwMain, "add entry");
        AddEntryActivity tAdd = next(tMain, AddEntryActivity.class);
        click(tAdd, R.id.add_chkFile);
        if (sName != null) {
            type(tAdd, R.id.add_edtEntryName, sName);
        }
        click(tAdd, R.id.add_btnOK);
        choose(tAdd, sFile);
        back(tMain, tAdd);
    }

    @Test
    public void saveAsThenOpenRoundTrips() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        // The save chooser gets the plain name "db", and the file is written as db.apwd, so the
        // extension is added for the user.
        saveAs(tMain, "db", "", "secret");
        String sFile = storage("db.apwd").getAbsolutePath();
        assertTrue(new File(sFile).isFile());
        // The title shows the full path and, in brackets, the number of tree rows.
        assertEquals(sFile + " [1]", title(tMain));

        // The document was just saved and is unmodified, so New clears it at once without asking,
        // leaving "Unnamed [0]".
        menu(tMain, R.id.menNew);
        assertEquals("Unnamed [0]", title(tMain));
        open(tMain, "db.apwd", "secret", true);
        assertEquals(sFile + " [1]", title(tMain));
        // The main list always ends with an "add entry" row after the real entries.
        assertEquals("Mail,add entry", rows(tMain));
    }

    @Test
    public void wrongOrCancelledPasswordKeepsThePreviousDocument() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Other");
        saveAs(tMain, "b", "", "bpass");
        menu(tMain, R.id.menNew);
        addEntry(tMain, R.id.add_chkEntry, "Note");
        saveAs(tMain, "a", "", "apass");
        String sFileA = storage("a.apwd").getAbsolutePath();

        // A wrong password shows the load error naming b.apwd. Document a, which was open before,
        // stays as the title and rows show.
        open(tMain, "b.apwd", "wrong", true);
        assertEquals("Error loading the file: " + storage("b.apwd").getAbsolutePath(), lastMessage());
        assertEquals(sFileA + " [1]", title(tMain));
        assertEquals("Note,add entry", rows(tMain));

        // Cancelling the password dialog must not switch documents either: m_sFileName still names
        // a.apwd.
        open(tMain, "b.apwd", "", false);
        assertEquals(sFileA, m_tApp.m_sFileName);
        assertEquals(sFileA + " [1]", title(tMain));
        assertEquals("Note,add entry", rows(tMain));
    }

    @Test
    public void mistypedOpenPasswordDoesNotReplaceTheDocumentsPassword() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        saveAs(tMain, "books", "", "right1");
        // After a failed open with "typo", Save without the password dialog must still produce a
        // file that opens with "right1". The mistyped password must not become the document's
        // password.
        open(tMain, "books.apwd", "typo", true);
        m_tApp.m_bAlwaysAskForPassword = false;
        menu(tMain, R.id.menSave);
        assertTrue(new ClassTree().LoadTree(storage("books.apwd").getAbsolutePath(), "right1"));
    }

    @Test
    public void wrongPasswordAsksAgainWhenAskOnceIsOff() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        saveAs(tMain, "db", "", "secret");
        menu(tMain, R.id.menNew);
        // With ask-once off, a wrong password brings up a second password dialog, and the right
        // password given there loads the document.
        m_tApp.m_bAskForPasswordOnce = false;
        open(tMain, "db.apwd", "wrong", true);
        password(tMain, "", "secret", true);
        assertEquals("Mail,add entry", rows(tMain));
    }

    @Test
    public void changedPasswordIsUsedByTheNextSave() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        saveAs(tMain, "db", "", "old");
        String sFile = storage("db.apwd").getAbsolutePath();

        menu(tMain, R.id.menChangePassword);
        // A wrong current password is refused: the dialog stays open and shows the message. It is
        // then cancelled and its result handed back like any other.
        PasswordActivity tRefused = password(tMain, "bad", "new", true);
        assertFalse(tRefused.isFinishing());
        assertEquals("The current password is wrong.", lastMessage());
        click(tRefused, R.id.pwd_btnCancel);
        back(tMain, tRefused);

        menu(tMain, R.id.menChangePassword);
        // After the change, Save asks again, with "new" as the current password, and the file
        // afterwards opens only with "new".
        password(tMain, "old", "new", true);
        menu(tMain, R.id.menSave);
        password(tMain, "new", "new", true);
        assertTrue(new ClassTree().LoadTree(sFile, "new"));
        assertFalse(new ClassTree().LoadTree(sFile, "old"));
    }

    @Test
    public void passwordDialogRefusesUnequalOrEmptyPasswords() {
        MainActivity tMain = startMain();
        menu(tMain, R.id.menSaveAs);
        choose(tMain, "db");
        // The dialog is fetched directly rather than through password(), so the refused OK presses
        // can be checked while the screen stays open.
        PasswordActivity tPassword = next(tMain, PasswordActivity.class);
        type(tPassword, R.id.pwd_edtPassword, "one");
        type(tPassword, R.id.pwd_edtPasswordRepeat, "two");
        click(tPassword, R.id.pwd_btnOK);
        assertEquals("The passwords are not equal.", lastMessage());
        type(tPassword, R.id.pwd_edtPassword, "");
        type(tPassword, R.id.pwd_edtPasswordRepeat, "");
        click(tPassword, R.id.pwd_btnOK);
        assertEquals("Please enter a password.", lastMessage());
        assertFalse(tPassword.isFinishing());
    }

    @Test
    public void exportWritesTheTextFile() throws Exception {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        saveAs(tMain, "db", "", "secret");
        // Export offers the document's base name with ".txt" in the save chooser, and OK writes
        // that file with the entry name followed by a colon.
        menu(tMain, R.id.menExport);
        FileChooserActivity tChooser = next(tMain, FileChooserActivity.class);
        assertEquals("db.txt", text(tChooser, R.id.fch_edtFileName));
        click(tChooser, R.id.fch_btnOK);
        back(tMain, tChooser);
        String sText = new String(Files.readAllBytes(storage("db.txt").toPath()), "UTF-8");
        assertTrue(sText, sText.contains("Mail:"));
    }

    @Test
    public void fileEntryIsAddedThroughTheChooserAndSavedBackOut() throws Exception {
        // A real PNG from the app's resources is used so BitmapFactory can decode it. The relative
        // path resolves against the module directory, which is the test's working directory.
        byte[] baImage = Files.readAllBytes(new File("src/main/res/drawable/ic_entry_key.png").toPath());
        Files.write(storage("photo.png").toPath(), baImage);
        MainActivity tMain = startMain();
        addFile(tMain, null, "photo.png");
        assertEquals("File,add entry", rows(tMain));
        // The file entry keeps the original file name in its password column and the file's bytes
        // in TREE_INDEX_DATA.
        assertEquals("photo.png", m_tApp.m_tMainDB.GetPassword(0));
        assertArrayEquals(baImage, m_tApp.m_tMainDB.GetValueAsStream(ClassTree.TREE_INDEX_DATA, 0));

        // With image preview on, tapping the preview opens PreviewImageActivity. Close returns
        // RESULT_CANCELED, so DetailFileActivity does not write a file.
        m_tApp.m_bImagePreview = true;
        tapRow(tMain, R.id.lvwMain, "File");
        DetailFileActivity tDetail = next(tMain, DetailFileActivity.class);
        click(tDetail, R.id.det_imgPreview);
        PreviewImageActivity tPreview = next(tDetail, PreviewImageActivity.class);
        click(tPreview, R.id.pre_btnClose);
        back(tDetail, tPreview);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tPreview).getResultCode());

        // Save writes the stored bytes unchanged to the name typed in the save chooser.
        click(tDetail, R.id.det_btnSave);
        choose(tDetail, "copy.png");
        assertArrayEquals(baImage, Files.readAllBytes(storage("copy.png").toPath()));

        // Open sends a view intent: the type comes from the .png extension and the data is a
        // content URI, not a file URI. It is read from the application's shadow, not the
        // activity's.
        click(tDetail, R.id.det_btnOpen);
        Intent tView = shadowOf(m_tApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tView.getAction());
        assertEquals("image/png", tView.getType());
        assertEquals("content", tView.getData().getScheme());
    }

    @Test
    public void fileDetailsStepFromAPlainFileWithoutDatesToAnImage() throws Exception {
        Files.write(storage("notes.txt").toPath(), "text".getBytes());
        Files.copy(new File("src/main/res/drawable/ic_entry_key.png").toPath(), storage("photo.png").toPath());
        MainActivity tMain = startMain();
        addFile(tMain, "notes", "notes.txt");
        addFile(tMain, "photo", "photo.png");
        // Row 0 ("notes") loses both dates, and ShowDateModifiedOnly is turned off so both date
        // fields could show. Stepping to "photo" must show the preview and the dates again rather
        // than keep the hidden state of the previous entry.
        m_tApp.m_tMainDB.SetValue(ClassTree.TREE_INDEX_DATECREATED, 0, "");
        m_tApp.m_tMainDB.SetValue(ClassTree.TREE_INDEX_DATEMODIFIED, 0, "");
        m_tApp.m_tSettings.SetParameter("ShowDateModifiedOnly", false);
        m_tApp.m_bImagePreview = true;
        tapRow(tMain, R.id.lvwMain, "notes");
        DetailFileActivity tDetail = next(tMain, DetailFileActivity.class);
        assertEquals(View.GONE, tDetail.findViewById(R.id.det_imgPreview).getVisibility());
        click(tDetail, R.id.det_btnNext);
        assertEquals("photo", text(tDetail, R.id.det_edtName));
        assertEquals(View.VISIBLE, tDetail.findViewById(R.id.det_imgPreview).getVisibility());
        assertEquals(View.VISIBLE, tDetail.findViewById(R.id.det_lblDateCreatedVal).getVisibility());
        assertEquals(View.VISIBLE, tDetail.findViewById(R.id.det_lblDateModified).getVisibility());
    }

    @Test
    public void startupDatabaseIsOfferedAtOnceAndOpenedAtTheNextStart() {
        MainActivity tMain = startMain();
        addEntry(tMain, R.id.add_chkKey, "Mail");
        saveAs(tMain, "start", "", "secret");
        menu(tMain, R.id.menNew);

        // Picking a startup database in Options and pressing OK leads MainActivity to offer
        // opening it, and confirming asks for its password.
        menu(tMain, R.id.menOptions);
        OptionsActivity tOptions = next(tMain, OptionsActivity.class);
        click(tOptions, R.id.opt_btnStartupDB);
        choose(tOptions, "start.apwd");
        click(tOptions, R.id.opt_btnOK);
        back(tMain, tOptions);
        assertEquals("The startup database has changed. Open it now?", lastMessage());
        confirm();
        password(tMain, "", "secret", true);
        assertEquals("Mail,add entry", rows(tMain));

        // After Exit, a fresh MainActivity opens the chosen startup database by itself once the
        // password is given.
        menu(tMain, R.id.menExit);
        MainActivity tRestarted = startMain();
        password(tRestarted, "", "secret", true);
        assertEquals(storage("start.apwd").getAbsolutePath() + " [1]", title(tRestarted));
        assertEquals("Mail,add entry", rows(tRestarted));
    }
}
