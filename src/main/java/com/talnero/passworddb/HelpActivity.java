/*
 * Shows one translated help text with an OK button that closes the screen; UpdateDisplay fills the
 * title, the label and the button from the application's language table.
 */
package com.talnero.passworddb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener
{
    private BaseApplication m_tApp;

    private Button m_btnOK;
    private TextView m_lblHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Every control on the form
        m_btnOK = findViewById(R.id.help_btnOkay);
        m_lblHelp = findViewById(R.id.help_lblHelp);

        // Create the triggers, and internal events
        m_btnOK.setOnClickListener(this);

        // Link to the application
        m_tApp = (BaseApplication) getApplication();

        // Update the display
        UpdateDisplay();
    }

    @Override
    public void onClick(View view)
    {
        // Finishes without setting a result, so the activity that launched this screen gets
        // RESULT_CANCELED.
        if(view == m_btnOK) finish();
    }

    // Translate all text on the screen
    private void UpdateDisplay()
    {
        // m_tApp must be assigned in onCreate before this runs, because every caption is looked up
        // through it.
        setTitle(m_tApp.m_tLanguage.GetResourceString("hlp_title"));
        m_lblHelp.setText(m_tApp.m_tLanguage.GetResourceString("hlp_lblHelp"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("hlp_btnOK"));
    }
}
