/*
 * Shows the about screen: several labels with tappable links, an OK button that returns RESULT_OK,
 * and a help button that opens HelpActivity. onCreate binds the controls and makes the labels'
 * links respond to taps, then calls UpdateDisplay, which translates only the title and the two
 * buttons. The labels are given no text here. HelpActivity is started through the StartActivity
 * launcher, whose callback takes no action on either result.
 */
package com.talnero.passworddb;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener
{
    private BaseApplication m_tApp;

    // Text labels
    private TextView m_lblGreek;
    private TextView m_lblJapanese;
    private TextView m_lblDanish;
    private TextView m_lblWeb;
    private TextView m_lblVersionCheckUpdate;
    private Button m_btnOK;
    private Button m_btnHelp;

    // These activities may have results so we can be notified when they are complete
    protected ActivityResultLauncher<Intent> StartActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
            {
                // The launcher is registered in a field initializer, so registration happens while
                // the activity is being constructed, before the started state the AndroidX result
                // API requires registration to come before.
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    // Both branches are empty, so returning from HelpActivity changes nothing on
                    // this screen, whatever the result.
                    if(result.getResultCode() == RESULT_OK)
                    {
                        // Result success
                    }
                    else if(result.getResultCode() == RESULT_CANCELED)
                    {
                        // Result cancelled
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Every control on the form
        m_lblGreek = findViewById(R.id.inf_lblGreek);
        // LinkMovementMethod makes the links in a label's text respond to taps; without it the
        // links would be shown but would not open.
        m_lblGreek.setMovementMethod(LinkMovementMethod.getInstance());
        m_lblJapanese = findViewById(R.id.inf_lblJapanese);
        m_lblJapanese.setMovementMethod(LinkMovementMethod.getInstance());
        m_lblDanish = findViewById(R.id.inf_lblDanish);
        m_lblDanish.setMovementMethod(LinkMovementMethod.getInstance());
        m_lblWeb = findViewById(R.id.inf_lblWeb);
        m_lblWeb.setMovementMethod(LinkMovementMethod.getInstance());
        m_lblVersionCheckUpdate = findViewById(R.id.inf_lblVersionCheckUpdate);
        m_lblVersionCheckUpdate.setMovementMethod(LinkMovementMethod.getInstance());
        m_btnOK = findViewById(R.id.inf_btnOK);
        m_btnHelp = findViewById(R.id.inf_btnHelp);

        // Set the button triggers
        m_btnOK.setOnClickListener(this);
        m_btnHelp.setOnClickListener(this);

        // Link to the application
        m_tApp = (BaseApplication) getApplication();

        // And set the text in the master language
        UpdateDisplay();
    }

    @Override
    public void onClick(View view)
    {
        Intent tIntent;

        // Navigate back to the MainActivity
        if(view == m_btnOK)
        {
            setResult(RESULT_OK);
            finish();
        }

        // Open up the help
        if(view == m_btnHelp)
        {
            // Launching through the registered launcher routes the result to the callback above,
            // and this screen stays open underneath the help screen.
            tIntent = new Intent(this, HelpActivity.class);
            StartActivity.launch(tIntent);
        }
    }

    // Translate all text on the screen
    private void UpdateDisplay()
    {
        // Only the title and buttons are translated; the link labels keep the text they already
        // have.
        setTitle(m_tApp.m_tLanguage.GetResourceString("inf_title"));
        m_btnOK.setText(m_tApp.m_tLanguage.GetResourceString("inf_btnOK"));
        m_btnHelp.setText(m_tApp.m_tLanguage.GetResourceString("inf_btnHelp"));
    }
}
