package com.talnero.passworddb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File name helpers and file actions of the app.
 */
public class ClassFile {
	/*---------------------
	   Definitions
	  --------------------*/
	//authority of the FileProvider in the manifest, after the package name
	public static final String m_csFileProviderSuffix = ".fileprovider";



	/*---------------------
	   Data members
	  --------------------*/
	private Context m_tContext;



	/*---------------------
	   Function definitions
	  --------------------*/
	public ClassFile(Context tContext) {
		m_tContext = tContext;
	}

	/**
	 * The extension of the last path part with its dot, e.g. ".jpg"; "" when there is none.
	 */
	public String GetFileExtension(String sFileName) {
		String sName = new File(sFileName).getName();
		int iIndex = sName.lastIndexOf('.');
		return (iIndex == -1) ? "" : sName.substring(iIndex);
	}

	/**
	 * The bare file name without folder and extension.
	 */
	public String GetFileNameNoExtension(String sFileName) {
		String sName = new File(sFileName).getName();
		return sName.substring(0, sName.length() - GetFileExtension(sName).length());
	}

	/**
	 * Replaces the extension of the file name, or appends it when there is none.
	 */
	public String SetFileExtension(String sFileName, String sExtension) {
		return sFileName.substring(0, sFileName.length() - GetFileExtension(sFileName).length()) + sExtension;
	}

	/**
	 * The names of the files and folders in sFolder, relative to it; empty for a missing folder.
	 */
	public List<String> GetDirectories(String sFolder) {
		List<String> tlNames = new ArrayList<String>();
		String[] saNames = new File(sFolder).list();
		if (saNames != null) {
			for (String sName : saNames) {
				tlNames.add(sName);
			}
		}
		return tlNames;
	}

	/**
	 * Deletes the file or empty folder; with bRecursive a folder's contents go first.
	 */
	public boolean DeleteFile(String sFileName, boolean bRecursive) {
		File tFile = new File(sFileName);
		if (bRecursive && tFile.isDirectory()) {
			for (String sName : GetDirectories(sFileName)) {
				DeleteFile(sFileName + "/" + sName, true);
			}
		}
		return tFile.delete();
	}

	/**
	 * Hands the file to another app for viewing, through a content URI of the FileProvider; shows
	 * sMessage where no app takes it.
	 */
	public boolean ExecuteFileIntent(String sFileName, String sMessage) {
		try {
			String sMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					GetFileExtension(sFileName).replace(".", "").toLowerCase());
			Uri tUri = FileProvider.getUriForFile(m_tContext, m_tContext.getPackageName() + m_csFileProviderSuffix, new File(sFileName));
			Intent tIntent = new Intent(Intent.ACTION_VIEW);
			tIntent.setDataAndType(tUri, (sMimeType == null) ? "*/*" : sMimeType);
			tIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			m_tContext.startActivity(tIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(m_tContext, sMessage, Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
