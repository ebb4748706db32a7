/*
 * Keeps named settings as rows of a two-column ClassTable, with the name in column 0 and the value
 * in column 1, and finds a name by scanning the rows in order. Loading and saving go straight to
 * the table. Typed getters and setters convert through strings.
 */
package com.talnero.passworddb;

/**
 * Named parameters, kept as a two-column table (name, value) in Settings.tab. A missing file or
 * name gives the default.
 */
public class ClassSettings {
	/*---------------------
	   Definitions
	  --------------------*/
	private static final int SETTINGS_COL_NAME = 0;
	private static final int SETTINGS_COL_VALUE = 1;



	/*---------------------
	   Data members
	  --------------------*/
	private ClassTable m_tParameters = new ClassTable(2, 0);



	/*---------------------
	   Function definitions
	  --------------------*/
	public boolean LoadFromFile(String sFileName) {
		return m_tParameters.LoadFromFile(sFileName);
	}

	public boolean SaveToFile(String sFileName) {
		return m_tParameters.SaveToFile(sFileName);
	}

	public String GetParameter(String sName, String sDefault) {
		int iRow = FindParameter(sName);
		// A stored empty value is returned as it is; only an absent name gives the default.
		return (iRow == -1) ? sDefault : m_tParameters.GetValue(SETTINGS_COL_VALUE, iRow);
	}

	public boolean GetParameterAsBoolean(String sName, boolean bDefault) {
		// Boolean.parseBoolean is true only for "true" in any case, so any other stored text reads
		// as false rather than the default.
		return Boolean.parseBoolean(GetParameter(sName, String.valueOf(bDefault)));
	}

	public int GetParameterAsInteger(String sName, int iDefault) {
		try {
			return Integer.parseInt(GetParameter(sName, String.valueOf(iDefault)));
		} catch (NumberFormatException e) {
			return iDefault;
		}
	}

	public void SetParameter(String sName, String sValue) {
		int iRow = FindParameter(sName);
		if (iRow == -1) {
			// A new name is appended as the last row; later calls only overwrite its value.
			m_tParameters.AddRows(1);
			iRow = m_tParameters.GetRows() - 1;
			m_tParameters.SetValue(SETTINGS_COL_NAME, iRow, sName);
		}
		m_tParameters.SetValue(SETTINGS_COL_VALUE, iRow, sValue);
	}

	public void SetParameter(String sName, boolean bValue) {
		SetParameter(sName, String.valueOf(bValue));
	}

	public void SetParameter(String sName, int iValue) {
		SetParameter(sName, String.valueOf(iValue));
	}

	private int FindParameter(String sName) {
		for (int i = 0; i < m_tParameters.GetRows(); i++) {
			// The comparison is case-sensitive, and the first match wins, so a duplicated name in
			// a loaded file reads and writes only its earlier row.
			if (m_tParameters.GetValue(SETTINGS_COL_NAME, i).equals(sName)) {
				return i;
			}
		}
		return -1;
	}
}
