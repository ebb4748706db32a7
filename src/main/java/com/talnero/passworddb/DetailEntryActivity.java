package com.talnero.passworddb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits the name and comment of the entry at m_tApp.m_iCurrentIndex and reports RESULT_OK or
 * RESULT_CANCELED to the caller. On RESULT_OK the caller stores the data of the entry.
 */
public class DetailEntryActivity extends AppCompatActivity implements View.OnClickListener
{
    private BaseApplication m_tApp; // provides access to global data of the application

    private Button     m_btnPrevious; // EDIT, selects the previous entry
    private Button     m_btnNext; // EDIT, selects the next entry
    private Button     m_btnOK; // EDIT, stores the changed data
    private Button     m_btnCancel; // EDIT, exit without storing changes
    private ImageView  m_imgType; // EDIT, display type of entry (folder or entry)
    private EditText   m_edtName; // EDIT, display the selected name (changeable)
    private TextView   m_lblComment; // LABEL, comment label
    private EditText   m_edtComment; // EDIT, comment (changeable)
    private TextView   m_lblDateCreated; // LABEL, date created label
    private TextView   m_lblDateCreatedVal; // LABEL, display the created date
    private TextView   m_lblDateModified; // LABEL, date modified label
    private TextView   m_lblDateModifiedVal; // LABEL, display the modified date

    private String  m_sMsgBtnOK; // MESSAGE, caption of the OK button
    private String  m_sMsgEntryExists; // MESSAGE, entry already exists

    private boolean m_bShowDateFlags; // flag, display the creation/modification date
    private boolean m_bShowDateModifiedOnly; // flag, only display the modification date
    private String  m_sOldName; // name of the entry before possible editing

    // #####################################################################
    // ################################ METHODS ############################
    // #####################################################################

    // ---------------------------------------------------------------------
    // onCreate
    // implementation of the onCreate method
    // ---------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_entry);
        m_tApp = (BaseApplication) getApplication();

        // store controls
        m_imgType         = findViewById(R.id.det_imgType);
        m_edtName         = findViewById(R.id.det_edtName);
        m_btnPrevious     = findViewById(R.id.det_btnPrevious);
        m_btnNext         = findViewById(R.id.det_btnNext);
        m_lblComment      = findViewById(R.id.det_lblComment);
        m_edtComment      = findViewById(R.id.det_edtComment);
        m_lblDateCreated  = findViewById(R.id.det_lblDateCreated);
        m_lblDateCreatedVal = findViewById(R.id.det_lblDateCreatedVal);
        m_lblDateModified = findViewById(R.id.det_lblDateModified);
        m_lblDateModifiedVal = findViewById(R.id.det_lblDateModifiedVal);
        m_btnOK           = findViewById(R.id.det_btnOK);
        m_btnCancel       = findViewById(R.id.det_btnCancel);

