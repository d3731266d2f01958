/*
 * Runs the login screen: it checks that both fields are filled, then LoginTask sends the
 * credentials as a form-encoded POST from a background thread, and showContent passes the reply
 * back to the UI thread for goToContent to parse. A JSON reply whose success flag is true copies
 * the account settings into shared preferences and opens ListViewAndroidExample. If the remember
 * box is checked, the credentials are also stored through SQLiteDBHelper. On creation the stored
 * users are loaded and logged in automatically, unless the activity was started with the logout
 * extra set, in which case deleteUser runs instead. The header also grows to clear a display
 * cutout.
 */
package com.zalnero.micmobile.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalnero.micmobile.BuildConfig;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;
import com.zalnero.micmobile.R;
import com.zalnero.micmobile.utils.AppConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private Button mLoginButton;
    private CheckBox mCheckBoxRememberLogin;
    private EditText mLoginEditText;
    private EditText mPasswordEditText;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private TextView versionText;

    private Button button_need_login;
    /**
     * Shared by every dialog on this screen; each caller resets the message, title and button
     * before create, so a dialog shows only what was just set.
     */
    private AlertDialog.Builder builder;
    private AlertDialog alert;
    Activity activity;
    /**
     * Filled off the UI thread by getDataFromSQLite and read back in its onPostExecute.
     */
    private List<User> listUsers;
    private ListUserAdapter listUserAdapter;
    SQLiteDBHelper databaseHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        final RelativeLayout header=findViewById(R.id.header_main);

        // Grows the header so its content sits below a display cutout, such as a camera notch.
        ViewCompat.setOnApplyWindowInsetsListener(header, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                System.out.println("LOGIN");
                // Stays 0 below API 28, when no insets arrive, or when there is no cutout.
                int topPadding=0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    System.out.println("new phone");

                    if (insets!=null) {
                        if (insets.getDisplayCutout()!=null) {
                            System.out.println("insets.getDisplayCutout() not  null "+insets.getDisplayCutout().getSafeInsetTop());
                        } else {
                            System.out.println("insets.getDisplayCutout() is null");
                        }
                        if (insets.getDisplayCutout()!=null) {
                            topPadding = insets.getDisplayCutout().getSafeInsetTop();
                        }

                    } else {
                        System.out.println("insets null");
                    }
                } else {
                    System.out.println("old phone");
                }


                System.out.println("topPadding " + topPadding);

                // adapt the top padding of the header
                if (topPadding>=30) {
                    int originalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, view.getResources().getDisplayMetrics());
                    ViewGroup.LayoutParams lp = header.getLayoutParams();
                    lp.height = originalHeight + topPadding;
                    header.setLayoutParams(lp);
                }
                return insets;
            }
        });


        listUsers = new ArrayList<User>();
        mContext=getApplicationContext();
        databaseHelper = new SQLiteDBHelper(mContext);



        // Defaults to false, so a plain launch tries the stored login; a caller passing
        // logout=true gets the stored user removed instead.
        boolean logOut = getIntent().getBooleanExtra("logout", false);

        if (!logOut) {
            getDataFromSQLite();
        } else {
            databaseHelper.deleteUser();
        }


        // Lifts every StrictMode thread check on the UI thread, so network or disk access here is
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Built on the activity rather than mContext because dialogs need an activity window;
        // mContext, the application context, serves only the database helper.
        builder = new AlertDialog.Builder(this);
        this.activity = this;

        mLoginButton   = findViewById (R.id.button_login);
        mLoginEditText = findViewById (R.id.editText_login);
        mPasswordEditText = findViewById (R.id.editText_password);
        mCheckBoxRememberLogin = findViewById (R.id.checkBox_remember_login);
        button_need_login = findViewById (R.id.button_need_login);
        versionText = findViewById (R.id.versionText);

        versionText.setText(BuildConfig.VERSION_NAME);


        mCheckBoxRememberLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxRememberLogin.isChecked();
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptiness is tested on the untrimmed text, so a field of only spaces passes and
                // is later sent as an empty value after trim.
                if (mLoginEditText.getText().toString().isEmpty()) {
                    builder.setMessage("Please fill out login")
                            .setTitle("Error");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    alert = builder.create();
                    alert.show();
                } else if (mPasswordEditText.getText().toString().isEmpty()) {
                    builder.setMessage("Please fill out password")
                            .setTitle("Error");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    alert = builder.create();
                    alert.show();
                } else {
                    // A new task each time, because an AsyncTask instance can be executed only
                    // once.
                    new LoginTask().execute();
                }
            }
        });

        button_need_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hands the registration URL to whatever app handles ACTION_VIEW, usually a
                // browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.MICRegisterNewUser));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Sends the login request and always ends in showContent: with the body on HTTP 200, and with
     * an empty string on any other code or exception, which goToContent then reports as a failed
     * login.
     */
    public void postData() {
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(AppConstants.RootURL);

            // The cast requires an https URL; any other scheme throws ClassCastException, which
            // the catch below turns into an empty reply.
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            urlConnection.setUseCaches(false);
            // Connecting and reading each may take up to 60 s, so this method runs on LoginTask's
            // thread or the auto-login path.
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(60 * 1000);

            urlConnection.connect();

            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedWriter writer =
                    new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

            // Each name and value is URL-encoded, so a username "jo smith" goes out as
            // username=jo+smith and an "@" becomes %40.
            String postParams = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("login", "UTF-8") +
                    "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(mLoginEditText.getText().toString().trim(), "UTF-8") +
                    "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(mPasswordEditText.getText().toString().trim(), "UTF-8");
            writer.write(postParams);

            writer.flush();
            writer.close();
            outputStream.close();

            // Reading the status code waits for the server's reply to the body just written.
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                StringBuilder responseOutput = new StringBuilder();
                String line = "";
                while ((line = in.readLine()) != null) {
                    // readLine drops line breaks, so one "\n" is appended after each line; JSON
                    // parsing ignores them.
                    responseOutput.append(line + "\n");
                }
                in.close();

                showContent(responseOutput.toString());

            } else {
                showContent("");
            }

        } catch (Exception e) {
            // Network, encoding and cast failures all reach the user only as the generic Login
            // failed dialog.
            System.out.println("e.toString()"+" main : " +e.toString());
            showContent("");

        } finally {
            try {
                urlConnection.disconnect();
            } catch (Exception e) {
                System.out.println("urlConnection.disconnect(); : " + e.toString());
                showContent("");
            }
        }
    }

    /** Runs postData off the UI thread, which it would block for up to a minute. */
    class LoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            postData();
            return null;
        }
    }

    /** Hands a reply from postData to goToContent on the UI thread. */
    private void showContent(final String s) {
        runOnUiThread(new Runnable() {
            public void run() {
                goToContent(s);
            }
        });
    }

    /**
     * Runs on the UI thread. It treats any reply that is not JSON, or that lacks a required key,
     * the same as a reply with success set to false.
     */
    protected void goToContent(String s) {
        try {
            // The empty string that postData passes on failure is not valid JSON, so it throws
            // straight into the catch.
            JSONObject json_data = new JSONObject(s);

            // org.json's getBoolean also accepts the strings "true" and "false"; a missing key
            // throws.
            if (json_data.getBoolean("success") ) {
                if (mCheckBoxRememberLogin.isChecked()) {
                    // Storage is rewritten only when remember is checked and checkUser finds no
                    // match for the trimmed pair, so logging in again with the same stored pair
                    // writes nothing.
                    if (!(databaseHelper.checkUser(mLoginEditText.getText().toString().trim(), mPasswordEditText.getText().toString().trim()))) {
                        databaseHelper.deleteUser();
                        User user = new User();
                        //insert data to sqlite
                        user.setUserName(mLoginEditText.getText().toString().trim());
                        user.setPassword(mPasswordEditText.getText().toString().trim());
                        // Insert user in SQLite
                        databaseHelper.addUser(user);
                    }
                }

                Intent intent = new Intent(this, ListViewAndroidExample.class);

                // MODE_PRIVATE keeps the file readable only by this app; later screens read these
                // keys by the same file name.
                SharedPreferences prefs = getSharedPreferences(
                        "MIC_Mobile_SharedPreferences", MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                // Every key below is required; one missing key throws JSONException, shows Login
                // failed and skips navigation, even though the credentials may already be stored
                // above.
                editor.putString("frannum", json_data.getString("frannum"));
                editor.putString("icas_id", json_data.getString("icas_id"));
                editor.putString("store_id", json_data.getString("store_id"));
                editor.putString("store_row", json_data.getString("store_row"));
                editor.putString("show_price", json_data.getString("show_price"));
                editor.putString("show_list_price", json_data.getString("show_list_price"));
                editor.putString("show_price_from_file", json_data.getString("show_price_from_file"));
                editor.putString("show_available", json_data.getString("show_available"));
                editor.putString("show_available_bool", json_data.getString("show_available_bool"));
                editor.putString("allow_ordering", json_data.getString("allow_ordering"));

                editor.putString("show_stock_level", json_data.getString("show_stock_level"));
                editor.putString("allow_stock_edit", json_data.getString("allow_stock_edit"));
                editor.putString("franchisee_email", json_data.getString("franchisee_email"));
                editor.putString("franchisee_cell", json_data.getString("franchisee_cell"));
                editor.putString("franchisee_cell_carrier", json_data.getString("franchisee_cell_carrier"));
                editor.putString("customer_email", json_data.getString("customer_email"));
                editor.putString("motor_access_status", json_data.getString("motor_access_status"));
                editor.putString("motor_access_pin", json_data.getString("motor_access_pin"));

                editor.putString("shop_system", json_data.getString("shop_system"));
                editor.putString("state", json_data.getString("state"));

                // apply writes to disk asynchronously, but the in-memory values are visible at
                // once to the activity started next.
                editor.apply();

                // The next activity also receives the trimmed credentials as extras.
                intent.putExtra("login", mLoginEditText.getText().toString().trim());
                intent.putExtra("password", mPasswordEditText.getText().toString().trim());

                startActivity(intent);
            } else {
                // Also reached when success is false; the server's reply text is not shown.
                builder.setMessage("Login failed")
                        .setTitle("Response");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            System.out.println("Parse JSON exception"+ e.toString());
            builder.setMessage("Login failed")
                    .setTitle("Response");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Loads the stored users on a background thread, then logs in from the UI thread.
     */
    private void getDataFromSQLite() {
        // Fetching user details from SQLite
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Clearing first keeps repeated calls from piling up duplicate entries.
                listUsers.clear();
                listUsers.addAll(databaseHelper.getAllUser());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // With no stored user, nothing happens and the form waits for manual input;
                // otherwise, for each stored user, the fields are filled with that user's values
                // and a LoginTask is started.
                if (listUsers.size() > 0) {
                        for (User user : listUsers) {
                            mLoginEditText.setText(user.getUserName());
                            mPasswordEditText.setText(user.getPassword());
                            new LoginTask().execute();
                        }
                }
            }
        }.execute();
    }
}
