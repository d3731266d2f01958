package com.zalnero.micmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalnero.micmobile.Login.Login;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.StubServer;

/** What the screen tests share: the stub server, a log-in through Login, and the header menu. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    public static final String STUB = "https://localhost:18443";

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startAside();
    }

    @Before
    public void runTasksInOrder() {
        // each AsyncTask's background work runs when it is started; onPostExecute waits for idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Login loginScreen() {
        return start(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills in a new Login screen, ticks "Remember login" if asked, and presses Login. */
    public static Login submit(String user, String password, boolean remember) {
        Login login = loginScreen();
        type(login, R.id.editText_login, user);
        type(login, R.id.editText_password, password);
        if (remember) login.findViewById(R.id.checkBox_remember_login).performClick();
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** Logs in and opens the Lookup screen that Login starts. */
    public static ListViewAndroidExample logIn(String user, String password) {
        return start(ListViewAndroidExample.class, next(submit(user, password, false)));
    }

    /** Opens the header's popup menu and picks the entry with that title, as a tap does. */
    public static void menu(Activity activity, String title) {
        activity.findViewById(R.id.main_header_popup).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = find(window.getContentView(), ListView.class);
        assertNotNull(entries);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (((MenuItem) entries.getAdapter().getItem(i)).getTitle().equals(title)) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                idle();
                return;
            }
        }
        fail("no menu entry " + title);
    }

    /** Each catalog entry of the header menu opens the address that the server gives for it. */
    public static void assertCatalogsOpen(Activity activity) {
        String[][] catalogs = {{"Mighty Catalog", "mighty"}, {"TSA Catalog", "tsa"}, {"Battery Catalog", "battery"},
                {"ATF Guide", "atf"}, {"VS7 Chemicals", "vs7"}, {"Brightline Catalog", "brightline"},
                {"Janitorial Supply", "janitorial"}, {"Heavy Duty Guide", "heavy-duty"}, {"Filters Catalog", "filters"}};
        for (String[] catalog : catalogs) {
            menu(activity, catalog[0]);
            Intent browser = next(activity);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(STUB + "/catalogs/" + catalog[1] + ".pdf", browser.getDataString());
        }
    }

    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
