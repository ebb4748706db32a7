/*
 * Sorts part of the shared table entry by one column, using a 1-based column number and a 1-based
 * range of data rows taken from the form. onCreate prefills column 1 and the full data-row range,
 * which is derived from the table's row count minus the reserved rows. On OK, SortTable validates
 * the fields and sorts m_tTabEntry in place before the activity finishes with RESULT_OK. Cancel
 * finishes without touching the table. The two check boxes are kept from both being checked in
 * onClick.
 */
package com.talnero.passworddb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DetailTableSortActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView m_lblName;
    private TextView m_lblSort;
    private CheckBox m_chkAscending;
    private CheckBox m_chkDescending;
    private TextView m_lblSortColumn;
    private EditText m_edtSortColumn;
    private TextView m_lblSortStartRow;
    private EditText m_edtSortStartRow;
    private TextView m_lblSortEndRow;
    private EditText m_edtSortEndRow;
    private Button m_btnOK;
    private Button m_btnCancel;

    private BaseApplication m_tApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_table_sort);
        m_tApp = (BaseApplication)this.getApplication();

        m_lblName = findViewById(R.id.det_lblName);
        m_lblSort = findViewById(R.id.det_lblSort);
        m_chkAscending  = findViewById(R.id.det_chkSortAscending);
        m_chkDescending = findViewById(R.id.det_chkSortDescending);
        m_lblSortColumn = findViewById(R.id.det_lblSortColumn);
        m_edtSortColumn = findViewById(R.id.det_edtSortColumn);
        m_lblSortStartRow = findViewById(R.id.det_lblSortStartRow);
        m_edtSortStartRow = findViewById(R.id.det_edtSortStartRow);
        m_lblSortEndRow = findViewById(R.id.det_lblSortEndRow);
        m_edtSortEndRow = findViewById(R.id.det_edtSortEndRow);
        m_btnOK = findViewById(R.id.det_btnOK);
        m_btnCancel = findViewById(R.id.det_btnCancel);

        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);
        // The check boxes also route to onClick, so checking one can clear the other.
        m_chkAscending.setOnClickListener(this);
        m_chkDescending.setOnClickListener(this);

        UpdateDisplay();

        // Defaults cover the whole data area. For example, GetRows() of 13 with three reserved
        // rows prefills the end row with 10.
        m_edtSortColumn.setText("1");
        m_edtSortStartRow.setText("1");
        m_edtSortEndRow.setText(String.valueOf(m_tApp.m_tTabEntry.GetRows() - ClassTree.SPECIAL_ROWS));

        m_lblName.setText(m_tApp.m_tMainDB.GetEntryName(m_tApp.m_iCurrentIndex));
    }

    public void onClick(View v) {
        if(v == m_btnOK) {
            // The sort changes the shared table before the result is set, so there is nothing left
            // to apply after RESULT_OK.
            SortTable();
            setResult(RESULT_OK);
            finish();
        }
        else if(v == m_btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if(v == m_chkDescending) {
            // Clicking a checked box unchecks it, so both boxes can end up clear. Only the
            // ascending box is read later, so that state gives bAscending false, the same value
            // the descending box gives.
            m_chkAscending.setChecked(false);
        }
        else if(v == m_chkAscending) {
            m_chkDescending.setChecked(false);
        }
    }

    /**
     * Parses the three fields, replaces missing or out-of-range numbers with defaults, and
     * converts the 1-based user values to the table's 0-based indices.
     */
    private void SortTable() {
        int iIndex;
        int iStartRow;
        int iEndRow;
        boolean bAscending;
        String sValue;

        sValue = m_edtSortColumn.getText().toString();
        if(sValue != null && sValue.length() != 0) {
            try { iIndex = Integer.valueOf(sValue); }
            catch(NumberFormatException e) { iIndex = 0; }
        }
        else {
            // An empty field means the first column, while an unreadable one becomes 0 and is
            // reset by the range check below.
            iIndex = 1;
        }
        // An out-of-range column silently falls back to the first column. An unreadable value
        // is read as 0 and falls back with it, here and for the rows below.
        if(iIndex > m_tApp.m_tTabEntry.GetColumns() ||
           iIndex < 1) {

            iIndex = 1;
        }

        sValue = m_edtSortStartRow.getText().toString();
        if(sValue != null && sValue.length() != 0) {
            try { iStartRow = Integer.valueOf(sValue); }
            catch(NumberFormatException e) { iStartRow = 0; }
        }
        else {
            iStartRow = 1;
        }
        // A start row past the last data row, or below 1, resets to 1. With 10 data rows, "12"
        // becomes 1 and "4" stays 4.
        if(iStartRow > m_tApp.m_tTabEntry.GetRows() - ClassTree.SPECIAL_ROWS ||
           iStartRow < 1) {

            iStartRow = 1;
        }

        sValue = m_edtSortEndRow.getText().toString();
        if(sValue != null && sValue.length() != 0) {
            try { iEndRow = Integer.valueOf(sValue); }
            catch(NumberFormatException e) { iEndRow = 0; }
        }
        else {
            iEndRow = m_tApp.m_tTabEntry.GetRows() - ClassTree.SPECIAL_ROWS;
        }
        // The >= test resets an entry equal to the last row to that same value, so only larger or
        // non-positive values actually change. With 10 data rows, "15" and "0" become 10 and "7"
        // stays 7.
        if(iEndRow >= m_tApp.m_tTabEntry.GetRows() - ClassTree.SPECIAL_ROWS ||
           iEndRow < 1) {

            iEndRow = m_tApp.m_tTabEntry.GetRows() - ClassTree.SPECIAL_ROWS;
        }

        // Only the ascending box is read; the descending box matters only through clearing it.
        // Example: column 2 and rows 1 to 10 reach TableSort as column 1 and rows 3 to 12.
        bAscending = m_chkAscending.isChecked();

        // user rows are 1-based and follow the three reserved rows
        m_tApp.m_tTabEntry.TableSort(iIndex - 1,
                                     iStartRow + ClassTree.SPECIAL_ROWS - 1,
                                     iEndRow + ClassTree.SPECIAL_ROWS - 1,
                                     bAscending,
                                     false);
    }

    /**
     * Sets the title, labels, check box texts and buttons from the language strings.
     */
    private void UpdateDisplay() {
        setTitle(m_tApp.m_tLanguage.GetResourceString("det_title"));
        m_lblSort.setText(m_tApp.m_tLanguage.GetResourceString("det_lblSort"));
        m_chkAscending.setText(m_tApp.m_tLanguage.GetResourceString("det_chkSortAscending"));
        m_chkDescending.setText(m_tApp.m_tLanguage.GetResourceString("det_chkSortDescending"));
        m_lblSortColumn.setText(m_tApp.m_tLanguage.GetResourceString("det_lblSortColumn"));
        m_lblSortStartRow.setText(m_tApp.m_tLanguage.GetResourceString("det_lblSortStartRow"));
        m_lblSortEndRow.setText(m_tApp.m_tLanguage.GetResourceString("det_lblSortEndRow"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("det_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("det_btnCancel"));
    }
}
