/*
 * Keeps a password database as a flat ten-column table in which column 0 holds each row's full
 * path, with levels joined by "<>", and derives the visible tree only from those path strings.
 * LoadTree decrypts a file with ClassBlowfish, parses it, widens older eight-column data, repairs
 * doubled separators and sorts; SaveTree serialises the table and encrypts it back. Add, rename
 * and delete work on the same path column, so renaming or deleting a folder rewrites or removes
 * every row whose path starts with it. Table rows keep a nested ClassTable serialised in the data
 * column, and ExtractToTextFile writes rows out as plain text or HTML.
 */
package com.talnero.passworddb;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Row storage, value access, serialisation and the modified flag come from ClassTable; each row is
 * one tree node, and its path string in column 0 is the only record of where it sits.
 */
public class ClassTree extends ClassTable {
    // folder tree

    // index of columns in the tree table
    public static final int TREE_INDEX_FOLDER = 0;
    /**
     * Column positions within each row; files written before the date columns existed have only
     * the first eight and are widened on load.
     */
    public static final int TREE_INDEX_USER = 1;
    public static final int TREE_INDEX_PASS = 2;
    public static final int TREE_INDEX_COMMENT = 3;
    public static final int TREE_INDEX_IMAGE = 4;
    public static final int TREE_INDEX_IMAGESELECTED = 5;
    /**
     * Column 6 holds an attached file's bytes or a serialised nested table, and column 7 holds its
     * byte count as text.
     */
    public static final int TREE_INDEX_DATA = 6;
    public static final int TREE_INDEX_DATALEN = 7;
    /**
     * Both date columns hold text in the form yyyy-MM-dd HH:mm:ss, written by SetDateCreated and
     * SetDateModified.
     */
    public static final int TREE_INDEX_DATECREATED = 8;
    public static final int TREE_INDEX_DATEMODIFIED = 9;

    /**
     * Icon codes double as the row type: the value in the image column decides how a row is
     * exported and whether renaming or deleting it cascades to other rows.
     */
    public static final int TREE_ICONINDEX_FOLDER = 0; // folder icon
    public static final int TREE_ICONINDEX_FOLDER_SELECTED = 1;
    public static final int TREE_ICONINDEX_ENTRY = 2; // entry
    public static final int TREE_ICONINDEX_KEY = 3; // key
    public static final int TREE_ICONINDEX_FILE = 4; // file
    public static final int TREE_ICONINDEX_TABLE = 5; // table
    /**
     * The add methods here never write these negative codes; the export writes only the name
     * header for rows carrying them.
     */
    public static final int TREE_ICONINDEX_FOLDERUP = -2;
    public static final int TREE_ICONINDEX_ADDENTRY = -3;
    public static final int TREE_ICONINDEX_EMPTY = -1;

    public static final String TREE_FILESEPARATOR = "/"; // default file separator
    /**
     * Separator between path levels inside column 0, e.g. the path Web<>Mail<> has the levels Web
     * and Mail.
     */
    public static final String m_csSeparator = "<>"; // unique separator for folders

    private static final int m_ciPassTableWidth = 10; // table width with date fields
    /**
     * A loaded table with exactly this column count is widened to m_ciPassTableWidth with its rows
     * kept.
     */
    private static final int m_ciPassTableWidth_old = 8; // table width without date fields

    /**
     * HTML export is assembled as HEAD, title, HEAD2, body, TAIL; the one-file export leaves the
     * title empty.
     */
    public static final String TREE_EXPORT_HTML_HEAD = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n<html>\r\n<head>\r\n<title>";
    public static final String TREE_EXPORT_HTML_HEAD2 = "</title>\r\n</head>\r\n<body>\r\n";
    public static final String TREE_EXPORT_HTML_TAIL = "</body>\r\n</html>";
    /**
     * Dash rule written above and below each entry name in text export.
     */
    public static final String TREE_EXPORT_TEXT_HEAD = "--------------------------------------------------------------------------------\r\n";

    public static final String TREE_EXPORT_TYPE_TXT = ".txt";

    /**
     * CRLF line ending used in all exported text and HTML.
     */
    public static final String TREE_LINEFEED = "\r\n";

    // special rows at the top of a table
    public static final int SPECIAL_ROWS = 3;
    /**
     * Nested tables built by AddTable keep their column count, row count and width in column 0 of
     * these first three rows; export starts at row SPECIAL_ROWS so these are not written out.
     */
    public static final int SPECIAL_ROWS_COLUMNS = 0;
    public static final int SPECIAL_ROWS_ROWS = 1;
    public static final int SPECIAL_ROWS_WIDTH = 2;

    // constructor
    ClassTree() {
        // Starts empty with the current ten-column layout.
        InitTable(m_ciPassTableWidth, 0);

        return;
    }

    public void NewTree() {
        // Resets to an empty ten-column table and clears the modified flag, so a new tree is not
        // reported as unsaved.
        RedefineTable(m_ciPassTableWidth, 0);
        UnsetModified();

        return;
    }

