package com.talnero.passworddb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives the app as a user does: MainActivity from the launcher, its menu and rows, the screens it
 * starts built from their intents, and their results handed back. Background tasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final Map<Activity, Intent> m_tRequests = new HashMap<>();
    protected BaseApplication m_tApp;

    @Before
    public void setUpApp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        m_tApp = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    protected MainActivity startMain(Intent tIntent) {
        return Robolectric.buildActivity(MainActivity.class, tIntent).setup().get();
    }

    protected MainActivity startMain() {
        return startMain(new Intent(Intent.ACTION_MAIN));
    }

    /** The screen that tParent started last, built from its intent. */
    protected <T extends Activity> T next(Activity tParent, Class<T> tClass) {
        ShadowActivity.IntentForResult tRequest = shadowOf(tParent).getNextStartedActivityForResult();
        while (tRequest.intent.getComponent() == null) {
            // the permission request of the start
            tRequest = shadowOf(tParent).getNextStartedActivityForResult();
        }
        assertEquals(tClass.getName(), tRequest.intent.getComponent().getClassName());
        T tChild = Robolectric.buildActivity(tClass, tRequest.intent).setup().get();
        m_tRequests.put(tChild, tRequest.intent);
        return tChild;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected void back(Activity tParent, Activity tChild) {
        shadowOf(tParent).receiveResult(m_tRequests.get(tChild), shadowOf(tChild).getResultCode(), shadowOf(tChild).getResultIntent());
        idle();
    }

    protected void menu(Activity tActivity, int iId) {
        shadowOf(tActivity).clickMenuItem(iId);
        idle();
    }

    protected void click(Activity tActivity, int iId) {
        tActivity.findViewById(iId).performClick();
        idle();
    }

    protected void type(Activity tActivity, int iId, String sText) {
        ((EditText) tActivity.findViewById(iId)).setText(sText);
    }

    protected String text(Activity tActivity, int iId) {
        return ((TextView) tActivity.findViewById(iId)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row that shows sText. */
    protected void tapRow(Activity tActivity, int iListId, String sText) {
        ListView tList = tActivity.findViewById(iListId);
        tList.performItemClick(null, position(tList.getAdapter(), sText), 0);
        idle();
    }

    protected int position(Adapter tAdapter, String sText) {
        for (int i = 0; i < tAdapter.getCount(); i++) {
            if (tAdapter.getItem(i).toString().equals(sText)) {
                return i;
            }
        }
        throw new AssertionError("no row " + sText);
    }

    /** Presses OK of the dialog shown last. */
    protected void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected File storage(String sName) {
        return new File(Environment.getExternalStorageDirectory(), sName);
    }

    /** "add entry" -> AddEntryActivity: ticks the kind, names it (null keeps the offered name), OK. */
    protected void addEntry(MainActivity tMain, int iKindId, String sName) {
        tapRow(tMain, R.id.lvwMain, "add entry");
        AddEntryActivity tAdd = next(tMain, AddEntryActivity.class);
        click(tAdd, iKindId);
        if (sName != null) {
            type(tAdd, R.id.add_edtEntryName, sName);
        }
        click(tAdd, R.id.add_btnOK);
        back(tMain, tAdd);
    }

    /** A chooser opened by tParent: taps the file, or types the name of a file to save. */
    protected void choose(Activity tParent, String sName) {
        FileChooserActivity tChooser = next(tParent, FileChooserActivity.class);
        if (m_tApp.m_tFileChooserSettings.m_bIsOpenDialog) {
            tapRow(tChooser, R.id.fch_lvwFiles, sName);
        } else {
            type(tChooser, R.id.fch_edtFileName, sName);
            click(tChooser, R.id.fch_btnOK);
        }
        back(tParent, tChooser);
    }

    /** The password dialog opened by tParent: fills the fields that show, then OK or Cancel. */
    protected PasswordActivity password(Activity tParent, String sOld, String sNew, boolean bOK) {
        PasswordActivity tPassword = next(tParent, PasswordActivity.class);
        type(tPassword, R.id.pwd_edtPasswordOld, sOld);
        type(tPassword, R.id.pwd_edtPassword, sNew);
        type(tPassword, R.id.pwd_edtPasswordRepeat, sNew);
        click(tPassword, bOK ? R.id.pwd_btnOK : R.id.pwd_btnCancel);
        if (tPassword.isFinishing()) {
            back(tParent, tPassword);
        }
        return tPassword;
    }

    /** Menu Save as: chooser, then the password dialog for a new file. */
    protected void saveAs(MainActivity tMain, String sName, String sOld, String sPassword) {
        menu(tMain, R.id.menSaveAs);
        choose(tMain, sName);
        password(tMain, sOld, sPassword, true);
    }

    /** Menu Open: chooser, then the password dialog. */
    protected void open(MainActivity tMain, String sName, String sPassword, boolean bOK) {
        menu(tMain, R.id.menOpen);
        choose(tMain, sName);
        password(tMain, "", sPassword, bOK);
    }

    /** The rows of the main list, joined with commas. */
    protected String rows(MainActivity tMain) {
        ListView tList = tMain.findViewById(R.id.lvwMain);
        StringBuilder sbRows = new StringBuilder();
        for (int i = 0; i < tList.getAdapter().getCount(); i++) {
            sbRows.append(i == 0 ? "" : ",").append(tList.getAdapter().getItem(i));
        }
        return sbRows.toString();
    }

    protected String title(MainActivity tMain) {
        return text(tMain, R.id.lblFileName);
    }
}
