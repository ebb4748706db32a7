package com.talnero.passworddb;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
	/*---------------------
	   Definitions
	  --------------------*/
	//state of the program
	public enum PROGRAM_STATE {STATE_NONE, STATE_OPENDIALOG, STATE_OPENDIALOG_FINISHED, STATE_SAVEASDIALOG, STATE_SAVEASDIALOG_FINISHED, STATE_EXPORT, STATE_INFODIALOG, STATE_OPTIONSDIALOG, STATE_GENERATORDIALOG, STATE_PASSWORD_OPENDIALOG, STATE_PASSWORD_SAVEASDIALOG, STATE_PASSWORD_SELECTDIALOG, STATE_DETAILSDIALOG, STATE_ADDENTRYDIALOG, STATE_PREVIOUSENTRY, STATE_NEXTENTRY}

	//structure for file chooser
	public class ClassFileChooserSettings {
		public String m_sFileName = "";
		public String m_sExtension = "";
		public String m_sFolder = "";
		public boolean m_bIsOpenDialog = false;
		
		public boolean DeleteFileExtensionMethod(String sExtension) {
			return true;
		}
	}

	//definitions for mapping table
	public static final int m_ciMappingColIndex = 0;
	public static final int m_ciMappingColName = 1;
	public static final int m_ciMappingColType = 2;
	public static final int m_ciMappingColActive = 3;
	/**
	 * The number of columns in the mapping table; the indices above run from 0 to 3.
	 */
	public static final int m_ciMappingWidth = 4;
	
	
	
	/*---------------------
	   Data members
	  --------------------*/
	//interface for multi-language support
	public ClassLanguage m_tLanguage;

	//file name
	public String m_sFileName;
	public String m_sOldFileName;
	
	//currently selected path
	public String m_sCurrentPath;

	//db structure
	public ClassTree m_tMainDB;
	public ClassTable m_tTabMapping;
	public ClassTable m_tTabEntry;
	public boolean m_bMainInitiated;
	public boolean m_bTableInitiated;

	//current table
	public String m_sCurrentTableName;
	public String m_sCurrentTableValue;

	//cache file
	public ClassTable m_tCache;
	public static final int m_ciCacheColumns = 1;
	/**
	 * Begins with a separator, like m_csSettingsFile, so it can be appended directly to a
	 * directory path.
	 */
	public static final String m_csCacheFile = "/Cache.tab";
	public String m_sCacheFile;

	//settings in file
	public boolean m_bAlwaysAskForPassword;
	public boolean m_bAskForPasswordOnce;
	public boolean m_bPlainPasswords;
	public boolean m_bHideWarning;

	//passwords
	public String m_sStartupDB_old;
	public String m_sStartupDB;
	public String m_sPassword;
	public String m_sOldPassword;
	public String m_sGeneratedPassword;

	//save automatically
	public boolean m_bAutoSave;
	
	//show buttons
	public boolean m_bShowButtons;
	
	//settings for opening and saving
	public ClassFile m_tClassFile;
	public ClassFileChooserSettings m_tFileChooserSettings;
	
	//preview images
	public boolean m_bImagePreview;
	
	//the current index in the db
	public int m_iCurrentIndex;
	
	//name of the temp file
	public static final String m_csTempFile = "$$$apwd_tmp_file$$$";
	
	//current state of the program
	public PROGRAM_STATE m_tProgramState;
	
	//file extensions
	public static final String m_csPasswordDBExt = ".apwd";
	public static final String m_csPasswordFileExt = ".apwk";
	public static final String m_csTextExt = ".txt";
	
	//default password length
	public static final int m_ciDefaultPwdLen = 8;
	
	//settings file name (starts with a path separator)
	public static final String m_csSettingsFile = "/Settings.tab";
	public ClassSettings m_tSettings;
	
	//new entries
	public boolean m_bNewEntry;
	/**
	 * The default pattern for automatic entry names; AddEntryActivity.GenerateNewEntryName
	 * replaces its tokens.
	 */
	public static final String m_csNewEntryValue = "%YYYY-%MM-%DD";
	public String m_sNewEntryValue;
	
	//current folder
	public String m_sCurrentFolder;
	
	//change password
	public boolean m_bChangePassword;



	/*---------------------
	   Function definitions
	  --------------------*/
	public BaseApplication() {
		//initiate variables
		m_sCurrentFolder = "";
		// Only flags, chooser settings and the state are set here. m_tMainDB, m_tLanguage,
		// m_tSettings and the other objects remain null.
		m_bMainInitiated = false;
		m_bTableInitiated = false;
		m_bAutoSave = false;
		m_bShowButtons = true;
		m_bImagePreview = false;
		m_tFileChooserSettings = new ClassFileChooserSettings();
		m_tProgramState = PROGRAM_STATE.STATE_NONE;
		m_bNewEntry = false;
		m_bChangePassword = false;
	}
	
	/**
	 * English is added first with an empty suffix. It therefore gets index 0, which is the
	 * fallback of GetIndexBySuffix, and it uses the resource names without a suffix.
	 */
	public void InitLanguages(Context tContext) {
		//array with languages
		m_tLanguage = new ClassLanguage(tContext);
		
		//add languages: english must be the first
		m_tLanguage.AddLanguage("English", "EN", "");
		m_tLanguage.AddLanguage("\u0044\u0065\u0075\u0074\u0073\u0063\u0068", "DE", "_de");
		m_tLanguage.AddLanguage("\u0049\u0074\u0061\u006C\u0069\u0061\u006E\u006F", "IT", "_it");
		m_tLanguage.AddLanguage("P\u0443\u0441\u0441\u043A\u0438\u0439", "RU", "_ru");
		m_tLanguage.AddLanguage("E\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC", "EL", "_el");
		m_tLanguage.AddLanguage("\u65E5\u672C\u8A9E", "JA", "_ja");
		m_tLanguage.AddLanguage("\u0054\u00FC\u0072\u006B", "TR", "_tr");
		m_tLanguage.AddLanguage("\u004D\u0061\u0067\u0079\u0061\u0072", "HU", "_hu");
		m_tLanguage.AddLanguage("\u010C\u0065\u0073\u006B\u0079", "CZ", "_cz");
		m_tLanguage.AddLanguage("\u0044\u0061\u006E\u0073\u006B", "DK", "_dk");
		
		//set default language
		m_tLanguage.SetLanguageByAbbreviation("EN");
	}
	
	/**
	 * m_tCache, m_tClassFile and m_sCacheFile must be assigned before this call, because the
	 * constructor leaves them null.
	 */
	public void InitCache() {
		//load cache
		m_tCache.LoadFromFile(m_sCacheFile);
		
		//delete temporary files and remove them from the cache
		while (m_tCache.GetRows() > 0) {
			m_tClassFile.DeleteFile(m_tCache.GetValue(0, 0), false);
			m_tCache.DeleteRow(0);
		}
	}
	
	/**
	 * The new row is appended last, in column 0 of the single cache column. The file is saved at
	 * once so the entry is kept across restarts.
	 */
	public void AddToCache(String sFileName) {
		//add entry
		m_tCache.AddRows(1);
		m_tCache.SetValue(0, m_tCache.GetRows() - 1, sFileName);
		
		//save to file
		m_tCache.SaveToFile(m_sCacheFile);
	}
	
	/**
	 * The path is the app files directory plus m_csSettingsFile. m_tSettings must already be
	 * assigned.
	 */
	public boolean LoadSettingsFile() {
		//declare variables
		boolean  bSuccess;
		String   sSettingsFile;
		
		//read settings file
		sSettingsFile = getApplicationContext().getFilesDir() + m_csSettingsFile;
		bSuccess = m_tSettings.LoadFromFile(sSettingsFile);
		
		//return result
		return bSuccess;
	}
	
	public boolean SaveSettingsFile() {
		//declare variables
		boolean  bSuccess;
		String   sSettingsFile;
		
		//write settings file
		sSettingsFile = getApplicationContext().getFilesDir() + m_csSettingsFile;
		bSuccess = m_tSettings.SaveToFile(sSettingsFile);
		
		//return result
		return bSuccess;
	}

	/**
	 * tContext must be an activity context, since a dialog window cannot be shown from the
	 * application context. A null listener means the button only dismisses the dialog.
	 */
	public void ShowAlertMessage(String sMessage, String sButtonText,
	                             Context tContext) {
		//declare function variables
		AlertDialog.Builder tDialog;

		//create dialog
		tDialog = new AlertDialog.Builder(tContext);
		tDialog.setMessage(sMessage);

		tDialog.setNeutralButton(sButtonText, null);
		tDialog.show();
	}
	
	/**
	 * The extension is compared with its leading dot, after toLowerCase, so ".JPG" also matches.
	 * Null, empty names and any exception all give false.
	 */
	public boolean HasImageExtension(String sFileName) {
		//declare variables
		boolean  bResult;
		String   sExtension;

		try {
			//initiate result
			bResult = false;

			//check file name
			if (sFileName != null) {
				if (sFileName.length() > 0) {
					//get file extension
					sExtension = m_tClassFile.GetFileExtension(sFileName).toLowerCase();
					if ((sExtension.equals(".jpg")) || (sExtension.equals(".jpeg")) || (sExtension.equals(".gif")) || (sExtension.equals(".png")) || (sExtension.equals(".bmp"))) {
						bResult = true;
					}
				}
			}
		} catch (Exception E) {
			bResult = false;
		}

		//return result
		return bResult;
	}
	
	/**
	 * Returns -1 at the first row. Otherwise the neighbouring index is passed through
	 * GetImageIndex and its result is returned.
	 */
	public int PreviousEntryPossible() {
		//declare variables
		int    iIndex;
		
		//check index
		iIndex = -1;
		if (m_iCurrentIndex > 0) {
			iIndex = m_iCurrentIndex - 1;
			iIndex = m_tMainDB.GetImageIndex(iIndex);
		}
		
		//return resulting index
		return iIndex;
	}
	
	/**
	 * Returns -1 at the last row and for an empty database, because GetRows() - 1 is then -1.
	 */
	public int NextEntryPossible() {
		//declare variables
		int    iIndex;
		
		//check index
		iIndex = -1;
		if (m_iCurrentIndex < (m_tMainDB.GetRows() - 1)) {
			iIndex = m_iCurrentIndex + 1;
			iIndex = m_tMainDB.GetImageIndex(iIndex);
		}
		
		//return resulting index
		return iIndex;
	}
}
