/*
 * Edits one table cell value passed through the shared application object. The caller's
 * m_sCurrentTableName and m_sCurrentTableValue are shown on creation. On OK, the edited text
 * replaces m_sCurrentTableValue and the activity finishes with RESULT_OK. Cancel leaves that field
 * unchanged.
 */
package com.talnero.passworddb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DetailTableValueActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView m_lblName;
    private TextView m_lblValue;
    private EditText m_edtValue;
    private Button m_btnOK;
    private Button m_btnCancel;

    private BaseApplication m_tApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_table_value);
        m_tApp = (BaseApplication)this.getApplication();

        m_lblName = findViewById(R.id.det_lblName);
        m_lblValue = findViewById(R.id.det_lblValue);
        m_edtValue = findViewById(R.id.det_edtValue);
        m_btnOK = findViewById(R.id.det_btnOK);
        m_btnCancel = findViewById(R.id.det_btnCancel);

        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        UpdateDisplay();
        ShowEntry();
    }

    public void onClick(View v) {
        if(v == m_btnOK) {
            // StoreEntry always returns true, so OK always closes.
            if(StoreEntry() == true) {
                setResult(RESULT_OK);
                finish();
            }
        }
        else if(v == m_btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Unlike the other detail screens, the label shows the current table name rather than the
     * entry name.
     */
    public void ShowEntry() {
        m_lblName.setText(m_tApp.m_sCurrentTableName);
        m_edtValue.setText(m_tApp.m_sCurrentTableValue);
    }

    public boolean StoreEntry() {
        // The text is stored as typed, without trimming, so clearing the field stores an empty
        // string.
        m_tApp.m_sCurrentTableValue = m_edtValue.getText().toString();

        return(true);
    }

    /**
     * Only the title, value label and buttons are localized; the name label keeps the table name.
     */
    private void UpdateDisplay() {
        setTitle(m_tApp.m_tLanguage.GetResourceString("det_title"));
        m_lblValue.setText(m_tApp.m_tLanguage.GetResourceString("det_lblValue"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("det_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("det_btnCancel"));
    }
}
