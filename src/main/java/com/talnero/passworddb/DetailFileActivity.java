package com.talnero.passworddb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one file entry: its name, stored file name, comment, dates and an optional image preview.
 * Besides editing the name and comment, it can write the stored content to a file chosen by the
 * user or to a temporary file that is opened by another app.
 */
public class DetailFileActivity extends AppCompatActivity implements View.OnClickListener
{
    private BaseApplication m_tApp; // provides access to global data of the application

    private Button     m_btnPrevious; // EDIT, selects the previous entry
    private Button     m_btnNext; // EDIT, selects the next entry
    private Button     m_btnOK; // EDIT, stores the changed data
    private Button     m_btnCancel; // EDIT, exit without storing changes
    private EditText   m_edtName; // EDIT, display the selected name of the entry
    private TextView   m_lblFileName; // LABEL, filename label
    private EditText   m_edtFileName; // EDIT, filename of the stored file
    private Button     m_btnSave; // BUTTON, saves the stored file to a folder selected by the user
    private Button     m_btnOpen; // BUTTON, opens the stored file with an external app
    private TextView   m_lblComment; // LABEL, comment label
    private EditText   m_edtComment; // EDIT, comment (changeable)
    private TextView   m_lblDateCreated; // LABEL, date created label
    private TextView   m_lblDateCreatedVal; // LABEL, display the created date
    private TextView   m_lblDateModified; // LABEL, date modified label
    private TextView   m_lblDateModifiedVal; // LABEL, display the modified date
    private ImageView  m_imgPreview; // PICTURE, preview image

    private String  m_sMsgEntryExists; // MESSAGE, entry already exists
    private String  m_sMsgBtnOK; // MESSAGE, caption of the OK button
    private String  m_sMsgErrorSave; // MESSAGE, an error occurred while saving the file
    private String  m_sMsgNoFileHandler; // MESSAGE, no app can handle this file type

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
        setContentView(R.layout.activity_detail_file);
        m_tApp = (BaseApplication) getApplication();

        // store controls
        m_edtName         = findViewById(R.id.det_edtName);
        m_lblFileName     = findViewById(R.id.det_lblFileName);
        m_edtFileName     = findViewById(R.id.det_edtFileName);
        m_btnPrevious     = findViewById(R.id.det_btnPrevious);
        m_btnNext         = findViewById(R.id.det_btnNext);
        m_btnSave         = findViewById(R.id.det_btnSave);
        m_btnOpen         = findViewById(R.id.det_btnOpen);
        m_imgPreview      = findViewById(R.id.det_imgPreview);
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
        m_btnSave.setOnClickListener(this);
        m_btnOpen.setOnClickListener(this);
        m_imgPreview.setOnClickListener(this);