        // register listeners
        m_btnPrevious.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        // UpdateDisplay must run first because it loads the date flags that ShowEntry reads. In
        // the other order both flags would still be false and both dates would be hidden.
        UpdateDisplay();
        ShowEntry();
    }

    // ---------------------------------------------------------------------
    // onClick
    // implementation of the onClick method
    // ---------------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        if (v == m_btnOK)
        {
            if (StoreEntry()) // the changes for the current entry are valid
            {
                setResult(RESULT_OK); // store data of the entry when this activity finishes
                finish();
            }
        }
        else if (v == m_btnCancel)
        {
            setResult(RESULT_CANCELED); // cancel without storing the changed data
            finish();
        }
        else if (v == m_btnPrevious)
        {
            // Only the results 2 and 0 let this activity show the neighbour itself. Any other
            // value except -1 hands the move to the tree view through m_tProgramState, and -1 does
            // nothing. The check assumes each call returns the same value.
            if (m_tApp.PreviousEntryPossible() != -1) // -1: no previous entry
            {
                if ((m_tApp.PreviousEntryPossible() == ClassTree.TREE_ICONINDEX_ENTRY) || (m_tApp.PreviousEntryPossible() == ClassTree.TREE_ICONINDEX_FOLDER))
                {
                    // The index must change before ShowEntry, which reads it. Edits in the fields
                    // are overwritten, not stored.
                    m_tApp.m_iCurrentIndex--; // show the previous detail entry instantly
                    ShowEntry();
                }
                else  // instant display of the previous entry is not possible
                {
                    // setResult has to come before finish so the result reaches the caller. The
                    // program state is set before finish so it is in place when this activity
                    // ends.
                    setResult(RESULT_CANCELED); // leave without storing the changes and ...
                    m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_PREVIOUSENTRY;
                    // return to the tree view activity
                    finish(); // this also causes showing the detail data of the previous entry
                }
            }
        }
        else if (v == m_btnNext)
        {
            if (m_tApp.NextEntryPossible() != -1) // -1: no next entry
            {
                if ((m_tApp.NextEntryPossible() == ClassTree.TREE_ICONINDEX_ENTRY) || (m_tApp.NextEntryPossible() == ClassTree.TREE_ICONINDEX_FOLDER))
                {
                    // As for the previous entry, the index must change before ShowEntry reads it.
                    m_tApp.m_iCurrentIndex++; // show the next detail entry instantly
                    ShowEntry();
                }
                else  // instant display of the next entry is not possible
                {
                    setResult(RESULT_CANCELED); // leave without storing the changes and ...
                    m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NEXTENTRY;
                    // return to the tree view activity
                    finish(); // this also causes showing the detail data of the next entry
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // ShowEntry
    // display the data of the selected entry in the control elements of the activity
    // ---------------------------------------------------------------------
    public void ShowEntry()
    {
        String sDate;         // stores the formatted date / time
        int iCurrentIndex = m_tApp.m_iCurrentIndex; // avoid call overhead

        // display the name
        m_edtName.setText(m_tApp.m_tMainDB.GetEntryName(iCurrentIndex));
        // display an icon as the entry type
        m_imgType.setImageResource(R.drawable.ic_entry_entry); // standard image
        // The standard icon is set first so a folder icon does not remain when moving from a
        // folder to an entry. An image index of 0 selects the folder icon.
        if (m_tApp.m_tMainDB.GetImageIndex(iCurrentIndex) == ClassTree.TREE_ICONINDEX_FOLDER)
        { m_imgType.setImageResource(R.drawable.ic_entry_folder); } // folder image
        // display the fields
        m_sOldName = m_edtName.getText().toString();
        m_edtComment.setText(m_tApp.m_tMainDB.GetUser(iCurrentIndex));
        // display the creation data
        sDate = m_tApp.m_tMainDB.GetDateCreated(iCurrentIndex);
        // With the default settings (both flags true) the creation date is hidden and only the
        // modification date is shown. A null or empty date also hides its labels.
        if (m_bShowDateFlags && !m_bShowDateModifiedOnly && (sDate != null) && (sDate.length() != 0))
        {
            m_lblDateCreatedVal.setText(sDate);
            m_lblDateCreated.setVisibility(View.VISIBLE);
            m_lblDateCreatedVal.setVisibility(View.VISIBLE);
        }
        else  // don't show the creation date
        {
            m_lblDateCreated.setVisibility(View.GONE);
            m_lblDateCreatedVal.setVisibility(View.GONE);
        }
        // display the modification data
        sDate = m_tApp.m_tMainDB.GetDateModified(iCurrentIndex);
        if (m_bShowDateFlags && (sDate != null) && (sDate.length() != 0))
        {
            m_lblDateModifiedVal.setText(sDate);
            m_lblDateModified.setVisibility(View.VISIBLE);
            m_lblDateModifiedVal.setVisibility(View.VISIBLE);
        }
        else  // don't show the modification date
        {
            m_lblDateModified.setVisibility(View.GONE);
            m_lblDateModifiedVal.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------------
    // StoreEntry
    // store the changed data in the internal database
    // ---------------------------------------------------------------------
    public boolean StoreEntry()
    {
        String sFolder; // defines the replaced folder name
        int iCurrentIndex = m_tApp.m_iCurrentIndex; // shortcut
        String sNameNew = m_edtName.getText().toString();   // get the new entry name
        // remove illegal characters
        if ((sNameNew != null) && (sNameNew.length() > 0))
        {
            // Only the two-character sequence "<>" is removed; a lone "<" or ">" stays in the
            // name.
            sNameNew = sNameNew.replace("<>", "");
            m_edtName.setText(sNameNew);
        }
        // The stripped name is compared, so typing "a<>bc" over "abc" counts as unchanged and no
        // rename is requested.
        if (!sNameNew.equals(m_sOldName)) // check if the name has changed
        {
            // Check if an entry or folder already exists
            sFolder = m_tApp.m_tMainDB.GetReplacedEntryName(iCurrentIndex, sNameNew);
            // A refused rename returns before SetUser, so the comment is not stored either and the
            // activity stays open for correction.
            if (!m_tApp.m_tMainDB.SetFolder(sFolder, iCurrentIndex)) // request name change
            {
                m_tApp.ShowAlertMessage(m_sMsgEntryExists + " " + sNameNew, m_sMsgBtnOK, this);
                return false; // don't (immediately) finish the current activity
            }
        }
        // store the other values in the database
        m_tApp.m_tMainDB.SetUser(iCurrentIndex, m_edtComment.getText().toString());
        return true;
    }

    // ---------------------------------------------------------------------
    // UpdateDisplay
    // update the titles and texts of the controls in the layout ressource
    // ---------------------------------------------------------------------
    private void UpdateDisplay()
    {
        // get parameters from the settings file
        m_bShowDateFlags         = m_tApp.m_tSettings.GetParameterAsBoolean("ShowDateFlags", true);
        m_bShowDateModifiedOnly  = m_tApp.m_tSettings.GetParameterAsBoolean("ShowDateModifiedOnly", true);
        // activity title
        setTitle(m_tApp.m_tLanguage.GetResourceString("det_title"));
        // control elements
        m_lblComment.setText(m_tApp.m_tLanguage.GetResourceString("det_lblComment"));
        m_lblDateCreated.setText(m_tApp.m_tLanguage.GetResourceString("det_lblDateCreated"));
        m_lblDateModified.setText(m_tApp.m_tLanguage.GetResourceString("det_lblDateModified"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("det_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("det_btnCancel"));
        // load messages
        m_sMsgEntryExists = m_tApp.m_tLanguage.GetResourceString("det_msgEntryExists");
        // The alert button reuses the caption of the OK button.
        m_sMsgBtnOK       = m_tApp.m_tLanguage.GetResourceString("det_btnOK");
    }
}
