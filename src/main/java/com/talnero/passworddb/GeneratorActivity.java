/*
 * Lets the user build a password from four editable character sets and a length, then hands the
 * result back to the activity that opened this screen. Each set has a checkbox that switches it on
 * or off. onCreate binds the controls and calls UpdateDisplay, which sets the translated captions,
 * reloads the sets, switches and length from the application settings, and clears the shared
 * m_sGeneratedPassword. Generate runs GeneratePassword, which shows a new password and writes the
 * current form back to the settings through StoreGeneratorSettings, so the next opening starts
 * from the same choices. OK puts a non-empty password into the application's m_sGeneratedPassword
 * and then returns RESULT_OK; no intent extras carry it.
 */
package com.talnero.passworddb;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GeneratorActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Shared application object that holds the language strings, the settings store and
     * m_sGeneratedPassword, the field this screen uses to pass its result out.
     */
    private BaseApplication m_tApp;

    private TextView m_lblPassword;
    private EditText m_edtPassword;
    private Button m_btnCopy;
    private TextView m_lblLength;
    private EditText m_edtLength;
    private Button m_btnGenerate;
    private CheckBox m_chkUpperCase;
    private EditText m_edtUpperCase;
    private CheckBox m_chkLowerCase;
    private EditText m_edtLowerCase;
    private CheckBox m_chkNumbers;
    private EditText m_edtNumbers;
    private CheckBox m_chkNonAlpha;
    private EditText m_edtNonAlpha;
    private Button m_btnOK;
    private Button m_btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generator);

        // Link to the application
        m_tApp = (BaseApplication) getApplication();

        // Every control on the form
        m_lblPassword = findViewById(R.id.gen_lblPassword);
        m_edtPassword = findViewById(R.id.gen_edtPasswd);
        m_btnCopy = findViewById(R.id.gen_btnCopy);
        m_lblLength = findViewById(R.id.gen_lblLength);
        m_edtLength = findViewById(R.id.gen_edtLength);
        m_btnGenerate = findViewById(R.id.gen_btnGenerate);
        m_chkUpperCase = findViewById(R.id.gen_chkUpperCase);
        m_edtUpperCase = findViewById(R.id.gen_edtUpperCase);
        m_chkLowerCase = findViewById(R.id.gen_chkLowerCase);
        m_edtLowerCase = findViewById(R.id.gen_edtLowerCase);
        m_chkNumbers = findViewById(R.id.gen_chkNumbers);
        m_edtNumbers = findViewById(R.id.gen_edtNumbers);
        m_chkNonAlpha = findViewById(R.id.gen_chkNonAlpha);
        m_edtNonAlpha = findViewById(R.id.gen_edtNonAlpha);
        m_btnOK = findViewById(R.id.gen_btnOK);
        m_btnCancel = findViewById(R.id.gen_btnCancel);

        // Create the triggers, and internal events
        m_btnCopy.setOnClickListener(this);
        // Only the four buttons get listeners; the checkboxes and text fields are read only when
        // Generate or OK is pressed.
        m_btnGenerate.setOnClickListener(this);
        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        // Fill the initial password length
        m_edtLength.setText(String.valueOf(BaseApplication.m_ciDefaultPwdLen));

        // Update the display
        UpdateDisplay();
    }

    @Override
    public void onClick(View view)
    {
        String sPassword;

        // Views are matched by identity against the buttons registered in onCreate, so a click
        // from any other view does nothing.
        if(view == m_btnGenerate)
        {
            GeneratePassword();
        }
        else if(view == m_btnCopy)
        {
            CopyPassword();
        }
        else if(view == m_btnOK)
        {
            // If no password was generated, then return
            sPassword = m_edtPassword.getText().toString();
            // With an empty field the activity stays open and the shared field is not touched, so
            // OK does nothing until a password has been generated or typed.
            if((sPassword == null) || (sPassword.length() <= 0)) return;

            // Save the password and exit
            m_tApp.m_sGeneratedPassword = sPassword;
            // The result is set only after the password is stored in the application object, so
            // the caller's callback can read the password there once it sees RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
        else if(view == m_btnCancel)
        {
            // Cancel leaves m_sGeneratedPassword as the empty string set by UpdateDisplay, so the
            // caller receives no password.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    // Generate a password from the provided parameters
    private void GeneratePassword()
    {
        ClassPasswordGenerator tPassGen;
        String sValue;
        String sPassword;
        int iLength;

        // This class generates the password
        tPassGen = new ClassPasswordGenerator();

        // The length of the generated password
        sValue = m_edtLength.getText().toString();
        // An empty or unreadable length field becomes 8, and zero or negative values are also
        // forced to 8 below, so "0" or "-5" both give an 8 character password.
        if((sValue == null) || (sValue.length() == 0))
        {
            iLength = BaseApplication.m_ciDefaultPwdLen;
        }
        else
        {
            // Integer.valueOf accepts only an optional sign followed by digits. Input such as
            // "12a", " 12" or a number beyond the int range throws, and the length falls back to
            // the default.
            try { iLength = Integer.valueOf(sValue); }
            catch(NumberFormatException e) { iLength = BaseApplication.m_ciDefaultPwdLen; }
        }
        if(iLength <= 0) iLength = BaseApplication.m_ciDefaultPwdLen;

        // Generate and display the password
        sPassword = tPassGen.GeneratePassword(m_edtUpperCase.getText().toString(), m_chkUpperCase.isChecked(),
                m_edtLowerCase.getText().toString(), m_chkLowerCase.isChecked(), m_edtNumbers.getText().toString(),
                m_chkNumbers.isChecked(), m_edtNonAlpha.getText().toString(), m_chkNonAlpha.isChecked(), iLength);
        // The password is only shown here; it reaches the caller when OK is pressed. The user can
        // also edit it by hand before then.
        m_edtPassword.setText(sPassword);

        // Store the settings for this generation
        StoreGeneratorSettings();
    }

    // Copy the password to the clipboard
    public void CopyPassword()
    {
        ClipboardManager clipboard;
        ClipData clip;

        // Copies whatever the password field holds, even an empty string, and replaces the system
        // clipboard's primary clip. "simple text" is only the clip's label, not its content.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip = ClipData.newPlainText("simple text", m_edtPassword.getText().toString());
        clipboard.setPrimaryClip(clip);
    }

    // Store the generator settings
    private boolean StoreGeneratorSettings()
    {
        int iLength;
        String sValue;
        String sUpperCase;
        String sLowerCase;
        String sNumbers;
        String sNonAlpha;

        // The length to store
        sValue = m_edtLength.getText().toString();
        // An empty or unreadable length field is stored as 8.
        if((sValue == null) || (sValue.length() == 0))
        {
            iLength = BaseApplication.m_ciDefaultPwdLen;
        }
        else
        {
            // Zero or a negative number is stored unchanged here. UpdateDisplay shows it again on
            // the next opening, and GeneratePassword replaces it only at the moment of generating.
            try { iLength = Integer.valueOf(sValue); }
            catch(NumberFormatException e) { iLength = BaseApplication.m_ciDefaultPwdLen; }
        }

        // Store the selections and give defaults
        sUpperCase = m_edtUpperCase.getText().toString();
        // A cleared character-set field is saved as the generator's default set, so it shows the
        // full set again on the next opening, while its checkbox state is saved as it is.
        if((sUpperCase == null) || (sUpperCase.length() == 0)) sUpperCase = ClassPasswordGenerator.PASSGEN_PASSWORD_CHECK_UPPERCASE;
        sLowerCase = m_edtLowerCase.getText().toString();
        if((sLowerCase == null) || (sLowerCase.length() == 0)) sLowerCase = ClassPasswordGenerator.PASSGEN_PASSWORD_CHECK_LOWERCASE;
        sNumbers = m_edtNumbers.getText().toString();
        if((sNumbers == null) || (sNumbers.length() == 0)) sNumbers = ClassPasswordGenerator.PASSGEN_PASSWORD_CHECK_NUMBERS;
        sNonAlpha = m_edtNonAlpha.getText().toString();
        if((sNonAlpha == null) || (sNonAlpha.length() == 0)) sNonAlpha = ClassPasswordGenerator.PASSGEN_PASSWORD_CHECK_SPECIAL;

        // The parameters
        m_tApp.m_tSettings.SetParameter("GeneratorLength", iLength);
        // These key names must match the ones read in UpdateDisplay; if a key changes on only one
        // side, loading silently falls back to the defaults.
        m_tApp.m_tSettings.SetParameter("GeneratorUseUpperCase", m_chkUpperCase.isChecked());
        m_tApp.m_tSettings.SetParameter("GeneratorUpperCase", sUpperCase);
        m_tApp.m_tSettings.SetParameter("GeneratorUseLowerCase", m_chkLowerCase.isChecked());
        m_tApp.m_tSettings.SetParameter("GeneratorLowerCase", sLowerCase);
        m_tApp.m_tSettings.SetParameter("GeneratorUseNumbers", m_chkNumbers.isChecked());
        m_tApp.m_tSettings.SetParameter("GeneratorNumbers", sNumbers);
        m_tApp.m_tSettings.SetParameter("GeneratorUseNonAlpha", m_chkNonAlpha.isChecked());
        m_tApp.m_tSettings.SetParameter("GeneratorNonAlpha", sNonAlpha);

        // Save the settings to file
        return(m_tApp.SaveSettingsFile());
    }

    // Translate all text on the screen
    private void UpdateDisplay()
    {
        // Captions are looked up by key in the application's language table at runtime and replace
        // any text the layout gives.
        setTitle(m_tApp.m_tLanguage.GetResourceString("gen_title"));
        m_lblPassword.setText(m_tApp.m_tLanguage.GetResourceString("gen_lblPassword"));
        m_btnCopy.setText(m_tApp.m_tLanguage.GetResourceString("gen_btnCopy"));
        m_lblLength.setText(m_tApp.m_tLanguage.GetResourceString("gen_lblLength"));
        m_btnGenerate.setText(m_tApp.m_tLanguage.GetResourceString("gen_btnGenerate"));
        m_chkUpperCase.setText(m_tApp.m_tLanguage.GetResourceString("gen_chkUpperCase"));
        m_chkLowerCase.setText(m_tApp.m_tLanguage.GetResourceString("gen_chkLowerCase"));
        m_chkNumbers.setText(m_tApp.m_tLanguage.GetResourceString("gen_chkNumbers"));
        m_chkNonAlpha.setText(m_tApp.m_tLanguage.GetResourceString("gen_chkNonAlpha"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("gen_btnOK"));
        m_btnCancel.setText(m_tApp.m_tLanguage.GetResourceString("gen_btnCancel"));

        // Load the parameters from last time
        m_edtLength.setText(String.valueOf(m_tApp.m_tSettings.GetParameterAsInteger("GeneratorLength", ClassPasswordGenerator.PASSGEN_PASSWORD_MINLENGTH)));
        // With nothing saved, every character set starts enabled with the generator's default
        // characters, and the length starts at PASSGEN_PASSWORD_MINLENGTH rather than
        // m_ciDefaultPwdLen.
        m_chkUpperCase.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("GeneratorUseUpperCase", true));
        m_edtUpperCase.setText(m_tApp.m_tSettings.GetParameter("GeneratorUpperCase", ClassPasswordGenerator.PASSGEN_PASSWORD_CHECK_UPPERCASE));
        m_chkLowerCase.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("GeneratorUseLowerCase", true));
        m_edtLowerCase.setText(m_tApp.m_tSettings.GetParameter("GeneratorLowerCase", ClassPasswordGenerator.PASSGEN_PASSWORD_CHECK_LOWERCASE));
        m_chkNumbers.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("GeneratorUseNumbers", true));
        m_edtNumbers.setText(m_tApp.m_tSettings.GetParameter("GeneratorNumbers", ClassPasswordGenerator.PASSGEN_PASSWORD_CHECK_NUMBERS));
        m_chkNonAlpha.setChecked(m_tApp.m_tSettings.GetParameterAsBoolean("GeneratorUseNonAlpha", true));
        m_edtNonAlpha.setText(m_tApp.m_tSettings.GetParameter("GeneratorNonAlpha", ClassPasswordGenerator.PASSGEN_PASSWORD_CHECK_SPECIAL));

        // Blank out the password once more
        m_tApp.m_sGeneratedPassword = "";
    }
}
