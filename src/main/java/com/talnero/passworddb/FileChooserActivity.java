package com.talnero.passworddb;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files and folders on the device, driven by m_tApp.m_tFileChooserSettings. An open dialog returns
 * the file tapped, a save dialog the name typed in the current folder. On RESULT_OK
 * m_tFileChooserSettings.m_sFileName holds the chosen absolute path.
 */
public class FileChooserActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/*---------------------
	   Data members
	  --------------------*/
	//reference to the global application class
	private BaseApplication m_tApp;

	//gui elements
	private TextView m_lblFolder;
	private ListView m_lvwFiles;
	private TextView m_lblFileName;
	private EditText m_edtFileName;
	private Button m_btnOK;
	private Button m_btnCancel;

	//the shown folder and the entries of the list, the parent folder first where there is one
	private File m_tFolder;
	private List<File> m_tlEntries;

	//display messages
	private String m_sMsgFolderUp;
	private String m_sMsgNoFileName;
	private String m_sMsgBtnOK;



	/*---------------------
	   Function definitions
	  --------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//initiate activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);

		//retrieve reference to the global application class
		m_tApp = ((BaseApplication) getApplication());

		//initiate gui elements
		m_lblFolder = findViewById(R.id.fch_lblFolder);
		m_lvwFiles = findViewById(R.id.fch_lvwFiles);
		m_lblFileName = findViewById(R.id.fch_lblFileName);
		m_edtFileName = findViewById(R.id.fch_edtFileName);
		m_btnOK = findViewById(R.id.fch_btnOK);
		m_btnCancel = findViewById(R.id.fch_btnCancel);

		//set listener
		m_btnOK.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);
		m_lvwFiles.setOnItemClickListener(this);

		//update display
		UpdateDisplay();

		//an open dialog takes the file tapped, a save dialog a typed name
		if (m_tApp.m_tFileChooserSettings.m_bIsOpenDialog) {
			m_lblFileName.setVisibility(View.GONE);
			m_edtFileName.setVisibility(View.GONE);
			m_btnOK.setVisibility(View.GONE);
		} else {
			m_edtFileName.setText(m_tApp.m_tFileChooserSettings.m_sFileName);
		}

		//start folder: the given one, else the device's external storage
		m_tFolder = new File(m_tApp.m_tFileChooserSettings.m_sFolder);
		if ((m_tApp.m_tFileChooserSettings.m_sFolder.length() == 0) || !m_tFolder.isDirectory()) {
			m_tFolder = Environment.getExternalStorageDirectory();
		}
		ShowFolder(m_tFolder);
	}

	@Override
	public void onClick(View v) {
		//declare variables
		String sFileName;

		if (v == m_btnOK) {
			sFileName = m_edtFileName.getText().toString();
			if (sFileName.length() == 0) {
				m_tApp.ShowAlertMessage(m_sMsgNoFileName, m_sMsgBtnOK, this);
			} else {
				ReturnFile(new File(m_tFolder, sFileName));
			}
		} else if (v == m_btnCancel) {
			setResult(AppCompatActivity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> tParent, View tView, int iPosition, long lId) {
		//declare variables
		File tFile;

		tFile = m_tlEntries.get(iPosition);
		if (tFile.isDirectory()) {
			ShowFolder(tFile);
		} else if (m_tApp.m_tFileChooserSettings.m_bIsOpenDialog) {
			ReturnFile(tFile);
		} else {
			m_edtFileName.setText(tFile.getName());
		}
	}

	private void ReturnFile(File tFile) {
		m_tApp.m_tFileChooserSettings.m_sFileName = tFile.getAbsolutePath();
		setResult(AppCompatActivity.RESULT_OK);
		finish();
	}

	/**
	 * Lists "folder up", the sub-folders and the files that end with the extension ("" shows all).
	 */
	private void ShowFolder(File tFolder) {
		//declare variables
		List<String> tlNames;
		List<File> tlFiles;
		File[] taFiles;
		String sExtension;

		m_tFolder = tFolder;
		m_tlEntries = new ArrayList<File>();
		tlNames = new ArrayList<String>();
		tlFiles = new ArrayList<File>();
		sExtension = m_tApp.m_tFileChooserSettings.m_sExtension.toLowerCase();

		if (tFolder.getParentFile() != null) {
			m_tlEntries.add(tFolder.getParentFile());
			tlNames.add(m_sMsgFolderUp);
		}

		taFiles = tFolder.listFiles();
		if (taFiles != null) {
			Arrays.sort(taFiles);
			for (File tFile : taFiles) {
				if (tFile.isDirectory()) {
					m_tlEntries.add(tFile);
					tlNames.add(tFile.getName() + "/");
				} else if (tFile.getName().toLowerCase().endsWith(sExtension)) {
					tlFiles.add(tFile);
				}
			}
		}
		for (File tFile : tlFiles) {
			m_tlEntries.add(tFile);
			tlNames.add(tFile.getName());
		}

		m_lblFolder.setText(tFolder.getAbsolutePath());
		m_lvwFiles.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tlNames));
	}

	private void UpdateDisplay() {
		//update controls
		setTitle(m_tApp.m_tLanguage.GetResourceString("fch_title"));
		m_lblFileName.setText(m_tApp.m_tLanguage.GetResourceString("fch_lblFileName"));
		m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("fch_btnOK"));
		m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("fch_btnCancel"));

		//display messages
		m_sMsgFolderUp = m_tApp.m_tLanguage.GetResourceString("fch_msgFolderUp");
		m_sMsgNoFileName = m_tApp.m_tLanguage.GetResourceString("fch_msgNoFileName");
		m_sMsgBtnOK = m_tApp.m_tLanguage.GetResourceString("fch_btnOK");
	}
}
