/*
 * Lets the user resize the table entry held in the shared BaseApplication object and set its width
 * value. The form is filled from reserved cells of that table. On OK, the numbers entered are
 * written back into the table. onCreate loads the localized labels and then the stored values.
 * onClick either stores the values and closes with RESULT_OK, or closes with RESULT_CANCELED and
 * leaves the table untouched. The application fields m_iCurrentIndex, m_tMainDB, m_tTabEntry and
 * m_tLanguage are read directly, so they must already be set up when this activity starts.
 */
package com.talnero.passworddb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DetailTableSettingsActivity extends Activity implements View.OnClickListener {
    private TextView m_lblName;
    private TextView m_lblTableColumns;
    private EditText m_edtTableColumns;
    private TextView m_lblTableRows;
    private EditText m_edtTableRows;
    private TextView m_lblTableWidth;
    private EditText m_edtTableWidth;
    private Button m_btnOK;
    private Button m_btnCancel;

    /**
     * Application object shared by the detail screens; all table data is read from and written to
     * it rather than passed in the Intent.
     */
    private BaseApplication m_tApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_table_settings);
        m_tApp = (BaseApplication)this.getApplication();

        m_lblName = findViewById(R.id.det_lblName);
        m_lblTableColumns = findViewById(R.id.det_lblTableColumns);
        m_edtTableColumns = findViewById(R.id.det_edtTableColumns);
        m_lblTableRows = findViewById(R.id.det_lblTableRows);
        m_edtTableRows = findViewById(R.id.det_edtTableRows);
        m_lblTableWidth = findViewById(R.id.det_lblTableWidth);
        m_edtTableWidth = findViewById(R.id.det_edtTableWidth);
        m_btnOK = findViewById(R.id.det_btnOK);
        m_btnCancel = findViewById(R.id.det_btnCancel);

        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        // Labels come from the language resources and field values from the table entry; both use
        // m_tApp, so its assignment above has to come first.
        UpdateDisplay();
        ShowEntry();
    }

    public void onClick(View v) {
        if(v == m_btnOK) {
            // StoreEntry as written always returns true, so OK always closes the screen.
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
     * The three settings are kept in column 0 of the table itself, in the reserved rows named by
     * the SPECIAL_ROWS_ constants. The title label shows the main database's name for the current
     * entry index.
     */
    public void ShowEntry() {
        int iIndex;

        iIndex = m_tApp.m_iCurrentIndex;

        m_lblName.setText(m_tApp.m_tMainDB.GetEntryName(iIndex));
        m_edtTableColumns.setText(m_tApp.m_tTabEntry.GetValue(0, ClassTree.SPECIAL_ROWS_COLUMNS));
        m_edtTableRows.setText(m_tApp.m_tTabEntry.GetValue(0, ClassTree.SPECIAL_ROWS_ROWS));
        m_edtTableWidth.setText(m_tApp.m_tTabEntry.GetValue(0, ClassTree.SPECIAL_ROWS_WIDTH));
    }

    public boolean StoreEntry() {
        int iColumns;
        int iRows;
        int iWidth;

        // Integer.valueOf throws NumberFormatException for empty text, non-digits such as "12a" or
        // values beyond int range; each such case becomes 0 and then takes the default below.
        try { iColumns = Integer.valueOf(m_edtTableColumns.getText().toString()); }
        catch(NumberFormatException e) { iColumns = 0; }
        try { iRows    = Integer.valueOf(m_edtTableRows.getText().toString()); }
        catch(NumberFormatException e) { iRows = 0; }
        try { iWidth   = Integer.valueOf(m_edtTableWidth.getText().toString()); }
        catch(NumberFormatException e) { iWidth = 0; }

        // Empty, unreadable, zero or negative input falls back to a default instead of being
        // rejected. The table then always keeps at least one column and one data row, and the
        // width defaults to 60.
        if(iColumns <= 0) {
            iColumns = 1;
        }
        if(iRows <= 0) {
            iRows = 1;
        }
        if(iWidth <= 0) {
            iWidth = 60;
        }

        // three leading rows are reserved in front of the data rows
        m_tApp.m_tTabEntry.RedefineTable(iColumns, iRows + ClassTree.SPECIAL_ROWS);

        // The settings are written after the redefinition, into the resized table, so ShowEntry
        // reads them back next time. Example: columns "4", rows "10" and width "" give a table of
        // 4 columns and 10 plus SPECIAL_ROWS rows, with 4, 10 and 60 stored here.
        m_tApp.m_tTabEntry.SetValue(0, ClassTree.SPECIAL_ROWS_COLUMNS, iColumns);
        m_tApp.m_tTabEntry.SetValue(0, ClassTree.SPECIAL_ROWS_ROWS, iRows);
        m_tApp.m_tTabEntry.SetValue(0, ClassTree.SPECIAL_ROWS_WIDTH, iWidth);

        return(true);
    }

    /**
     * Replaces the layout's texts with strings looked up by key from the current language.
     */
    private void UpdateDisplay() {
        setTitle(m_tApp.m_tLanguage.GetResourceString("det_title"));
        m_lblTableColumns.setText(m_tApp.m_tLanguage.GetResourceString("det_lblTableColumns"));
        m_lblTableRows.setText(m_tApp.m_tLanguage.GetResourceString("det_lblTableRows"));
        m_lblTableWidth.setText(m_tApp.m_tLanguage.GetResourceString("det_lblTableWidth"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("det_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("det_btnCancel"));
    }
}
