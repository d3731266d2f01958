/*
 * Lets a user look up a part by number and shows its specs, merged vehicle applications and first
 * image, each fetched from the server by a background TheTask that posts a form request. A search
 * starts from the Enter key in the search box, or at launch when a "part_number" extra is present.
 * The "getPart" reply supplies part_no and prodcode, and these start three follow-up tasks whose
 * replies fill the spec list, the application list and the image view. The login and password from
 * the launch intent go with every TheTask request and are passed on to the other screens. The
 * popup menu either switches screens or asks the server for a catalog link to open in a viewer.
 * The header and footer are resized from display cutout insets.
 */
package com.zalnero.micmobile.PartSearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalnero.micmobile.Cart.Cart;
import com.zalnero.micmobile.CrossReference.CrossReference;
import com.zalnero.micmobile.Login.Login;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;
import com.zalnero.micmobile.R;
import com.zalnero.micmobile.utils.AppConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The login, password and view fields are set in onCreate and then read by the click handlers and
 * by every TheTask, so they must be assigned before any of those run.
 */
public class PartSearch extends AppCompatActivity {

    /**
     * Both come from the launch intent. The click handlers call trim() on them, so both extras are
     * expected to be present.
     */
    private String login, password;
    private EditText part_search_box;
    /**
     * When non-empty at launch, a search for this number starts without user input.
     */
    private String part_number;
    private Button look_up, cross_reference, part_search;
    ListView part_search_list;
    ListView part_search_spec_list;
    private Button part_search_specs, part_search_applications;
    PartSearch_BaseAdapter adapter;
    PartSearch_BaseAdapter_Fix_Spec adapter_specs;
    PartSearch_Horizontal_Adapter adapter_inline;
    /**
     * header holds R.id.header. It is hidden for a launch with a part number and shown again by
     * the "Part Search" menu item. It is a different view from the local header_main in onCreate.
     */
    private RelativeLayout content_specs, header, content_applications;
    private ImageView part_search_image;

