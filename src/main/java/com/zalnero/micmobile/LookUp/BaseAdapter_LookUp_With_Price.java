/*
 * Shows row_object entries with a part number, a notice, a price line and an add-to-cart button,
 * and sends the add-to-cart request itself. What goes into the price line is chosen per row by
 * flags stored as "t" in the app's private SharedPreferences. The button is shown only when
 * ordering is allowed and the row carries some stock, price or availability data. A click starts
 * an AsyncTask: its background step calls postData and its result becomes a toast. The row list is
 * a static field, so all instances share one list and updateResults replaces it for all of them.
 */
package com.zalnero.micmobile.LookUp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnero.micmobile.R;
import com.zalnero.micmobile.utils.AppConstants;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class BaseAdapter_LookUp_With_Price extends BaseAdapter {
    private Activity activity;
    /**
     * Because this field is static, a new instance or a call to updateResults changes the list
     * that every instance reads.
     */
    private static ArrayList<row_object> list_of_element;
    private static LayoutInflater inflater = null;
    String login;
    String password;
    private SharedPreferences preferences;
    private String restoredText;

    public BaseAdapter_LookUp_With_Price(Activity a, ArrayList map_of_parts,String login,String password) {
        activity = a;
        list_of_element = map_of_parts;
        this.login = login;
        this.password = password;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //---------------Set some default varible----------------
        preferences = activity.getSharedPreferences("MIC_Mobile_SharedPreferences", Context.MODE_PRIVATE);
        restoredText = preferences.getString("text", null);
    }


    @Override
    public int getCount() {
        return list_of_element.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_view_with_button, null);

        TextView ttlsm = vi.findViewById(R.id.txt_ttlsm_row);
        String str_ttlsm = list_of_element.get(position).getpart_number().replaceAll("&nbsp;", "  ");
        if (str_ttlsm == null) {
            str_ttlsm = "";
        }
        ttlsm.setText(str_ttlsm);

        TextView ttlcontact = vi.findViewById(R.id.txt_ttlcontact_row2);
        String str_ttlcontact = list_of_element.get(position).getnotice().toString();
        if (str_ttlcontact == null) {
            str_ttlcontact = "";
        }
        ttlcontact.setText(str_ttlcontact);

        Button btn_add_to_cart1 = vi.findViewById(R.id.add_to_cart);

        // setOnClickListener replaces any listener left from the row this recycled view showed
        // before, so the captured position always matches the current row.
        btn_add_to_cart1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The part number and price are read when the button is clicked, so after
                // updateResults the click uses whichever row now sits at that position.
                final String part_number = list_of_element.get(position).getpart_number();
                final String price = list_of_element.get(position).getPrice();
                // doInBackground runs the network call off the main thread; onPostExecute runs on
                // the main thread, which is where the Toast is shown.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return postData(part_number, price);
                    }

                    @Override
                    protected void onPostExecute(Boolean added) {
                        Toast.makeText(activity, part_number + (added ? " added to cart" : " could not be added to cart"),
                                Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        });


        TextView txt_ttlprice_row = vi.findViewById(R.id.txt_ttlprice_row);

        // s is built in a fixed order: stock, price, list price, availability. Each part is
        // appended only when its flag is "t" and its field is non-empty.
        String s = "",s_iniv,s_allow_ordering,s_price_list_price,s_from_file,s_price,s_list_price,s_avail,s_bool_avail;

        s_iniv = preferences.getString("show_stock_level", "");
        s_price = preferences.getString("show_price", "");
        s_from_file = preferences.getString("show_price_from_file", "");
        s_list_price = preferences.getString("show_list_price", "");
        s_avail = preferences.getString("show_available", "");
        s_bool_avail = preferences.getString("show_available_bool", "");
        s_allow_ordering = preferences.getString("allow_ordering","");


        // Example: show_stock_level and show_price are "t", show_price_from_file is not, stock_qty
        // is "5" and Price is "$10". The line then reads "Cust. Inv:5 Price:$10 \n".
        if(s_iniv.equals("t")  && !list_of_element.get(position).getstock_qty().equals("")){
            s = s + "Cust. Inv:"+list_of_element.get(position).stock_qty;
        }

        if(s_price.equals("t") ){
            // When show_price_from_file is "t", costprice is preferred; if it is empty, Price is
            // used instead.
            if(s_from_file.equals("t") && !list_of_element.get(position).getcostprice().equals("")){
                s = s + " Price:"+list_of_element.get(position).getcostprice()+" \n";
            }else if(!list_of_element.get(position).getPrice().equals("")) {
                s = s + " Price:" + list_of_element.get(position).getPrice() + " \n";
            }
        }

        if(s_list_price.equals("t") ){
            // The same rule applies here: listprice is used when show_price_from_file is "t" and
            // it is non-empty, otherwise List_Price.
            if(s_from_file.equals("t") && !list_of_element.get(position).getlistprice().equals("")){
                s = s + " List Price:"+list_of_element.get(position).getlistprice()+"";
            }else if(!list_of_element.get(position).getList_Price().equals("")) {
                s = s + " List Price:" + list_of_element.get(position).getList_Price() + "";
            }
        }

        if(s_avail.equals("t")  && !list_of_element.get(position).getAvailable().equals("")){
            // With show_available_bool set to "t", Available is parsed as an integer: "3" gives
            // "Avail:Yes" and "0" gives "Avail:No". A value that is not an integer throws
            // NumberFormatException out of getView.
            if(s_bool_avail.equals("t")){
                int i = new Integer(list_of_element.get(position).getAvailable());
                if(i>0){
                    s = s + " Avail:Yes";
                }else{s = s + " Avail:No";}
            }else{
                s = s + " Avail:"+list_of_element.get(position).getAvailable();
            }
        }
        // Hide the cart button when ordering is not allowed or the row carries no stock or price data
        if(!s_allow_ordering.equals("t") ||
                (list_of_element.get(position).getstock_qty().equals("") &&
                        list_of_element.get(position).getcostprice().equals("") &&
                        list_of_element.get(position).getPrice().equals("") &&
                        list_of_element.get(position).getlistprice().equals("") &&
                        list_of_element.get(position).getPrice().equals("") &&
                        list_of_element.get(position).getAvailable().equals(""))){
            // Visibility is set in both branches because a recycled view may still carry the
            // previous row's setting.
            btn_add_to_cart1.setVisibility(View.GONE);
        } else {
            btn_add_to_cart1.setVisibility(View.VISIBLE);
        }

        txt_ttlprice_row.setText( s);
        return vi;
    }

    public void updateResults(ArrayList<row_object> results2) {
        list_of_element = results2;
        //Triggers the list update
        notifyDataSetChanged();
    }

    /** Adds the part to the user's cart on the server; true when the server answered 200. */
    public boolean postData(String part_number, String price) {

        HttpURLConnection urlConnection = null;
        try {
            // The URL comes from AppConstants.RootURL. The cast to HttpsURLConnection throws for a
            // non-https URL; the catch below handles that, and the method returns false.
            URL url = new URL(AppConstants.RootURL);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            // Connecting and each read wait at most 10 seconds; a timeout ends up in the catch and
            // the method returns false.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();

            //Create JSONObject here
            String json_for_part = "{\"action\":\"addtocart\",\"part_no\":" + JSONObject.quote(part_number) + ",\"price\":" + JSONObject.quote(price) + "}";

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body is form-encoded with three fields: params holding the JSON, username and
            // password. The leading "&" makes an empty first pair.
            String data = "&" +
                    URLEncoder.encode("params", "UTF-8") + "=" + URLEncoder.encode(json_for_part, "UTF-8") + "&" +
                    URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(login, "UTF-8") + "&" +
                    URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");

            writer.write(data);
            writer.flush();
            writer.close();
            os.close();

            // getResponseCode waits for the server's reply; any status other than 200 falls
            // through to return false.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                while (in.readLine() != null) {
                    // the reply is read to its end; only the status tells the caller anything
                }
                in.close();
                return true;
            }

        } catch (Exception e) {
            System.out.println("e.toString() main : " + e.toString());
        } finally {
            try {
                // urlConnection is still null when new URL or openConnection fails, and the inner
                // catch then absorbs the error thrown by disconnect.
                urlConnection.disconnect();
            } catch (Exception e) {
                System.out.println("urlConnection.disconnect(); : " + e.toString());
            }
        }
        return false;
    }
}
