package com.talnero.passworddb;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A table of cells addressed (column, row). A cell holds text or, after SetValueAsStream or
 * SetValueAsFile, binary data. Every change marks the table modified; a successful save clears
 * the flag again (UnsetModified).
 */
public class ClassTable {
	/*---------------------
	   Definitions
	  --------------------*/
	//default charset of the text cells
	public static final String TAB_ENCODINGCHARSET = "UTF-8";

	//binary form: marker, columns, rows, then per cell a type byte, a length and the bytes
	private static final int TAB_STREAM_MARKER = 0x41505754;
	private static final byte TAB_CELL_TEXT = 0;
	private static final byte TAB_CELL_BINARY = 1;

	//text form: a header line "TAB<tab>columns<tab>rows", then one line per row with tab
	//separated cells; binary cells are written as "\B" followed by Base64
	private static final String TAB_TEXT_HEADER = "TAB";
	private static final String TAB_TEXT_BINARY = "\\B";



	/*---------------------
	   Data members
	  --------------------*/
	//rows of cells, each cell a String or a byte[]
	private List<Object[]> m_tlRows;
	private int m_iColumns;
	private boolean m_bModified;
	private String m_sCharset;



	/*---------------------
	   Function definitions
	  --------------------*/
	public ClassTable() {
		m_sCharset = TAB_ENCODINGCHARSET;
		InitTable(0, 0);
	}

	public ClassTable(int iColumns, int iRows) {
		m_sCharset = TAB_ENCODINGCHARSET;
		InitTable(iColumns, iRows);
	}

	/**
	 * Empties the table to the given size; the new table counts as unmodified.
	 */
	public void InitTable(int iColumns, int iRows) {
		m_iColumns = iColumns;
		m_tlRows = new ArrayList<Object[]>();
		AddRows(iRows);
		m_bModified = false;
	}

	/**
	 * Resizes the table and keeps the cells that stay inside it.
	 */
	public void RedefineTable(int iColumns, int iRows) {
		//declare variables
		List<Object[]> tlRows;
		Object[] tRow;

		tlRows = new ArrayList<Object[]>();
		for (int i = 0; i < iRows; i++) {
			tRow = NewRow(iColumns);
			if (i < m_tlRows.size()) {
				System.arraycopy(m_tlRows.get(i), 0, tRow, 0, Math.min(iColumns, m_iColumns));
			}
			tlRows.add(tRow);
		}
		m_tlRows = tlRows;
		m_iColumns = iColumns;
		m_bModified = true;
	}

	public int GetRows() {
		return m_tlRows.size();
	}

	public int GetColumns() {
		return m_iColumns;
	}

	public boolean IsModified() {
		return m_bModified;
	}

	public void UnsetModified() {
		m_bModified = false;
	}

	public String GetCharset() {
		return m_sCharset;
	}

	public void SetCharset(String sCharset) {
		m_sCharset = sCharset;
	}

	/**
	 * An empty string for a cell outside the table; a binary cell is decoded with the charset.
	 */
	public String GetValue(int iColumn, int iRow) {
		if (!IsCell(iColumn, iRow)) {
			return "";
		}
		return CellText(m_tlRows.get(iRow)[iColumn]);
	}

