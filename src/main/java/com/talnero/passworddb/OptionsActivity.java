/*
 * Shows an options screen that loads the app-wide settings from the shared application object into
 * checkboxes, text fields and a language spinner, with every visible text looked up through the
 * application's language object. onCreate binds the views, wires listeners and adapters, fills
 * them through UpdateDisplay, and then selects the current language. Choosing the startup database
 * runs a file chooser activity; input and output pass through the application's file chooser
 * settings object, which the result callback reads back. OK writes each widget's value back into
 * the settings and saves the settings file, while Cancel closes without writing.
 */
package com.talnero.passworddb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * The activity is its own click and item-selection listener, so each handler identifies the source
 * by comparing the view against the stored fields.
 */
public class OptionsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Shared application object whose settings, language, current folder and file chooser settings
     * are read and written here, so values set on this screen are visible to the rest of the app.
     */
    private BaseApplication m_tApp;
    private TextView m_lblLanguage, m_lblStartupDB, m_lblCharset;
    private EditText m_edtStartupDB;
    private AutoCompleteTextView m_edtCharset;
    private Spinner m_spinLanguage;
    /**
     * Each checkbox matches one boolean settings key of the same name, loaded in UpdateDisplay and
     * written back in StoreSettings.
     */
    private CheckBox m_chkPlainPassword, m_chkRememberPassword, m_chkAskForPasswordOnce,
                      m_chkAlwaysAskForPassword, m_chkAutoSave, m_chkShowDateFlags,
                      m_chkShowDateModifiedOnly, m_chkShowButtons, m_chkImagePreview, m_chkNewEntry;
    private Button m_btnStartupDB, m_btnOK, m_btnCancel;
    private AutoCompleteTextView m_edtNewEntry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_options);

        m_lblLanguage = findViewById(R.id.opt_lblLanguage);
        m_spinLanguage = findViewById(R.id.opt_spinLanguage);
        m_lblStartupDB = findViewById(R.id.opt_lblStartupDB);
        m_edtStartupDB = findViewById(R.id.opt_edtStartupDB);
        m_btnStartupDB = findViewById(R.id.opt_btnStartupDB);
        m_chkPlainPassword = findViewById(R.id.opt_chkPlainPassword);
        m_chkRememberPassword = findViewById(R.id.opt_chkRememberPassword);
        m_chkAskForPasswordOnce = findViewById(R.id.opt_chkAskForPasswordOnce);
        m_chkAlwaysAskForPassword = findViewById(R.id.opt_chkAlwaysAskForPassword);
        m_chkAutoSave = findViewById(R.id.opt_chkAutoSave);
        m_chkShowDateFlags = findViewById(R.id.opt_chkShowDateFlags);
        m_chkShowDateModifiedOnly = findViewById(R.id.opt_chkShowDateModifiedOnly);
        m_chkShowButtons = findViewById(R.id.opt_chkShowButtons);
        m_chkImagePreview = findViewById(R.id.opt_chkImagePreview);
        m_lblCharset = findViewById(R.id.opt_lblCharset);
        m_edtCharset = findViewById(R.id.opt_edtCharset);
        m_chkNewEntry = findViewById(R.id.opt_chkNewEntry);
        m_edtNewEntry = findViewById(R.id.opt_edtNewEntry);
        m_btnOK = findViewById(R.id.opt_btnOK);
        m_btnCancel = findViewById(R.id.opt_btnCancel);

        // Only these four views get the click listener; the other checkboxes just keep their
        // checked state until OK reads them.
        m_btnStartupDB.setOnClickListener(this);
        m_chkNewEntry.setOnClickListener(this);
        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        m_tApp = (BaseApplication)getApplication();

        // The spinner items come from a resource array, and on save the selected item's text is
        // passed to GetAbbreviationByName, so the language is stored as that abbreviation, not as
        // the displayed name.
        ArrayAdapter<CharSequence> tAdapter = ArrayAdapter.createFromResource(this,
                R.array.opt_Languages, android.R.layout.simple_spinner_item);
        m_spinLanguage.setOnItemSelectedListener(this);
        tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinLanguage.setAdapter(tAdapter);

        // The charset and new-entry fields are autocomplete boxes: the resource arrays only
        // suggest values and the user may type anything, which is why StoreSettings validates the
        // charset.
        String[] saCharsets = getResources().getStringArray(R.array.opt_edtCharset);
        ArrayAdapter<String> tAdapterCharset = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, saCharsets);
        m_edtCharset.setAdapter(tAdapterCharset);

        String[] saFormats = getResources().getStringArray(R.array.opt_edtNewEntry);
        ArrayAdapter<String> tAdapterNewEntry = new ArrayAdapter<> (this, android.R.layout.simple_list_item_1, saFormats);
        m_edtNewEntry.setAdapter(tAdapterNewEntry);

        // UpdateDisplay fills the widgets from the settings, so it must run after every view above
        // has been bound.
        UpdateDisplay();

        // The index comes from the language object and is applied after the adapter is attached,
        // so it selects an entry of the opt_Languages array.
        int index = m_tApp.m_tLanguage.GetCurrentIndex();
        m_spinLanguage.setSelection(index);
    }

    // Receives the result of the file chooser started by OpenFile()
    protected ActivityResultLauncher<Intent> StartActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // On OK the chooser has written the picked path into the shared file chooser
                    // settings, so it is copied from there rather than from the result intent.
                    if(result.getResultCode() == Activity.RESULT_OK) {
                        m_edtStartupDB.setText(m_tApp.m_tFileChooserSettings.m_sFileName);
                    }
                    else if(result.getResultCode() == Activity.RESULT_CANCELED) {
                        // A cancelled chooser clears the field, so if OK is then pressed the
                        // startup database is stored as empty.
                        m_edtStartupDB.setText("");
                    }
                }
            });

    @Override
    public void onClick(View v) {

        // The result code is set and the settings are stored before finish, so the caller that
        // started this screen sees OK only together with the saved values.
        if(v == m_btnOK) {
            setResult(Activity.RESULT_OK);
            StoreSettings();
            finish();
        }
        if(v == m_btnCancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if(v == m_btnStartupDB) {
            OpenFile();
        } else if(v == m_chkNewEntry) {
            // The new-entry text field stays editable only while its checkbox is ticked, the same
            // rule UpdateDisplay applies on load.
            m_edtNewEntry.setEnabled(m_chkNewEntry.isChecked());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Selecting a language here changes nothing at once; the choice only takes effect when
        // StoreSettings reads the spinner on OK.
        if(parent == m_spinLanguage) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Copies every widget into the settings object under fixed keys, then asks the application to
     * save the settings file and returns the result of that save.
     */
    private boolean StoreSettings() {

        // The display text of the selected item is used, not its position, and it is turned into
        // the abbreviation that is stored under Language.
        String sLanguage = m_spinLanguage.getItemAtPosition(m_spinLanguage.getSelectedItemPosition()).toString();
        String sLanguageAbbreviation = m_tApp.m_tLanguage.GetAbbreviationByName(sLanguage);

        m_tApp.m_tSettings.SetParameter("Language", sLanguageAbbreviation);
        m_tApp.m_tSettings.SetParameter("StartupDB", m_edtStartupDB.getText().toString());
        m_tApp.m_tSettings.SetParameter("PlainPassword", m_chkPlainPassword.isChecked());
        m_tApp.m_tSettings.SetParameter("RememberPassword", m_chkRememberPassword.isChecked());
        m_tApp.m_tSettings.SetParameter("AskForPasswordOnce", m_chkAskForPasswordOnce.isChecked());
        m_tApp.m_tSettings.SetParameter("AlwaysAskForPassword", m_chkAlwaysAskForPassword.isChecked());
        m_tApp.m_tSettings.SetParameter("AutoSave", m_chkAutoSave.isChecked());
        m_tApp.m_tSettings.SetParameter("ShowDateFlags", m_chkShowDateFlags.isChecked());
        m_tApp.m_tSettings.SetParameter("ShowDateModifiedOnly", m_chkShowDateModifiedOnly.isChecked());
        m_tApp.m_tSettings.SetParameter("ShowButtons", m_chkShowButtons.isChecked());
        m_tApp.m_tSettings.SetParameter("ImagePreview", m_chkImagePreview.isChecked());

        // A startup path that does not name an existing file is stored as empty, replacing the
        // value written above; for example an empty field gives new File(""), which does not
        // exist, so "" is stored.
        File tFile = new File(m_edtStartupDB.getText().toString());
        if(tFile.exists()) {
            m_tApp.m_tSettings.SetParameter("StartupDB", m_edtStartupDB.getText().toString());
        } else {
            m_tApp.m_tSettings.SetParameter("StartupDB", "");
        }

        // The current folder comes from the application object, not from any widget on this
        // screen.
        m_tApp.m_tSettings.SetParameter("CurrentFolder", m_tApp.m_sCurrentFolder);

        // An empty charset field falls back to the table's default encoding name.
        String sCharset = m_edtCharset.getText().toString();
        if(sCharset == null || sCharset.length() == 0) {
            sCharset = ClassTable.TAB_ENCODINGCHARSET;
        }

        m_tApp.m_tSettings.SetParameter("NewEntry", m_chkNewEntry.isChecked());
        m_tApp.m_tSettings.SetParameter("NewEntryValue", m_edtNewEntry.getText().toString());

        // Check if charset is supported
        try {
            // Charset.forName throws for names that are illegal or unsupported, for example a typo
            // such as "UTF-88", and newDecoder throws for charsets that cannot decode; either way
            // the catch below replaces the name with the default before it is stored.
            Charset ch = Charset.forName(sCharset);
            CharsetDecoder decoder = ch.newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPORT);
        }
        catch (Exception e) {
            sCharset = ClassTable.TAB_ENCODINGCHARSET;
        }

        m_tApp.m_tSettings.SetParameter("Charset", sCharset);

        return m_tApp.SaveSettingsFile();
    }

    /**
     * Sets up the shared file chooser settings as an open dialog on the current folder, filtered
     * to the password database extension, then launches the chooser; its result arrives later in
     * the StartActivity callback.
     */
    private void OpenFile() {

        // Start the file chooser intent (will be executed asynchronous)
        Intent tIntent = new Intent(this, FileChooserActivity.class);
        m_tApp.m_tFileChooserSettings.m_bIsOpenDialog = true;
        m_tApp.m_tFileChooserSettings.m_sFolder = m_tApp.m_sCurrentFolder;
        m_tApp.m_tFileChooserSettings.m_sExtension = BaseApplication.m_csPasswordDBExt;
        // The file name is cleared first so the callback cannot read a name left over from an
        // earlier chooser run.
        m_tApp.m_tFileChooserSettings.m_sFileName = "";
        StartActivity.launch(tIntent);
    }

    /**
     * Sets every visible text from the language object, then loads each setting into its widget,
     * using the second argument of each getter as the default.
     */
    private void UpdateDisplay() {

        setTitle(m_tApp.m_tLanguage.GetResourceString("opt_title"));
        m_lblLanguage.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblLanguage"));
        m_lblStartupDB.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblStartupDB"));
        m_chkPlainPassword.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkPlainPassword"));
        m_chkRememberPassword.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkRememberPassword"));
        m_chkAskForPasswordOnce.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkAskForPasswordOnce"));
        m_chkAlwaysAskForPassword.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkAlwaysAskForPassword"));
        m_chkAutoSave.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkAutoSave"));
        m_chkShowDateFlags.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkShowDateFlags"));
        m_chkShowDateModifiedOnly.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkShowDateModifiedOnly"));
        m_chkShowButtons.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkShowButtons"));
        m_chkImagePreview.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkImagePreview"));
        m_lblCharset.setText(m_tApp.m_tLanguage.GetResourceString("opt_lblCharset"));
        m_chkNewEntry.setText(m_tApp.m_tLanguage.GetResourceString("opt_chkNewEntry"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("opt_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("opt_btnCancel"));

        // A stored startup path is shown only if that file still exists; otherwise the field keeps
        // its text from the layout.
        String sTemp = m_tApp.m_tSettings.GetParameter("StartupDB", "");
        File tFile = new File(sTemp);
        if(tFile.exists()) {
            m_edtStartupDB.setText(sTemp);
        }
        m_chkPlainPassword.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("PlainPassword", false));
        m_chkRememberPassword.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("RememberPassword", true));
        m_chkAskForPasswordOnce.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("AskForPasswordOnce", true));
        m_chkAlwaysAskForPassword.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("AlwaysAskForPassword", true));
        m_chkAutoSave.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("AutoSave", false));
        m_chkShowDateFlags.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("ShowDateFlags", true));
        m_chkShowDateModifiedOnly.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("ShowDateModifiedOnly", true));
        m_chkShowButtons.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("ShowButtons", true));
        m_chkImagePreview.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("ImagePreview", false));
        // The charset and new-entry value fall back to constants from ClassTable and
        // BaseApplication.
        m_edtCharset.setText(m_tApp.m_tSettings.GetParameter("Charset", ClassTable.TAB_ENCODINGCHARSET));
        m_chkNewEntry.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("NewEntry", false));
        m_edtNewEntry.setText(m_tApp.m_tSettings.GetParameter("NewEntryValue", BaseApplication.m_csNewEntryValue));
        // This must come after the setChecked call above, so the field's enabled state follows the
        // loaded checkbox value.
        m_edtNewEntry.setEnabled(m_chkNewEntry.isChecked());
    }
}