    /**
     * Returns false if the file is missing, decryption or parsing fails, or any exception occurs;
     * on success the paths are repaired and the rows sorted.
     */
    public boolean LoadTree(String sFilename, String sKey) {
        File fsFile = new File(sFilename);

        if (fsFile.exists() == false)
            return false;

        try {
            long lFileLength = fsFile.length();

            ClassBlowfish blowfish = new ClassBlowfish();
            blowfish.SetEncodingCharSet(GetCharset());
            // The output buffer is sized from the encrypted file length by
            // ClassBlowfish.GetOutputLength; the long length is narrowed to int for this call.
            byte[] baData = new byte[blowfish.GetOutputLength((int) lFileLength)];

            // After a successful decode the bytes are parsed first as ClassTable's binary stream
            // and, if that fails, as text in the tree's charset; data that has the older
            // eight-column width is then widened to ten columns with its rows kept.
            if (!blowfish.DecodeFileToStream(sFilename, baData, sKey))
                return false;

            // Try to load data as a byte stream. Use string if that doesn't work.
            if (!LoadFromStream(baData) && !LoadFromString(new String(baData, Charset.forName(GetCharset()))))
                return false;

            // check versions
            if (GetColumns() == m_ciPassTableWidth_old)
                RedefineTable(m_ciPassTableWidth, GetRows());

            // Collapses doubled separators before sorting; its return value is not used here.
            CheckTreeData();
            // The flag is read after the repair but before the sort, and cleared again afterwards
            // if it was clear, so the reordering done on load does not by itself leave the tree
            // marked as changed.
            boolean bModified = IsModified();

            SortTree();

            if (!bModified)
                UnsetModified();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Repairs paths that contain "<><>". Each such row is renamed to the collapsed path when its
     * parent path matches another row, and otherwise moved to the root under its own entry name;
     * both are made unique first. Returns true only when no row needed repair, and sorts when one
     * did.
     */
    public boolean CheckTreeData() {
        // search for double "<><>" string, and replace by "<>"
        boolean bSuccess = false;

        for (int i = 0; i < GetRows(); i++) {
            String sTemp = GetCompleteFolder(i);

            if (sTemp.indexOf(m_csSeparator + m_csSeparator) != -1) {
                sTemp = sTemp.replace(m_csSeparator + m_csSeparator, m_csSeparator);
                // Parent of the collapsed path, with a trailing separator when it has one level,
                // e.g. A<>B<> gives A<>.
                String sParent = GetFolder(sTemp);
                boolean bFolderExists = false;

                for (int k = 0; k < GetRows(); k++) {
                    if (k != i) {
                        String sChild = GetCompleteFolder(k);

                        // Root rows are stored without a separator, so one is appended before
                        // comparing with the parent built by GetFolder.
                        if (FolderIsRootFolder(sChild))
                            sChild = FolderAddSeparator(sChild);

                        if (sChild.equals(sParent)) {
                            bFolderExists = true;
                            break;
                        }
                    }
                }

                // GetEntryName reads the uncollapsed value of row i, so a row without a matching
                // parent lands at the root under the name of its last level.
                if (bFolderExists)
                    sTemp = GetUniqueName(sTemp);
                else
                    sTemp = GetUniqueName(GetEntryName(i));

                // SetFolder also renames children of a folder row; GetUniqueName has already made
                // the name free, so the duplicate check in SetFolder passes.
                SetFolder(sTemp, i);
                bSuccess = true;
            }
        }

        if (bSuccess == true)
            SortTree();

        // Inverted: true means the data was already consistent.
        return (!bSuccess);
    }

    /**
     * Encrypts the serialised table to sFileName with the given key; the modified flag is cleared
     * only after the write succeeds, and on failure or exception it is left unchanged.
     */
    public boolean SaveTree(String sFileName, String sKey) {
        try {
            ClassBlowfish blowfish = new ClassBlowfish();
            blowfish.SetEncodingCharSet(GetCharset());

            byte[] baTmp = SaveToStream();

            if (!blowfish.EncodeStreamToFile(baTmp, sFileName, sKey))
                return false;

            UnsetModified();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes every row as text (extension .txt) or HTML (any other extension), into one file named
     * after sFilename or into one numbered file per row. bDirectory mirrors each row's folder as
     * subdirectories under sDirname. bDisable suppresses the text and HTML files, while attached
     * files are still written.
     */
    public boolean ExtractToTextFile(String sDirname, String sFilename, boolean bOneFile,
                                     String sFont, boolean bDirectory, boolean bDisable) {
        int iNumNonDirs = 0;
        String sFolder = "";
        // The extension is cut at the last '.' before the try block, so a name without a dot
        // throws StringIndexOutOfBoundsException to the caller instead of returning false.
        String sExtension = sFilename.substring(sFilename.lastIndexOf("."),
                sFilename.length()).toLowerCase();
        StringBuilder sbExtract = new StringBuilder();
        boolean bHtml = !sExtension.equals(TREE_EXPORT_TYPE_TXT);
        // E.g. sDirname out and sFilename Keys.HTML give extension .html, base name Keys and the
        // output prefix out/Keys.
        String sTempFile = sFilename.substring(0, sFilename.length() - sExtension.length());
        String sSubPath = sDirname + TREE_FILESEPARATOR + sTempFile;

        try {
            if (bOneFile && bHtml) {
                sbExtract.append(TREE_EXPORT_HTML_HEAD + TREE_EXPORT_HTML_HEAD2);
            }

            for (int i = 0; i < GetRows(); i++) {
                // get data
                String sName = GetEntryName(i);
                int iType = GetImageIndex(i);

                // Without bDirectory sFolder stays empty, so attached files in the FILE case land
                // directly in sDirname.
                if (bDirectory) {
                    // GetFolderFriendly turns the parent path into slash form, e.g. row
                    // Web<>Mail<>Key<> has parent Web<>Mail and gives /Web/Mail, and an empty
                    // parent gives /.
                    sFolder = GetFolderFriendly(GetFolder(i));
                }

                // create the sub directory of the entry
                if (bDirectory) {
                    sSubPath = sDirname + TREE_FILESEPARATOR + sFolder +
                            TREE_FILESEPARATOR + sTempFile;
                    File fsTemp = new File(sDirname + TREE_FILESEPARATOR + sFolder + TREE_FILESEPARATOR);
                    fsTemp.mkdirs();
                }

                String sRef = "";

                // add to text
                if (!bHtml) // no html tags
                    sbExtract.append(TREE_EXPORT_TEXT_HEAD + sName + ":" + TREE_LINEFEED + TREE_EXPORT_TEXT_HEAD);
                else // html border
                {
                    if (!bOneFile) {
                        // head for html pages when not just one file is created
                        sbExtract.append(TREE_EXPORT_HTML_HEAD + ExtractConvertToHtml(sName) + TREE_EXPORT_HTML_HEAD2);
                    }

                    // Each entry becomes its own bordered table whose first row shows the name in
                    // a silver cell using sFont.
                    sbExtract.append("<table border=\"1\" width=\"100%\">" + TREE_LINEFEED + " <tr>" + TREE_LINEFEED + "  <td bgcolor=\"Silver\"><font face=\"" + sFont + "\">" + ExtractConvertToHtml(sName) + "</font>" + TREE_LINEFEED + " </td>" + TREE_LINEFEED + "  </tr>" + TREE_LINEFEED);
                }

                // The icon code stored in the row selects which fields are written.
                switch (iType) {
                    case TREE_ICONINDEX_FOLDER:
                    case TREE_ICONINDEX_FOLDER_SELECTED:
                    case TREE_ICONINDEX_ENTRY:
                        // simple entry
                        if (!bHtml) {
                            // Plain entries and folders export only the user column, with RTF
                            // reduced to text by GetUser.
                            sbExtract.append(GetUser(i));
                        } else {
                            sbExtract.append(" <tr>" + TREE_LINEFEED + "  <td><font face=\"" + sFont + "\">" + TREE_LINEFEED + ExtractConvertToHtml(GetUser(i)) + "</font>" + TREE_LINEFEED + "  </td>" + TREE_LINEFEED + " </tr>" + TREE_LINEFEED);
                        }

                        break;

                    case TREE_ICONINDEX_KEY:
                        // key with user, password and comment
                        if (!bHtml) {
                            // Keys write user, password and comment on separate lines, in that
                            // order.
                            sbExtract.append(GetUser(i) + TREE_LINEFEED);
                            sbExtract.append(GetPassword(i) + TREE_LINEFEED);
                            sbExtract.append(GetComment(i) + TREE_LINEFEED);
                        } else {
                            sbExtract.append(" <tr>" + TREE_LINEFEED + "  <td><font face=\"" + sFont + "\">" + TREE_LINEFEED + ExtractConvertToHtml(GetUser(i)) + "</font>" + TREE_LINEFEED + "  </td>" + TREE_LINEFEED + " </tr>" + TREE_LINEFEED);
                            sbExtract.append(" <tr>" + TREE_LINEFEED + "  <td><font face=\"" + sFont + "\">" + TREE_LINEFEED + ExtractConvertToHtml(GetPassword(i)) + "</font>" + TREE_LINEFEED + "  </td>" + TREE_LINEFEED + " </tr>" + TREE_LINEFEED);
                            sbExtract.append(" <tr>" + TREE_LINEFEED + "  <td><font face=\"" + sFont + "\">" + TREE_LINEFEED + ExtractConvertToHtml(GetComment(i)) + "</font>" + TREE_LINEFEED + "  </td>" + TREE_LINEFEED + " </tr>" + TREE_LINEFEED);
                        }

                        break;

                    // The password column of a file row holds the stored file name set by AddFile,
                    // so the bytes are written under that name in the entry's export folder and
                    // referenced by it.
                    case TREE_ICONINDEX_FILE: {
                        // file
                        String sFile = sDirname + TREE_FILESEPARATOR + sFolder
                                + TREE_FILESEPARATOR + GetPassword(i);

                        // write the file to the export folder
                        GetValueAsFile(TREE_INDEX_DATA, i, sFile);

                        // Only the bare name goes into the reference; the page and the attached
                        // file share a directory with and without bDirectory, so the HTML link
                        // resolves.
                        File fsTemp = new File(sFile);

                        if (!bHtml) {
                            sbExtract.append("<<" + fsTemp.getName() + ">>");
                            sbExtract.append(GetUser(i) + TREE_LINEFEED);
                        } else {
                            // add link to html
                            sRef = "<a href=\"" + fsTemp.getName() + "\">" + fsTemp.getName() + "</a>" + TREE_LINEFEED;
                            sRef += ExtractConvertToHtml(GetUser(i));

                            sbExtract.append(" <tr>" + TREE_LINEFEED + "  <td><font face=\"" + sFont + "\">" + TREE_LINEFEED + sRef + "</font>" + TREE_LINEFEED + "  </td>" + TREE_LINEFEED + " </tr>" + TREE_LINEFEED);
                        }

                        break;
                    }

                    // The nested table is deserialised from the data column; its first
                    // SPECIAL_ROWS rows hold layout values and are skipped below.
                    case TREE_ICONINDEX_TABLE: {
                        // table
                        ClassTable tbTemp = GetTable(i);
                        String sLine;

                        // start table
                        if (bHtml) {
                            sLine = ("  <tr>" + TREE_LINEFEED + "   <td>" + TREE_LINEFEED + "<table border=\"1\">" + TREE_LINEFEED);
                            sbExtract.append(sLine);
                        }

                        for (int j = SPECIAL_ROWS; j < tbTemp.GetRows(); j++) {
                            if (bHtml) {
                                sLine = (" <tr>" + TREE_LINEFEED);
                                sbExtract.append(sLine);
                            }

                            for (int k = 0; k < tbTemp.GetColumns(); k++) {
                                String sVal = tbTemp.GetValue(k, j);

                                if (!bHtml) {
                                    // Text export separates cells with tabs, leaving a trailing
                                    // tab on each line.
                                    sbExtract.append(sVal + "\t");
                                } else {
                                    // add cell
                                    sLine = ("  <td><font face=\"" + sFont + "\">" + ExtractConvertToHtml(sVal) + "</font></td>" + TREE_LINEFEED);

                                    sbExtract.append(sLine);
                                }
                            }

                            if (!bHtml)
                                sbExtract.append(TREE_LINEFEED);
                            else {
                                sLine = (" </tr>" + TREE_LINEFEED);
                                sbExtract.append(sLine);
                            }
                        }

                        // end table
                        if (bHtml) {
                            sLine = ("</table>" + TREE_LINEFEED + "   </td>" + TREE_LINEFEED + "  </tr>" + TREE_LINEFEED);
                            sbExtract.append(sLine);
                        }

                        break;
                    }

                    // These codes and any unknown one export only the name header.
                    case TREE_ICONINDEX_EMPTY:
                    case TREE_ICONINDEX_ADDENTRY:
                    case TREE_ICONINDEX_FOLDERUP:
                    default:
                        break;

                } // switch

                // Closes the per-entry table; in per-row mode each page also gets its own closing
                // tags.
                if (bHtml) {
                    // end table
                    sbExtract.append("</table>" + TREE_LINEFEED);

                    // tail for html pages
                    if (!bOneFile) {
                        sbExtract.append(TREE_EXPORT_HTML_TAIL);
                    }
                }

                // Counts every row, folders included, so per-row files are numbered 1, 2, 3 in
                // sorted row order.
                iNumNonDirs++;

                // Checked after each row; in one-file mode entries are only separated here by two
                // line breaks and written once after the loop.
                if (sbExtract.length() != 0 && !bDisable) {
                    // save to file - use numbers to distinguish
                    if (!bOneFile) {
                        // E.g. prefix out/Keys and extension .html give out/Keys1.html,
                        // out/Keys2.html and so on.
                        SaveStringToFile(sbExtract.toString(), sSubPath +
                                String.valueOf(iNumNonDirs) + sExtension);

                        sbExtract = new StringBuilder();
                    } else {
                        sbExtract.append(TREE_LINEFEED + TREE_LINEFEED);
                    }
                }
            } // for

            // The single file takes the prefix without a number, e.g. out/Keys.html, and gets the
            // HTML tail once.
            if (bOneFile && sbExtract.length() != 0 && !bDisable) {
                // tail for html pages
                if (bHtml)
                    sbExtract.append(TREE_EXPORT_HTML_TAIL);

                SaveStringToFile(sbExtract.toString(), sSubPath + sExtension);
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Escapes angle brackets and turns each carriage return into a br tag followed by the carriage
     * return; the break tag is inserted last so its own brackets are not escaped.
     */
    public String ExtractConvertToHtml(String text) {
        text = text.replace(">", "&gt;");
        text = text.replace("<", "&lt;");
        text = text.replace("\r", "<br>\r");

        return text;
    }

    /**
     * Tells whether sEntryFolder lies one level below sCompareFolder. With an empty compare value
     * any path without separator qualifies, an identical path does not, and a prefix match is true
     * only when exactly one separator follows the prefix, e.g. Web<>Mail<> under Web<> is true but
     * Web<>Mail<>Old<> and Web<>Mail are false.
     */
    public boolean CompareFolder(String sEntryFolder, String sCompareFolder) {
        if (sCompareFolder == null || sCompareFolder.length() == 0)
            return (sEntryFolder.indexOf(m_csSeparator) == -1);
        else if (sEntryFolder.equals(sCompareFolder))
            return false;
        else if (sEntryFolder.indexOf(sCompareFolder) == 0) {
            // special check if next folder exists or not
            int iPos = sEntryFolder.indexOf(m_csSeparator, sCompareFolder.length());

            if (sEntryFolder.indexOf(m_csSeparator, iPos + 1) == -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same raw column-0 value as GetCompleteFolder.
     */
    public String GetCompleteEntryName(int iRow) {
        return GetValue(TREE_INDEX_FOLDER, iRow);
    }

    /**
     * Builds the path a row would have if its last level were renamed to sName, e.g. row A<>B<>C<>
     * with name D gives A<>B<>D<>; a root row yields just sName.
     */
    public String GetReplacedEntryName(int iRow, String sName) {
        String sTemp = GetFolder(iRow);

        if (sTemp == null || sTemp.length() == 0)
            return sTemp + sName;
        else
            return sTemp + m_csSeparator + sName + m_csSeparator;
    }

    public String GetEntryName(int iRow) {
        return GetEntryNameByFolder(GetValue(TREE_INDEX_FOLDER, iRow));
    }

    /**
     * Returns the last level of a path, e.g. Web<>Mail<> gives Mail and Web<> gives Web; a path
     * without separator is returned unchanged.
     */
    public String GetEntryNameByFolder(String sFolder) {
        if (FolderIsRootFolder(sFolder))
            return sFolder;

        String sTemp = FolderRemoveSeparator(sFolder);
        int iIndex = sTemp.lastIndexOf(m_csSeparator);

        // The start comes from the trimmed copy but the substring is taken from sFolder, bounded
        // by the trimmed length so the trailing separator is dropped.
        if (iIndex > 0)
            sTemp = sFolder.substring(iIndex + m_csSeparator.length(), sTemp.length());

        return sTemp;
    }

    /**
     * Returns the parent part of a row's path without trailing separator: A<>B<>C<> gives A<>B,
     * Web<>Mail<> gives Web, and a root row gives the empty string.
     */
    public String GetFolder(int iRow) {
        String sTemp = GetValue(TREE_INDEX_FOLDER, iRow);

        if (FolderIsRootFolder(sTemp))
            return "";
        else {
            sTemp = FolderRemoveSeparator(sTemp);

            int iIndex = sTemp.lastIndexOf(m_csSeparator);

            if (iIndex > 0)
                sTemp = sTemp.substring(0, iIndex);

            return sTemp;
        }
    }

    /**
     * String variant that adds a trailing separator when the result has a single level: Web gives
     * Web<>, Web<>Mail<> gives Web<>, but A<>B<>C<> gives A<>B without one.
     */
    public String GetFolder(String sFolder) {
        if (FolderIsRootFolder(sFolder)) {
            return FolderAddSeparator(sFolder);
        } else {
            sFolder = FolderRemoveSeparator(sFolder);
            int iIndex = sFolder.lastIndexOf(m_csSeparator);

            if (iIndex > 0)
                sFolder = sFolder.substring(0, iIndex);

            if (sFolder.indexOf(m_csSeparator) == -1)
                sFolder = FolderAddSeparator(sFolder);

            return sFolder;
        }
    }

    public String GetCompleteFolder(int iRow) {
        return GetValue(TREE_INDEX_FOLDER, iRow);
    }

    /**
     * Joins a parent path and a level name into a path with trailing separator, e.g. Web<> and
     * Mail give Web<>Mail<>; a parent without separator returns the name alone.
     */
    public String BuildEntryPath(String sPath, String sFolder) {
        if (FolderIsRootFolder(sPath))
            return sFolder;

        return FolderAddSeparator(sPath + sFolder);
    }

    /**
     * Removes the last level and keeps a trailing separator, e.g. A<>B<>C<> gives A<>B<>; a single
     * level such as Web or Web<> gives Web<>.
     */
    public String GetPath(String sFolder) {
        if (FolderIsRootFolder(sFolder))
            return FolderAddSeparator(sFolder);

        sFolder = FolderRemoveSeparator(sFolder);
        int iIndex = sFolder.lastIndexOf(m_csSeparator);

        if (iIndex > 0)
            sFolder = sFolder.substring(0, iIndex);

        return sFolder + m_csSeparator;
    }

    /**
     * Converts an internal path to slash form for display and export, e.g. Web<>Mail gives
     * /Web/Mail; a trailing separator becomes a trailing slash.
     */
    public String GetFolderFriendly(String sFolder) {
        if (sFolder == null || sFolder.length() == 0)
            return TREE_FILESEPARATOR;

        return (TREE_FILESEPARATOR + sFolder.replace(m_csSeparator, TREE_FILESEPARATOR));
    }

    /**
     * Renames row iRow to the full path sFolder and refuses a path already in use. For a folder
     * row, every path starting with the old name plus separator gets that prefix replaced, e.g.
     * renaming folder Web to Sites turns Web<>Mail<> into Sites<>Mail<>. Rows are not re-sorted
     * here, and only iRow gets a new modified date.
     */
    boolean SetFolder(String sFolder, int iRow) {
        int iType = GetImageIndex(iRow);

        if (CheckDoubleName(sFolder))
            return false;

        // Only the plain folder code cascades; rows of other types are renamed alone.
        if (iType == TREE_ICONINDEX_FOLDER) {
            String sOldFolder = GetValue(TREE_INDEX_FOLDER, iRow);

            // change name of all subfolders
            if (FolderIsRootFolder(sOldFolder))
                sOldFolder = FolderAddSeparator(sOldFolder);

            // The row itself keeps sFolder as given; the separator is added only to the prefix
            // used for matching children.
            SetValue(TREE_INDEX_FOLDER, iRow, sFolder);

            if (FolderIsRootFolder(sFolder))
                sFolder = FolderAddSeparator(sFolder);

            for (int i = 0; i < GetRows(); i++) {
                String sEntry = GetValue(TREE_INDEX_FOLDER, i);

                // Matching on the old name plus separator keeps a sibling such as Website<> from
                // matching the folder Web.
                if (sEntry.indexOf(sOldFolder) == 0) //  sOldFolder found
                    SetValue(TREE_INDEX_FOLDER, i, FolderRename(sEntry, sOldFolder, sFolder));
            }
        } else
            SetValue(TREE_INDEX_FOLDER, iRow, sFolder);

        SetDateModified(iRow);

        return true;
    }

    /**
     * Deletes a row; for a folder row it also deletes every row whose GetPath result starts with
     * the folder name plus separator, which covers all deeper levels.
     */
    public void DeleteEntry(int iRow) {
        int iType = GetImageIndex(iRow);

        if (iType == TREE_ICONINDEX_FOLDER) {
            String sFolder = GetValue(TREE_INDEX_FOLDER, iRow);

            // root folder without separator: complete it
            if (sFolder.indexOf(m_csSeparator, 0) == -1) {
                // Only a value with no separator at all is completed, e.g. Web becomes Web<>.
                sFolder += m_csSeparator;
            }

            // delete the entry
            DeleteRow(iRow);

            for (int i = 0; i < GetRows(); i++) {
                if (GetPath(GetValue(TREE_INDEX_FOLDER, i)).indexOf(sFolder, 0) == 0) {
                    // Stepping back after a deletion re-examines the row that moved into position
                    // i.
                    DeleteRow(i);
                    i--;
                }
            }
        } else
            DeleteRow(iRow);

        return;
    }

    /**
     * Appends a level name to a parent and adds the trailing separator, e.g. Web<> and Mail give
     * Web<>Mail<>; an empty parent gives Mail<>.
     */
    public String GetNextFolder(String sFolder, String sNew) {
        if (sFolder == null || sFolder.length() == 0)
            return FolderAddSeparator(sNew);

        return FolderAddSeparator(sFolder + sNew);
    }

    /**
     * Returns the user column as plain text when it holds RTF, otherwise the stored value
     * unchanged.
     */
    public String GetUser(int iRow) {
        String sTemp = GetValue(TREE_INDEX_USER, iRow);
        String sRTF = GetTextFromRTF(sTemp);

        if (sRTF == null || sRTF.length() == 0)
            return sTemp;
        else
            return sRTF;
    }

    /**
     * The user, password and comment setters each stamp the row's modified date after writing.
     */
    public void SetUser(int iRow, String sValue) {
        SetValue(TREE_INDEX_USER, iRow, sValue);
        SetDateModified(iRow);

        return;
    }

    /**
     * Returned as stored; for file rows this column holds the stored file name.
     */
    public String GetPassword(int iRow) {
        return GetValue(TREE_INDEX_PASS, iRow);
    }

    public void SetPassword(int iRow, String sValue) {
        SetValue(TREE_INDEX_PASS, iRow, sValue);
        SetDateModified(iRow);

        return;
    }

    /**
     * Same RTF handling as GetUser, applied to the comment column.
     */
    public String GetComment(int iRow) {
        String sTemp = GetValue(TREE_INDEX_COMMENT, iRow);
        String sRTF = GetTextFromRTF(sTemp);

        if (sRTF == null || sRTF.length() == 0)
            return sTemp;
        else
            return sRTF;
    }

    public void SetComment(int iRow, String sValue) {
        SetValue(TREE_INDEX_COMMENT, iRow, sValue);
        SetDateModified(iRow);

        return;
    }

    /**
     * Reads the icon code, which serves as the row's type.
     */
    public int GetImageIndex(int iRow) {
        return GetValueAsInt(TREE_INDEX_IMAGE, iRow);
    }

    public String GetDateCreated(int iRow) {
        return GetValue(ClassTree.TREE_INDEX_DATECREATED, iRow);
    }

    /**
     * Timestamps use a fixed-width, year-first pattern with the US locale, so string order matches
     * time order.
     */
    public boolean SetDateCreated(int iRow) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String strCurr = sdf.format(new Date());

        return SetValue(ClassTree.TREE_INDEX_DATECREATED, iRow, strCurr);
    }

    public String GetDateModified(int iRow) {
        return GetValue(ClassTree.TREE_INDEX_DATEMODIFIED, iRow);
    }

    public boolean SetDateModified(int iRow) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String strCurr = sdf.format(new Date());

        return SetValue(ClassTree.TREE_INDEX_DATEMODIFIED, iRow, strCurr);
    }

    // add a simple key
    public boolean AddSimpleEntry(String sName) {
        // All three simple adders go through AddEntry and differ only in the icon code.
        return AddEntry(TREE_ICONINDEX_ENTRY, sName);
    }

    // add a folder
    public boolean AddFolder(String sName) {
        return AddEntry(TREE_ICONINDEX_FOLDER, sName);
    }

    // add a key
    public boolean AddKey(String sName) {
        return AddEntry(TREE_ICONINDEX_KEY, sName);
    }

    // add a file
    public boolean AddFile(String sName, String sFilePath) {
        // Stores a copy of the file at sFilePath in a new row; returns false without changes when
        // the file is missing or sName is already a path.
        File fsTemp = new File(sFilePath);

        if (fsTemp.exists() == false)
            return false;

        // check if the key already exists
        if (CheckDoubleName(sName))
            return false;

        AddRows(1);

        // The new row is last only until SortTree at the end, so iPos is stale after sorting.
        int iPos = GetRows() - 1;
        String sTemp = String.valueOf(TREE_ICONINDEX_FILE);

        SetValue(TREE_INDEX_IMAGE, iPos, sTemp);
        SetValue(TREE_INDEX_IMAGESELECTED, iPos, sTemp);

        // sName is the full tree path; the bare file name goes into the password column below and
        // names the file on export.
        SetValue(TREE_INDEX_FOLDER, iPos, sName);

        // save the data
        long lData = SetValueAsFile(TREE_INDEX_DATA, iPos, sFilePath);
        // The length returned by SetValueAsFile is kept as text in the length column.
        SetValue(TREE_INDEX_DATALEN, iPos, String.valueOf(lData));

        // set file name
        SetValue(TREE_INDEX_PASS, iPos, fsTemp.getName());
        SetDateCreated(iPos);
        SetDateModified(iPos);

        SortTree();

        return true;
    }

    // add a table
    public boolean AddTable(String sName) {
        // Creates a row holding an empty nested table of two columns and ten data rows, preceded
        // by the SPECIAL_ROWS layout rows.
        ClassTable table = new ClassTable();

        // check if the key already exists
        if (CheckDoubleName(sName))
            return false;

        table.InitTable(2, SPECIAL_ROWS + 10);
        // Layout rows in column 0: row 0 holds the column count 2, row 1 the data row count 10,
        // row 2 a width of 80.
        table.SetValue(0, SPECIAL_ROWS_COLUMNS, 2);
        table.SetValue(0, SPECIAL_ROWS_ROWS, 10);
        table.SetValue(0, SPECIAL_ROWS_WIDTH, 80);

        AddRows(1);

        byte[] baTemp = table.SaveToStream();

        if (baTemp == null)
            return false;

        // Every write targets GetRows() - 1, the appended row, and the sort runs only after all of
        // them.
        SetValueAsStream(TREE_INDEX_DATA, GetRows() - 1, baTemp);
        SetValue(TREE_INDEX_DATALEN, GetRows() - 1, baTemp.length);
        SetValue(TREE_INDEX_IMAGE, GetRows() - 1, TREE_ICONINDEX_TABLE);
        SetValue(TREE_INDEX_IMAGESELECTED, GetRows() - 1, TREE_ICONINDEX_TABLE);
        SetValue(TREE_INDEX_FOLDER, GetRows() - 1, sName);
        SetDateCreated(GetRows() - 1);
        SetDateModified(GetRows() - 1);

        SortTree();

        return true;
    }

    /**
     * Deserialises the nested table from the data column, trying the binary stream form first and
     * text in the tree's charset second; a row without data yields a freshly constructed table.
     */
    public ClassTable GetTable(int iRow) {
        ClassTable table = new ClassTable();
        byte[] baTemp = GetValueAsStream(TREE_INDEX_DATA, iRow);

        if (baTemp != null) {
            if (!table.LoadFromStream(baTemp))
                table.LoadFromString(new String(baTemp, Charset.forName(GetCharset())));
        }

        return table;
    }

    /**
     * Stores the table back into row iRow together with its serialised length; returns false
     * without changing the row when serialisation gives null.
     */
    public boolean SetTable(ClassTable table, int iRow) {
        byte[] baTemp = table.SaveToStream();

        if (baTemp == null)
            return false;

        SetValueAsStream(TREE_INDEX_DATA, iRow, baTemp);
        SetValue(TREE_INDEX_DATALEN, iRow, String.valueOf(baTemp.length));
        SetDateModified(iRow);

        return true;
    }

    /**
     * Sorts rows by the path column; row indices taken before a sort are stale after it.
     */
    public void SortTree() {
        TableSort(TREE_INDEX_FOLDER, true, false);

        return;
    }

    /**
     * Exact string match on column 0, so Web and Web<> count as different names.
     */
    public boolean CheckDoubleName(String sFolder) {
        boolean bDoubleName = false;

        for (int i = 0; i < GetRows(); i++) {
            if (GetValue(TREE_INDEX_FOLDER, i).equals(sFolder)) {
                bDoubleName = true;
                break;
            }
        }

        return bDoubleName;
    }

    /**
     * Returns sEntry if it is free; otherwise appends 0, 1, 2 and so on to the last level until
     * the path is free, e.g. Web<>Mail<> becomes Web<>Mail0<> and root Mail becomes Mail0.
     */
    public String GetUniqueName(String sEntry) {
        String sNew = "";
        String sName = GetEntryNameByFolder(sEntry); // get only the name
        String sFolder = "";

        if (!FolderIsRootFolder(sEntry))
            sFolder = FolderAddSeparator(GetFolder(sEntry)); // get only the folder

        for (int iNumber = 0; CheckDoubleName(sEntry); iNumber++) {
            sNew = sFolder + sName;
            sEntry = sNew + String.valueOf(iNumber);

            // Only paths inside a folder get the trailing separator back; root names stay without
            // one.
            if (sFolder != "")
                sEntry = FolderAddSeparator(sEntry);
        }

        return sEntry;
    }

    // helper functions

    private boolean AddEntry(int iType, String sName) {
        // check if the key already exists
        if (CheckDoubleName(sName))
            return false;

        // Shared by the simple adders: after the duplicate check it appends one row and sets both
        // icon columns (folders get the selected-folder code as their second icon), the path, an
        // empty data length and both dates, then sorts.
        AddRows(1);

        int iPos = GetRows() - 1;
        String sTemp = String.valueOf(iType);

        // folder Icon
        SetValue(TREE_INDEX_IMAGE, iPos, sTemp);

        if (iType != TREE_ICONINDEX_FOLDER)
            SetValue(TREE_INDEX_IMAGESELECTED, iPos, sTemp);
        else
            SetValue(TREE_INDEX_IMAGESELECTED, iPos, TREE_ICONINDEX_FOLDER_SELECTED);

        SetValue(TREE_INDEX_FOLDER, iPos, sName);

        SetValue(TREE_INDEX_DATALEN, iPos, "");
        SetDateCreated(iPos);
        SetDateModified(iPos);
        SortTree();

        return true;
    }

    /**
     * A trailing separator is one whose last occurrence ends the string, e.g. Web<> has one and
     * Web does not.
     */
    private String FolderRemoveSeparator(String sFolder) {
        if (FolderHasTrailingSeparator(sFolder))
            return sFolder.substring(0, sFolder.length() - m_csSeparator.length());

        return sFolder;
    }

    private String FolderAddSeparator(String sFolder) {
        if (!FolderHasTrailingSeparator(sFolder))
            return sFolder + m_csSeparator;
        else
            return sFolder;
    }

    private boolean FolderHasTrailingSeparator(String sFolder) {
        if (sFolder == null || sFolder.length() < m_csSeparator.length())
            return false;
        else
            return (sFolder.lastIndexOf(m_csSeparator) == (sFolder.length() - m_csSeparator.length()));
    }

    /**
     * Null, empty or shorter-than-separator values count as root, as does any path with no
     * separator.
     */
    private boolean FolderIsRootFolder(String sFolder) {
        if (sFolder == null || sFolder.length() < m_csSeparator.length())
            return true;
        else
            return (sFolder.indexOf(m_csSeparator) == -1);
    }

    /**
     * Replaces sOldRoot only when it is a prefix of sEntry, e.g. A<>X<> with A<> and B<> gives
     * B<>X<>; otherwise sEntry is returned unchanged.
     */
    private String FolderRename(String sEntry, String sOldRoot, String sNewRoot) {
        // replace the leading sOldRoot folder by sNewRoot
        int iIndex = sEntry.indexOf(sOldRoot);

        if (iIndex != 0)
            return sEntry;

        sEntry = sEntry.substring(0, iIndex) + sNewRoot +
                sEntry.substring(iIndex + sOldRoot.length());

        return sEntry;
    }

    /**
     * Extracts plain text from an RTF string by scanning from the first \pard. Escaped braces and
     * backslashes are copied, \par followed by a space becomes a newline, and control words,
     * braces, raw newlines and HYPERLINK field data are dropped. Returns the empty string for text
     * under four characters or without \pard after its first character, which the callers read as
     * plain text.
     */
    private String GetTextFromRTF(String sText) {
        // check if text contains any RTF data
        int iLenStr = sText.length();
        String sRet = "";

        String TREE_RTF_HDR = "\\pard";
        String TREE_RTF_HYPERLINK = "HYPERLINK";
        String TREE_RTF_PAR = "\\par ";

        if (iLenStr < 4)
            return "";

        // search for \pard
        int iPos = sText.indexOf(TREE_RTF_HDR);

        if (iPos < 1)
            return "";

        char c;
        // bBackslash, bBrace1 and bBrace2 stay set from a control character until a space; bDelim
        // suppresses the first character that passes once they clear.
        boolean bBackslash = false;
        boolean bBrace1 = false;
        boolean bBrace2 = false;
        boolean bDelim = false;

        while (iPos < iLenStr) {
            // filter out elements one-by-one, skip the hyperlink data
            c = sText.charAt(iPos);

            if (c == '\\') {
                bBackslash = true;
                bDelim = true;
            }

            if (c == '{') {
                bBrace1 = true;
                bDelim = true;
            }

            if (c == '}') {
                bBrace2 = true;
                bDelim = true;
            }

            if (c == ' ') {
                // a space ends a control word, except directly after "\datafield"
                if (sText.indexOf("\\datafield", iPos - 10) + 10 != iPos) {
                    bBackslash = false;
                    bBrace1 = false;
                    bBrace2 = false;
                }
            }

            if (c == '\\' && sText.charAt(iPos + 1) == '{') {
                // copy "{"
                sRet += "{";
                iPos += 2;
                bBackslash = false;
                bBrace1 = false;
                bBrace2 = false;
                bDelim = false;
                continue;
            }

            if (c == '\\' && sText.charAt(iPos + 1) == '}') {
                // copy "}"
                sRet += "}";
                iPos += 2;
                bBackslash = false;
                bBrace1 = false;
                bBrace2 = false;
                bDelim = false;
                continue;
            }

            if (c == '\\' && sText.charAt(iPos + 1) == '\\') {
                // copy "\"
                sRet += "\\";
                iPos += 2;
                bBackslash = false;
                bBrace1 = false;
                bBrace2 = false;
                bDelim = false;
                continue;
            }

            // Only the exact sequence backslash, par, space counts, and the space is consumed with
            // it.
            if (sText.indexOf(TREE_RTF_PAR, iPos) == iPos && sText.indexOf(TREE_RTF_HDR, iPos) != iPos) {
                // copy new line
                sRet += "\n";
                iPos += TREE_RTF_PAR.length();
                bBackslash = false;
                bBrace1 = false;
                bBrace2 = false;
                bDelim = false;
                continue;
            }

            // Skips from the first double quote after HYPERLINK to the closing quote and the
            // character after it, dropping the link target.
            if (sText.indexOf(TREE_RTF_HYPERLINK, iPos) == iPos) {
                // search for end of hyperlink
                int i;

                for (i = sText.indexOf('"', iPos) - iPos + 1; iPos + i < iLenStr; i++) {
                    if (sText.charAt(iPos + i) == '"')
                        break;
                }

                iPos += i + 2;
                continue;
            }

            // A character is kept only when no flag is set, it is not a raw newline and HYPERLINK
            // does not start right after it; e.g. in \b Hello the b is skipped as part of the
            // control word, the space ending it is swallowed through bDelim, and Hello is copied.
            if (!bBackslash && !bBrace1 && !bBrace2 && c != '\n' && sText.indexOf(TREE_RTF_HYPERLINK, iPos + 1) != iPos + 1) {
                if (!bDelim) // append character
                    sRet += c;

                bDelim = false;
            }

            iPos++;
        }

        return sRet;
    }
}
