/*
 * Shows the password tree of the currently open database as a list and turns menu choices and list
 * taps into sub-dialogs, loads, saves and exports. Every sub-dialog goes through one result
 * launcher; before each launch the code stores a PROGRAM_STATE in the shared BaseApplication
 * object, and the OK or cancel callback reads that state to pick the next step. Opening a file is
 * a chain: file chooser, then the password dialog, then an AsyncFileOperation that calls
 * LoadPasswordDBFinished on the UI thread. Saving and exporting follow the same pattern. File
 * name, password, current tree path, settings and the mapping table live in the application
 * object. The mapping table ties list positions to tree rows, so it must be rebuilt by
 * BuildListView before taps are read.
 */
package com.talnero.passworddb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Names the work an AsyncFileOperation does; the same value picks the database call in
	 * doInBackground and the finish callback in onPostExecute.
	 */
	public enum ASYNC_OPERATION {
		ASYNC_OPERATION_LOAD,
		ASYNC_OPERATION_SAVE,
		ASYNC_OPERATION_EXPORT
	}

	/**
	 * Runs one load, save or export off the UI thread and shows the activity's progress bar around
	 * it. SetParamActivity and SetParamOperation must both be called before execute, because
	 * onPreExecute and onPostExecute reach the activity through m_Activity, which would still be
	 * null.
	 */
	public class AsyncFileOperation extends AsyncTask<String, Integer, String> {
		// Parameter
		public BaseApplication m_App = null;
		/**
		 * Activity whose progress bar is toggled and whose *Finished method receives the result.
		 */
		public MainActivity m_Activity = null;
		/**
		 * Defaults to load, so a task whose operation is never set behaves as a load.
		 */
		public ASYNC_OPERATION m_tOperation = ASYNC_OPERATION.ASYNC_OPERATION_LOAD;
		/**
		 * Written by doInBackground and read by onPostExecute, because the task's String result
		 * carries nothing; an exception in the database call also leaves it false.
		 */
		public boolean m_bResult = false;
		/**
		 * For load and save this holds the full path handed to the tree; for export it holds only
		 * the bare file name and the directory goes in m_sFilePath.
		 */
		public String m_sFileName = "";
		/**
		 * Read only by the export branch, as the target directory.
		 */
		public String m_sFilePath = "";

		// Konstruktor
		public AsyncFileOperation() {

		}
		/**
		 * Returns false if the application or activity cast throws, leaving the fields unset; the
		 * callers in this class ignore the return value.
		 */
		public boolean SetParamActivity( Activity tActivity ) {
			try {
				this.m_App = (BaseApplication) tActivity.getApplication();
				this.m_Activity = (MainActivity) tActivity;
				return true;
			} catch ( Exception ex ) {
				return false;
			}
		}
		/**
		 * Stores the operation and file arguments that doInBackground and onPostExecute read
		 * later.
		 */
		public void SetParamOperation( ASYNC_OPERATION tOp, String sFileName, String sFilePath ) {
			this.m_tOperation = tOp;
			this.m_sFileName = sFileName;
			this.m_sFilePath = sFilePath;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the progress bar is visible
			// while the file is processed.
			m_Activity.m_prgProgress.setVisibility( View.VISIBLE );
		}
		/**
		 * The varargs passed to execute are not read; all input comes from the fields set
		 * beforehand, and the password comes from the application object.
		 */
		@Override
		protected String doInBackground( String... sParameters ) {
			try {
				if ( m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_LOAD ) {
					// Loads with the password held in the application object, which the password
					// dialog is expected to have filled before StartActivityResultOK starts this
					// task.
					m_bResult = m_tApp.m_tMainDB.LoadTree( this.m_sFileName, m_tApp.m_sPassword );

				} else if ( m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_SAVE ) {
					m_bResult = m_tApp.m_tMainDB.SaveTree( this.m_sFileName, m_tApp.m_sPassword );

				} else if ( m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_EXPORT ) {
					// Writes the whole tree as text into the chosen directory and file name; the
					// extra arguments are fixed for every export.
					m_bResult = m_tApp.m_tMainDB.ExtractToTextFile(this.m_sFilePath, this.m_sFileName, true, "Arial", false, false);

				}
			} catch ( Exception e ) {
				// Any exception is reported as an ordinary failure, so the finish callback shows
				// its error message instead of the task crashing.
				m_bResult = false;
			}

			// The returned string is unused; success travels through m_bResult.
			return "";
		}
		/**
		 * Runs on the UI thread after the work, hides the progress bar and hands the file name and
		 * result to the matching finish method of the activity.
		 */
		@Override
		protected void onPostExecute( String sResult ) {
			m_Activity.m_prgProgress.setVisibility( View.GONE );

			if ( m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_LOAD ) {
				m_Activity.LoadPasswordDBFinished( m_sFileName, m_bResult );

			} else if ( m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_SAVE ) {
				m_Activity.SavePasswordDBFinished( m_sFileName, m_bResult );

			} else if ( m_tOperation == ASYNC_OPERATION.ASYNC_OPERATION_EXPORT ) {
				m_Activity.ExportFileFinished( m_sFileName, m_bResult );
			}
		}
	}




	/**
	 * Label showing the current file name and the tree's row count, filled by UpdateInfo.
	 */
	private TextView m_lblFileName;
	/**
	 * Label showing the current position inside the tree, filled by UpdateInfo.
	 */
	private TextView m_lblPath;
	/**
	 * List of the rows at the current tree path; row positions line up with rows of the mapping
	 * table.
	 */
	private ListView m_lvwEntries;
	/**
	 * Shown by AsyncFileOperation while a file operation runs.
	 */
	private ProgressBar m_prgProgress;

	/**
	 * Shared application object that holds the database tree, file name, password, settings,
	 * language and dialog state across activities.
	 */
	private BaseApplication m_tApp;

	// Menü
	private MenuItem m_menNew;
	private MenuItem m_menOpen;
	private MenuItem m_menSave;
	private MenuItem m_menSaveAs;
	private MenuItem m_menExport;
	private MenuItem m_menOptions;
	private MenuItem m_menChangePassword;
	private MenuItem m_menGenerator;
	private MenuItem m_menInfo;
	private MenuItem m_menExit;

	// Language
	private String m_sMsgUnnamed;
	private String m_sMsgEmptyDB;
	private String m_sMsgPath;
	private String m_sMsgFolderUp;
	private String m_sMsgSureToDelete;
	private String m_sMsgAddEntry;
	private String m_sMsgModified;
	private String m_sMsgErrorLoad;
	private String m_sMsgErrorSave;
	private String m_sMsgBtnOK;
	private String m_sMsgBtnCancel;
	private String m_sMsgStartupDBChanged;

	// Startet Unterdialoge und verteilt deren Ergebnis (OK / Abbruch)
	protected ActivityResultLauncher<Intent> StartActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				// Registered as a field initializer so the launcher exists before the activity
				// starts. Result codes other than OK and cancel are ignored, and the follow-up
				// step depends on the program state stored just before the launch.
				@Override
				public void onActivityResult(ActivityResult tResult) {
					if (tResult.getResultCode() == Activity.RESULT_OK) {
						StartActivityResultOK();
					} else if (tResult.getResultCode() == Activity.RESULT_CANCELED) {
						StartActivityResultCancel();
					}
				}
			});





	/**
	 * On the first creation (m_bMainInitiated false) builds the shared objects, loads settings and
	 * opens a file passed in the intent or the configured startup database. On later creations,
	 * such as after a configuration change, it only reloads settings and texts, so the open
	 * database is kept.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can find the labels and list.
		setContentView( R.layout.activity_main);

		// Views ermitteln
		m_lblFileName = findViewById( R.id.lblFileName);
		m_lblPath = findViewById( R.id.lblPath);
		m_prgProgress = findViewById(R.id.prgProgress);
		m_lvwEntries = findViewById( R.id.lvwMain );



		// Variablen des Applicationobjektes setzen
		m_tApp = (BaseApplication)getApplication();
		// This guard keeps an already loaded database and password alive when the activity is
		// recreated.
		if (m_tApp.m_bMainInitiated == false) {
			m_tApp.m_tMainDB = new ClassTree();
			// Mapping table starts with no rows; BuildListView replaces it before the list can be
			// tapped.
			m_tApp.m_tTabMapping = new ClassTable( BaseApplication.m_ciMappingWidth, 0 );
			m_tApp.m_tClassFile = new ClassFile( getApplicationContext() );
			m_tApp.m_tCache = new ClassTable( BaseApplication.m_ciCacheColumns, 0 );
			m_tApp.m_tSettings = new ClassSettings();
			m_tApp.InitLanguages( getApplicationContext() );

			m_tApp.m_sFileName = "";
			m_tApp.m_sOldFileName = "";

			// The cache file path is the app's internal files directory joined with a fixed suffix
			// by plain string concatenation.
			m_tApp.m_sCacheFile = getApplicationContext().getFilesDir() + BaseApplication.m_csCacheFile;

			// Benutzereinstellungen laden
			ChangeDisplay();

			// Datei wurde vom Intent übergeben?
			Intent intent = getIntent();
			// A data URI in the intent is used as a local file path; the file is opened only if it
			// exists. The method then goes on with the normal start-up steps, because there is no
			// return after this open.
			Uri uri = intent.getData();
			boolean bExists;
			File fTemp;
			if (uri != null) {
				fTemp = new File( uri.getPath() );
				bExists = fTemp.exists();
				if (bExists == true) {
					// Datei öffnen
					ProceedOpenFile( fTemp.getAbsolutePath(), true);
				}

			} else {
				// m_sStartupDB was just filled by ChangeDisplay from the settings. If the file
				// exists, the password dialog is launched and the method returns at once; the
				// remaining start-up steps and the list build are skipped, and
				// StartActivityResultOK marks the app initiated once the password is accepted.
				if (m_tApp.m_sStartupDB != null && m_tApp.m_sStartupDB.length() > 0) {
					// Einstiegspasswortdatenbank wurde in Optionen ausgewählt -> diese wird gleich geöffnet
					fTemp = new File( m_tApp.m_sStartupDB );
					bExists = fTemp.exists();
					if (bExists == true) {
						ProceedOpenFile( m_tApp.m_sStartupDB, true );
						return;
					}
				}
			}

			// Bei neuerem Android Zugriff auf den Speicher erfragen
			if (Build.VERSION.SDK_INT > 22) {
				String[] arrPermission = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
				if ( checkPermission( arrPermission ) == false) {
					this.requestPermission( arrPermission );
				}
			}

			// Set before the cache is initialised, so a later recreation takes the else branch
			// below.
			m_tApp.m_bMainInitiated = true;

			// Cache initialisieren (bestimmte Dateien)
			m_tApp.InitCache();

			// alle temp Dateien im Cache löschen
			ClearTempCache();

		} else {
			// On recreation only settings and texts are reloaded; the tree in the application
			// object stays as it is.
			ChangeDisplay();
		}

		// Refreshes the labels and rebuilds the list and mapping table after either start-up path.
		UpdateInfo();
		BuildListView();
	}


	/**
	 * Returns false at the first permission not granted and true when all are granted; an empty
	 * array yields true.
	 */
	private boolean checkPermission(String[] permissions){
		int result = 0;
		for (int i = 0; i < permissions.length; i++) {
			result = ContextCompat.checkSelfPermission(this, permissions[i]);
			if (result != PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}


	/**
	 * The request code 101 is matched again in onRequestPermissionsResult.
	 */
	private void requestPermission(String[] permissions){
		// Schickt den Dialog an den Benutzer, um zu fragen, ob er die Berechtigung gewähren möchte.
		ActivityCompat.requestPermissions(MainActivity.this, permissions, 101);
	}

	/**
	 * Callback für den Dialog vom Typ "requestPermission", der den Benutzer fragt.
	 *
	 * @param requestCode Der eingestellte Code, um die Anfrage der Berechtigung zu erkennen.
	 * @param permissions Ein Array von Berechtigungen, die von dieser Anfrage betroffen sind.
	 * @param grantResults Der Berechtigungsstatus bezüglich jeder im obigen Array aufgelisteten Berechtigung.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the first result is checked, which is the write permission in the array built in
		// onCreate; a denial only shows a toast and the app continues.
		if (requestCode == 101) {
			if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Stores the menu items so ChangeDisplay can set their titles, then calls it, because the
	 * first ChangeDisplay in onCreate ran while the items were still null.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menüleiste anlegen
		getMenuInflater().inflate(R.menu.main, menu);

		this.m_menNew = menu.findItem(R.id.menNew);
		this.m_menOpen = menu.findItem(R.id.menOpen);
		this.m_menSave = menu.findItem(R.id.menSave);
		this.m_menSaveAs = menu.findItem(R.id.menSaveAs);
		this.m_menExport = menu.findItem(R.id.menExport);
		this.m_menOptions = menu.findItem(R.id.menOptions);
		this.m_menChangePassword = menu.findItem( R.id.menChangePassword );
		this.m_menGenerator = menu.findItem( R.id.menGenerator );
		this.m_menInfo = menu.findItem(R.id.menInfo );
		this.m_menExit = menu.findItem(R.id.menExit);

		ChangeDisplay();

		return true;
	}

	/**
	 * Each branch that opens a sub-dialog sets the program state first, so the result callback
	 * knows what was shown. The method returns true for every item, including ids not listed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem tItem) {
		switch (tItem.getItemId()) {
			// Puts the password dialog into change mode; ProceedOpenFile sets the same flag to
			// false, so one dialog serves both uses.
			case R.id.menChangePassword: {
				this.m_tApp.m_bChangePassword = true;
				final Intent intent = new Intent(this, PasswordActivity.class);
				this.m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_PASSWORD_SELECTDIALOG;
				StartActivity.launch(intent);
				break;
			}
			case R.id.menExit: {
				// Exit
				if (this.m_tApp.m_tMainDB.IsModified() == true) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(this.m_sMsgModified);
					builder.setNegativeButton(this.m_sMsgBtnCancel, null);

					builder.setPositiveButton(this.m_sMsgBtnOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							ExitPasswordDB();
						}
					});

					builder.show();

				} else {
					ExitPasswordDB();
				}
				break;
			}
			case R.id.menExport: {
				ExportFile();
				break;
			}
			case R.id.menGenerator: {
				final Intent intent = new Intent(this, GeneratorActivity.class);
				this.m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_GENERATORDIALOG;
				StartActivity.launch(intent);
				break;
			}
			case R.id.menInfo: {
				final Intent intent = new Intent(this, InfoActivity.class);
				this.m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_INFODIALOG;
				StartActivity.launch(intent);
				break;
			}
			case R.id.menNew: {
				// Neue Passwortdatenbank
				if (this.m_tApp.m_tMainDB.IsModified() == true) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(this.m_sMsgModified);
					builder.setNegativeButton( this.m_sMsgBtnCancel, null);

					builder.setPositiveButton(this.m_sMsgBtnOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							NewPasswordDB();
						}
					});

					builder.show();

				} else {
					NewPasswordDB();
				}
				break;
			}
			case R.id.menOpen: {
				// Datei öffnen
				if (this.m_tApp.m_tMainDB.IsModified() == true) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(this.m_sMsgModified);
					builder.setNegativeButton( this.m_sMsgBtnCancel, null);

					builder.setPositiveButton(this.m_sMsgBtnOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							OpenFile();
						}
					});

					builder.show();

				} else {
					OpenFile();
				}
				break;
			}
			case R.id.menOptions: {
				// Keeps the previous startup database so CheckStartupDBChange can tell after the
				// dialog whether the option was changed.
				this.m_tApp.m_sStartupDB_old = this.m_tApp.m_sStartupDB;
				final Intent intent = new Intent(this, OptionsActivity.class);
				this.m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_OPTIONSDIALOG;
				StartActivity.launch(intent);
				break;
			}
			// A known file name is saved without the chooser; an unnamed database goes through
			// Save As.
			case R.id.menSave: {
				// Datei speichern
				if (this.m_tApp.m_sFileName != null && this.m_tApp.m_sFileName.length() != 0) {
					// Dateiname bereits vorhanden -> ohne Dateiauswahl speichern
					ProceedSaveFile(this.m_tApp.m_sFileName);
				} else {
					SaveFile();
				}
				break;
			}
			case R.id.menSaveAs: {
				SaveFile();
				break;
			}
		}

		return true;
	}

	/**
	 * Turns a list position into a mapping row. The index column holds either a tree row or a
	 * marker constant, and the type column holds the image index. The folder-up and empty-database
	 * markers are checked only at position 0, where the list builders place them; the add-entry
	 * marker is matched at any position, which in practice is the last row.
	 */
	@Override
	public void onItemClick(AdapterView<?> tParent, View tView, int iPosition, long lId) {
		if (tParent == m_lvwEntries) {
			if (iPosition == 0 && m_tApp.m_tTabMapping.GetValueAsInt(BaseApplication.m_ciMappingColIndex, iPosition) == ClassTree.TREE_ICONINDEX_FOLDERUP) {
				// Ordner nach oben
				StepFolderUp();

			} else if (iPosition == 0 && m_tApp.m_tTabMapping.GetValueAsInt(BaseApplication.m_ciMappingColIndex, iPosition) == ClassTree.TREE_ICONINDEX_EMPTY) {
				// Leere Datenbank -> Datei öffnen
				OpenFile();

			} else if (m_tApp.m_tTabMapping.GetValueAsInt(BaseApplication.m_ciMappingColIndex, iPosition) == ClassTree.TREE_ICONINDEX_ADDENTRY) {
				// Neuen Eintrag anlegen
				final Intent intent = new Intent(this, AddEntryActivity.class);
				m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_ADDENTRYDIALOG;
				StartActivity.launch(intent);

			} else {
				// For a real row, the index column holds the tree row and the type column decides
				// between opening a folder and showing details.
				int iIndex = m_tApp.m_tTabMapping.GetValueAsInt(BaseApplication.m_ciMappingColIndex, iPosition);
				if (m_tApp.m_tTabMapping.GetValueAsInt(BaseApplication.m_ciMappingColType, iPosition) != ClassTree.TREE_ICONINDEX_FOLDER) {
					ShowEntryDetails( iIndex );
				} else {
					StepIntoFolder( iIndex, m_tApp.m_tTabMapping.GetValue(BaseApplication.m_ciMappingColName, iPosition) );
				}
			}
		}
	}

	@Override
	public void onClick(View tView) {
	}





	/**
	 * Continues after a sub-dialog closed with OK, based on the stored program state. In the
	 * chooser branches the next dialog is launched with a new state and the method returns early,
	 * because the reset to STATE_NONE at the end would overwrite that state. For example, Open
	 * stores STATE_OPENDIALOG; OK here calls ProceedOpenFile, which stores
	 * STATE_OPENDIALOG_FINISHED; the password dialog's OK then reaches the load branch.
	 */
	protected void StartActivityResultOK() {
		// Datei öffnen
		if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_OPENDIALOG ) {
			ProceedOpenFile( this.m_tApp.m_tFileChooserSettings.m_sFileName, true);
			return;

		} else if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_OPENDIALOG_FINISHED ) {
			// The password dialog was accepted, so loading starts with warnings shown (false).
			LoadPasswordDB( m_tApp.m_sFileName, false);

		} else if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_SAVEASDIALOG ) {
			ProceedSaveFile( this.m_tApp.m_tFileChooserSettings.m_sFileName );
			return;

		} else if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_SAVEASDIALOG_FINISHED ) {
			// Datei speichern
			SavePasswordDB( m_tApp.m_sFileName, false );

		} else if (m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_EXPORT) {
			// Export needs no further dialog, so control falls through to the state reset.
			ExportFileStart( this.m_tApp.m_tFileChooserSettings.m_sFileName);

		} else if (m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_OPTIONSDIALOG
					|| m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_DETAILSDIALOG
					|| m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_ADDENTRYDIALOG) {
			// Nach dem Optionsdialog oder dem Detaildialog die Ansicht neu aufbauen, evtl. neue Sprache wählen
			if (m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_DETAILSDIALOG) {
				// nach dem Detaildialog die Datenbank sortieren
				m_tApp.m_tMainDB.SortTree();
			}
			// Options may have changed the language or other settings, so these are reloaded
			// before the labels and list are rebuilt with the new texts. A change made in a detail
			// dialog is then saved automatically if AutoSave is on.
			ChangeDisplay();
			UpdateInfo();
			BuildListView();
			CheckAutoSave();

			// Nach Optionen: prüfen, ob die Einstiegsdatenbank geändert wurde
			if (m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_OPTIONSDIALOG) {
				CheckStartupDBChange();
			}
		}

		// The first accepted password after start-up marks the main screen as initiated, which the
		// startup-database path in onCreate leaves undone.
		if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_OPENDIALOG_FINISHED ) {
			if (m_tApp.m_bMainInitiated == false) {
				m_tApp.m_bMainInitiated = true;
			}
		}

		// Clears the state so a later result without a matching launch triggers nothing.
		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NONE;
	}


	/**
	 * Handles a sub-dialog closed with cancel, such as a cancelled login or a detail dialog that
	 * asks for the previous or next entry.
	 */
	protected void StartActivityResultCancel() {

		// A cancelled login either leaves an empty unnamed document if nothing was loaded yet, or
		// restores the file name and password saved by ProceedOpenFile.
		if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_PASSWORD_OPENDIALOG ) {
			// Abgebrochener Login? Dann entweder ein leeres Dokument anlegen, wenn ansonsten gar nichts vorhanden.
			// Oder das zuletzt vorhandene Dokument wieder anzeigen.
			if ( m_tApp.m_bMainInitiated == false ) {
				// Leeres Dokument anlegen
				m_tApp.m_sFileName = "";
			} else {
				// Altes Dokument wieder anzeigen
				m_tApp.m_sFileName = m_tApp.m_sOldFileName;
				m_tApp.m_sPassword = m_tApp.m_sOldPassword;
			}
			UpdateInfo();
			BuildListView();
		}
		// A cancelled password prompt while nothing is loaded yet creates an empty database, so
		// the screen does not stay on the file that was not opened.
		if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_OPENDIALOG_FINISHED ) {
			if ( m_tApp.m_bMainInitiated == false ) {
				// leere neue Passwortdatei anlegen
				NewPasswordDB();
				this.m_tApp.m_bMainInitiated = true;
			}

		} else if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_PREVIOUSENTRY ) {
			// Einen vorherigen Eintrag wählen, wenn möglich
			if ( this.m_tApp.PreviousEntryPossible() != -1 ) {
				ShowEntryDetails( m_tApp.m_iCurrentIndex - 1 );
			}

		} else if ( m_tApp.m_tProgramState == BaseApplication.PROGRAM_STATE.STATE_NEXTENTRY ) {
			// Einen weiteren Eintrag wählen, wenn möglich
			if ( this.m_tApp.NextEntryPossible() != -1 ) {
				ShowEntryDetails( m_tApp.m_iCurrentIndex + 1 );
			}
		}
		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NONE;
	}


	/**
	 * Offers to open the startup database chosen in the options at once. The prompt appears only
	 * if the new value is non-empty, names an existing file, and either no old value was recorded
	 * or it differs from the old one; choosing the same file again asks nothing.
	 */
	public void CheckStartupDBChange() {
		File f = new File( this.m_tApp.m_sStartupDB );
		boolean bStartupDBExists = f.exists();

		if ( this.m_tApp.m_sStartupDB != null && this.m_tApp.m_sStartupDB.length() > 0 && bStartupDBExists == true ) {
			if ( this.m_tApp.m_sStartupDB_old == null || this.m_tApp.m_sStartupDB_old.length() <= 0 || this.m_tApp.m_sStartupDB.equals(this.m_tApp.m_sStartupDB_old) == false ) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(this.m_sMsgStartupDBChanged);
				builder.setNegativeButton(this.m_sMsgBtnCancel, null);

				builder.setPositiveButton(this.m_sMsgBtnOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						ProceedOpenFile( m_tApp.m_sStartupDB, true);
					}
				});

				builder.show();
			}
		}

	}


	/**
	 * Starts an asynchronous save if AutoSave is on, a file name is set and that name is an
	 * existing regular file, so a database never saved before is not saved this way. The return
	 * value tells only whether a save was started, not whether it succeeded.
	 */
	private boolean CheckAutoSave() {
		boolean bOK = false;

		// AutoSave
		if ( this.m_tApp.m_bAutoSave == true && (this.m_tApp.m_sFileName != null && this.m_tApp.m_sFileName.length() != 0) ) {
			// Prüfen, ob eine Datei existiert
			File f;
			try {
				f = new File( this.m_tApp.m_sFileName );
				bOK = f.isFile();

				if ( bOK == true ) {
					SavePasswordDB( this.m_tApp.m_sFileName, false );
				}
			} catch ( Exception ex ) {
				bOK = false;
			}
		}

		return bOK;
	}




	/**
	 * Empties the tree and clears file name, tree path, old file name and password, so a later
	 * cancelled login has nothing to go back to.
	 */
	public void NewPasswordDB() {
		// Dokument initiieren
		m_tApp.m_tMainDB.NewTree();

		m_tApp.m_sFileName = "";
		m_tApp.m_sCurrentPath = "";
		m_tApp.m_sOldFileName = "";
		m_tApp.m_sPassword = "";

		UpdateInfo();
		BuildListView();
	}


	/**
	 * Starts the load in the background and returns true at once; the real outcome arrives in
	 * LoadPasswordDBFinished. The warning flag is stored on the application object for code that
	 * reads it there.
	 */
	public boolean LoadPasswordDB(String sFileName, boolean bHideFailedPasswordWarning ) {
		AsyncFileOperation tTask = new AsyncFileOperation();
		m_tApp.m_bHideWarning = bHideFailedPasswordWarning;

		tTask.SetParamActivity( this );
		tTask.SetParamOperation( ASYNC_OPERATION.ASYNC_OPERATION_LOAD, sFileName, "" );
		tTask.execute( "" );
		return true;
	}
	/**
	 * On failure, if asking for the password only once is off, the password dialog is shown again
	 * for the same file with bIsNormalOpenDialog false, so the saved old name and password are
	 * kept; this repeats until a load succeeds or the user cancels. Otherwise an error is shown
	 * and the previous file and password come back. On success the file's directory is stored as
	 * the current folder and the view starts at the tree root.
	 */
	public boolean LoadPasswordDBFinished( String sFileName, boolean bOK ) {

		File f = new File( sFileName );

		if ( bOK == false ) {
			if ( m_tApp.m_bAskForPasswordOnce == false ) {
				// Falsches Passwort? Dann noch mal neu abfragen, wenn diese Einstellung gewählt wurde
				ProceedOpenFile( m_tApp.m_sFileName, false);
				return false;
			}

			// Fehlermeldung ausgeben, dass die Datei nicht geöffnet werden konnte,
			// und altes Dokument wieder aktivieren
			this.m_tApp.ShowAlertMessage( m_sMsgErrorLoad + sFileName, m_sMsgBtnOK, this );

			m_tApp.m_sFileName = m_tApp.m_sOldFileName;
			m_tApp.m_sPassword = m_tApp.m_sOldPassword;
			m_tApp.m_sCurrentPath = "";

		} else {
			SetCurrentFolder( f.getParent() );
			m_tApp.m_sFileName = sFileName;
			m_tApp.m_sCurrentPath = "";
		}

		UpdateInfo();
		BuildListView();

		return bOK;
	}


	/**
	 * Forces the database extension onto the name and saves asynchronously with the password in
	 * the application object; the outcome arrives in SavePasswordDBFinished.
	 */
	public void SavePasswordDB( String sFileName, boolean bUseOldPassword ) {
		AsyncFileOperation tTask = new AsyncFileOperation();
		String sFileNameTemp;

		// Datei wird als aktuelle Datei mit aPWD gespeichert
		sFileNameTemp = m_tApp.m_tClassFile.SetFileExtension( sFileName, BaseApplication.m_csPasswordDBExt );

		tTask.SetParamActivity( this );
		tTask.SetParamOperation( ASYNC_OPERATION.ASYNC_OPERATION_SAVE, sFileNameTemp, "" );
		tTask.execute( "" );
	}
	/**
	 * On success the file's directory becomes the stored current folder and the saved name becomes
	 * the current name. On failure only the error is shown and the file name stays as it was
	 * before the save.
	 */
	public void SavePasswordDBFinished( String sFileName, boolean bOK ) {
		File f = new File( sFileName );

		if ( bOK == false ) {
			this.m_tApp.ShowAlertMessage( m_sMsgErrorSave + sFileName, m_sMsgBtnOK, this );
		} else {
			SetCurrentFolder( f.getParent() );
			m_tApp.m_sFileName = sFileName;
		}
		UpdateInfo();
		BuildListView();
	}





	/**
	 * Clears the password and flags and empties the database before finishing. Because
	 * m_bMainInitiated is reset, the next onCreate rebuilds all shared objects and checks the
	 * startup database again.
	 */
	private void ExitPasswordDB() {
		m_tApp.m_bTableInitiated = false;
		m_tApp.m_sPassword = "";
		m_tApp.m_bMainInitiated = false;

		NewPasswordDB();

		m_tApp.InitCache();

		ClearTempCache();

		finish();
	}








	/**
	 * Prepares the shared chooser settings for opening a database with the database extension; the
	 * chosen name is read back from m_sFileName in StartActivityResultOK, so it is cleared first.
	 */
	private void OpenFile() {
		// Den Dateiöffnen-Dialog anzeigen
		final Intent intent = new Intent(this, FileChooserActivity.class);

		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_OPENDIALOG;
		m_tApp.m_tFileChooserSettings.m_bIsOpenDialog = true;
		m_tApp.m_tFileChooserSettings.m_sFolder = m_tApp.m_sCurrentFolder;
		m_tApp.m_tFileChooserSettings.m_sExtension = BaseApplication.m_csPasswordDBExt;
		m_tApp.m_tFileChooserSettings.m_sFileName = "";
		StartActivity.launch( intent );
	}



	/**
	 * With bIsNormalOpenDialog true, the current file and password are saved first so a failed or
	 * cancelled login can restore them; retries pass false to keep the saved pair. The actual load
	 * starts from StartActivityResultOK once the password dialog returns OK with
	 * STATE_OPENDIALOG_FINISHED.
	 */
	public void ProceedOpenFile( String sFileName, boolean bIsNormalOpenDialog ) {

		if ( bIsNormalOpenDialog == true ) {
			// Alte Datei merken (beim Login wieder aktivierbar)
			m_tApp.m_sOldFileName = m_tApp.m_sFileName;
			m_tApp.m_sOldPassword = m_tApp.m_sPassword;
			// Neue Datei öffnen
			m_tApp.m_sFileName = sFileName;
		}

		// Kein neues Passwort vergeben, nur das alte prüfen bzw. eingeben
		m_tApp.m_bChangePassword = false;
		final Intent intent = new Intent(this, PasswordActivity.class);
		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_OPENDIALOG_FINISHED;
		StartActivity.launch( intent );

	}


	/**
	 * Opens the chooser in save mode with only the bare name of the current file prefilled; an
	 * unnamed database passes its empty or null name unchanged.
	 */
	public void SaveFile() {
		// save file as
		final Intent intent = new Intent(this, FileChooserActivity.class);

		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_SAVEASDIALOG;
		m_tApp.m_tFileChooserSettings.m_sFolder = m_tApp.m_sCurrentFolder;
		m_tApp.m_tFileChooserSettings.m_sExtension = BaseApplication.m_csPasswordDBExt;
		m_tApp.m_tFileChooserSettings.m_bIsOpenDialog = false;

		if (m_tApp.m_sFileName != null && m_tApp.m_sFileName.length() > 0) {
			File f = new File( m_tApp.m_sFileName );
			m_tApp.m_tFileChooserSettings.m_sFileName = f.getName();
		} else {
			m_tApp.m_tFileChooserSettings.m_sFileName = m_tApp.m_sFileName;
		}

		StartActivity.launch( intent );
	}




	/**
	 * Stores the name with the database extension as the current file before saving. If the
	 * password is not to be asked on every save and one is already set, it saves at once.
	 * Otherwise the password dialog opens in change mode, and its OK in state
	 * STATE_SAVEASDIALOG_FINISHED starts SavePasswordDB.
	 */
	public void ProceedSaveFile( String sFileName ) {
		String sExportFile = m_tApp.m_tClassFile.SetFileExtension( sFileName, BaseApplication.m_csPasswordDBExt );

		m_tApp.m_sFileName = sExportFile;

		// Soll bei jedem Speichern das Passwort wieder erneut eingetragen und gesetzt werden?
		if ( this.m_tApp.m_bAlwaysAskForPassword == false && this.m_tApp.m_sPassword != null && this.m_tApp.m_sPassword.length() > 0 ) {
			// Passwort wurde bereits vergeben -> keine Passworteingabe
			SavePasswordDB( m_tApp.m_sFileName, false );

		} else {
			// Passwort erneut eingeben und altes überprüfen
			m_tApp.m_bChangePassword = true;
			final Intent intent = new Intent(this, PasswordActivity.class);

			m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_SAVEASDIALOG_FINISHED;
			StartActivity.launch(intent);
		}
	}




	/**
	 * Opens the chooser in save mode with the text extension; the suggested name is the current
	 * file name without its extension plus the text extension.
	 */
	public void ExportFile() {
		final Intent intent = new Intent(this, FileChooserActivity.class);

		m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_EXPORT;
		m_tApp.m_tFileChooserSettings.m_sFolder = m_tApp.m_sCurrentFolder;
		m_tApp.m_tFileChooserSettings.m_sExtension = BaseApplication.m_csTextExt;
		m_tApp.m_tFileChooserSettings.m_bIsOpenDialog = false;

		if (m_tApp.m_sFileName != null && m_tApp.m_sFileName.length() > 0) {
			ClassFile tFile = new ClassFile( getApplicationContext() );
			String sExportFile = tFile.GetFileNameNoExtension( m_tApp.m_sFileName ) + BaseApplication.m_csTextExt;
			m_tApp.m_tFileChooserSettings.m_sFileName = sExportFile;
		} else {
			m_tApp.m_tFileChooserSettings.m_sFileName = m_tApp.m_sFileName;
		}

		StartActivity.launch(intent);
	}

	/**
	 * Splits the chosen path into name and directory for the export call. For example,
	 * "/storage/x/db.txt" gives the name "db.txt" and the directory "/storage/x"; an absolute path
	 * has at least one separator, so lastIndexOf finds one.
	 */
	public void ExportFileStart( String sFileName ) {
		File f = new File( sFileName );
		String sExportFileName = f.getName();
		String sExportFilePath = f.getAbsolutePath();
		sExportFilePath = sExportFilePath.substring(0, sExportFilePath.lastIndexOf( File.separator ) );

		AsyncFileOperation tTask = new AsyncFileOperation();

		tTask.SetParamActivity( this );
		tTask.SetParamOperation( ASYNC_OPERATION.ASYNC_OPERATION_EXPORT, sExportFileName, sExportFilePath );
		tTask.execute( "" );
	}
	/**
	 * Only failures are reported, using the save error text; a successful export shows nothing.
	 */
	public void ExportFileFinished( String sFileName, boolean bOK ) {
		if ( bOK == false ) {
			this.m_tApp.ShowAlertMessage( m_sMsgErrorSave + sFileName, m_sMsgBtnOK, this );
		}
	}







	/**
	 * Goes one level up only when inside a folder and reports that by returning true; the list and
	 * labels are rebuilt either way.
	 */
	public boolean StepFolderUp() {
		boolean bOK=false;

		if (m_tApp.m_sCurrentPath != null && m_tApp.m_sCurrentPath.length() != 0) {
			// Ein Ordner nach oben switchen
			PreviousFolder();
			bOK = true;
		}

		// Liste aufbauen
		BuildListView();

		UpdateInfo();

		return bOK;
	}



	/**
	 * A first back press inside a folder moves up one level and is consumed. At the tree root, or
	 * for held-down repeats, the key goes to the default handling, which can close the activity.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent tEvent ) {
		boolean bResult=false;

		if ((keyCode == KeyEvent.KEYCODE_BACK ) && (tEvent.getRepeatCount() == 0)) {
			if ( StepFolderUp() == true) {
				// Übergeordneten Folder anzeigen
				bResult=true;
			}
		}

		// Wenn ein Ordner höher gegangen werden konnte
		if ( bResult == true ) {
			return true;
		}

		// Ansonsten normale Behandlung
		return super.onKeyDown( keyCode, tEvent );
	}


	/**
	 * Moves the tree path into the named folder and rebuilds the list and labels for it.
	 */
	public void StepIntoFolder(int iIndex, String sFolderName) {
		// Ordner auswählen
		NextFolder( sFolderName );

		// Liste aufbauen
		BuildListView();

		UpdateInfo();
	}





	/**
	 * The tree builds the new path string from the current path and the folder name.
	 */
	public String NextFolder( String sNewFolder) {
		// Wechselt in den Ordner sNewFolder
		m_tApp.m_sCurrentPath = m_tApp.m_tMainDB.GetNextFolder( m_tApp.m_sCurrentPath, sNewFolder );
		return m_tApp.m_sCurrentPath;
	}

	/**
	 * Asks the tree for the parent of the current path; if the path comes back unchanged it is
	 * taken as the top level and reset to the root (empty string).
	 */
	public String PreviousFolder() {
		String sPath;

		// Wechselt einen Ordner nach oben
		if ( m_tApp.m_sCurrentPath != null && m_tApp.m_sCurrentPath.length() != 0 ) {
			sPath = m_tApp.m_sCurrentPath;
			m_tApp.m_sCurrentPath = m_tApp.m_tMainDB.GetFolder( m_tApp.m_sCurrentPath );
			if (sPath.equals(m_tApp.m_sCurrentPath) == true) {
				// kein Umschalten auf einen neuen Pfad erfolgte -> also Grundpfad, keiner ist mehr zurück, daher einfach alles löschen
				m_tApp.m_sCurrentPath = "";
			}
		}
		return m_tApp.m_sCurrentPath;
	}


	// Öffnet je nach Bildindex des Eintrags den passenden Detaildialog
	public void ShowEntryDetails( int iIndex ) {
		// The index is kept in the application object, where the detail dialogs and the
		// previous/next steps find it. Folder and plain entries share one detail dialog; an image
		// index matching none of the branches opens nothing.
		m_tApp.m_iCurrentIndex = iIndex;

		int iImage = m_tApp.m_tMainDB.GetImageIndex( iIndex );

		if ( iImage == ClassTree.TREE_ICONINDEX_FOLDER ) {
			final Intent intent = new Intent(this, DetailEntryActivity.class);
			m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_DETAILSDIALOG;
			StartActivity.launch(intent);

		} else if ( iImage == ClassTree.TREE_ICONINDEX_ENTRY ) {
			final Intent intent = new Intent(this, DetailEntryActivity.class);
			m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_DETAILSDIALOG;
			StartActivity.launch(intent);

		} else if ( iImage == ClassTree.TREE_ICONINDEX_KEY ) {
			// Key bearbeiten
			final Intent intent = new Intent(this, DetailKeyActivity.class);
			m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_DETAILSDIALOG;
			StartActivity.launch(intent);

		} else if ( iImage == ClassTree.TREE_ICONINDEX_FILE ) {
			// Datei bearbeiten
			final Intent intent = new Intent(this, DetailFileActivity.class);
			m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_DETAILSDIALOG;
			StartActivity.launch(intent);

		} else if ( iImage == ClassTree.TREE_ICONINDEX_TABLE ) {
			// Tabelle bearbeiten
			m_tApp.m_bTableInitiated=false;
			final Intent intent = new Intent(this, DetailTableActivity.class);
			m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_DETAILSDIALOG;
			StartActivity.launch(intent);
		}
	}

	/**
	 * Asks for confirmation with the entry's name. The confirm handler deletes the row stored in
	 * m_iCurrentIndex at the time of the click, not the iIndex argument, and then autosaves and
	 * refreshes.
	 */
	public void DeleteEntry( int iIndex) {
		// Eintrag löschen
		String sText = this.m_tApp.m_tMainDB.GetEntryName( iIndex );
		this.m_tApp.m_iCurrentIndex = iIndex;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.m_sMsgSureToDelete + " " + sText + "?");
		builder.setNegativeButton( this.m_sMsgBtnCancel, null);

		builder.setPositiveButton(this.m_sMsgBtnOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				m_tApp.m_tMainDB.DeleteEntry( m_tApp.m_iCurrentIndex );

				// Check AutoSave
				CheckAutoSave();

				UpdateInfo();
				BuildListView();
			}
		});

		builder.show();
	}


	// Erstellt die Liste der Folder und Einträge des Hauptmenüs
	private void BuildListView() {
		// Shows the real mapping list when the database has a file name or any rows; an unnamed
		// empty database gets the two-row placeholder list instead. Both branches replace
		// m_tTabMapping, which onItemClick reads, and the adapter gets the application and
		// activity so it can reach both.
		String[] arrList;

		// Handelt es sich um eine neue Datei?
		if ((m_tApp.m_sFileName != null && m_tApp.m_sFileName.length() != 0) || m_tApp.m_tMainDB.GetRows() > 0) {
			// Liste aufbauen
			arrList = BuildMappingList( m_tApp.m_sCurrentPath );

			// Neue Liste zu dem ListView als Anzeige hinzufügen
			final ListMainArrayAdapter adapter = new ListMainArrayAdapter( this, arrList );
			adapter.m_tApp = m_tApp;
			adapter.m_Activity = this;

			m_lvwEntries.setAdapter(adapter);

		} else {
			// Empty List
			arrList = BuildEmptyList();

			final ListMainArrayAdapter adapter = new ListMainArrayAdapter( this, arrList );
			adapter.m_tApp = m_tApp;
			adapter.m_Activity = this;

			m_lvwEntries.setAdapter(adapter);
		}

		// ClickListener anhängen
		m_lvwEntries.setOnItemClickListener( this );
	}




	/**
	 * Creates the mapping table with both rows up front: row 0 is the empty-database marker
	 * (tapping it opens a file) and row 1 is the add-entry marker. List positions 0 and 1 match
	 * these rows.
	 */
	String[] BuildEmptyList() {
		List<String> arrList = new ArrayList<String>();

		// Mapping-Tabelle anlegen
		m_tApp.m_tTabMapping = new ClassTable( BaseApplication.m_ciMappingWidth, 2 );

		// Header "leere Datenbank"
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColIndex, 0, ClassTree.TREE_ICONINDEX_EMPTY);
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColName, 0, m_sMsgEmptyDB);
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColType, 0, ClassTree.TREE_ICONINDEX_EMPTY);
		arrList.add( m_sMsgEmptyDB );

		// Add
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColIndex, 1, ClassTree.TREE_ICONINDEX_ADDENTRY);
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColName, 1, m_sMsgAddEntry);
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColType, 1, ClassTree.TREE_ICONINDEX_ADDENTRY);
		arrList.add( m_sMsgAddEntry );

		String[] arrData = new String [arrList.size()];
		arrList.toArray(arrData);

		return arrData;
	}


	// sPath = Pfad, welcher angezeigt werden soll
	// In m_tTabMapping stehen die Mapping-Keys / Indizes der (angezeigten) arrData-Liste
	String[] BuildMappingList(String sPath) {
		// Fills the mapping table while growing it one row after each write, so the next write
		// always has a row; one spare row is left at the end. For a non-root path with two
		// matching entries, rows 0 to 3 hold folder-up, the two entries and add-entry. The table
		// ends with 5 rows, the list has 4 strings, and the positions line up.
		List<String> arrList = new ArrayList<String>();
		int iMappingIndex;
		int iIndex;
		String sText;

		// Mapping-Tabelle anlegen
		m_tApp.m_tTabMapping = new ClassTable( BaseApplication.m_ciMappingWidth, 1 );
		iMappingIndex=0;

		// At the root there is no folder-up row, so entries start at position 0.
		if (sPath == null || sPath.length() == 0) {
		} else {
			// Folder-Up
			m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColIndex, iMappingIndex, ClassTree.TREE_ICONINDEX_FOLDERUP);
			m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColName, iMappingIndex, m_sMsgFolderUp);
			m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColType, iMappingIndex, ClassTree.TREE_ICONINDEX_FOLDERUP);
			arrList.add( m_sMsgFolderUp );
			m_tApp.m_tTabMapping.AddRows(1);

			iMappingIndex++;
		}

		for (int iTemp= 0; iTemp<m_tApp.m_tMainDB.GetRows(); iTemp++) {
			sText = m_tApp.m_tMainDB.GetCompleteEntryName(iTemp);

			// Whether a row belongs to the shown path is decided on its complete name, while the
			// list shows only its short name.
			if (m_tApp.m_tMainDB.CompareFolder(sText, sPath) == true) {
				iIndex = iTemp;
				m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColIndex, iMappingIndex, iIndex);

				sText = m_tApp.m_tMainDB.GetEntryName(iTemp);
				m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColName, iMappingIndex, sText);

				int iImage = m_tApp.m_tMainDB.GetImageIndex(iTemp);
				m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColType, iMappingIndex, iImage);
				arrList.add(sText);
				m_tApp.m_tTabMapping.AddRows(1);
				iMappingIndex++;
			}
		}

		// Add
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColIndex, iMappingIndex, ClassTree.TREE_ICONINDEX_ADDENTRY);
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColName, iMappingIndex, m_sMsgAddEntry);
		m_tApp.m_tTabMapping.SetValue(BaseApplication.m_ciMappingColType, iMappingIndex, ClassTree.TREE_ICONINDEX_ADDENTRY);
		arrList.add( m_sMsgAddEntry );
		m_tApp.m_tTabMapping.AddRows(1);

		String[] arrData = new String [arrList.size()];
		arrList.toArray( arrData );

		return arrData;
	}








	/**
	 * Shows the name, or the unnamed text, with the row count, e.g. three rows give the name
	 * followed by " [3]"; the path label uses the tree's readable form of the current path.
	 */
	private void UpdateInfo() {
		// Aktuellste Dateien
		String sFileName = this.m_tApp.m_sFileName;

		// Noch ungespeichert?
		if ((sFileName == null) || sFileName.length() == 0) {
			sFileName = m_sMsgUnnamed;
		}

		//Dateiname
		m_lblFileName.setText(sFileName + " [" + String.valueOf( m_tApp.m_tMainDB.GetRows() ) + "]");

		// Pfad (friendly)
		m_lblPath.setText( m_sMsgPath + ": " + m_tApp.m_tMainDB.GetFolderFriendly( m_tApp.m_sCurrentPath ) );
	}


	/**
	 * Rereads the settings file on every call and applies the language (default "EN"), the
	 * translated texts and the other options to the application object. It runs from onCreate,
	 * onCreateOptionsMenu and after the options and detail dialogs. Menu titles are set only once
	 * onCreateOptionsMenu has stored the items.
	 */
	private void ChangeDisplay() {

		// Settings aus der Applikation laden
		m_tApp.LoadSettingsFile();

		// Language an die obere Klasse weitergeben
		String sLanguage = m_tApp.m_tSettings.GetParameter("Language", "EN");
		m_tApp.m_tLanguage.SetLanguageByAbbreviation( sLanguage );

		this.m_sMsgUnnamed = m_tApp.m_tLanguage.GetResourceString("msgUnnamed");
		this.m_sMsgEmptyDB = m_tApp.m_tLanguage.GetResourceString("msgEmptyDB");
		this.m_sMsgPath = m_tApp.m_tLanguage.GetResourceString("msgPath");
		this.m_sMsgFolderUp = m_tApp.m_tLanguage.GetResourceString("msgFolderUp");
		this.m_sMsgSureToDelete = m_tApp.m_tLanguage.GetResourceString("msgSureToDelete");
		this.m_sMsgAddEntry = m_tApp.m_tLanguage.GetResourceString("msgAddEntry");
		this.m_sMsgModified = m_tApp.m_tLanguage.GetResourceString("msgModified");
		this.m_sMsgStartupDBChanged = m_tApp.m_tLanguage.GetResourceString("msgStartupDBChanged");
		this.m_sMsgErrorLoad = m_tApp.m_tLanguage.GetResourceString("msgErrorLoad");
		this.m_sMsgErrorSave = m_tApp.m_tLanguage.GetResourceString("msgErrorSave");
		this.m_sMsgBtnOK = m_tApp.m_tLanguage.GetResourceString("msgBtnOK");
		this.m_sMsgBtnCancel = m_tApp.m_tLanguage.GetResourceString("msgBtnCancel");

		// Nur wenn bereits der Menüpunkt initiiert wurde, durch onCreateOptionsMenu()
		if (m_menOpen != null) {
			this.m_menNew.setTitle( m_tApp.m_tLanguage.GetResourceString("menNew") );
			this.m_menOpen.setTitle( m_tApp.m_tLanguage.GetResourceString("menOpen") );
			this.m_menSave.setTitle( m_tApp.m_tLanguage.GetResourceString("menSave") );
			this.m_menSaveAs.setTitle( m_tApp.m_tLanguage.GetResourceString("menSaveAs") );
			this.m_menExport.setTitle( m_tApp.m_tLanguage.GetResourceString("menExport") );
			this.m_menOptions.setTitle( m_tApp.m_tLanguage.GetResourceString("menOptions") );
			this.m_menChangePassword.setTitle( m_tApp.m_tLanguage.GetResourceString("menChangePassword") );
			this.m_menGenerator.setTitle( m_tApp.m_tLanguage.GetResourceString("menGenerator") );
			this.m_menInfo.setTitle( m_tApp.m_tLanguage.GetResourceString("menInfo") );
			this.m_menExit.setTitle( m_tApp.m_tLanguage.GetResourceString("menExit") );
		}

		// Andere Parameter
		this.m_tApp.m_sStartupDB = this.m_tApp.m_tSettings.GetParameter("StartupDB", "");
		this.m_tApp.m_sCurrentFolder = this.m_tApp.m_tSettings.GetParameter("CurrentFolder", "");
		this.m_tApp.m_bShowButtons = this.m_tApp.m_tSettings.GetParameterAsBoolean("ShowButtons", true);
		this.m_tApp.m_bImagePreview = this.m_tApp.m_tSettings.GetParameterAsBoolean("ImagePreview", false);
		this.m_tApp.m_bAskForPasswordOnce = this.m_tApp.m_tSettings.GetParameterAsBoolean("AskForPasswordOnce", true);
		this.m_tApp.m_bAlwaysAskForPassword = this.m_tApp.m_tSettings.GetParameterAsBoolean("AlwaysAskForPassword", true);
		this.m_tApp.m_bAutoSave = this.m_tApp.m_tSettings.GetParameterAsBoolean("AutoSave", false);
		this.m_tApp.m_tMainDB.SetCharset( this.m_tApp.m_tSettings.GetParameter("Charset", ClassTable.TAB_ENCODINGCHARSET) );

		// Überprüfung, dass das Verzeichnis existiert
		File f = new File( m_tApp.m_sCurrentFolder );
		if ( f.exists() == false ) {
			m_tApp.m_sCurrentFolder = "";
		}

		this.m_tApp.m_bNewEntry = this.m_tApp.m_tSettings.GetParameterAsBoolean("NewEntry", false );

		this.m_tApp.m_sNewEntryValue = this.m_tApp.m_tSettings.GetParameter("NewEntryValue", BaseApplication.m_csNewEntryValue);
	}












	/**
	 * Stores the folder, or an empty string if it does not exist, in the application object and in
	 * the settings, then writes the settings file; the return value is the result of that write,
	 * which the callers here ignore.
	 */
	private boolean SetCurrentFolder( String sFolderName ) {
		File f = new File( sFolderName );

		if ( f.exists() == false ) {
			sFolderName = "";
		}

		this.m_tApp.m_sCurrentFolder = sFolderName;
		this.m_tApp.m_tSettings.SetParameter("CurrentFolder", sFolderName);
		return this.m_tApp.SaveSettingsFile();
	}


	/**
	 * Deletes the entries of the external cache directory whose names contain the temp-file marker
	 * constant. Names come from the file helper's listing and are joined to the cache path with
	 * "/".
	 */
	private void ClearTempCache() {
		// alle temp Dateien löschen, deren Name "$$$apwd_tmp_file$$$" enthält
		String sCache;
		List<String> arrFiles;
		String sFile;
		int i;

		// Ordner und Dateien betrachten
		sCache = getApplicationContext().getExternalCacheDir().toString();
		arrFiles = m_tApp.m_tClassFile.GetDirectories( sCache );

		for (i=0; i<arrFiles.size(); i++) {
			sFile = arrFiles.get( i );
			boolean bFound = sFile.contains( BaseApplication.m_csTempFile );

			sFile = sCache + "/" + sFile;

			if (bFound == true) {
				m_tApp.m_tClassFile.DeleteFile( sFile, false );
			}
		}
	}







}
