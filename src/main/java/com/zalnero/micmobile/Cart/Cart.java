/*
 * Shows the user's cart from a remote service and lets them change quantities, remove parts, empty
 * it and place an order. Every action becomes a small JSON command string handed to the inner
 * TheTask. TheTask posts it with the stored login and password to the root URL on a background
 * thread, then picks a follow-up on the main thread according to the command's action. Cart edits
 * are followed by a fresh getcart request, whose JSON array reply rebuilds list_of_element, the
 * list adapter and the estimated total. The header menu opens other screens, opens catalog links
 * returned by the service, or logs out.
 */
package com.zalnero.micmobile.Cart;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zalnero.micmobile.CrossReference.CrossReference;
import com.zalnero.micmobile.Login.Login;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;
import com.zalnero.micmobile.LookUp.row_object;
import com.zalnero.micmobile.PartSearch.PartSearch;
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
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends AppCompatActivity {
    Button part_search,look_up,cross_reference,cart,place_order,empty_cart;
    ListView list;
    /**
     * Most recently started request. Each action builds a new TheTask because an AsyncTask
     * instance can run only once, and this reference is simply overwritten.
     */
    private TheTask mTask;
    BaseAdapter_Cart adapter_cart;
    /**
     * Cart rows as last returned by getcart. The list is replaced with a fresh one on each reply
     * and after an order, and its size decides whether Place Order sends anything.
     */
    ArrayList<row_object> list_of_element=new ArrayList<row_object>();
    /**
     * Credentials received from the launching screen; they are sent with every request and passed
     * on, trimmed, to the other screens.
     */
    private String login, password;
    ImageView main_header_popup;
    EditText po_number_field,comment_field;
    TextView est_total_field;
    /**
     * Holds this activity so the anonymous listeners and the task can show toasts.
     */
    Activity activity;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);

        RelativeLayout header = findViewById(R.id.header_main);
        // Grows the header by the top cutout inset so its 50dp content sits below a notch. With a
        // safe top inset of 90 px at density 3, the height becomes 150 + 90 = 240 px. Insets under
        // 30 px, and all devices before Android P, keep the layout height.
        ViewCompat.setOnApplyWindowInsetsListener(header, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                int topPadding = 0;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    System.out.println("new phone");
                    if(insets!=null){
                        if(insets.getDisplayCutout()!=null){
                            System.out.println("insets.getDisplayCutout() not  null "+insets.getDisplayCutout().getSafeInsetTop());
                        }else{
                            System.out.println("insets.getDisplayCutout() is null");
                        }
                        topPadding = insets.getDisplayCutout() != null ? insets.getDisplayCutout().getSafeInsetTop() : 0;
                    }else{
                        System.out.println("insets null");
                    }
                }else{
                    System.out.println("old phone");
                }

                System.out.println("topPadding "+topPadding);
                if(topPadding>=30){
                    int my_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,view.getResources().getDisplayMetrics());
                    ViewGroup.LayoutParams params = header.getLayoutParams();
                    params.height = my_size+topPadding;
                    header.setLayoutParams(params);
                }
                // Insets are returned unconsumed so the header's children still receive them.
                return insets;
            }
        });

        RelativeLayout footer = findViewById(R.id.footer);
        // Pads the footer's bottom by the cutout's safe bottom inset so the buttons stay clear of
        // it. As with the header, this happens only from 30 px up; smaller insets leave the
        // existing padding.
        ViewCompat.setOnApplyWindowInsetsListener(footer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                int bottomPadding = 0;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    System.out.println("new phone");
                    if(insets!=null){
                        if(insets.getDisplayCutout()!=null){
                            System.out.println("insets.getDisplayCutout() not  null "+insets.getDisplayCutout().getSafeInsetTop());
                        }else{
                            System.out.println("insets.getDisplayCutout() is null");
                        }
                        bottomPadding = insets.getDisplayCutout() != null ? insets.getDisplayCutout().getSafeInsetBottom() : 0;
                    }else{
                        System.out.println("insets null");
                    }
                }else{
                    System.out.println("old phone");
                }

                System.out.println("bottomPadding "+bottomPadding);

                if(bottomPadding>=30) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomPadding);
                }
                return insets;
            }
        });
        // Keeps the keyboard closed on entry even though the screen has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent1 = getIntent();
        login = intent1.getStringExtra("login");
        password = intent1.getStringExtra("password");

        list = findViewById(R.id.listView1);

        // The loading panel shows until the first reply; onPostExecute hides it after every
        // request, whatever the outcome.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        // The first request loads the cart, and its reply takes the final, array-parsing branch of
        // onPostExecute.
        mTask = new TheTask("{\"action\":\"getcart\"}");
        mTask.execute();

        activity=this;

        // These lookups come after execute() but still before any reply is handled, because
        // onPostExecute runs on the main thread only after onCreate returns.
        po_number_field=findViewById(R.id.po_number_field);
        comment_field=findViewById(R.id.comment_field);
        est_total_field=findViewById(R.id.est_total_field);

        //on item click
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Object o = list.getItemAtPosition(position);
                String selected_product = ((Integer)o).toString();
            }
        });

        place_order = findViewById(R.id.place_order);
        place_order.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Orders only when the last loaded cart has rows; the check uses the local list,
                // not the server.
                if(list_of_element.size()>0){
                    // A blank PO number is replaced by a fixed default before sending.
                    String po_number="";
                    if(!po_number_field.getText().toString().equals("")){
                        po_number=po_number_field.getText().toString();
                    }else{
                        po_number="123456";
                    }

                    String comment="";
                    if(!comment_field.getText().equals("")){
                        comment=comment_field.getText().toString();
                    }

                    // Values are inserted through JSONObject.quote, so a quote or backslash typed
                    // by the user is escaped rather than ending the JSON string early.
                    mTask = new TheTask("{\"action\":\"placeorder\",\"order_po_number\":"+JSONObject.quote(po_number)+",\"ordComment\":"+JSONObject.quote(comment)+"}");
                    mTask.execute();
                }else{
                    Toast.makeText(activity, "Please first add at least one part to the cart before place order.", Toast.LENGTH_LONG).show();
                }
            }
        });

        empty_cart = findViewById(R.id.empty_cart);
        empty_cart.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The list is cleared at once; the server's reply then triggers a new getcart that
                // reloads it.
                list.setAdapter(null);
                mTask = new TheTask("{\"action\":\"cart_remove_all_parts\"}");
                mTask.execute();
            }
        });
        main_header_popup=findViewById(R.id.main_header_popup);
        main_header_popup.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Cart.this, main_header_popup);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their title text, so renaming a menu title stops
                        // its branch from matching.
                        if(item.getTitle().equals("Look Up")){
                            Intent intent=new Intent(Cart.this,ListViewAndroidExample.class);
                            intent.putExtra("login", login.trim());
                            intent.putExtra("password", password.trim());
                            startActivity(intent);
                        }else if(item.getTitle().equals("Part Search")){
                            Intent intent=new Intent(Cart.this,PartSearch.class);
                            intent.putExtra("login", login.trim());
                            intent.putExtra("password", password.trim());
                            startActivity(intent);
                        }else if(item.getTitle().equals("Cross Reference")){
                            Intent intent=new Intent(Cart.this,CrossReference.class);
                            intent.putExtra("login", login.trim());
                            intent.putExtra("password", password.trim());
                            startActivity(intent);
                        }else if(item.getTitle().equals("Mighty Catalog")){
                            // Catalog items send unquoted JSON. onPostExecute recognizes them by
                            // comparing this exact string, so both places must change together.
                            mTask = new TheTask("{action:getMighty_Catalog_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("TSA Catalog")){
                            mTask = new TheTask("{action:getTSA_Catalog_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("Battery Catalog")){
                            mTask = new TheTask("{action:getBattery_Catalog_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("ATF Guide")){
                            mTask = new TheTask("{action:getATF_Catalog_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("VS7 Chemicals")){
                            mTask = new TheTask("{action:getVS7_Chemicals_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("Brightline Catalog")){
                            mTask = new TheTask("{action:getBrightline_Catalog_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("Janitorial Supply")){
                            mTask = new TheTask("{action:getJanitorial_Supply_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("Heavy Duty Guide")){
                            mTask = new TheTask("{action:getHeavy_Duty_Guide_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("Filters Catalog")){
                            mTask = new TheTask("{action:getFilters_Catalog_URL}");
                            mTask.execute();
                        }else if(item.getTitle().equals("Cart")){
                            // already on the cart screen
                        }else if(item.getTitle().equals("MIC HD")){
                            // Opens the fixed site root in a browser without asking the service.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.MICHDRootURL));
                            startActivity(browserIntent);
                        }else if(item.getTitle().equals("Logout")){
                            Intent intent = new Intent(Cart.this, Login.class);
                            intent.putExtra("logout", true);
                            // With CLEAR_TOP and SINGLE_TOP, an existing Login instance below this
                            // screen is brought forward and the screens above it are removed;
                            // finish() also closes this one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                        return true;
                    }
                });
                popup.show(); //showing popup menu
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("change_orientation", 1);
    }

    /**
     * Blank or whitespace-only quantities send nothing. The quantity is sent as a JSON string, and
     * the reply leads to a fresh getcart.
     */
    public void cart_update_quantity(String part_number, String qty){
        if(qty.trim().length()>0){
            mTask = new TheTask("{\"action\":\"cart_update_quantity\",\"part_no\":"+JSONObject.quote(part_number)+",\"qty\":"+JSONObject.quote(qty)+"}");
            mTask.execute();
        }
    }

    /**
     * Asks the server to drop one part; the reply is followed by a getcart reload.
     */
    public void cart_remove_part_number(String part_number){
        mTask = new TheTask("{\"action\":\"cart_remove_part_number\",\"part_no\":"+JSONObject.quote(part_number)+"}");
        mTask.execute();
    }

    /**
     * Sums price times quantity over list_of_element into the estimated total, shown with two
     * decimals. For price $1,234.50 and qty 2 the field shows 2469.00; an empty list shows 0.00.
     */
    public void recalculate_total_amount(){
        double sum_of_total=0.00;
        for (row_object row : list_of_element) {
            try{
                // A leading "$" and thousands separators are stripped before parsing. Rows whose
                // price or quantity does not parse are left out of the total without any message.
                Double price = Double.parseDouble(row.getPrice().replace("$","").replace(",",""));
                Double qty = Double.parseDouble(row.getqty().replace("$",""));
                sum_of_total=sum_of_total+(price*qty);
            }catch (Exception ex){
            }
        }
        DecimalFormat df2 = new DecimalFormat("0.00");
        est_total_field.setText(df2.format(sum_of_total));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Each instance runs one command: doInBackground posts it and onPostExecute dispatches on the
     * command text. Tasks started through execute() share the platform's serial executor on
     * current Android, so they run one at a time in start order.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        String params_row="";
        /**
         * HTTP status of the reply. It stays 0 when the request fails before a status is read,
         * which onPostExecute treats as a failed order.
         */
        int response_code;
        public TheTask(String params_row) {
            this.params_row = params_row;
        }
        public String getparams_row() {
            return params_row;
        }

        @Override
        protected String doInBackground(Void... voids) {
            URL url = null;
            HttpsURLConnection urlConnection = null;
            try {
                url = new URL(AppConstants.RootURL);
                // The root URL must be https; otherwise this cast throws and the exception text
                // becomes the result.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                // Connecting and reading each get ten seconds before the call fails.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Form body with three URL-encoded fields; the leading ampersand yields an empty
                // first pair before params.
                String data="&" + URLEncoder.encode("params", "UTF-8") + "=" + URLEncoder.encode(params_row, "UTF-8")+
                        "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(login, "UTF-8")+
                        "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                // Reading the status completes the exchange after the body has been written and
                // closed.
                response_code = urlConnection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    BufferedReader ip = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String inputLine;
                    while ((inputLine = ip.readLine()) != null) {
                        // Each line gets a newline back, so the result ends with one and callers
                        // trim it before comparing.
                        stringBuilder.append(inputLine + "\n");
                    }
                    ip.close();
                    return stringBuilder.toString();
                }else {
                    // A non-200 reply returns only the status reason phrase, not the body.
                    return urlConnection.getResponseMessage();
                }
            } catch (Exception e) {
                System.out.println("e.toString() main : "+e.toString());
                // Failures come back as the exception text instead of being thrown, so
                // onPostExecute cannot treat every result as data.
                return e.toString();
            } finally {
                try{
                    urlConnection.disconnect();
                }
                catch (Exception ex)
                {
                    System.out.println("urlConnection.disconnect(); : "+ex.toString());
                    return ex.toString();
                }
            }
        }
        /**
         * Runs on the main thread, and branch order matters. Catalog links come first, then cart
         * edits that trigger a reload, then order failure before order success. Anything else,
         * including getcart, is parsed as the cart array.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                if(params_row.equals("{action:getMighty_Catalog_URL}") ||
                        params_row.equals("{action:getTSA_Catalog_URL}")||
                        params_row.equals("{action:getBattery_Catalog_URL}")||
                        params_row.equals("{action:getATF_Catalog_URL}")||
                        params_row.equals("{action:getVS7_Chemicals_URL}")||
                        params_row.equals("{action:getBrightline_Catalog_URL}")||
                        params_row.equals("{action:getJanitorial_Supply_URL}")||
                        params_row.equals("{action:getHeavy_Duty_Guide_URL}")||
                        params_row.equals("{action:getFilters_Catalog_URL}")) {
                    // The reply ends with a newline added by the reader loop, so it is trimmed
                    // before being used as a link. A blank reply or an error text opens nothing.
                    if(result.trim().startsWith("http")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.trim()));
                        startActivity(browserIntent);
                    }
                } else if(getCommand(params_row).equals("cart_remove_all_parts")){
                    mTask = new TheTask("{\"action\":\"getcart\"}");
                    mTask.execute();
                    // The total computed here still uses the old rows; the getcart reply
                    // recomputes it from the fresh list.
                    recalculate_total_amount();
                } else if(getCommand(params_row).equals("cart_remove_part_number") || getCommand(params_row).equals("cart_update_quantity")){
                    mTask = new TheTask("{\"action\":\"getcart\"}");
                    mTask.execute();
                    recalculate_total_amount();
                }else if(getCommand(params_row).equals("placeorder") && response_code != HttpURLConnection.HTTP_OK) {
                    // Nothing was ordered: the cart and the fields stay for another try.
                    Toast.makeText(activity, "The order could not be placed. " + result.trim(), Toast.LENGTH_LONG).show();
                }else if(getCommand(params_row).equals("placeorder")) {
                    // A 200 reply counts as placed without the body being inspected. Rows, fields
                    // and total are reset locally, with no reload from the server.
                    list.setAdapter(null);
                    list_of_element=new ArrayList<row_object>();
                    po_number_field.setText("");
                    comment_field.setText("");
                    recalculate_total_amount();
                    Toast.makeText(activity, "The order has been placed.", Toast.LENGTH_LONG).show();
                }else{
                    // A reply that is not a JSON array, such as an error text, throws in the parse
                    // and is logged. The list is left empty and the total field unchanged.
                    list.setAdapter(null);
                    list_of_element=new ArrayList<row_object>();
                    JSONArray jsonarray = new JSONArray(result);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        row_object new_row = new row_object();
                        // Each element needs part_no, price, qty and sub_total; a missing key
                        // throws and stops the rebuild before the adapter is set.
                        new_row.setpart_number(jsonobject.getString("part_no").toString());
                        new_row.setPrice(jsonobject.getString("price").toString());
                        new_row.setqty(jsonobject.getString("qty").toString());
                        new_row.setsub_total(jsonobject.getString("sub_total").toString());
                        list_of_element.add(new_row);
                    }
                    // An empty cart leaves the list with no adapter, and the total then shows
                    // 0.00.
                    if(list_of_element.size() > 0){
                        adapter_cart = new BaseAdapter_Cart(Cart.this, list_of_element,login,password,est_total_field);
                        list.setAdapter(adapter_cart);
                    }
                    recalculate_total_amount();
                }
            }  catch (Exception e) {
                e.printStackTrace();
                System.out.println("ERROR onPostExecute "+e.toString());
            }

        }
        /**
         * Extracts the action value, returning an empty string when the text is not a JSON object
         * or has no action key. For {"action":"getcart"} it returns getcart, and the org.json
         * parser also accepts the unquoted catalog commands.
         */
        public String getCommand(String json_string) {
            String action = "";
            try {
                JSONObject obj = new JSONObject(json_string);
                if(obj.has("action")) {
                    action = obj.getString("action").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("ERROR onPostExecute "+e.toString());
            }
            return action;
        }
    }
}
