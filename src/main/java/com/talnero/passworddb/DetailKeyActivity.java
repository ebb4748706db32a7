package com.talnero.passworddb;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits the key entry at m_tApp.m_iCurrentIndex: name, user, password and comment, with the
 * creation and modification dates shown according to the settings. Previous and Next step through
 * neighbouring entries, or hand back to the calling list when the neighbour is of another kind.
 */
public class DetailKeyActivity extends AppCompatActivity implements View.OnClickListener
{
    //definitions and variables for the interface
    private Button m_btnOK, m_btnCancel;
    private Button m_btnShowPassword, m_btnCopyUserName, m_btnCopy, m_btnPrevious, m_btnNext;
    private EditText m_edtName, m_edtUser, m_edtPassword, m_edtComment;
    private MenuItem m_menGenerator;
    private TextView m_lblUser, m_lblPassword, m_lblComment;
    private TextView m_lblDateCreated, m_lblDateCreatedVal, m_lblDateModified, m_lblDateModifiedVal;

    private String m_sOldName;

    private boolean m_bShowDateFlags;
    private boolean m_bShowDateModifiedOnly;
    private boolean m_bShowPassword;

    private String m_sMsgEntryExists, m_sMsgBtnOK;

    //other variables
    private BaseApplication m_tApp;