        // UpdateDisplay must run first because ShowEntry reads the date flags it loads. In the
        // other order both dates would be hidden.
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
        else if (v == m_btnSave) { SaveFile(); }
        else if (v == m_btnOpen) { LoadFile(); }
        else if (v == m_imgPreview) { StartImagePreviewActivity(); }
        else if (v == m_btnPrevious)
        {
            if (m_tApp.PreviousEntryPossible() != -1) // -1: no previous entry
            {
                // Unlike the plain entry view, only the result 4 lets this activity show the
                // neighbour itself. Every other value except -1 returns to the tree view through
                // m_tProgramState.
                if (m_tApp.PreviousEntryPossible() == ClassTree.TREE_ICONINDEX_FILE) // only show the previous detail entry instantly
                {
                    // The index must change before ShowEntry, which reads it. Edits in the fields
                    // are overwritten, not stored.
                    m_tApp.m_iCurrentIndex--; // show the previous detail entry instantly
                    ShowEntry();
                }
                else  // instant display of the previous entry is not possible
                {
                    // setResult comes before finish so the result is delivered. The state is set
                    // before finish so it is in place when this activity ends.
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
                if (m_tApp.NextEntryPossible() == ClassTree.TREE_ICONINDEX_FILE) // only show the next detail entry instantly
                {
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
    // LoadFile
    // write the stored file to a temporary file in the cache and open it
    // ---------------------------------------------------------------------
    private void LoadFile()
    {
        Context localContext =  getApplicationContext();
        String sFileName = m_edtFileName.getText().toString(); // current filename
        // With an empty file name nothing happens and no temporary file is created.
        if ((sFileName != null) && (sFileName.length() > 0)) // a filename is set
        {
            // create an unique filename by adding a timestamp to store temporary files
            String sExtension = m_tApp.m_tClassFile.GetFileExtension(sFileName);
            // Locale.US keeps the timestamp digits ASCII whatever the device locale. With this
            // pattern, names differ only when the files are created in different seconds.
            String sDateLocal = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            // The extension from GetFileExtension is appended as it comes, with no separator added
            // here, so the temporary name keeps the type of the stored file.
            String sTempFile = localContext.getExternalCacheDir() + "/" + BaseApplication.m_csTempFile + sDateLocal + sExtension;
            // add the temporary filename to the list
            m_tApp.AddToCache(sTempFile);
            // store the binary file content to a file in the local file system
            if (m_tApp.m_tMainDB.GetValueAsFile(ClassTree.TREE_INDEX_DATA, m_tApp.m_iCurrentIndex, sTempFile))
            { m_tApp.m_tClassFile.ExecuteFileIntent(sTempFile, m_sMsgNoFileHandler); }
        }
    }

    // ---------------------------------------------------------------------
    // SaveFile
    // save the file to a folder selected by the user
    // ---------------------------------------------------------------------
    public void SaveFile()
    {
        // set the current folder, filename, extension and the mode
        m_tApp.m_tFileChooserSettings.m_sFolder = m_tApp.m_sCurrentFolder; // default folder
        // The current file name is offered as the suggested target name.
        m_tApp.m_tFileChooserSettings.m_sFileName = m_edtFileName.getText().toString();
        m_tApp.m_tFileChooserSettings.m_sExtension = ""; // show all files
        m_tApp.m_tFileChooserSettings.m_bIsOpenDialog = false; // save dialog
        // open filechooser activity (to select the target file)
        Intent tIntent = new Intent(this, FileChooserActivity.class);
        // set result listener
        StartActivity.launch(tIntent);
    } // listener is called when the FileChooserActivity returns

    // ---------------------------------------------------------------------
    // StoreFile
    // write the file content of the current entry to the given file
    // ---------------------------------------------------------------------
    public void StoreFile(String sFileName)
    {
        int iIndex = m_tApp.m_iCurrentIndex; // current tree index
        // write the file content from the database to the file
        if (!m_tApp.m_tMainDB.GetValueAsFile(ClassTree.TREE_INDEX_DATA, iIndex, sFileName))
        {
            // the file could not be written: inform the user
            AlertDialog.Builder tAlertBox = new AlertDialog.Builder(this); // create the alert box
            // No separator is inserted, so the text of m_sMsgErrorSave must end with its own space
            // or punctuation.
            tAlertBox.setMessage(m_sMsgErrorSave + sFileName);
            tAlertBox.setNeutralButton(m_sMsgBtnOK, null); // add OK button
            tAlertBox.show(); // display the alert box
        }
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity is started, as
     * registerForActivityResult requires. Registering later, for example in a click handler,
     * throws.
     */
    protected ActivityResultLauncher<Intent> StartActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    // Only RESULT_OK writes the file. A cancelled chooser leaves everything
                    // unchanged.
                    if (result.getResultCode() == RESULT_OK)
                    {
                        StoreFile(m_tApp.m_tFileChooserSettings.m_sFileName);
                    }
                    else if (result.getResultCode() == RESULT_CANCELED) { }
                }
            });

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
        // Taken from the field after setText, so StoreEntry compares against the displayed text.
        m_sOldName = m_edtName.getText().toString();
        // display the file name
        m_edtFileName.setText(m_tApp.m_tMainDB.GetPassword(iCurrentIndex));
        // if the file is an image: display it in the preview
        ShowImagePreview();
        // display the comment
        m_edtComment.setText(m_tApp.m_tMainDB.GetUser(iCurrentIndex));
        // display the creation data
        sDate = m_tApp.m_tMainDB.GetDateCreated(iCurrentIndex);
        // With the default settings (both flags true) only the modification date is shown. A null
        // or empty date also hides its labels.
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
        if  ((sNameNew != null) && (sNameNew.length() > 0))
        {
            // Only the two-character sequence "<>" is removed; a lone "<" or ">" stays.
            sNameNew = sNameNew.replace("<>","");
            m_edtName.setText(sNameNew);
        }
        // The stripped name is compared, so "a<>bc" typed over "abc" counts as unchanged and no
        // rename is requested.
        if (!sNameNew.equals(m_sOldName)) // check if the name has changed
        {
            // Check if an entry or folder already exists
            sFolder = m_tApp.m_tMainDB.GetReplacedEntryName(iCurrentIndex, sNameNew);
            // A refused rename returns before SetUser, so the comment is not stored and the
            // activity stays open.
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
    // ShowImagePreview
    // displays the preview image
    // return: true, if it could be retrieved successfully
    // ---------------------------------------------------------------------
    private boolean ShowImagePreview()
    {
        int iIndex = m_tApp.m_iCurrentIndex; // current entry
        try
        {
            // With previews switched off, the preview is hidden without loading the stored
            // content.
            if (!m_tApp.m_bImagePreview) { m_imgPreview.setVisibility(View.GONE); }
            else
            {
                // it is a file entry: get the type from the filename
                String sFileName = m_tApp.m_tMainDB.GetPassword(iIndex);
                // check if it can be displayed as an image
                if (m_tApp.HasImageExtension(sFileName))
                {
                    // The whole stored content is loaded into memory to decode the preview.
                    byte[] btImageData = m_tApp.m_tMainDB.GetValueAsStream(ClassTree.TREE_INDEX_DATA, iIndex);
                    // decodeByteArray returns null for data it cannot decode, which leaves the
                    // preview empty. A null array throws here and is caught below, which hides the
                    // preview and returns false.
                    Bitmap tPreview = BitmapFactory.decodeByteArray(btImageData, 0, btImageData.length);
                    m_imgPreview.setImageBitmap(tPreview);
                    m_imgPreview.setVisibility(View.VISIBLE);
                    return true;
                }
                else { m_imgPreview.setVisibility(View.GONE); }
            }
        }
        catch (Exception e) { m_imgPreview.setVisibility(View.GONE); }
        // Also reached after any exception, so false covers both "not an image" and a failed read
        // or decode.
        return false;
    }

    // ---------------------------------------------------------------------
    // StartImagePreviewActivity
    // start the preview activity
    // ---------------------------------------------------------------------
    private void StartImagePreviewActivity()
    {
        // start preview picture activity (to display the stored image)
        Intent tIntent = new Intent(this, PreviewImageActivity.class);
        // set result listener
        StartActivity.launch(tIntent);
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
        m_lblFileName.setText(m_tApp.m_tLanguage.GetResourceString("det_lblFileName"));
        m_btnSave.setText(m_tApp.m_tLanguage.GetResourceString("det_btnSave"));
        m_btnOpen.setText(m_tApp.m_tLanguage.GetResourceString("det_btnOpen"));
        m_lblComment.setText(m_tApp.m_tLanguage.GetResourceString("det_lblComment"));
        m_lblDateCreated.setText(m_tApp.m_tLanguage.GetResourceString("det_lblDateCreated"));
        m_lblDateModified.setText(m_tApp.m_tLanguage.GetResourceString("det_lblDateModified"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("det_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("det_btnCancel"));
        // load messages
        m_sMsgEntryExists   = m_tApp.m_tLanguage.GetResourceString("det_msgEntryExists");
        m_sMsgNoFileHandler = m_tApp.m_tLanguage.GetResourceString("det_msgErrorNoFileHandler");
        m_sMsgErrorSave     = m_tApp.m_tLanguage.GetResourceString("det_app_msgErrorSave");
        m_sMsgBtnOK         = m_tApp.m_tLanguage.GetResourceString("det_btnOK");
    }

}
