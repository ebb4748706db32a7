package com.talnero.passworddb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The password dialog. Opening a file (m_bChangePassword false) asks for the password only.
 * Setting a password (true) asks for the new one twice and, where a password is in use, for the
 * current one. OK puts the password into m_tApp.m_sPassword.
 */
public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {
	/*---------------------
	   Data members
	  --------------------*/
	//reference to the global application class
	private BaseApplication m_tApp;

	//labels and fields
	private TextView m_lblPasswordOld;
	private EditText m_edtPasswordOld;
	private TextView m_lblPassword;
	private EditText m_edtPassword;
	private TextView m_lblPasswordRepeat;
	private EditText m_edtPasswordRepeat;

	//buttons
	private Button m_btnOK;
	private Button m_btnCancel;

	//display messages
	private String m_sMsgNotEqual;
	private String m_sMsgWrongPassword;
	private String m_sMsgEmpty;
	private String m_sMsgBtnOK;



	/*---------------------
	   Function definitions
	  --------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//initiate activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		//retrieve reference to the global application class
		m_tApp = ((BaseApplication) getApplication());

		//initiate gui elements
		m_lblPasswordOld = findViewById(R.id.pwd_lblPasswordOld);
		m_edtPasswordOld = findViewById(R.id.pwd_edtPasswordOld);
		m_lblPassword = findViewById(R.id.pwd_lblPassword);
		m_edtPassword = findViewById(R.id.pwd_edtPassword);
		m_lblPasswordRepeat = findViewById(R.id.pwd_lblPasswordRepeat);
		m_edtPasswordRepeat = findViewById(R.id.pwd_edtPasswordRepeat);
		m_btnOK = findViewById(R.id.pwd_btnOK);
		m_btnCancel = findViewById(R.id.pwd_btnCancel);

		//set listener
		m_btnOK.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);

		//update display
		UpdateDisplay();

		//show the fields of the mode
		if (m_tApp.m_bChangePassword == true) {
			//the current password is asked only where one is in use
			if (!IsPasswordSet()) {
				m_lblPasswordOld.setVisibility(View.GONE);
				m_edtPasswordOld.setVisibility(View.GONE);
			}
		} else {
			m_lblPasswordOld.setVisibility(View.GONE);
			m_edtPasswordOld.setVisibility(View.GONE);
			m_lblPasswordRepeat.setVisibility(View.GONE);
			m_edtPasswordRepeat.setVisibility(View.GONE);

			//start with the password in use
			if (IsPasswordSet() && m_tApp.m_tSettings.GetParameterAsBoolean("RememberPassword", true)) {
				m_edtPassword.setText(m_tApp.m_sPassword);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == m_btnOK) {
			//take the password and terminate activity
			if (StorePassword() == true) {
				setResult(AppCompatActivity.RESULT_OK);
				finish();
			}
		} else if (v == m_btnCancel) {
			//a cancelled open keeps the previous document, once the app has started
			if ((m_tApp.m_bChangePassword == false) && (m_tApp.m_bMainInitiated == true)) {
				m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_PASSWORD_OPENDIALOG;
			}
			setResult(AppCompatActivity.RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Checks the fields of the mode; a failed check shows its message and returns false.
	 */
	private boolean StorePassword() {
		//declare variables
		String sPassword;
		String sMessage;

		sPassword = m_edtPassword.getText().toString();
		sMessage = null;
		if (m_tApp.m_bChangePassword == true) {
			if (sPassword.length() == 0) {
				sMessage = m_sMsgEmpty;
			} else if (!sPassword.equals(m_edtPasswordRepeat.getText().toString())) {
				sMessage = m_sMsgNotEqual;
			} else if (IsPasswordSet() && !m_tApp.m_sPassword.equals(m_edtPasswordOld.getText().toString())) {
				sMessage = m_sMsgWrongPassword;
			}
		}
		if (sMessage != null) {
			m_tApp.ShowAlertMessage(sMessage, m_sMsgBtnOK, this);
			return false;
		}

		m_tApp.m_sPassword = sPassword;
		return true;
	}

	private boolean IsPasswordSet() {
		return (m_tApp.m_sPassword != null) && (m_tApp.m_sPassword.length() > 0);
	}

	private void UpdateDisplay() {
		//update controls
		setTitle(m_tApp.m_tLanguage.GetResourceString("pwd_title"));
		m_lblPasswordOld.setText(m_tApp.m_tLanguage.GetResourceString("pwd_lblPasswordOld"));
		m_lblPassword.setText(m_tApp.m_tLanguage.GetResourceString("pwd_lblPassword"));
		m_lblPasswordRepeat.setText(m_tApp.m_tLanguage.GetResourceString("pwd_lblPasswordRepeat"));
		m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("pwd_btnOK"));
		m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("pwd_btnCancel"));

		//display messages
		m_sMsgNotEqual = m_tApp.m_tLanguage.GetResourceString("pwd_msgNotEqual");
		m_sMsgWrongPassword = m_tApp.m_tLanguage.GetResourceString("pwd_msgWrongPassword");
		m_sMsgEmpty = m_tApp.m_tLanguage.GetResourceString("pwd_msgEmpty");
		m_sMsgBtnOK = m_tApp.m_tLanguage.GetResourceString("pwd_btnOK");
	}
}
