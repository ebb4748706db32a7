/*
 * Exercises the data classes directly, without any screen: ClassTree saving and loading under a
 * password, ClassTable stream and text round trips, ClassTable sorting and resizing,
 * ClassSettings, the password generator and the ClassFile path helpers. Each test builds its own
 * objects and writes only into the temporary folder, so no state passes between tests. The
 * Robolectric runner is used even though no activity is started.
 */
package com.talnero.passworddb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so fixed names such
     * as db.apwd or Settings.tab cannot clash between tests.
     */
    @Rule
    public TemporaryFolder m_tFolder = new TemporaryFolder();

    @Test
    public void treeSavesAndLoadsOnlyWithItsPassword() throws Exception {
        File tData = m_tFolder.newFile("photo.bin");
        // The bytes 0 and 255 make the file entry's data non-text, so the later byte-for-byte
        // comparison shows the data column is stored in binary form.
        Files.write(tData.toPath(), new byte[] {0, 1, 2, (byte) 255});
        ClassTree tTree = new ClassTree();
        tTree.AddFolder("Bank");
        tTree.AddKey("Bank<>Mail<>");
        // A password with a non-ASCII letter, a tab and a newline checks that such characters
        // survive the save, since a tab or newline separated text form would otherwise split the
        // value.
        tTree.SetPassword(0, "pä\tss\nword");
        tTree.AddTable("Table");
        tTree.AddFile("Photo", tData.getPath());
        // Adding entries must mark the tree as modified, and a successful SaveTree must clear that
        // flag again.
        assertTrue(tTree.IsModified());
        String sFile = m_tFolder.getRoot() + "/db.apwd";
        assertTrue(tTree.SaveTree(sFile, "secret"));
        assertFalse("a saved tree counts as unmodified", tTree.IsModified());

        ClassTree tLoaded = new ClassTree();
        assertTrue(tLoaded.LoadTree(sFile, "secret"));
        assertFalse(tLoaded.IsModified());
        // Compares every column of every row as bytes, so text columns and the binary data column
        // of the file entry are both checked after the reload.
        assertEquals(tTree.GetRows(), tLoaded.GetRows());
        for (int i = 0; i < tTree.GetRows(); i++) {
            for (int j = 0; j < tTree.GetColumns(); j++) {
                assertArrayEquals(tTree.GetValueAsStream(j, i), tLoaded.GetValueAsStream(j, i));
            }
        }

        // A load with the wrong password must fail and leave the tree's previous contents alone:
        // the single row "Kept" is still there afterwards.
        ClassTree tOther = new ClassTree();
        tOther.AddKey("Kept");
        assertFalse(tOther.LoadTree(sFile, "wrong"));
        assertEquals(1, tOther.GetRows());
        assertEquals("Kept", tOther.GetEntryName(0));
        // A missing file also makes LoadTree return false instead of throwing.
        assertFalse(tOther.LoadTree(m_tFolder.getRoot() + "/missing.apwd", "secret"));
    }

    @Test
    public void binaryCellsSurviveStreamAndTextForms() throws Exception {
        ClassTable tTable = new ClassTable(2, 2);
        // Bytes 10, 13, 9 and 92 are newline, carriage return, tab and backslash, and 200 lies
        // above 127, so the text form must escape all of them to get the same bytes back.
        byte[] baData = {0, 10, 13, 9, 92, (byte) 200};
        tTable.SetValueAsStream(0, 0, baData);
        tTable.SetValue(1, 1, "a\\b\tc\r\nd");

        ClassTable tStream = new ClassTable();
        byte[] baStream = tTable.SaveToStream();
        // Sixteen spare bytes after the saved stream check that LoadFromStream accepts a buffer
        // longer than the table it holds.
        byte[] baLonger = new byte[baStream.length + 16];
        System.arraycopy(baStream, 0, baLonger, 0, baStream.length);
        assertTrue(tStream.LoadFromStream(baLonger));

        String sFile = m_tFolder.getRoot() + "/Cache.tab";
        assertTrue(tTable.SaveToFile(sFile));
        ClassTable tText = new ClassTable();
        assertTrue(tText.LoadFromFile(sFile));

        for (ClassTable tLoaded : new ClassTable[] {tStream, tText}) {
            assertArrayEquals(baData, tLoaded.GetValueAsStream(0, 0));
            assertEquals("a\\b\tc\r\nd", tLoaded.GetValue(1, 1));
            assertEquals(2, tLoaded.GetRows());
        }

        ClassTable tKept = new ClassTable(1, 1);
        tKept.SetValue(0, 0, "kept");
        // Both malformed inputs must return false without touching the table, so the value "kept"
        // set before is still there afterwards.
        assertFalse(tKept.LoadFromStream("not a table".getBytes()));
        assertFalse(tKept.LoadFromString("TAB\t2\t5\nonly one row"));
        assertEquals("kept", tKept.GetValue(0, 0));
    }

    @Test
    public void redefineKeepsDataAndRangeSortSortsOnlyTheRange() {
        ClassTable tTable = new ClassTable(2, 6);
        String[] saValues = {"z", "d", "B", "a", "c", "y"};
        for (int i = 0; i < saValues.length; i++) {
            tTable.SetValue(0, i, saValues[i]);
            tTable.SetValue(1, i, i);
        }
        // Sorts column 0 of rows 1 to 4 only: "d B a c" becomes "a B c d", with B between a and c,
        // so letter case is ignored. Rows 0 ("z") and 5 ("y") stay in place.
        tTable.TableSort(0, 1, 4, true, false);
        assertEquals("z a B c d y", column(tTable, 0));
        // Column 1 held each row's original index, so "0 3 2 4 1 5" shows that whole rows move
        // together with their sort key.
        assertEquals("0 3 2 4 1 5", column(tTable, 1));
        // The descending sort over the same range gives "d c B a" while the outer rows keep their
        // places.
        tTable.TableSort(0, 1, 4, false, false);
        assertEquals("z d c B a y", column(tTable, 0));

        // Growing to 3 columns while cutting to 4 rows keeps the first four values. The new column
        // reads as empty, and row 4 is now out of range, so SetValue returns false.
        tTable.RedefineTable(3, 4);
        assertEquals("z d c B", column(tTable, 0));
        assertEquals("", tTable.GetValue(2, 3));
        assertFalse(tTable.SetValue(0, 4, "outside"));
        tTable.RedefineTable(1, 2);
        assertEquals("z d", column(tTable, 0));
    }

    @Test
    public void settingsGiveDefaultsAndSurviveSaveAndLoad() throws Exception {
        // No file has been written yet, so LoadFromFile fails and each getter returns the default
        // passed to it.
        ClassSettings tSettings = new ClassSettings();
        String sFile = m_tFolder.getRoot() + "/Settings.tab";
        assertFalse(tSettings.LoadFromFile(sFile));
        assertEquals("EN", tSettings.GetParameter("Language", "EN"));
        assertTrue(tSettings.GetParameterAsBoolean("ShowButtons", true));
        assertEquals(8, tSettings.GetParameterAsInteger("GeneratorLength", 8));

        tSettings.SetParameter("Language", "DE");
        tSettings.SetParameter("ShowButtons", false);
        tSettings.SetParameter("GeneratorLength", 12);
        // Setting the same key twice keeps only the last value, 14, which is what gets loaded
        // back.
        tSettings.SetParameter("GeneratorLength", 14);
        // "Broken" holds text that is no number, so after the reload GetParameterAsInteger falls
        // back to its default of 3.
        tSettings.SetParameter("Broken", "x");
        assertTrue(tSettings.SaveToFile(sFile));

        ClassSettings tLoaded = new ClassSettings();
        assertTrue(tLoaded.LoadFromFile(sFile));
        assertEquals("DE", tLoaded.GetParameter("Language", "EN"));
        assertFalse(tLoaded.GetParameterAsBoolean("ShowButtons", true));
        assertEquals(14, tLoaded.GetParameterAsInteger("GeneratorLength", 8));
        assertEquals(3, tLoaded.GetParameterAsInteger("Broken", 3));
    }

    @Test
    public void generatorDrawsOnlyFromTickedGroups() {
        ClassPasswordGenerator tGenerator = new ClassPasswordGenerator();
        // Each group string is followed by its tick. Only "xyz" and "12" are ticked, so all 40
        // characters must come from those five.
        String sPassword = tGenerator.GeneratePassword("ABC", false, "xyz", true, "12", true, "!", false, 40);
        assertEquals(40, sPassword.length());
        assertTrue(sPassword, sPassword.matches("[xyz12]+"));
        // With no group ticked the generator returns an empty string, whatever length is asked
        // for.
        assertEquals("", tGenerator.GeneratePassword("ABC", false, "xyz", false, "12", false, "!", false, 8));
    }

    @Test
    public void fileNamesAndExtensions() {
        ClassFile tFile = new ClassFile(null);
        // The dot in the directory name "a.b" must not count as an extension. The extension is
        // returned with its leading dot, and a name without one gives "".
        assertEquals(".jpg", tFile.GetFileExtension("/a.b/photo.jpg"));
        assertEquals("", tFile.GetFileExtension("/a.b/photo"));
        assertEquals("db", tFile.GetFileNameNoExtension("/sdcard/x.y/db.apwd"));
        // SetFileExtension swaps an existing extension and appends one where none exists, in both
        // cases leaving the directory "x.y" alone.
        assertEquals("/x.y/db.apwd", tFile.SetFileExtension("/x.y/db.txt", ".apwd"));
        assertEquals("/x.y/db.apwd", tFile.SetFileExtension("/x.y/db", ".apwd"));
    }

    /**
     * Joins a column's values from top to bottom with single spaces, so the sort and resize
     * results can be compared as one string.
     */
    private static String column(ClassTable tTable, int iColumn) {
        StringBuilder sbValues = new StringBuilder();
        for (int i = 0; i < tTable.GetRows(); i++) {
            sbValues.append(i == 0 ? "" : " ").append(tTable.GetValue(iColumn, i));
        }
        return sbValues.toString();
    }
}
