/*
 * Tests the login screen. It covers the dialogs for an empty login or password, the register
 * button opening a browser at the register address, and a successful login that saves profile
 * values to shared preferences and starts the lookup screen. It also covers the dialog for a wrong
 * password and the remembered login stored through SQLiteDBHelper, which logs the user in by
 * itself until logout clears it.
 */
package com.zalnero.micmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zalnero.micmobile.Login.Login;
import com.zalnero.micmobile.Login.SQLiteDBHelper;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;
import com.zalnero.micmobile.utils.AppConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends ScreenTest {

    static String dialogMessage() {
        // Takes the latest dialog shown, so each check reads the dialog that the click just before
        // it opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    static SQLiteDBHelper users() {
        // A new helper on the application context opens the same database file as the app, so the
        // test sees the rows the app stored.
        return new SQLiteDBHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emptyLoginOrPasswordShowItsDialog() {
        Login login = loginScreen();
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Please fill out login", dialogMessage());
        type(login, R.id.editText_login, "demo");
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Please fill out password", dialogMessage());
        // No screen is started while either field is empty.
        assertNull(next(login));
    }

    @Test
    public void registerOpensTheBrowser() {
        Login login = loginScreen();
        login.findViewById(R.id.button_need_login).performClick();
        Intent browser = next(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppConstants.MICRegisterNewUser, browser.getDataString());
    }

    @Test
    public void logInSavesTheUserAndOpensLookup() {
        // The login is typed with spaces around it, and the lookup intent carries it trimmed; the
        // false argument leaves the remember box unticked, so nothing is stored.
        Login login = submit(" demo ", "demo123", false);

        Intent lookup = next(login);
        assertEquals(ListViewAndroidExample.class.getName(), lookup.getComponent().getClassName());
        assertEquals("demo", lookup.getStringExtra("login"));
        assertEquals("demo123", lookup.getStringExtra("password"));
        SharedPreferences prefs = login.getSharedPreferences("MIC_Mobile_SharedPreferences", Context.MODE_PRIVATE);
        // Profile values returned for the account are saved to the app's shared preferences.
        assertEquals("F1001", prefs.getString("frannum", ""));
        assertEquals("IC-77", prefs.getString("icas_id", ""));
        assertEquals("TX", prefs.getString("state", ""));
        assertEquals("t", prefs.getString("allow_ordering", ""));
        assertTrue(users().getAllUser().isEmpty());
    }

    @Test
    public void wrongPasswordFails() {
        Login login = submit("demo", "wrong", false);
        assertEquals("Login failed", dialogMessage());
        assertNull(next(login));
    }

    @Test
    public void rememberedLoginLogsInByItself() {
        submit("buyer", "buy456", true);
        // Logging in with the remember box ticked stores exactly one row with the typed
        // credentials.
        assertEquals(1, users().getAllUser().size());
        assertTrue(users().checkUser("buyer", "buy456"));

        // A new login screen fills both fields from the stored row and goes on to the lookup
        // screen without a click.
        Login again = loginScreen();
        assertEquals("buyer", ((EditText) again.findViewById(R.id.editText_login)).getText().toString());
        assertEquals("buy456", ((EditText) again.findViewById(R.id.editText_password)).getText().toString());
        Intent lookup = next(again);
        assertEquals(ListViewAndroidExample.class.getName(), lookup.getComponent().getClassName());
        assertEquals("buyer", lookup.getStringExtra("login"));
    }

    @Test
    public void logoutForgetsTheRememberedLogin() {
        // Logs in with the remember box ticked, then starts the lookup screen that the login
        // opened.
        ListViewAndroidExample lookup = start(ListViewAndroidExample.class, next(submit("demo", "demo123", true)));

        menu(lookup, "Logout");
        Intent logout = next(lookup);
        assertEquals(Login.class.getName(), logout.getComponent().getClassName());
        // Logout starts Login with the logout flag and finishes the lookup screen.
        assertTrue(logout.getBooleanExtra("logout", false));
        assertTrue(lookup.isFinishing());

        // A Login screen started with the logout flag deletes the stored users and does not log in
        // by itself.
        Login after = start(Login.class, logout);
        assertTrue(users().getAllUser().isEmpty());
        assertNull(next(after));
        assertFalse(users().checkUser("demo", "demo123"));
    }
}