	/**
	 * 0 when the cell holds no number.
	 */
	public int GetValueAsInt(int iColumn, int iRow) {
		try {
			return Integer.parseInt(GetValue(iColumn, iRow).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean SetValue(int iColumn, int iRow, String sValue) {
		return SetCell(iColumn, iRow, (sValue == null) ? "" : sValue);
	}

	public boolean SetValue(int iColumn, int iRow, int iValue) {
		return SetCell(iColumn, iRow, String.valueOf(iValue));
	}

	public boolean SetValueAsStream(int iColumn, int iRow, byte[] baValue) {
		return SetCell(iColumn, iRow, (baValue == null) ? "" : baValue);
	}

	/**
	 * The cell's bytes (a text cell in the charset), or null for a cell outside the table.
	 */
	public byte[] GetValueAsStream(int iColumn, int iRow) {
		//declare variables
		Object tCell;

		if (!IsCell(iColumn, iRow)) {
			return null;
		}
		tCell = m_tlRows.get(iRow)[iColumn];
		if (tCell instanceof byte[]) {
			return (byte[]) tCell;
		}
		return ((String) tCell).getBytes(Charset.forName(m_sCharset));
	}

	/**
	 * Reads the file into the cell and returns its length, -1 on failure.
	 */
	public long SetValueAsFile(int iColumn, int iRow, String sFileName) {
		try {
			byte[] baData = ReadFile(sFileName);
			if (!SetValueAsStream(iColumn, iRow, baData)) {
				return -1;
			}
			return baData.length;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Writes the cell to the file; false on failure.
	 */
	public boolean GetValueAsFile(int iColumn, int iRow, String sFileName) {
		byte[] baData = GetValueAsStream(iColumn, iRow);
		return (baData != null) && WriteFile(sFileName, baData);
	}

	public boolean SaveStringToFile(String sText, String sFileName) {
		return WriteFile(sFileName, sText.getBytes(Charset.forName(m_sCharset)));
	}

	public void AddRows(int iRows) {
		for (int i = 0; i < iRows; i++) {
			m_tlRows.add(NewRow(m_iColumns));
		}
		m_bModified = true;
	}

	public void DeleteRow(int iRow) {
		if ((iRow >= 0) && (iRow < m_tlRows.size())) {
			m_tlRows.remove(iRow);
			m_bModified = true;
		}
	}

	public void TableSort(int iColumn, boolean bAscending, boolean bCaseSensitive) {
		TableSort(iColumn, 0, GetRows() - 1, bAscending, bCaseSensitive);
	}

	/**
	 * Sorts the rows from iFirstRow to iLastRow, both included, by the text of one column. Equal
	 * values keep their order.
	 */
	public void TableSort(final int iColumn, int iFirstRow, int iLastRow, boolean bAscending,
	                      final boolean bCaseSensitive) {
		//declare variables
		Comparator<Object[]> tComparator;

		iFirstRow = Math.max(iFirstRow, 0);
		iLastRow = Math.min(iLastRow, GetRows() - 1);
		if ((iColumn < 0) || (iColumn >= m_iColumns) || (iFirstRow >= iLastRow)) {
			return;
		}

		tComparator = new Comparator<Object[]>() {
			@Override
			public int compare(Object[] tRow1, Object[] tRow2) {
				String sValue1 = CellText(tRow1[iColumn]);
				String sValue2 = CellText(tRow2[iColumn]);
				return bCaseSensitive ? sValue1.compareTo(sValue2) : sValue1.compareToIgnoreCase(sValue2);
			}
		};
		if (!bAscending) {
			tComparator = Collections.reverseOrder(tComparator);
		}
		Collections.sort(m_tlRows.subList(iFirstRow, iLastRow + 1), tComparator);
		m_bModified = true;
	}

	/**
	 * The binary form of the table.
	 */
	public byte[] SaveToStream() {
		//declare variables
		ByteArrayOutputStream tBytes;
		DataOutputStream tOut;
		byte[] baCell;

		try {
			tBytes = new ByteArrayOutputStream();
			tOut = new DataOutputStream(tBytes);
			tOut.writeInt(TAB_STREAM_MARKER);
			tOut.writeInt(m_iColumns);
			tOut.writeInt(GetRows());
			for (Object[] tRow : m_tlRows) {
				for (Object tCell : tRow) {
					if (tCell instanceof byte[]) {
						tOut.writeByte(TAB_CELL_BINARY);
						baCell = (byte[]) tCell;
					} else {
						tOut.writeByte(TAB_CELL_TEXT);
						baCell = ((String) tCell).getBytes(Charset.forName(m_sCharset));
					}
					tOut.writeInt(baCell.length);
					tOut.write(baCell);
				}
			}
			tOut.flush();
			return tBytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Loads the binary form. Bytes after the table are ignored, so a longer buffer is fine. Data
	 * that is not a table gives false and leaves the table as it was.
	 */
	public boolean LoadFromStream(byte[] baData) {
		//declare variables
		ByteBuffer tIn;
		List<Object[]> tlRows;
		int iColumns, iRows, iLength;
		byte bType;
		byte[] baCell;

		try {
			tIn = ByteBuffer.wrap(baData);
			if (tIn.getInt() != TAB_STREAM_MARKER) {
				return false;
			}
			iColumns = tIn.getInt();
			iRows = tIn.getInt();
			//every cell takes at least five bytes
			if ((iColumns < 0) || (iRows < 0) || ((long) iColumns * iRows * 5 > tIn.remaining())) {
				return false;
			}
			tlRows = new ArrayList<Object[]>();
			for (int i = 0; i < iRows; i++) {
				Object[] tRow = new Object[iColumns];
				for (int j = 0; j < iColumns; j++) {
					bType = tIn.get();
					iLength = tIn.getInt();
					if (((bType != TAB_CELL_TEXT) && (bType != TAB_CELL_BINARY)) || (iLength < 0) || (iLength > tIn.remaining())) {
						return false;
					}
					baCell = new byte[iLength];
					tIn.get(baCell);
					tRow[j] = (bType == TAB_CELL_BINARY) ? baCell : new String(baCell, Charset.forName(m_sCharset));
				}
				tlRows.add(tRow);
			}
			SetRows(iColumns, tlRows);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Loads the text form. Text that is not a table gives false and leaves the table as it was.
	 */
	public boolean LoadFromString(String sData) {
		//declare variables
		String[] saLines, saHeader, saCells;
		List<Object[]> tlRows;
		int iColumns, iRows;

		try {
			saLines = sData.split("\r?\n", -1);
			saHeader = saLines[0].split("\t", -1);
			if ((saHeader.length != 3) || !saHeader[0].equals(TAB_TEXT_HEADER)) {
				return false;
			}
			iColumns = Integer.parseInt(saHeader[1]);
			iRows = Integer.parseInt(saHeader[2]);
			if ((iColumns < 0) || (iRows < 0) || (saLines.length < iRows + 1)) {
				return false;
			}
			tlRows = new ArrayList<Object[]>();
			for (int i = 1; i <= iRows; i++) {
				saCells = saLines[i].split("\t", -1);
				if (saCells.length != Math.max(iColumns, 1)) {
					return false;
				}
				Object[] tRow = NewRow(iColumns);
				for (int j = 0; j < iColumns; j++) {
					if (saCells[j].startsWith(TAB_TEXT_BINARY)) {
						tRow[j] = Base64.decode(saCells[j].substring(TAB_TEXT_BINARY.length()), Base64.NO_WRAP);
					} else {
						tRow[j] = Unescape(saCells[j]);
					}
				}
				tlRows.add(tRow);
			}
			SetRows(iColumns, tlRows);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads a file in the binary form, or else in the text form.
	 */
	public boolean LoadFromFile(String sFileName) {
		try {
			byte[] baData = ReadFile(sFileName);
			return LoadFromStream(baData) || LoadFromString(new String(baData, Charset.forName(m_sCharset)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the table in the text form.
	 */
	public boolean SaveToFile(String sFileName) {
		//declare variables
		StringBuilder sbData;
		Object tCell;

		sbData = new StringBuilder(TAB_TEXT_HEADER + "\t" + m_iColumns + "\t" + GetRows() + "\n");
		for (Object[] tRow : m_tlRows) {
			for (int j = 0; j < m_iColumns; j++) {
				if (j > 0) {
					sbData.append('\t');
				}
				tCell = tRow[j];
				if (tCell instanceof byte[]) {
					sbData.append(TAB_TEXT_BINARY).append(Base64.encodeToString((byte[]) tCell, Base64.NO_WRAP));
				} else {
					sbData.append(Escape((String) tCell));
				}
			}
			sbData.append('\n');
		}
		return SaveStringToFile(sbData.toString(), sFileName);
	}



	/*---------------------
	   Helper functions
	  --------------------*/
	private boolean IsCell(int iColumn, int iRow) {
		return (iColumn >= 0) && (iColumn < m_iColumns) && (iRow >= 0) && (iRow < m_tlRows.size());
	}

	private boolean SetCell(int iColumn, int iRow, Object tValue) {
		if (!IsCell(iColumn, iRow)) {
			return false;
		}
		m_tlRows.get(iRow)[iColumn] = tValue;
		m_bModified = true;
		return true;
	}

	private void SetRows(int iColumns, List<Object[]> tlRows) {
		m_iColumns = iColumns;
		m_tlRows = tlRows;
		m_bModified = false;
	}

	private static Object[] NewRow(int iColumns) {
		Object[] tRow = new Object[iColumns];
		for (int j = 0; j < iColumns; j++) {
			tRow[j] = "";
		}
		return tRow;
	}

	private String CellText(Object tCell) {
		return (tCell instanceof byte[]) ? new String((byte[]) tCell, Charset.forName(m_sCharset)) : (String) tCell;
	}

	static byte[] ReadFile(String sFileName) throws IOException {
		File tFile = new File(sFileName);
		byte[] baData = new byte[(int) tFile.length()];
		try (DataInputStream tIn = new DataInputStream(new FileInputStream(tFile))) {
			tIn.readFully(baData);
		}
		return baData;
	}

	static boolean WriteFile(String sFileName, byte[] baData) {
		try (FileOutputStream tOut = new FileOutputStream(sFileName)) {
			tOut.write(baData);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	//backslash, tab and line breaks are escaped in the text form
	private static String Escape(String sValue) {
		return sValue.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String Unescape(String sValue) {
		StringBuilder sbValue = new StringBuilder();
		for (int i = 0; i < sValue.length(); i++) {
			char c = sValue.charAt(i);
			if ((c == '\\') && (i + 1 < sValue.length())) {
				c = sValue.charAt(++i);
				c = (c == 't') ? '\t' : (c == 'r') ? '\r' : (c == 'n') ? '\n' : c;
			}
			sbValue.append(c);
		}
		return sbValue.toString();
	}
}