    //activity definition for generator
    protected ActivityResultLauncher<Intent> StartActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>(){
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    // The generated password comes back through the shared application object, not
                    // the result Intent. Only a non-empty value replaces the field. A cancelled
                    // generator leaves the field unchanged.
                    if (activityResult.getResultCode() == RESULT_OK)
                    {
                        if (m_tApp.m_sGeneratedPassword != null && m_tApp.m_sGeneratedPassword.length() != 0)
                        {
                            //use the generated password
                            m_edtPassword.setText(m_tApp.m_sGeneratedPassword);
                        }
                    }
                    else if (activityResult.getResultCode() == RESULT_CANCELED)
                    {
                        //cancel the generator
                    }
                }});

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Create class
        super.onCreate (savedInstanceState);

        //create the interface, initialize the display properties, and display the field contents
        setContentView(R.layout.activity_detail_key);
        // Must be set first: UpdateDisplay, ShowEntry and the result callback all go through
        // m_tApp.
        m_tApp = (BaseApplication) getApplication();
        m_edtName       = findViewById(R.id.det_edtName);
        m_btnPrevious   = findViewById(R.id.det_btnPrevious);
        m_btnNext       = findViewById(R.id.det_btnNext);
        m_lblUser       = findViewById(R.id.det_lblUser);
        m_edtUser       = findViewById(R.id.det_edtUser);
        m_btnCopyUserName = findViewById(R.id.det_btnCopyUserName);
        m_lblPassword   = findViewById(R.id.det_lblPassword);
        m_edtPassword   = findViewById(R.id.det_edtPassword);
        m_btnShowPassword = findViewById(R.id.det_btnShowPassword);
        m_btnCopy       = findViewById(R.id.det_btnCopy);
        m_lblComment    = findViewById(R.id.det_lblComment);
        m_edtComment    = findViewById(R.id.det_edtComment);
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
        m_btnCopyUserName.setOnClickListener(this);
        m_btnShowPassword.setOnClickListener(this);
        m_btnCopy.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        //initialize everything
        m_bShowPassword = false;
        // Must run before ShowEntry, which reads the date flags set here. It may also replace the
        // false above with the PlainPassword setting. The menu does not exist yet, so its title is
        // set when onCreateOptionsMenu calls this again.
        UpdateDisplay();
        //display the content
        ShowEntry();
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
        getMenuInflater().inflate(R.menu.detail_key, menu);

        //store menu entries
        m_menGenerator = menu.findItem(R.id.det_menGenerator);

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
        int id = item.getItemId();

        //handle settings menu selections
        if (id == R.id.det_menGenerator)
        {
            //move to the generator screen
            tChangeScreen = new Intent(DetailKeyActivity.this, GeneratorActivity.class);
            StartActivity.launch(tChangeScreen);
        }
        // True is returned for every item, so unhandled items are reported as consumed too.
        return true;
    }

    /*
        handle any buttons created on the surface

        input:      view that was clicked
    */
    @Override
    public void onClick(View v)
    {
        //intercept with the buttons
        if (v == m_btnShowPassword)
        {
            //toggle the showing of the internal password
            m_bShowPassword = !m_bShowPassword;
            ShowPassword(m_bShowPassword);
        }
        else if (v == m_btnOK)
        {
            //go back to the displaying activity
            if (StoreEntry())
            {
                // Finishes only when StoreEntry succeeded. After a rejected name the activity
                // stays open behind the alert.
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
        else if (v == m_btnCopy)
        {
            //copy the password to the clipboard
            CopyPassword();
        }
        else if (v == m_btnCopyUserName)
        {
            //copy the user name to the clipboard
            CopyUserName();
        }
        else if (v == m_btnPrevious)
        {
            //move to the previous entry if possible
            if (m_tApp.PreviousEntryPossible() != -1)
            {
                //check if a movement is possible within the current activity (3: key entry)
                if (m_tApp.PreviousEntryPossible() == ClassTree.TREE_ICONINDEX_KEY)
                {
                    //move to the previous index, update the display and update the displayed content
                    m_tApp.m_iCurrentIndex--;
                    // Moving within this activity does not call StoreEntry, so unsaved edits on
                    // the current entry are replaced by the neighbour's values.
                    ShowEntry();
                }
                else
                {
                    //move to the main list and use the previous entry
                    setResult(RESULT_CANCELED);
                    // Set before finish so the calling list knows to open the previous entry.
                    // RESULT_CANCELED tells it nothing was saved here.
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
                //check if a movement is possible within the current activity (3: key entry)
                if (m_tApp.NextEntryPossible() == ClassTree.TREE_ICONINDEX_KEY)
                {
                    //move to the next index, update the display and update the displayed content
                    m_tApp.m_iCurrentIndex++;
                    // As with Previous, edits of the current entry are not stored before the index
                    // moves.
                    ShowEntry();
                }
                else
                {
                    //move to the main list and use the next entry
                    setResult(RESULT_CANCELED);
                    // Set before finish so the calling list opens the next entry instead of
                    // treating this as a plain cancel.
                    m_tApp.m_tProgramState = BaseApplication.PROGRAM_STATE.STATE_NEXTENTRY;
                    finish();
                }
            }
        }
    }

    /*
        handle the copying of the password

    */
    public void CopyPassword()
    {
        //store the internal password in the clipboard
        SetClipboard(m_edtPassword.getText().toString());
    }

    /*
        handle the copying of the user name

    */
    public void CopyUserName()
    {
        //store the user name in the clipboard
        SetClipboard(m_edtUser.getText().toString());
    }

    /*
        write the given string into the clipboard

        input:      content to be copied
    */
    public void SetClipboard(String text)
    {
        //write the text into the clipboard
        try
        {
            // Any failure, including a null service, is caught and ignored, so the copy then does
            // nothing. The clip carries the fixed label "label".
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        }
        catch (Exception tError)
        {
            //could not write to the clipboard, ignore it
        }
    }

    /*
        show the content of the current key entry
    */
    public void ShowEntry()
    {
        int iEntry;
        String sDateCreated, sDateModified;

        //retrieve the database entry in the main list
        iEntry = m_tApp.m_iCurrentIndex;
        m_edtName.setText(m_tApp.m_tMainDB.GetEntryName(iEntry));
        // Read back from the field instead of using the entry name, so it compares equal to what
        // StoreEntry reads from getText when the name was not edited.
        m_sOldName = m_edtName.getText().toString();

        //store the main entries
        m_edtUser.setText(m_tApp.m_tMainDB.GetUser(iEntry));
        m_edtPassword.setText(m_tApp.m_tMainDB.GetPassword(iEntry));
        m_edtComment.setText(m_tApp.m_tMainDB.GetComment(iEntry));
        sDateCreated = m_tApp.m_tMainDB.GetDateCreated(iEntry);
        // With both settings at their default of true, the creation date stays hidden and only the
        // modification date can appear. It is also hidden when the value is null or empty.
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
        // Shown whenever the date flags are on and the value is non-empty, whatever
        // ShowDateModifiedOnly says.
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
        store the content of the current key entry
    */
    public boolean StoreEntry()
    {
        // Nothing is written when a rename is rejected. The name check returns false before user,
        // password and comment are stored, and the activity stays open. An unchanged name skips
        // SetFolder entirely.
        int iEntry;
        String sName, sReplacedName;

        //retrieve the database entry in the main list
        iEntry = m_tApp.m_iCurrentIndex;

        //check the entry for non-allowed characters
        sName = m_edtName.getText().toString();
        // The field text is never null, so this only skips empty names. Removal is a single pass:
        // "a<>b" becomes "ab", but "<<>>" becomes "<>". The cleaned name is written back so the
        // user sees what is checked.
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
                // The alert shows the name as typed, not the value from GetReplacedEntryName that
                // SetFolder was given.
                return false;
            }
        }

        // User, password and comment are written on every successful OK, whether changed or not.
        m_tApp.m_tMainDB.SetUser(iEntry,m_edtUser.getText().toString());
        m_tApp.m_tMainDB.SetPassword(iEntry,m_edtPassword.getText().toString());
        m_tApp.m_tMainDB.SetComment(iEntry,m_edtComment.getText().toString());

        //the old value was overwritten, return success
        return true;
    }

    /**
     * TYPE_CLASS_TEXT alone shows the text, and adding TYPE_TEXT_VARIATION_PASSWORD masks it.
     * Changing the input type moves the cursor, hence the refresh afterwards.
     */
    private void ShowPassword(boolean bShow)
    {
        if (bShow == true)
        {
            //show the password as plain text
            m_edtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        else
        {
            //hide the password
            m_edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        //update the cursor positioning at the end
        RefreshPasswordSelection();
    }

    //refresh the positioning of the password at the end
    private void RefreshPasswordSelection()
    {
        String sText;

        //get the text for the password
        sText = m_edtPassword.getText().toString();

        //select the last position to place the cursor at last
        if (sText != null && sText.length() > 0)
        {
            // Skipped for empty text. Otherwise the cursor goes after the last character.
            m_edtPassword.setSelection(sText.length());
        }
    }

    //update the display after the corresponding values have changed
    private void UpdateDisplay()
    {
        //update the date flags
        m_bShowDateFlags = m_tApp.m_tSettings.GetParameterAsBoolean ("ShowDateFlags", true);
        m_bShowDateModifiedOnly = m_tApp.m_tSettings.GetParameterAsBoolean ("ShowDateModifiedOnly", true);

        //update the display for the text fields
        setTitle(m_tApp.m_tLanguage.GetResourceString ("det_title"));
        m_lblUser.setText(m_tApp.m_tLanguage.GetResourceString ("det_lblUser"));
        m_btnCopyUserName.setText(m_tApp.m_tLanguage.GetResourceString ("det_btnCopy"));
        m_lblPassword.setText(m_tApp.m_tLanguage.GetResourceString ("det_lblPassword"));
        m_btnCopy.setText(m_tApp.m_tLanguage.GetResourceString ("det_btnCopy"));
        m_lblComment.setText(m_tApp.m_tLanguage.GetResourceString ("det_lblComment"));
        m_lblDateCreated.setText(m_tApp.m_tLanguage.GetResourceString ("det_lblDateCreated"));
        m_lblDateModified.setText(m_tApp.m_tLanguage.GetResourceString ("det_lblDateModified"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString ("det_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString ("det_btnCancel"));

        //update the messages for later output
        m_sMsgEntryExists = m_tApp.m_tLanguage.GetResourceString ("det_msgEntryExists");
        // The OK button label also serves as the button text of the alert in StoreEntry.
        m_sMsgBtnOK = m_tApp.m_tLanguage.GetResourceString ("det_btnOK");

        //update the display for the menu items
        if (m_menGenerator != null)
        {
            // Null until onCreateOptionsMenu has run, and this method is called from both places.
            m_menGenerator.setTitle(m_tApp.m_tLanguage.GetResourceString ("det_menGenerator"));
        }

        //check if the plain password is to be shown
        m_bShowPassword = m_tApp.m_tSettings.GetParameterAsBoolean ("PlainPassword", false);
        //enable the visibility of the password
        if (m_bShowPassword == true)
        {
            // Every call re-reads PlainPassword, so when this runs again from onCreateOptionsMenu
            // the show state follows the setting, not the last toggle. When the setting is false
            // the field keeps the input type from the layout.
            ShowPassword(m_bShowPassword);
        }
    }

}
