/*
 * Lets a signed-in user look up a competitor part number and see the matching parts as a table,
 * and offers a header menu that moves to the app's other screens, opens catalog links or logs out.
 * onCreate wires the screen: it pads the header and footer around a display cutout, reads the
 * login and password handed over in the launching Intent, and attaches key, focus, click and menu
 * listeners. Both the Enter-key search and the catalog menu entries run the inner TheTask, which
 * POSTs an action string plus the credentials to the server off the main thread. Back on the UI
 * thread, the task either opens the returned catalog URL or builds a three-column table from the
 * JSON reply and puts it into the scroll view.
 */
package com.zalnero.micmobile.CrossReference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalnero.micmobile.Cart.Cart;
import com.zalnero.micmobile.Login.Login;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;
import com.zalnero.micmobile.PartSearch.PartSearch;
import com.zalnero.micmobile.R;
import com.zalnero.micmobile.utils.AppConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossReference extends AppCompatActivity {
    /**
     * Credentials taken from the launching Intent in onCreate; they are forwarded trimmed to the
     * other screens and sent untrimmed in every TheTask request body.
     */
    private String login;
    private String password;
    private EditText cross_reference_search_box;
    private ScrollView cross_reference_scroll_view;
    private TextView cross_reference_caution;
    private Button look_up;
    private Button part_search;
    private Button cross_reference;
    /**
     * Holds this activity so the TheTask callbacks have a Context for the TableLayout, TableRow
     * and TextView objects they create.
     */
    Activity activity;
    ImageView main_header_popup;

    /**
     * Order matters here: the credentials and the activity field are set before any listener can
     * start a TheTask, because the task reads them from the enclosing instance.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cross_reference);

        final RelativeLayout header = findViewById(R.id.header_main);
        // Grows the header so its content sits below a display cutout; the listener returns the
        // insets unchanged so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(header, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Stays 0 below API 28 (Android 9) or when there is no cutout, so on those devices
                // the header keeps its layout height.
                int topPadding = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    System.out.println("new phone");
                    if (insets!=null){
                        if (insets.getDisplayCutout()!=null){
                            System.out.println("insets.getDisplayCutout() not  null "+insets.getDisplayCutout().getSafeInsetTop());
                        }else {
                            System.out.println("insets.getDisplayCutout() is null");

                        }
                        if (insets.getDisplayCutout()!=null){
                            topPadding = insets.getDisplayCutout().getSafeInsetTop();
                        }
                    }else{
                        System.out.println("insets null");
                    }

                }else{
                    System.out.println("old phone");
                }
                System.out.println("topPadding "+topPadding);
                // Small cutout insets under 30 px are ignored. Example: a 90 px safe top inset on
                // a density-3.0 screen gives 50 dp = 150 px, so the header becomes 150 + 90 = 240
                // px tall.
                if (topPadding>=30){

                    // Converts the 50 dp base header height to pixels for this display, since the
                    // layout parameters and the cutout inset are both in pixels.
                    int  pxHeight = (int)TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            50,
                            v.getResources().getDisplayMetrics()
                    );

                    // The height is replaced rather than added to, so repeated inset callbacks
                    // give the same 50 dp plus inset each time instead of growing the header.
                    ViewGroup.LayoutParams lp=header.getLayoutParams();
                    lp.height=pxHeight+topPadding;
                    header.setLayoutParams(lp);

                }

                return insets;
            }
        });


        RelativeLayout footer = findViewById(R.id.footer);
        // Same cutout check as for the header, but it uses the bottom safe inset and only raises
        // the footer's bottom padding, leaving its height and other padding as they are.
        ViewCompat.setOnApplyWindowInsetsListener(footer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                System.out.println("I AM HERER adkfvnslkdfnvlknfvknfv");
                int bottomPadding = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    System.out.println("new phone");
                    if (insets!=null){
                        if (insets.getDisplayCutout()!=null){
                            System.out.println("insets.getDisplayCutout() not  null "+insets.getDisplayCutout().getSafeInsetTop());
                        }else {
                            System.out.println("insets.getDisplayCutout() is null");

                        }
                        if (insets.getDisplayCutout()!=null){
                            bottomPadding = insets.getDisplayCutout().getSafeInsetBottom();
                        }
                    }else{
                        System.out.println("insets null");
                    }

                }else{
                    System.out.println("old phone");
                }
                System.out.println("bottomPadding "+bottomPadding);
                // Below the 30 px threshold the footer keeps the bottom padding it already has.
                if (bottomPadding>=30){
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
                }

                return insets;
            }
        });


        // Whatever the previous screen put under the "login" and "password" extras; these values
        // are reused for navigation and for every server request on this screen.
        Intent i = getIntent();
        login = i.getStringExtra("login");
        password = i.getStringExtra("password");
        activity=this;


        cross_reference_caution= findViewById(R.id.cross_reference_caution);
        cross_reference_scroll_view= findViewById(R.id.cross_reference_scroll_view);

        cross_reference_search_box= findViewById(R.id.cross_reference_search_box);
        // A search starts from the keyboard Enter key; no button on this screen starts one.
        cross_reference_search_box.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                // Only the key-down event runs the search, so one Enter press does not fire two
                // requests for the down and up events.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    cross_reference_caution.setVisibility(View.GONE);
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    // Hides the caution text and shows the loading panel first;
                    // TheTask.onPostExecute hides the panel again when the reply arrives. The
                    // typed text goes to the server as the competitor part number.
                    new TheTask("{action:getCrossReference}", cross_reference_search_box.getText().toString()).execute();
                    return true;
                }
                // Any other key is not consumed, so normal typing in the box goes on.
                return false;
            }
        });
        // The hint is cleared while the box has focus and restored when focus leaves it.
        cross_reference_search_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cross_reference_search_box.setHint("");
                } else {
                    cross_reference_search_box.setHint("search box");
                }
            }
        });



        // Moves to the other screens, passing on the trimmed credentials so they can make their
        // own requests.
        look_up= findViewById(R.id.look_up);
        look_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(CrossReference.this, ListViewAndroidExample.class);
                i.putExtra("login",login.trim());
                i.putExtra("password",password.trim());
                startActivity(i);
            }
        });

        part_search= findViewById(R.id.part_search);
        part_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                 Intent i = new Intent(CrossReference.this, PartSearch.class);
                i.putExtra("login",login.trim());
                i.putExtra("password",password.trim());
                startActivity(i);
            }
        });

        cross_reference= findViewById(R.id.cross_reference);
        cross_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resets this screen to its starting state: the results table is removed, the
                // caution text is shown again and the search box is emptied. The popup menu's
                // matching entry does the same three steps.
                cross_reference_scroll_view.removeAllViews();
                cross_reference_caution.setVisibility(View.VISIBLE);
                cross_reference_search_box.setText("");


             }
        });


        main_header_popup= findViewById(R.id.main_header_popup);
        main_header_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Builds the popup from R.menu.popup_menu on each click and anchors it to the
                // header icon.
                PopupMenu popup = new PopupMenu(CrossReference.this, main_header_popup);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Entries are matched by their visible title text, so a title changed in
                        // the menu resource must be changed here too, or the tap does nothing but
                        // still returns true.
                        if (item.getTitle().equals("Look Up")) {
                            Intent i = new Intent(CrossReference.this, ListViewAndroidExample.class);
                            i.putExtra("login",login.trim());
                            i.putExtra("password",password.trim());
                            startActivity(i);
                        } else if (item.getTitle().equals("Part Search")) {
                             Intent i = new Intent(CrossReference.this, PartSearch.class);
                            i.putExtra("login",login.trim());
                            i.putExtra("password",password.trim());
                            startActivity(i);
                        }else if (item.getTitle().equals("Cross Reference")) {
                            cross_reference_scroll_view.removeAllViews();
                            cross_reference_caution.setVisibility(View.VISIBLE);
                            cross_reference_search_box.setText("");
                        }else if (item.getTitle().equals("Cart")) {
                            Intent i = new Intent(CrossReference.this, Cart.class);
                            i.putExtra("login",login.trim());
                            i.putExtra("password",password.trim());
                            startActivity(i);
                        } else if (item.getTitle().equals("Mighty Catalog")) {
                            // The catalog entries use the one-argument TheTask, so
                            // competitorPartNumber is empty and onPostExecute treats the reply as
                            // a URL. These entries do not show the loading panel, although
                            // onPostExecute still hides it.
                            new TheTask("{action:getMighty_Catalog_URL}").execute();
                        } else if (item.getTitle().equals("TSA Catalog")) {
                            new TheTask("{action:getTSA_Catalog_URL}").execute();
                        } else if (item.getTitle().equals("Battery Catalog")) {
                            new TheTask("{action:getBattery_Catalog_URL}").execute();
                        } else if (item.getTitle().equals("ATF Guide")) {
                            new TheTask("{action:getATF_Catalog_URL}").execute();
                        } else if (item.getTitle().equals("VS7 Chemicals")) {
                            new TheTask("{action:getVS7_Chemicals_URL}").execute();
                        } else if (item.getTitle().equals("Brightline Catalog")) {
                            new TheTask("{action:getBrightline_Catalog_URL}").execute();
                        } else if (item.getTitle().equals("Janitorial Supply")) {
                            new TheTask("{action:getJanitorial_Supply_URL}").execute();
                        } else if (item.getTitle().equals("Heavy Duty Guide")) {
                            new TheTask("{action:getHeavy_Duty_Guide_URL}").execute();
                       } else if (item.getTitle().equals("Filters Catalog")) {
                            new TheTask("{action:getFilters_Catalog_URL}").execute();
                        } else if (item.getTitle().equals("MIC HD")) {
                            // Opens a fixed URL from AppConstants in whatever app handles
                            // ACTION_VIEW, with no server request.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.MICHDRootURL));
                            startActivity(intent);
                        } else if ( item.getTitle().equals("Logout")) {
                            // Returns to the Login screen with a logout flag; CLEAR_TOP together
                            // with finish() removes this screen so Back does not return to it.
                            Intent intent = new Intent(CrossReference.this, Login.class);
                            intent.putExtra("logout", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }

                        return true;
                    }
                });

                popup.show();
            }
        });

    }


    /**
     * One request per instance, as AsyncTask allows: doInBackground sends the action and
     * credentials, and onPostExecute, on the UI thread, picks what to do with the reply using the
     * same action string.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        /**
         * The action string sent as the "params" field; onPostExecute also compares it with the
         * catalog action strings, so it must exactly match the strings used in the menu handler.
         */
        String params_row;
        /**
         * Part number to cross-reference; empty for catalog requests, upper-cased before it is
         * sent.
         */
        String competitorPartNumber;
        public TheTask(String params_row) {
            this.params_row = params_row;
            competitorPartNumber="";
        }

        /**
         * Used by the Enter-key search, which passes the search box text as the part number.
         */
        public TheTask(String params_row,String competitorPartNumber) {
            this.params_row = params_row;
            this.competitorPartNumber=competitorPartNumber;

        }

        /**
         * Returns the reply body on HTTP 200, otherwise the server's status message, or an
         * exception's text if anything throws; onPostExecute has to tell these apart by content
         * alone.
         */
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(AppConstants.RootURL);
                // The cast needs AppConstants.RootURL to open an HTTPS connection; otherwise the
                // ClassCastException is caught below and its text becomes the result.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                // Connecting and each read may wait up to 10 seconds, so an unreachable server
                // gives an exception text after about that long.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                // Builds an application/x-www-form-urlencoded body with each name and value
                // URL-encoded. Example: a search for "ab 12" is sent as
                // competitorPartNumber=AB+12.
                String post_data =
                        "&" + URLEncoder.encode("params", "UTF-8") + "=" + URLEncoder.encode(params_row, "UTF-8") +
                                "&" + URLEncoder.encode("competitorPartNumber", "UTF-8") + "=" + URLEncoder.encode(competitorPartNumber.toUpperCase(), "UTF-8") +
                                "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(login, "UTF-8") +
                                "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                // Reading the response code finishes the request; the writer and stream are closed
                // before it so the whole body has been sent.
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                    StringBuilder responseOutput = new StringBuilder();


                    String line = "";
                    // Lines are joined with a newline after each one, so the result ends with a
                    // trailing newline, which the URL branch removes with trim().
                    while ((line = bufferedReader.readLine()) != null) {
                        responseOutput.append(line + "\n");
                    }
                    bufferedReader.close();
                    return responseOutput.toString();

                } else {
                    // Example: a 404 reply returns a text such as "Not Found", which is not JSON
                    // and is handled by the JSONException catch in onPostExecute.
                    return urlConnection.getResponseMessage();
                }

            } catch (Exception e) {
                // Logs the failure and passes its text on as the result instead of throwing, so
                // onPostExecute still runs and hides the loading panel.
                System.out.println("e.toString() main : " + e.toString());
                return e.toString();
            } finally {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    System.out.println("urlConnection.disconnect(); : " + e.toString());
                    return e.toString();
                }
            }
        }

        /**
         * Runs on the UI thread, so it can change the views directly.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Done before parsing so the spinner goes away even when the reply cannot be parsed.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);//hide progress bar

            try {


                // For catalog actions the result is a URL; a blank result or an error text opens
                // nothing.
                if(params_row.equals("{action:getMighty_Catalog_URL}") || params_row.equals("{action:getTSA_Catalog_URL}") || params_row.equals("{action:getBattery_Catalog_URL}")
                        || params_row.equals("{action:getATF_Catalog_URL}") || params_row.equals("{action:getVS7_Chemicals_URL}") || params_row.equals("{action:getBrightline_Catalog_URL}")
                        || params_row.equals("{action:getJanitorial_Supply_URL}") || params_row.equals("{action:getHeavy_Duty_Guide_URL}")|| params_row.equals("{action:getFilters_Catalog_URL}")){
                    // Only a reply that starts with "http" after trimming is opened; status texts
                    // and exception texts give no visible reaction.
                    if (result.trim().startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.trim()));
                        startActivity(intent);
                    }


                }else{

                    JSONObject output;
                    // Expects an object holding a "parts" array. Any other reply, such as an error
                    // text, throws JSONException, and the table shown before stays in place.
                    output = new JSONObject(result.toString());

                    // Each element must have the string keys "c", "p" and "n"; if one element
                    // lacks a key, getString throws and none of the new table is shown, because it
                    // is only attached after the loop.
                    JSONArray parts = output.getJSONArray("parts");
                    JSONObject row_part;
                    // Initialize a new TableLayout to
                    // dynamically add table rows, table data
                    // and text data inside the table data
                    TableLayout table = new TableLayout(activity);


                    // Initialize a new TableRow
                    // To add the table data
                    TableRow trExp = new TableRow(activity);


                    // Initialize new TextView to
                    // add the textual data inside
                    // the table data
                    TextView tvExp = new TextView(activity);

                    // Apply the required text for TextView
                    tvExp.setText(" Competitor # ");
                    tvExp.setTextColor(Color.BLACK);
                    tvExp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    // Add the TextView to the TableRow
                    trExp.addView(tvExp);

                    // Initialize new TextView to
                    // add the textual data inside
                    // the table data
                    tvExp = new TextView(activity);

                    // Apply the required text for TextView
                    tvExp.setText(" Mighty Part # ");
                    tvExp.setTextColor(Color.BLACK);
                    tvExp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    // Add the TextView to the TableRow
                    trExp.addView(tvExp);

                    // Initialize new TextView to
                    // add the textual data inside
                    // the table data
                    tvExp = new TextView(activity);

                    // Apply the required text for TextView
                    tvExp.setText(" Competitor ");
                    tvExp.setTextColor(Color.BLACK);
                    tvExp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    // Add the TextView to the TableRow
                    trExp.addView(tvExp);

                    // Add the TableRow to the TableLayout
                    table.addView(trExp);


                    // An empty "parts" array still replaces the results with a table holding just
                    // the header row.
                    int len = parts.length();
                    for (int i = 0; i < len; i++) {
                        // Access JSON data from the array
                        row_part = parts.getJSONObject(i);



                        // Initialize a new TableRow
                        // To add the table data
                        trExp = new TableRow(activity);


                        // Initialize new TextView to
                        // add the textual data inside
                        // the table data
                        tvExp = new TextView(activity);

                        // Apply the required text for TextView
                        tvExp.setText(row_part.getString("c").toString());
                        tvExp.setTextColor(Color.BLACK);
                        tvExp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        // Add the TextView to the TableRow
                        trExp.addView(tvExp);

                        // Create a new TextView for add the textual data inside the table data
                        tvExp = new TextView(activity);

                        // Apply the required text for TextView
                        tvExp.setText(row_part.getString("p").toString());
                        tvExp.setTextColor(Color.BLACK);
                        tvExp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        // Add the TextView to the TableRow
                        trExp.addView(tvExp);

                        // Create a new TextView for add the textual data inside the table data
                        tvExp = new TextView(activity);

                        // Apply the required text for TextView
                        tvExp.setText(row_part.getString("n").toString());
                        tvExp.setTextColor(Color.BLACK);
                        tvExp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        // Add the TextView to the TableRow
                        trExp.addView(tvExp);

                        // Shades every other data row; the header row is added outside this loop,
                        // so the first data row (i = 0) is gray, the second is not, the third is
                        // gray again.
                        if (i % 2 == 0) {
                            trExp.setBackgroundColor(Color.parseColor("#C0C0C0"));
                        }

                        // Add the TableRow to the TableLayout
                        table.addView(trExp);

                    }


                    // Add the TableLayout to the ScrollView
                    cross_reference_scroll_view.removeAllViews();
                    // A ScrollView can hold only one direct child, so the old table is removed
                    // first; adding a second child would throw.
                    cross_reference_scroll_view.addView(table);
                }
            } catch (JSONException e) {
                // Only JSON errors are caught here; the parsing error is logged and the screen
                // stays as it was.
                e.printStackTrace();
                System.out.println("ERROR onPostExecute " + e.toString());

            }


        }
    }


    /**
     * Asks the runtime for a garbage collection after the activity is torn down; super.onDestroy()
     * runs first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

}
