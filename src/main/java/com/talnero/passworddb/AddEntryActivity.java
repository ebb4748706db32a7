package com.talnero.passworddb;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddEntryActivity extends AppCompatActivity implements View.OnClickListener {
	/*---------------------
	   Data members
	  --------------------*/
	//reference to the global application class
	private BaseApplication m_tApp;
	
	//progress bar
	private ProgressBar m_prgProgress;
	
	//labels
	private TextView m_lblFolder;
	private TextView m_lblAddEntry;
	
	//entry name
	private EditText m_edtEntryName;
	
	//checkboxes
	private CheckBox m_chkAddFolder;
	private CheckBox m_chkAddEntry;
	private CheckBox m_chkAddKey;
	private CheckBox m_chkAddFile;
	private CheckBox m_chkAddTable;
	
	//buttons
	private Button m_btnOK;
	private Button m_btnCancel;
	
	//display messages
	private String  m_sMsgPath;
	
	
	
	/*---------------------
	   Function definitions
	  --------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//initiate activity
		super.onCreate(savedInstanceState);
		// setContentView must come before the findViewById calls. UpdateDisplay must then run
		// before BuildNewEntryName and the folder label, because it sets the checkbox labels used
		// as default names and m_sMsgPath.
		setContentView(R.layout.activity_add_entry);
		
		
		
		//retrieve reference to the global application class
		m_tApp = ((BaseApplication) getApplication());
		
		//initiate gui elements
		m_prgProgress = findViewById(R.id.add_prgProgress);
		m_lblFolder = findViewById(R.id.add_lblFolder);
		m_lblAddEntry = findViewById(R.id.add_lblAddEntry);
		m_edtEntryName = findViewById(R.id.add_edtEntryName);
		m_chkAddFolder = findViewById(R.id.add_chkFolder);
		m_chkAddEntry = findViewById(R.id.add_chkEntry);
		m_chkAddKey = findViewById(R.id.add_chkKey);
		m_chkAddFile = findViewById(R.id.add_chkFile);
		m_chkAddTable = findViewById(R.id.add_chkTable);
		m_btnOK = findViewById(R.id.add_btnOK);
		m_btnCancel = findViewById(R.id.add_btnCancel);
		
		
		
		//set listener
		m_btnOK.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);
		m_chkAddFolder.setOnClickListener(this);
		m_chkAddEntry.setOnClickListener(this);
		m_chkAddKey.setOnClickListener(this);
		m_chkAddFile.setOnClickListener(this);
		m_chkAddTable.setOnClickListener(this);
		
		//update display
		UpdateDisplay();
		
		//build new entry name
		m_edtEntryName.setText(BuildNewEntryName());
		
		//update folder label
		m_lblFolder.setText(m_sMsgPath + ": " + m_tApp.m_tMainDB.GetFolderFriendly(m_tApp.m_sCurrentPath));
	}
	
	@Override
	public void onClick(View v) {
		if (v == m_btnOK) {
			//save entry and terminate activity
			if (AddEntry() == true) {
				//set resulting code
				setResult(AppCompatActivity.RESULT_OK);
				
				//finish
				finish();
			}
		} else if (v == m_btnCancel) {
			//set resulting code
			setResult(AppCompatActivity.RESULT_CANCELED);
			
			//finish
			finish();
		} else if (v == m_chkAddFolder) {
			//set type to add
			UnsetCheckboxes();
			// Setting the box after UnsetCheckboxes keeps exactly one box checked, even when the
			// click itself just unchecked this one. The regenerated name replaces any typed text.
			m_chkAddFolder.setChecked(true);
			
			//build entry name
			m_edtEntryName.setText(BuildNewEntryName());
		} else if (v == m_chkAddEntry) {
			//set type to add
			UnsetCheckboxes();
			m_chkAddEntry.setChecked(true);
			
			//build entry name
			m_edtEntryName.setText(BuildNewEntryName());
		} else if (v == m_chkAddKey) {
			//set type to add
			UnsetCheckboxes();
			m_chkAddKey.setChecked(true);
			
			//build entry name
			m_edtEntryName.setText(BuildNewEntryName());
		} else if (v == m_chkAddTable) {
			//set type to add
			UnsetCheckboxes();
			m_chkAddTable.setChecked(true);
			
			//build entry name
			m_edtEntryName.setText(BuildNewEntryName());
		} else if (v == m_chkAddFile) {
			//set type to add
			UnsetCheckboxes();
			m_chkAddFile.setChecked(true);
			
			//build entry name
			m_edtEntryName.setText(BuildNewEntryName());
		}
	}
	
	public void UnsetCheckboxes() {
		//unset all checkboxes
		m_chkAddFolder.setChecked(false);
		m_chkAddEntry.setChecked(false);
		m_chkAddKey.setChecked(false);
		m_chkAddFile.setChecked(false);
		m_chkAddTable.setChecked(false);
	}
	
	/**
	 * Returns true only when the entry was added at once. For a file entry it opens the chooser
	 * and returns false, so onClick keeps the activity open. The activity finishes later, after
	 * the background add. An empty name falls back to a generated one, and the name is
	 * de-duplicated before the path is built.
	 */
	public boolean AddEntry() {
		//declare variables
		String sEntryName;
		String sDBName;
		
		//build db name
		sEntryName = m_edtEntryName.getText().toString();
		if ((sEntryName != null) && (sEntryName.length() > 0)) {
			sDBName = CheckNewEntryName(sEntryName);
		} else {
			sDBName = CheckNewEntryName(BuildNewEntryName());
		}
		
		//build path and name from fields
		sDBName = m_tApp.m_tMainDB.BuildEntryPath(m_tApp.m_sCurrentPath, sDBName);
		
		//take action depending on the checked state
		if (m_chkAddFolder.isChecked()) {
			m_tApp.m_tMainDB.AddFolder(sDBName);
		} else if (m_chkAddEntry.isChecked()) {
			m_tApp.m_tMainDB.AddSimpleEntry(sDBName);
		} else if (m_chkAddKey.isChecked()) {
			m_tApp.m_tMainDB.AddKey(sDBName);
		} else if (m_chkAddTable.isChecked()) {
			m_tApp.m_tMainDB.AddTable(sDBName);
		} else if (m_chkAddFile.isChecked()) {
			//retrieve file name
			OpenFile();
			
			//the file entry is added once a file has been chosen
			return false;
		}
		
		//return success
		return true;
	}
	
	/**
	 * The name is resolved here on the UI thread because it reads the EditText. The full path is
	 * built later in AddFileEntryStart.
	 */
	private void AddFileEntry(String sFileName) {
		//declare variables
		AsyncFileOperation  tThread;
		String              sEntryName;
		String              sDBName;
		
		
		
		//create thread
		tThread = new AsyncFileOperation();
		
		//build db name
		sEntryName = m_edtEntryName.getText().toString();
		if ((sEntryName != null) && (sEntryName.length() > 0)) {
			sDBName = CheckNewEntryName(sEntryName);
		} else {
			sDBName = CheckNewEntryName(BuildNewEntryName());
		}
		
		//pass parameters
		tThread.SetParamActivity(this);
		tThread.SetParamOperation(sFileName, sDBName);
		
		//start thread
		tThread.execute("");
	}
	
	/**
	 * Runs on the AsyncTask worker thread, so it must not touch views. Any exception from AddFile
	 * becomes false.
	 */
	private boolean AddFileEntryStart(String sFileName, String sDBName) {
		//declare variables
		boolean  bSuccess;
		
		
		
		//build path and name from fields
		sDBName = m_tApp.m_tMainDB.BuildEntryPath(m_tApp.m_sCurrentPath, sDBName);
		
		//add file
		bSuccess = true;
		try {
			m_tApp.m_tMainDB.AddFile(sDBName, sFileName);
		} catch (Exception E) {
			bSuccess = false;
		}
		
		//return result
		return bSuccess;
	}
	
	private void AddFileEntryFinished(boolean bSuccess) {
		//finish
		setResult(bSuccess ? AppCompatActivity.RESULT_OK : AppCompatActivity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Chooser parameters are passed through the shared application object rather than as Intent
	 * extras.
	 */
	private void OpenFile() {
		//declare variables
		Intent  tIntent;
		
		//set parameters
		m_tApp.m_tFileChooserSettings.m_sFolder = m_tApp.m_sCurrentFolder;
		m_tApp.m_tFileChooserSettings.m_sExtension = "";
		m_tApp.m_tFileChooserSettings.m_bIsOpenDialog = true;
		
		//start file chooser
		tIntent = new Intent(this, FileChooserActivity.class);
		StartActivity.launch(tIntent);
	}
	
	/**
	 * registerForActivityResult must be called before the activity is started, and a field
	 * initializer guarantees that.
	 */
	protected ActivityResultLauncher<Intent> StartActivity = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
						// The chosen name is read back from the shared chooser settings, not from
						// the result Intent.
						AddFileEntry(m_tApp.m_tFileChooserSettings.m_sFileName);
					}
				}
			});
	
	/**
	 * The default name is the label of the checked box. It falls through to the file label when no
	 * other box is checked. With automatic naming on, the date pattern replaces the label. The
	 * result is already de-duplicated.
	 */
	private String BuildNewEntryName() {
		//declare variables
		String  sDate;
		String  sEntryName;
		
		//build entry name based on the current checkbox
		if (m_chkAddFolder.isChecked()) {
			sEntryName = m_chkAddFolder.getText().toString();
		} else if (m_chkAddEntry.isChecked()) {
			sEntryName = m_chkAddEntry.getText().toString();
		} else if (m_chkAddKey.isChecked()) {
			sEntryName = m_chkAddKey.getText().toString();
		} else if (m_chkAddTable.isChecked()) {
			sEntryName = m_chkAddTable.getText().toString();
		} else {
			sEntryName = m_chkAddFile.getText().toString();
		}
		
		//check for automatic naming
		if (m_tApp.m_bNewEntry == true) {
			//get date format
			sDate = m_tApp.m_sNewEntryValue;
			
			//build date format
			sDate = GenerateNewEntryName(sDate);
			
			//set as entry name
			sEntryName = sDate;
		}
		
		//check the entry name
		sEntryName = CheckNewEntryName(sEntryName);
		
		//return result
		return sEntryName;
	}
	
	/**
	 * Returns the bare name, not the full path. While the name is taken in the current path, a
	 * counter is appended. If "Folder" and "Folder0" both exist, the result is "Folder1".
	 */
	private String CheckNewEntryName(String sEntryName) {
		//declare variables
		String  sDBName;
		String  sBaseName;
		int     iCount;
		
		//build db name, appending a counter while the name is already taken
		iCount = -1;
		sBaseName = sEntryName;
		sDBName = m_tApp.m_tMainDB.BuildEntryPath(m_tApp.m_sCurrentPath, sEntryName);
		while (m_tApp.m_tMainDB.CheckDoubleName(sDBName) == true) {
			// The counter starts at -1, so the first suffix tried is 0.
			iCount++;
			sEntryName = sBaseName + String.valueOf(iCount);
			sDBName = m_tApp.m_tMainDB.BuildEntryPath(m_tApp.m_sCurrentPath, sEntryName);
		}
		
		//return entry name
		return sEntryName;
	}
	
	/**
	 * Replaces tokens in the pattern with parts of the current time and leaves other text
	 * unchanged. A null or empty pattern is returned as is. The default "%YYYY-%MM-%DD" gives a
	 * four-digit year, then month and day, joined by dashes.
	 */
	private String GenerateNewEntryName(String sDateFormat) {
		//declare function variables
		SimpleDateFormat tSimpleDateFormat;
		
		//read date format
		if ((sDateFormat != null) && (sDateFormat.length() != 0)) {
			//year with 4 digits
			tSimpleDateFormat = new SimpleDateFormat("yyyy", Locale.US);
			// %YYYY must be replaced before %YY, or %YY would match the first half of %YYYY and
			// leave a stray "YY" after the two-digit year. Locale.US keeps the digits ASCII
			// whatever the device locale.
			sDateFormat = sDateFormat.replace("%YYYY", tSimpleDateFormat.format(new Date()));
			
			//year with 2 digits
			tSimpleDateFormat = new SimpleDateFormat("yy", Locale.US);
			sDateFormat = sDateFormat.replace("%YY", tSimpleDateFormat.format(new Date()));
			
			//month with 2 digits
			tSimpleDateFormat = new SimpleDateFormat("MM", Locale.US);
			sDateFormat = sDateFormat.replace("%MM", tSimpleDateFormat.format(new Date()));
			
			//day with 2 digits
			tSimpleDateFormat = new SimpleDateFormat("dd", Locale.US);
			sDateFormat = sDateFormat.replace("%DD", tSimpleDateFormat.format(new Date()));
			
			//hour with 2 digits
			tSimpleDateFormat = new SimpleDateFormat("HH", Locale.US);
			sDateFormat = sDateFormat.replace("%HH", tSimpleDateFormat.format(new Date()));
			
			//minutes with 2 digits
			tSimpleDateFormat = new SimpleDateFormat("mm", Locale.US);
			// Minutes use the token %NN because %MM already stands for the month.
			sDateFormat = sDateFormat.replace("%NN", tSimpleDateFormat.format(new Date()));
			
			//seconds with 2 digits
			tSimpleDateFormat = new SimpleDateFormat("ss", Locale.US);
			sDateFormat = sDateFormat.replace("%SS", tSimpleDateFormat.format(new Date()));
		}
		
		//return resulting date format
		return sDateFormat;
	}
	
	private void UpdateDisplay() {
		//update controls
		setTitle(m_tApp.m_tLanguage.GetResourceString("add_title"));
		m_lblAddEntry.setText(m_tApp.m_tLanguage.GetResourceString("add_lblAddEntry"));
		m_chkAddFolder.setText(m_tApp.m_tLanguage.GetResourceString("add_chkFolder"));
		m_chkAddEntry.setText(m_tApp.m_tLanguage.GetResourceString("add_chkEntry"));
		m_chkAddKey.setText(m_tApp.m_tLanguage.GetResourceString("add_chkKey"));
		m_chkAddFile.setText(m_tApp.m_tLanguage.GetResourceString("add_chkFile"));
		m_chkAddTable.setText(m_tApp.m_tLanguage.GetResourceString("add_chkTable"));
		m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("add_btnOK"));
		m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("add_btnCancel"));
		
		//display messages
		m_sMsgPath = m_tApp.m_tLanguage.GetResourceString("add_msgPath");
	}
	
	
	
	/*---------------------
	   Start thread
	  --------------------*/
	public class AsyncFileOperation extends AsyncTask<String, Integer, String> {
		//declare parameters
		public BaseApplication m_App = null;
		public AddEntryActivity m_Activity = null;
		public boolean m_bResult = false;
		public String m_sFileName = "";
		public String m_sBaseName = "";
		
		/**
		 * Must be called before execute, because onPreExecute dereferences m_Activity. Returns
		 * false if the given activity is not an AddEntryActivity.
		 */
		public boolean SetParamActivity(Activity tActivity) {
			try {
				m_App = (BaseApplication) tActivity.getApplication();
				m_Activity = (AddEntryActivity) tActivity;
				return true;
			} catch (Exception E) {
				return false;
			}
		}
		
		public void SetParamOperation(String sFileName, String sBaseName) {
			m_sFileName = sFileName;
			m_sBaseName = sBaseName;
		}
		
		/**
		 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
		 * thread.
		 */
		@Override
		protected void onPreExecute() {
			//show progress bar
			m_Activity.m_prgProgress.setVisibility(View.VISIBLE);
		}
		
		/**
		 * The string parameter and return value are unused; the outcome is passed on through
		 * m_bResult.
		 */
		@Override
		protected String doInBackground(String... params) {
			//do work in the background
			try {
				m_bResult = m_Activity.AddFileEntryStart(m_sFileName, m_sBaseName);
			} catch (Exception e) {
				m_bResult = false;
			}
			
			//return success
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			//hide progress bar after background work
			m_Activity.m_prgProgress.setVisibility(View.GONE);
			
			//finish with method
			m_Activity.AddFileEntryFinished(m_bResult);
		}
	}
	/*---------------------
	   End thread
	  --------------------*/
}
