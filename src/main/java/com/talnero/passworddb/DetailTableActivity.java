package com.talnero.passworddb;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits the table entry at m_tApp.m_iCurrentIndex. The table lives in m_tApp.m_tTabEntry. Rows 0
 * to 2 hold settings, with the column width in row 2 of column 0. Rows from 3 on are shown as a
 * grid of TextViews. Cell edits stay in the grid until OK copies them back and stores the table.
 */
public class DetailTableActivity extends AppCompatActivity implements View.OnClickListener
{
    //definitions and variables for the interface
    private Button m_btnOK, m_btnCancel, m_btnTableSettings, m_btnPrevious, m_btnNext;
    private EditText m_edtName;
    private MenuItem m_menSort;
    private TextView m_lblDateCreated, m_lblDateCreatedVal, m_lblDateModified, m_lblDateModifiedVal;
    private TableLayout m_tabMain;

    private String m_sOldName;

    private boolean m_bShowDateFlags;
    private boolean m_bShowDateModifiedOnly;

    /**
     * Indexed [grid row][column]. Grid row r shows table row r + 3.
     */
    private TextView m_tFields[][];
    private String m_sMsgEntryExists, m_sMsgBtnOK;

    //table positioning
    public enum TABLE_STATE {TABLE_STATE_NONE, TABLE_STATE_VALUESET, TABLE_STATE_LAYOUTSET, TABLE_STATE_SORTSET};
    private int m_iCurrentRow, m_iCurrentColumn;
    /**
     * Records which child screen was launched, because all three share one result callback. It is
     * set right after launch and reset to TABLE_STATE_NONE on either result.
     */
    private TABLE_STATE m_tTableState;

    //other variables
    private BaseApplication m_tApp;