    /**
     * Kept as the Toast context for TheTask.onPostExecute.
     */
    Activity activity;
    ImageView main_header_popup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_search);

        final RelativeLayout header = findViewById(R.id.header_main);

        // On API 28 and up, reads the top safe inset of the display cutout. If it is 30 px or
        // more, the header height becomes that inset plus 50 dp. On older devices, or with no
        // cutout, topPadding stays 0 and the layout height is left unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(header, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

                int topPadding = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {


                    System.out.println("new phone");
                    if (insets != null){

                        if(insets.getDisplayCutout() != null) {
                            System.out.println("insets.getDisplayCutout() not  null " + insets.getDisplayCutout().getSafeInsetTop());

                        }
                        else {
                            System.out.println("insets.getDisplayCutout() is null");

                        }

                        if (insets.getDisplayCutout() != null) {
                            topPadding = insets.getDisplayCutout().getSafeInsetTop();
                        } else {
                            topPadding = 0;
                        }



                    } else System.out.println("insets null");

                } else {
                    System.out.println("old phone");

                }

                System.out.println("topPadding " + topPadding);


                // Worked example: a 90 px inset at density 3.0 gives 50 dp = 150 px, so the header
                // height becomes 240 px. A 20 px inset leaves the header as laid out.
                if (topPadding >= 30) {

                    int paddingDp = 50;

                    // Convert the dps to pixels, based on density scale
                    int paddingPixel = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, paddingDp, v.getResources().getDisplayMetrics()
                    );

                    topPadding = topPadding + paddingPixel;

                    ViewGroup.LayoutParams params = header.getLayoutParams();
                    params.height = topPadding;
                    header.setLayoutParams(params);

                }

                return insets;
            }
        });

        final RelativeLayout footer = findViewById(R.id.footer);

        // Uses the cutout's bottom safe inset as the footer's bottom padding, keeping its left,
        // top and right padding. Nothing changes below API 28 or without a cutout.
        ViewCompat.setOnApplyWindowInsetsListener(footer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

                System.out.println("I AM HERER adkfvnslkdfnvlknfvknfv");

                int bottomPadding = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {


                    System.out.println("new phone");
                    if (insets != null){

                        if(insets.getDisplayCutout() != null) {
                            System.out.println("insets.getDisplayCutout() not  null " + insets.getDisplayCutout().getSafeInsetTop());

                        }
                        else {
                            System.out.println("insets.getDisplayCutout() is null");

                        }

                        if (insets.getDisplayCutout() != null) {
                            bottomPadding = insets.getDisplayCutout().getSafeInsetBottom();
                        } else {
                            bottomPadding = 0;
                        }



                    } else System.out.println("insets null");

                } else {
                    System.out.println("old phone");

                }

                System.out.println("bottomPadding " + bottomPadding);


                // For example, a 40 px bottom inset gives 40 px of padding. A 10 px inset keeps
                // the padding from the layout.
                if (bottomPadding >= 30) {

                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);

                }

                return insets;
            }
        });


        Intent i = getIntent();
        login = i.getStringExtra("login");
        password = i.getStringExtra("password");
        part_number = i.getStringExtra("part_number");


        part_search_list = findViewById(R.id.part_search_list);
        part_search_spec_list = findViewById(R.id.part_search_spec_list);

        activity = this;
        part_search_image = findViewById(R.id.part_search_image);


        part_search_box = findViewById(R.id.part_search_box);

        // Enter (key-down only) shows the loading panel, clears the old image and starts a
        // "getPart" search. The panel is hidden again in TheTask.onPostExecute.
        part_search_box.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    //User Hit Enter

                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

                    part_search_image.setImageDrawable(null);

                    // The typed text is trimmed and upper-cased first, so " ab12 " is sent as
                    // "AB12".
                    new TheTask("getPart", part_search_box.getText().toString().trim().toUpperCase()).execute();

                    return true;
                }

                // Returning false lets the EditText handle all other keys and the key-up of Enter
                // as usual.
                return false;
            }
        });


        // The hint is removed while the box has focus and set back when focus leaves.
        part_search_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    part_search_box.setHint("");

                } else {
                    part_search_box.setHint("search box");

                }
            }
        });

        look_up = findViewById(R.id.look_up);

        // Opens the lookup screen and passes the trimmed credentials along.
        look_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PartSearch.this, ListViewAndroidExample.class);
                i.putExtra("login", login.trim());
                i.putExtra("password", password.trim());
                startActivity(i);
            }
        });

        cross_reference = findViewById(R.id.cross_reference);

        cross_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PartSearch.this, CrossReference.class);
                i.putExtra("login", login.trim());
                i.putExtra("password", password.trim());

                startActivity(i);
            }
        });

        part_search = findViewById(R.id.part_search);

        // Resets the screen: empties both lists, makes the image transparent and clears the box. A
        // task that is still running will still fill its view when its reply arrives.
        part_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                part_search_list.setAdapter(null);
                part_search_spec_list.setAdapter(null);
                part_search_image.setImageResource(android.R.color.transparent);
                part_search_box.setText("");
            }
        });


        content_specs = findViewById(R.id.content_specs);
        content_applications = findViewById(R.id.content_applications);

        part_search_specs = findViewById(R.id.part_search_specs);

        // Selecting the specs tab shows its pane, hides the applications pane and swaps the two
        // button backgrounds so only the selected tab gets the coloured one.
        part_search_specs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content_specs.setVisibility(View.VISIBLE);
                content_applications.setVisibility(View.GONE);

                part_search_specs.setBackground(getResources().getDrawable(R.drawable.button_specs_applications_background_color));
                part_search_applications.setBackground(getResources().getDrawable(R.drawable.button_specs_applications));

            }
        });

        // This field is assigned after the specs listener is registered. That listener reads it
        // only on a click, which comes after onCreate has finished.
        part_search_applications = findViewById(R.id.part_search_applications);

        // Mirror of the specs tab: shows the applications pane and gives this button the coloured
        // background.
        part_search_applications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content_specs.setVisibility(View.GONE);
                content_applications.setVisibility(View.VISIBLE);

                part_search_specs.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_specs_applications));
                part_search_applications.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_specs_applications_background_color));

            }
        });


        main_header_popup = findViewById(R.id.main_header_popup);

        // Builds a fresh popup menu on each tap.
        main_header_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(PartSearch.this, main_header_popup);

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Items are matched by their displayed title, so each string here must
                        // equal the title in the popup_menu resource exactly, or that item does
                        // nothing.
                        if (item.getTitle().equals("Look Up")){
                            Intent i = new Intent(PartSearch.this, ListViewAndroidExample.class);
                            i.putExtra("login", login.trim());
                            i.putExtra("password", password.trim());
                            startActivity(i);
                        }
                        else if (item.getTitle().equals("Part Search")){
                            // Shows the search header again (hidden after a launch with a part
                            // number) and clears the image and box. The lists keep their contents.
                            PartSearch.this.header = findViewById(R.id.header);
                            PartSearch.this.header.setVisibility(View.VISIBLE);

                            part_search_image.setImageResource(android.R.color.transparent);
                            part_search_box.setText("");
                        }
                        else if (item.getTitle().equals("Cross Reference")){
                            Intent i = new Intent(PartSearch.this, CrossReference.class);
                            i.putExtra("login", login.trim());
                            i.putExtra("password", password.trim());

                            startActivity(i);
                        }
                        else if (item.getTitle().equals("Cart")){
                            Intent i = new Intent(PartSearch.this, Cart.class);
                            i.putExtra("login", login.trim());
                            i.putExtra("password", password.trim());

                            startActivity(i);

                        }
                        else if (item.getTitle().equals("Mighty Catalog")){
                            // Each catalog item sends one action token. The reply is handled in
                            // onPostExecute, which opens the returned link.
                            new TheTask("{action:getMighty_Catalog_URL}").execute();
                        }
                        else if (item.getTitle().equals("TSA Catalog")){
                            new TheTask("{action:getTSA_Catalog_URL}").execute();
                        }
                        else if (item.getTitle().equals("Battery Catalog")){
                            new TheTask("{action:getBattery_Catalog_URL}").execute();
                        }
                        else if (item.getTitle().equals("ATF Guide")){
                            new TheTask("{action:getATF_Catalog_URL}").execute();
                        }
                        else if (item.getTitle().equals("VS7 Chemicals")){
                            new TheTask("{action:getVS7_Chemicals_URL}").execute();
                        }
                        else if (item.getTitle().equals("Brightline Catalog")){
                            new TheTask("{action:getBrightline_Catalog_URL}").execute();
                        }
                        else if (item.getTitle().equals("Janitorial Supply")){
                            new TheTask("{action:getJanitorial_Supply_URL}").execute();
                        }
                        else if (item.getTitle().equals("Heavy Duty Guide")){
                            new TheTask("{action:getHeavy_Duty_Guide_URL}").execute();
                        }
                        else if (item.getTitle().equals("Filters Catalog")){
                            new TheTask("{action:getFilters_Catalog_URL}").execute();
                        }
                        else if (item.getTitle().equals("MIC HD")){
                            // This item opens a fixed address from AppConstants directly, with no
                            // server request.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.MICHDRootURL));
                            startActivity(i);
                        }
                        else if (item.getTitle().equals("Logout")){

                            // NEW_TASK with CLEAR_TOP returns to the login screen, clearing
                            // activities above it if it is already in the stack. The "logout" flag
                            // tells it why it was opened, and this screen finishes.
                            Intent i = new Intent(PartSearch.this,Login.class);
                            i.putExtra("logout", true);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                            PartSearch.this.finish();

                        }


                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });

        // Runs the launch-time search when a part number was passed. It hides the search header,
        // shows the loading panel and marks the specs tab as selected.
        if(part_number != null && !part_number.equals(null) && !part_number.isEmpty()) {

            this.header = findViewById(R.id.header);
            this.header.setVisibility(View.GONE);

            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

            new TheTask("getPart", part_number.trim().toUpperCase()).execute();

            part_search_specs.setBackground(getResources().getDrawable(R.drawable.button_specs_applications_background_color));
            part_search_applications.setBackground(getResources().getDrawable(R.drawable.button_specs_applications));

        }



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Each instance sends one request. Its action selects both the form fields in doInBackground
     * and the reply handling in onPostExecute. The one-argument form is used for catalog links,
     * the two-argument form for "getPart", and the three-argument form for the follow-up part
     * requests. Unused fields are set to "" so that URLEncoder always gets a string.
     */
    class TheTask extends AsyncTask<Void, Void, String> {

        String partNumber, action, productCode;

        public TheTask(String act) {
            action = act;
            partNumber = "";
            productCode = "";
        }

        public TheTask(String act, String number) {
            action = act;
            partNumber = number;
            productCode = "";
        }

        public TheTask(String act, String number, String prod_code) {
            action = act;
            partNumber = number;
            productCode = prod_code;
        }

        /**
         * Posts a URL-encoded form to AppConstants.RootURL with 10 s connect and read timeouts. It
         * returns the body on HTTP 200, the status message on any other code, and the exception
         * text on failure. The caller therefore always gets a string and must tell JSON apart from
         * error text. RootURL must be an https address, or the cast below fails and the exception
         * text is returned.
         */
        @Override
        protected String doInBackground(Void... params) {

            HttpURLConnection urlConnection = null;

            try {

                URL url = new URL(AppConstants.RootURL);
                urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches (false);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                StringBuilder data = new StringBuilder();

                // Catalog actions send their token in a single "params" field. All other actions
                // send action, partNumber and productCode. For example, getPart for AB12 gives
                // "&action=getPart&partNumber=AB12&productCode=&username=…&password=…".
                if (action.equals("{action:getMighty_Catalog_URL}") || action.equals("{action:getTSA_Catalog_URL}") || action.equals("{action:getBattery_Catalog_URL}") || action.equals("{action:getATF_Catalog_URL}") || action.equals("{action:getVS7_Chemicals_URL}") || action.equals("{action:getBrightline_Catalog_URL}") || action.equals("{action:getJanitorial_Supply_URL}") || action.equals("{action:getHeavy_Duty_Guide_URL}") || action.equals("{action:getFilters_Catalog_URL}"))
                {
                    data.append("&");
                    data.append(URLEncoder.encode("params", "UTF-8"));
                    data.append("=");
                    data.append(URLEncoder.encode(action, "UTF-8"));

                }
                else {
                    data.append("&");
                    data.append(URLEncoder.encode("action", "UTF-8"));
                    data.append("=");
                    data.append(URLEncoder.encode(action, "UTF-8"));

                    data.append("&");
                    data.append(URLEncoder.encode("partNumber", "UTF-8"));
                    data.append("=");
                    data.append(URLEncoder.encode(partNumber, "UTF-8"));

                    data.append("&");
                    data.append(URLEncoder.encode("productCode", "UTF-8"));
                    data.append("=");
                    data.append(URLEncoder.encode(productCode, "UTF-8"));

                }


                // The credentials are appended for both kinds of request.
                data.append("&");
                data.append(URLEncoder.encode("username", "UTF-8"));
                data.append("=");
                data.append(URLEncoder.encode(login, "UTF-8"));

                data.append("&");
                data.append(URLEncoder.encode("password", "UTF-8"));
                data.append("=");
                data.append(URLEncoder.encode(password, "UTF-8"));

                // The body must be written and the stream closed before getResponseCode(), which
                // completes the request and waits for the status line.
                writer.write(data.toString());
                writer.flush();
                writer.close();
                outputStream.close();

                int responseCode=urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader br ;

                    br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
                    String line;

                    line = null;
                    StringBuilder sb = new StringBuilder();
                    // readLine() strips line endings, so "\n" is added back after each line. A
                    // non-empty body therefore always ends with a newline, which onPostExecute
                    // trims or removes.
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
                }
                else {
                    // A non-200 status returns text such as "Not Found". The JSON branches in
                    // onPostExecute then fail to parse it, and their catch logs the error.
                    return urlConnection.getResponseMessage();
                }


            } catch (Exception e) {

                System.out.println("e.toString() main : " +e.toString());

                return e.toString();
            } finally {


                // A return from this finally block takes the place of any value returned above.
                try {
                    urlConnection.disconnect();
                }
                catch (Exception e){
                    System.out.println("urlConnection.disconnect(); : " +e.toString());

                    return e.toString();
                }

            }
        }

        /**
         * Runs on the UI thread. It hides the loading panel for every action and then dispatches
         * on the action. Any JSON or key error is caught below and only logged, so the affected
         * view keeps its previous content.
         */
        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);

            try {


                if (action.equals("getPart")){

                    // Line breaks are removed before the check, so a reply of "[]\n" counts as no
                    // match and shows the toast.
                    if (data.toString().trim().replace("\n","").replace("\r","").equals("") || data.toString().trim().replace("\n","").replace("\r","").equals("[]")){
                        Toast.makeText(activity, "No information available", Toast.LENGTH_LONG).show();
                    }
                    else {

                        JSONArray jsnobject = new JSONArray(data.toString());

                        // Only the first match is used. execute() queues the three follow-up tasks
                        // on AsyncTask's default serial executor, so they run one at a time in the
                        // order started, and each fills its own view.
                        JSONObject json_data = jsnobject.getJSONObject(0);

                        new TheTask("getPartImage", json_data.getString("part_no").toUpperCase(), json_data.getString("prodcode")).execute();
                        new TheTask("getPartInfo", json_data.getString("part_no").toUpperCase(), json_data.getString("prodcode")).execute();
                        new TheTask("getApplications", json_data.getString("part_no").toUpperCase(), json_data.getString("prodcode")).execute();

                        return;

                    }

                }

                else if (action.equals("{action:getMighty_Catalog_URL}") || action.equals("{action:getTSA_Catalog_URL}") || action.equals("{action:getBattery_Catalog_URL}") || action.equals("{action:getATF_Catalog_URL}") || action.equals("{action:getVS7_Chemicals_URL}") || action.equals("{action:getBrightline_Catalog_URL}") || action.equals("{action:getJanitorial_Supply_URL}") || action.equals("{action:getHeavy_Duty_Guide_URL}") || action.equals("{action:getFilters_Catalog_URL}")) {

                    // The trimmed body is taken as the catalog link. An empty body or an error
                    // text opens nothing.
                    if(data.trim().startsWith("http")){

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.trim()));
                        startActivity(i);

                    }

                }

                else if (action.equals("getPartImage")) {

                    // An empty reply, or one whose lower-cased text contains "filenotfound",
                    // leaves the image blank. For example, a returned exception text
                    // "java.io.FileNotFoundException: …" matches.
                    if (data.toString().equals("") || data.toString().trim().toLowerCase().contains("filenotfound")) {
                        return;
                    }
                    else {

                        JSONObject JsnObject = new JSONObject(data.toString());

                        //Getting JSON Array node
                        JSONArray images = JsnObject.getJSONArray("images");

                        // Only the first entry of "images" is shown. It is fetched off the UI
                        // thread.
                        final String image_url = images.get(0).toString();
                        // Returns null on any failure, so the image stays as it was cleared before
                        // the search.
                        new AsyncTask<Void, Void, Drawable>() {
                            @Override
                            protected Drawable doInBackground(Void... voids) {
                                try {
                                    return Drawable.createFromStream((InputStream)new URL(image_url).getContent(), "URL");
                                } catch (Exception e) {
                                    System.out.println("e.toString() main : " + e.toString());
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(Drawable d) {
                                part_search_image.setImageDrawable(d);
                            }
                        }.execute();

                    }
                }



                else if (action.equals("getPartInfo")) {

                    // Builds two parallel lists for the spec adapter: names from "n" and values
                    // from "d". Index i of one list pairs with index i of the other.
                    JSONObject JsnObject = new JSONObject(data.toString());

                    //Getting JSON Array node
                    JSONArray specs = JsnObject.getJSONArray("specs");

                    ArrayList<String> list = new ArrayList<>();
                    ArrayList<String> list_values = new ArrayList<>();

                    {

                        // Row 0 is a header row, so the list shows "Description | Value" even when
                        // specs is empty.
                        list.add("Description");
                        list_values.add("Value");
                    }


                    // looping through all specs
                    for (int i = 0; i < specs.length(); i++) {
                        JSONObject c = specs.getJSONObject(i);

                        list.add(c.getString("n").toString());
                        list_values.add(c.getString("d").toString());

                    }

                    // A new adapter replaces the old one on each reply, so results from an earlier
                    // search are not kept.
                    adapter_specs = new PartSearch_BaseAdapter_Fix_Spec(PartSearch.this, list, list_values);
                    part_search_spec_list.setAdapter(adapter_specs);

                } else if (action.equals("getApplications")) {

                    JSONObject JsnObject = new JSONObject(data.toString());

                    //Getting JSON Array node
                    JSONArray applications = JsnObject.getJSONArray("applications");

                    ArrayList<String> list = new ArrayList<>();
                    ArrayList<String> list_values = new ArrayList<>();

                    // MK, ML and PQ hold the current group. YR is the first year seen in the group
                    // and YR2 the last one seen. Only adjacent rows can merge. For example, rows
                    // A/X/Front for 2001, 2002 and 2003, then A/Y/Front for 2004, give "A   X
                    // 2001 - 2003" and "A   Y   2004", each with value "Front".
                    boolean isFirst = true;
                    String MK = "", ML = "", PQ = "", YR2 = "", YR = "";

                    // Consecutive rows with the same make, model and position are merged into one year range
                    for (int i = 0; i < applications.length(); i++) {
                        JSONObject c = applications.getJSONObject(i);

                        if (isFirst) {

                            MK = c.getString("mk").toString();
                            ML = c.getString("ml").toString();
                            PQ = c.getString("pq").toString();
                            YR2 = c.getString("yr").toString();
                            YR = c.getString("yr").toString();

                            isFirst = false;

                        } else {

                            // A new make flushes the current group and resets all five values.
                            if (!MK.equals(c.getString("mk").toString())) {

                                // A group with a single year shows it alone ("2004"). Otherwise it
                                // shows "first - last".
                                list.add(MK.trim() + "   " + ML.trim() + "   " + ((YR.trim().equals(YR2.trim())) ? YR2.trim() : YR.trim() + " - " + YR2.trim()));
                                list_values.add(PQ.trim());

                                MK = c.getString("mk").toString();
                                ML = c.getString("ml").toString();
                                PQ = c.getString("pq").toString();
                                YR2 = c.getString("yr").toString();
                                YR = c.getString("yr").toString();

                            } else if (!ML.equals(c.getString("ml").toString())) {

                                list.add(MK.trim() + "   " + ML.trim() + "   " + ((YR.trim().equals(YR2.trim())) ? YR2.trim() : YR.trim() + " - " + YR2.trim()));
                                list_values.add(PQ.trim());

                                ML = c.getString("ml").toString();
                                PQ = c.getString("pq").toString();
                                YR2 = c.getString("yr").toString();
                                YR = c.getString("yr").toString();

                            } else if (!PQ.equals(c.getString("pq").toString())) {

                                list.add(MK.trim() + "   " + ML.trim() + "   " + ((YR.trim().equals(YR2.trim())) ? YR2.trim() : YR.trim() + " - " + YR2.trim()));
                                list_values.add(PQ.trim());

                                PQ = c.getString("pq").toString();
                                YR2 = c.getString("yr").toString();
                                YR = c.getString("yr").toString();

                            } else if (!YR2.equals(c.getString("yr").toString())) {
                                YR2 = c.getString("yr").toString();

                            }

                        }
                    }

                    // Flushes the last group, which the loop never writes. With no rows MK stays
                    // empty and nothing is added.
                    if (!MK.isEmpty()) {
                        list.add(MK.trim() + "   " + ML.trim() + "   " + ((YR.trim().equals(YR2.trim())) ? YR2.trim() : YR.trim() + " - " + YR2.trim()));
                        list_values.add(PQ.trim());
                    }

                    adapter = new PartSearch_BaseAdapter(PartSearch.this, list, list_values);
                    part_search_list.setAdapter(adapter);

                }


            } catch (Exception e) {
                e.printStackTrace();

                System.out.println("ERROR onPostExecute " + e.toString());

            }

        }
    }



    /**
     * Decodes a stream into an RGB_565 bitmap and scales it to a square: 250×250 below 420 dpi,
     * 500×500 otherwise. The aspect ratio is not kept.
     */
    protected Bitmap createScaledBitmapFromStream(InputStream in) {
        int n=32 * 1024;
        BufferedInputStream is=new BufferedInputStream(in, n);
        try {
            // decode the bitmap with inSampleSize set
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inJustDecodeBounds = true;

            // The mark lets the stream be rewound after the bounds pass. If that pass reads more
            // than the 32 KB mark limit, reset() throws an IOException, which becomes a
            // RuntimeException below.
            is.mark(n);
            BitmapFactory.decodeStream(is, null, o2);

            is.reset();
            o.inSampleSize = 1;

            Bitmap b = BitmapFactory.decodeStream(is, null, o);

            int densityDpi = getApplicationContext().getResources().getDisplayMetrics().densityDpi;

            // For example, a 320 dpi screen gets 250×250 and a 480 dpi screen gets 500×500.
            if (densityDpi < DisplayMetrics.DENSITY_420) {

                return Bitmap.createScaledBitmap(b, 250, 250, true);

            }

            return Bitmap.createScaledBitmap(b, 500, 500, true);


        }catch(IOException ex){
            throw new RuntimeException(ex);
        }finally{
            // The stream is closed whether decoding succeeded or not, and any close failure is
            // ignored.
            try{
                is.close();
            }catch(IOException ignore){

            }
        }


    }

}