    //activity definition for table editor
    protected ActivityResultLauncher<Intent> StartActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>(){
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    // A returned cell value only changes the TextView, and m_tTabEntry is updated
                    // in StoreEntry. After a layout or sort change the grid is rebuilt from
                    // m_tTabEntry, which replaces cell edits not yet stored.
                    if (activityResult.getResultCode() == RESULT_OK) {
                        //check if the entry was set
                        if (m_tTableState == TABLE_STATE.TABLE_STATE_VALUESET)
                        {
                            //set the entry in the table, the actual table entry stays unchanged
                            SetEntryValue(m_iCurrentColumn, m_iCurrentRow, m_tApp.m_sCurrentTableValue);
                        }
                        //check if the layout was set
                        if (m_tTableState == TABLE_STATE.TABLE_STATE_LAYOUTSET || m_tTableState == TABLE_STATE.TABLE_STATE_SORTSET)
                        {
                            //update the complete table
                            ShowTable();
                        }
                        //set the old state again
                        m_tTableState = TABLE_STATE.TABLE_STATE_NONE;
                    }
                    else if (activityResult.getResultCode() == RESULT_CANCELED) {
                        //cancel the table editor
                        //set the old state again
                        m_tTableState = TABLE_STATE.TABLE_STATE_NONE;
                    }
                }});

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Create class
        super.onCreate (savedInstanceState);

        //create the interface, initialize the display properties, and display the field contents
        setContentView(R.layout.activity_detail_table);
        // Must be set before UpdateDisplay and ShowEntry use it.
        m_tApp = (BaseApplication) getApplication();
        m_edtName       = findViewById(R.id.det_edtName);
        m_btnTableSettings = findViewById(R.id.det_btnTableSettings);
        m_btnPrevious   = findViewById(R.id.det_btnPrevious);
        m_btnNext       = findViewById(R.id.det_btnNext);
        m_tabMain       = findViewById(R.id.det_tabMain);
        m_lblDateCreated = findViewById(R.id.det_lblDateCreated);
        m_lblDateCreatedVal = findViewById(R.id.det_lblDateCreatedVal);
        m_lblDateModified = findViewById(R.id.det_lblDateModified);
        m_lblDateModifiedVal = findViewById(R.id.det_lblDateModifiedVal);
        m_btnOK         = findViewById(R.id.det_btnOK);
        m_btnCancel     = findViewById(R.id.det_btnCancel);

        //create events for touching the buttons
        m_btnPrevious.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);
        m_btnTableSettings.setOnClickListener(this);

        //initialize everything
        m_tTableState = TABLE_STATE.TABLE_STATE_NONE;
        // Must run before ShowEntry, which reads the date flags set here. The menu is not inflated
        // yet, so its title is set later from onCreateOptionsMenu.
        UpdateDisplay();
        //display the content
        ShowEntry();
        //the table is displayed at the moment
        m_tApp.m_bTableInitiated = true;
    }

    /*
        create the settings menu

        input:      menu item
        output:     boolean variable if the option menu is used
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //inflate the menu with the icons
        getMenuInflater().inflate(R.menu.detail_table, menu);

        //store menu entries
        m_menSort = menu.findItem(R.id.det_menSort);

        //update the display for the menu items
        UpdateDisplay();
        return true;
    }

    /*
        handle settings menu items

        input:      menu selected
        output:     boolean variable if the option menu is used
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent tChangeScreen;
        // Every item returns true. The sort state is set after launch, which is enough because the
        // result callback cannot run before this method returns.
        int id = item.getItemId();

        //handle settings menu selections
        if (id == R.id.det_menSort)
        {
            //move to the sort screen
            tChangeScreen = new Intent(DetailTableActivity.this, DetailTableSortActivity.class);
            //start the activity
            StartActivity.launch(tChangeScreen);
            //set the new state for the sorting
            m_tTableState = TABLE_STATE.TABLE_STATE_SORTSET;
        }
        return true;
    }

    /*
        handle any buttons created on the surface

        input:      view that was clicked
    */
    @Override
    public void onClick(View v)
    {
        Intent tChangeScreen;

        //intercept with the "OK" and "Cancel" buttons, as well as the table settings
        if (v == m_btnOK)
        {
            //go back to the displaying activity
            if (StoreEntry())
            {
                // Finishes only after StoreEntry succeeded.
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (v == m_btnCancel)
        {
            //go back to the displaying activity
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (v == m_btnTableSettings)
        {
            //move to the table layout screen
            tChangeScreen = new Intent(DetailTableActivity.this, DetailTableSettingsActivity.class);
            //start the activity
            StartActivity.launch(tChangeScreen);
            //set the new state for the layout change
            m_tTableState = TABLE_STATE.TABLE_STATE_LAYOUTSET;
        }
        else if (v == m_btnPrevious)
        {
            //move to the previous entry if possible
            if (m_tApp.PreviousEntryPossible() != -1)
            {
                //check if a movement is possible within the current activity (5: table entry)
                if (m_tApp.PreviousEntryPossible() == ClassTree.TREE_ICONINDEX_TABLE)
                {
                    //move to the previous index, update the display and update the displayed content
                    m_tApp.m_iCurrentIndex--;
                    // ShowEntry runs for the new index without storing the name or the grid of the
                    // current entry, and shows the new entry's own table.
                    m_tApp.m_tTabEntry = m_tApp.m_tMainDB.GetTable(m_tApp.m_iCurrentIndex);
                    ShowEntry();
                }
                else
                {
                    //move to the main list and use the previous entry
                    setResult(RESULT_CANCELED);
                    // Set before finish so the calling list opens the previous entry.
                    // RESULT_CANCELED reports that nothing was saved here.
                    m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_PREVIOUSENTRY;
                    finish();
                }
            }
        }
        else if (v == m_btnNext)
        {
            //move the next entry if possible
            if (m_tApp.NextEntryPossible() != -1)
            {
                //check if a movement is possible within the current activity (5: table entry)
                if (m_tApp.NextEntryPossible() == ClassTree.TREE_ICONINDEX_TABLE)
                {
                    //move to the next index, update the display and update the displayed content
                    m_tApp.m_iCurrentIndex++;
                    m_tApp.m_tTabEntry = m_tApp.m_tMainDB.GetTable(m_tApp.m_iCurrentIndex);
                    ShowEntry();
                }
                else
                {
                    //move to the main list and use the next entry
                    setResult(RESULT_CANCELED);
                    // Set before finish so the calling list opens the next entry.
                    m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NEXTENTRY;
                    finish();
                }
            }
        }
    }

    /*
        show the content of the current table entry
    */
    public void ShowEntry()
    {
        // The table is loaded from the database only while m_bTableInitiated is false. Otherwise
        // the table already held in m_tApp.m_tTabEntry is shown. onCreate sets the flag after its
        // first call, so Previous and Next load the neighbour's table before they call this.
        int iEntry;
        String sDateCreated, sDateModified;

        //retrieve the database entry in the main list
        iEntry = m_tApp.m_iCurrentIndex;
        m_edtName.setText(m_tApp.m_tMainDB.GetEntryName(iEntry));
        // Read back from the field so it matches what StoreEntry compares against when the name is
        // unchanged.
        m_sOldName = m_edtName.getText().toString();

        //check if the table was initiated already
        if (!m_tApp.m_bTableInitiated)
        {
            //load the table content into the temporary table
            m_tApp.m_tTabEntry = m_tApp.m_tMainDB.GetTable(iEntry);
        }
        //show the table content
        ShowTable();

        sDateCreated = m_tApp.m_tMainDB.GetDateCreated(iEntry);
        // The creation date shows only when date flags are on, ShowDateModifiedOnly is off and the
        // value is non-empty. Both settings default to true.
        if (m_bShowDateFlags == false || m_bShowDateModifiedOnly == true || sDateCreated == null || sDateCreated.length() == 0)
        {
            //date field not needed, so hide the field display
            m_lblDateCreated.setVisibility(View.GONE);
            m_lblDateCreatedVal.setVisibility(View.GONE);
        }
        else
        {
            //date field will be used, so write date string
            m_lblDateCreatedVal.setText(sDateCreated);
            m_lblDateCreated.setVisibility(View.VISIBLE);
            m_lblDateCreatedVal.setVisibility(View.VISIBLE);
        }

        sDateModified = m_tApp.m_tMainDB.GetDateModified(iEntry);
        // The modification date depends only on the date flags and a non-empty value.
        if (m_bShowDateFlags == false || sDateModified == null || sDateModified.length() == 0)
        {
            //date field not needed, so hide the field display
            m_lblDateModified.setVisibility(View.GONE);
            m_lblDateModifiedVal.setVisibility(View.GONE);
        }
        else
        {
            //date field will be used, so write date string
            m_lblDateModifiedVal.setText(sDateModified);
            m_lblDateModified.setVisibility(View.VISIBLE);
            m_lblDateModifiedVal.setVisibility(View.VISIBLE);
        }
    }

    /*
        show the table according to the current settings
    */
    public void ShowTable()
    {
        int iRow, iClmWidth;
        TableRow tRow;

        //get the column width (stored in row 2 of the first column)
        iClmWidth = m_tApp.m_tTabEntry.GetValueAsInt (0, ClassTree.SPECIAL_ROWS_WIDTH);
        // A width of zero or less falls back to 60. setWidth takes pixels.
        if (iClmWidth <= 0)
        {
            iClmWidth = 60;
        }

        //initiate the table, the first three rows hold the settings
        m_tFields = new TextView[m_tApp.m_tTabEntry.GetRows()-ClassTree.SPECIAL_ROWS][m_tApp.m_tTabEntry.GetColumns()];

        //initiate the interface for all values
        m_tabMain.removeAllViews();
        // Counts grid rows. Table rows 3, 4 and 5 become grid rows 0, 1 and 2, so a table with 6
        // rows gives 3 grid rows.
        iRow = 0;
        //loop through all elements
        for (int i = ClassTree.SPECIAL_ROWS; i < m_tApp.m_tTabEntry.GetRows(); i++)
        {
            //reset the columns
            tRow = new TableRow(this);
            // GetValue and SetValue take (column, row), the reverse of the m_tFields indexing.
            for (int j = 0; j < m_tApp.m_tTabEntry.GetColumns(); j++) {
                // Row and column go into tags because the listener cannot capture j or iRow,
                // which change inside the loop.
                m_tFields[iRow][j] =  new TextView(this);
                //set the position of the field
                m_tFields[iRow][j].setTag(R.id.TabValColumn, j);
                m_tFields[iRow][j].setTag(R.id.TabValRow, iRow);
                //handle the output for clicking on the values
                m_tFields[iRow][j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetEntryValue((int)v.getTag(R.id.TabValColumn), (int)v.getTag(R.id.TabValRow));
                    }
                });
                //write the contents
                m_tFields[iRow][j].setText(m_tApp.m_tTabEntry.GetValue(j, i));
                //set the width of the column
                m_tFields[iRow][j].setWidth(iClmWidth);
                //set the border
                m_tFields[iRow][j].setBackgroundResource(R.drawable.border);
                //add the element to the row
                tRow.addView(m_tFields[iRow][j]);
            }
            //add the row to the table
            m_tabMain.addView(tRow);
            iRow++;
        }
    }

    /*
        store the table content of the current key entry
    */
    public boolean StoreEntry()
    {
        // As in the key editor, a rejected rename returns false before the table is written back
        // or stored.
        int iEntry, iRow;
        String sName, sReplacedName;

        //retrieve the database entry in the main list
        iEntry = m_tApp.m_iCurrentIndex;

        //check the entry for non-allowed characters
        sName = m_edtName.getText().toString();
        // The field text is never null. "<>" is removed in one pass, so "a<>b" becomes "ab".
        if (sName != null && sName.length() > 0)
        {
            //check for non-allowed character combinations and replace them
            sName = sName.replace("<>","");
            m_edtName.setText(sName);
        }
        //check the name for exclusiveness
        if (sName.equals(m_sOldName) == false)
        {
            //a new entry was created, check for alternative names
            sReplacedName = m_tApp.m_tMainDB.GetReplacedEntryName(iEntry, sName);
            //store the new name into the database
            if (m_tApp.m_tMainDB.SetFolder(sReplacedName,iEntry) == false)
            {
                //entry already present, do not allow it
                m_tApp.ShowAlertMessage(m_sMsgEntryExists+" "+sName, m_sMsgBtnOK,this);
                // The alert shows the name as typed, not the result of GetReplacedEntryName.
                return false;
            }
        }

        //write the table content
        iRow = 0;
        // Reverses the mapping of ShowTable: grid row i - 3 goes back to table row i. m_tFields
        // must have been built from the same dimensions as m_tTabEntry.
        for (int i = ClassTree.SPECIAL_ROWS; i < m_tApp.m_tTabEntry.GetRows(); i++)
        {
            for (int j = 0; j < m_tApp.m_tTabEntry.GetColumns(); j++)
            {
                m_tApp.m_tTabEntry.SetValue(j, i, m_tFields[iRow][j].getText().toString());
            }
            iRow++;
        }

        //store the table
        m_tApp.m_tMainDB.SetTable(m_tApp.m_tTabEntry, iEntry);
        //the old value was overwritten, return success
        return true;
    }

    /**
     * The position saved here is where the result callback writes the returned value.
     */
    private void GetEntryValue(int iColumn, int iRow)
    {
        Intent tChangeScreen;

        //set the position of the actually changed field
        m_iCurrentRow = iRow;
        m_iCurrentColumn = iColumn;
        // The title uses grid coordinates. Name "Mail", column 1, grid row 0 gives "Mail [1][0]",
        // although the cell holds table row 3.
        m_tApp.m_sCurrentTableName = m_edtName.getText().toString() + " [" + String.valueOf(m_iCurrentColumn) + "][" + String.valueOf(m_iCurrentRow) + "]";
        m_tApp.m_sCurrentTableValue = m_tFields[iRow][iColumn].getText().toString();

        //change the page to display the details for a single value
        tChangeScreen = new Intent(DetailTableActivity.this, DetailTableValueActivity.class);
        //start the activity
        StartActivity.launch(tChangeScreen);
        //set the new state for the value change
        m_tTableState = TABLE_STATE.TABLE_STATE_VALUESET;
    }

    /**
     * Only the displayed grid changes. m_tTabEntry keeps the old value until StoreEntry.
     */
    private void SetEntryValue(int iColumn, int iRow, String sValue)
    {
        //change the value in the table
        m_tFields[iRow][iColumn].setText(sValue);
    }

    //update the display after the corresponding values have changed
    private void UpdateDisplay()
    {
        //update the date flags
        m_bShowDateFlags = m_tApp.m_tSettings.GetParameterAsBoolean ("ShowDateFlags", true);
        m_bShowDateModifiedOnly = m_tApp.m_tSettings.GetParameterAsBoolean ("ShowDateModifiedOnly", true);

        //update the display for the text fields
        setTitle(m_tApp.m_tLanguage.GetResourceString ("det_title"));
        m_lblDateCreated.setText(m_tApp.m_tLanguage.GetResourceString ("det_lblDateCreated"));
        m_lblDateModified.setText(m_tApp.m_tLanguage.GetResourceString ("det_lblDateModified"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString ("det_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString ("det_btnCancel"));

        //update the messages for later output
        m_sMsgEntryExists = m_tApp.m_tLanguage.GetResourceString ("det_msgEntryExists");
        // The OK label is reused as the button text of the alert.
        m_sMsgBtnOK = m_tApp.m_tLanguage.GetResourceString ("det_btnOK");

        //update the display for the menu items
        if (m_menSort != null)
        {
            // Null before onCreateOptionsMenu. This method runs from onCreate and from there.
            m_menSort.setTitle(m_tApp.m_tLanguage.GetResourceString ("det_menSort"));
        }
    }
}
