/*
 * Runs a drill-down vehicle lookup screen where each tap posts a request string to
 * AppConstants.RootURL through the inner AsyncTask TheTask, and TheTask.onPostExecute reads the
 * request's "action" field to decide how to render the reply. Levels run from years to makes,
 * models, products, engines or applications, and then part rows; at each level the request string
 * that produced the list is stored in the matching back_button_*_URL field so the header buttons
 * can replay it. VIN scans and license-plate decodes fill year, make, model and engine ids,
 * request the products, and later auto-click the engine row whose application matches. A long
 * press on part rows toggles a select mode, and Get Price sends the checked part numbers and swaps
 * in a priced adapter. Click handlers and onPostExecute both run on the UI thread and share the
 * activity fields below, including the login and password sent with each request.
 */
package com.zalnero.micmobile.LookUp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalnero.micmobile.Cart.Cart;
import com.zalnero.micmobile.CrossReference.CrossReference;
import com.zalnero.micmobile.Login.Login;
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
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewAndroidExample extends AppCompatActivity {
	/**
	 * Holds the task created most recently; starting a new request only replaces this reference,
	 * so an earlier task still runs and still applies its result.
	 */
	private TheTask mTask;

	/**
	 * Read for icas_id, show_stock_level and show_price_from_file to gate Get Price, and for state
	 * to preselect the plate popup spinner.
	 */
	SharedPreferences shared_pref;

	/**
	 * Taken from the launching Intent; posted as username and password with each request and
	 * passed on, trimmed, to PartSearch, CrossReference and Cart.
	 */
	private String login;
	private String password;
	ListView list;
	BaseAdapter2 adapter;
	ImageView main_header_popup;
	/**
	 * Rows of the list on screen; rebuilt from scratch for each menu reply, and cut down to the
	 * checked rows when prices arrive.
	 */
	ArrayList<row_object> list_of_element = new ArrayList<row_object>();
	/**
	 * Adapter for the last non-empty menu reply; the long-press and Get Price handlers read its
	 * rows and selection.
	 */
	BaseAdapter_LookUp adapter_lookup;
	BaseAdapter_LookUp_With_Price adapter_lookup_with_price;
	Button back_button_year,back_button_make,back_button_model,back_button_product,back_button_app_for_engine;
	String previouse_state="";
	String previouse_state_command="";

	Button mic_hd;

	/**
	 * Each field holds the request string that produced that level's list; an empty string means
	 * the level has not been reached yet, which the mic_plus button checks.
	 */
	private String back_button_year_URL;
	private String back_button_make_URL;
	private String back_button_model_URL;
	private String back_button_product_URL;
	private String back_button_app_for_engine_URL;
	/**
	 * Engine ids decoded from a VIN or plate; while either is non-empty, a checkEngineRequirement
	 * reply auto-clicks the matching row. Handlers that start a fresh search clear both.
	 */
	private String vin_license_plate_engine_id;
	private String vin_license_plate_aces_engine_id;
	/**
	 * Year, make and model text sent in the mic_plus_get_engines request; set from
	 * TheTask.mic_plus_info as each level is reached, or directly from a VIN/plate decode.
	 */
	private String mic_plus_year;
	private String mic_plus_make;
	private String mic_plus_model;
	private String motor_access_status;
	private String motor_access_pin;

	TextView header_second_textview;
	Activity activity;
	Button scanner;
	Button mic_plus;
	Button cart;
	Button mic_cart;
	Button mic_get_price;
	Button decode_license_plate;

	TextView header_second_welcome_message;

	/**
	 * Select mode flag: while true, row taps are ignored so a long press can mark parts for Get
	 * Price; most other buttons switch it off.
	 */
	boolean long_press = false;

	/**
	 * Product code of the last menu request, sent as prodCode in the getPrice request; empty until
	 * a request carrying productCode is answered.
	 */
	String productCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view);

		findViewById(R.id.main_header);
		final RelativeLayout header = findViewById(R.id.header_main);

		// On API 28 and above, the top safe inset of the display cutout grows the header: when it
		// is at least 30 px the height becomes 50 dp in pixels plus the inset. With density 3 and
		// a 90 px inset that gives 150 + 90 = 240 px; smaller insets leave the layout height as it
		// is.
		ViewCompat.setOnApplyWindowInsetsListener(header, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
				System.out.println("LOOK UP");
				int topPadding = 0;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

					System.out.println("new phone");
					if( insets != null)
					{
						if( insets.getDisplayCutout() != null)
							System.out.println("insets.getDisplayCutout() not  null " + insets.getDisplayCutout().getSafeInsetTop());
						else
							System.out.println("insets.getDisplayCutout() is null");

						// No cutout means a top padding of 0, which stays under the 30 px
						// threshold.
						topPadding = insets.getDisplayCutout() != null ? insets.getDisplayCutout().getSafeInsetTop() : 0;
					}
					else
						System.out.println("insets null");
				}
				else
				{
					System.out.println("old phone");
				}

				System.out.println("topPadding " + topPadding);
				if(topPadding >= 30 ) {
					int additional_height_in_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,view.getResources().getDisplayMetrics());
					ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
					layoutParams.height = additional_height_in_pixels + topPadding;
					header.setLayoutParams(layoutParams);

				}
				return insets;
			}
		});

		// footer realisation
		final RelativeLayout footer = findViewById(R.id.footer);
		// Same cutout check for the footer, but the bottom safe inset becomes the footer's bottom
		// padding when it is at least 30 px; the other three paddings are kept.
		ViewCompat.setOnApplyWindowInsetsListener(footer, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
				System.out.println("I AM HERER adkfvnslkdfnvlknfvknfv");
				int bottomPadding = 0;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

					System.out.println("new phone");
					if( insets != null)
					{
						if( insets.getDisplayCutout() != null)
							System.out.println("insets.getDisplayCutout() not  null " + insets.getDisplayCutout().getSafeInsetTop());
						else
							System.out.println("insets.getDisplayCutout() is null");

						bottomPadding = insets.getDisplayCutout() != null ? insets.getDisplayCutout().getSafeInsetBottom() : 0;
					}
					else
						System.out.println("insets null");
				}
				else
				{
					System.out.println("old phone");
				}

				System.out.println("bottomPadding " + bottomPadding);
				if(bottomPadding >= 30 ) {
					view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomPadding);

				}

				return insets;
			}
		});

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!6");
		}

		shared_pref = getSharedPreferences("MIC_Mobile_SharedPreferences", MODE_PRIVATE);
		// Starts the whole history chain as empty strings, so the equals("") checks in the click
		// handlers and onPostExecute never run on null.
		back_button_year_URL = back_button_make_URL = back_button_model_URL = back_button_product_URL = back_button_app_for_engine_URL = vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";

		productCode = "";

		Intent i = getIntent();

		login = i.getStringExtra("login");
		password = i.getStringExtra("password");

		list = findViewById(R.id.listView1);


		// The loading panel is hidden again at the start of onPostExecute, whatever the reply.
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        // let's initialize the list with first page

        mTask = new ListViewAndroidExample.TheTask("getYears");
        // The plain string getYears is posted as action=getYears instead of params=, and its reply
        // resets all back buttons.
        mTask.execute();


		activity = this;
		back_button_year = findViewById(R.id.back_button_year);
		back_button_make = findViewById(R.id.back_button_make);
		back_button_model = findViewById(R.id.back_button_model);
		back_button_product = findViewById(R.id.back_button_product);
		back_button_app_for_engine = findViewById(R.id.back_button_app_for_engine);
		header_second_welcome_message = findViewById(R.id.header_second_welcome_message);
		mic_cart = findViewById(R.id.mic_cart);

		// Replays the year list with do_not_touch_history true; the getYears branch then hides
		// every back button and clears the history and engine ids.
		back_button_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
				long_press = false;
                vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";

				mTask = new ListViewAndroidExample.TheTask("getYears","",back_button_year.getText().toString(),"","",mic_plus_year,true);
				mTask.execute();


			}
		});
		back_button_make.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
				long_press = false;
                vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";

				// Replays the stored getMakes request; do_not_touch_history keeps the year
				// button's text and mic_plus_year, while the getMakes branch clears make, model
				// and deeper buttons.
				mTask = new ListViewAndroidExample.TheTask(back_button_year_URL,"",back_button_make.getText().toString(),"","",mic_plus_make,true);
				mTask.execute();
			}
		});
		back_button_model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
				long_press = false;
                vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";

				mTask = new ListViewAndroidExample.TheTask(back_button_make_URL,"",back_button_model.getText().toString(),"","",mic_plus_model,true);
				mTask.execute();
			}
		});
		// Unlike the other back buttons, this one keeps the decoded engine ids, and the
		// getProducts branch does not clear them.
		back_button_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
				long_press = false;

				mTask = new ListViewAndroidExample.TheTask(back_button_model_URL, "", back_button_product.getText().toString(), "", "", "", true);
				mTask.execute();
			}
		});
		back_button_app_for_engine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
				long_press = false;
                vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";

				// back_button_product_URL holds the last checkEngineRequirement or
				// mic_plus_get_applications request, so this returns to that engine or application
				// list.
				mTask = new ListViewAndroidExample.TheTask(back_button_product_URL, "", back_button_app_for_engine.getText().toString(), "", "", "", true);
				mTask.execute();
			}
		});



		header_second_textview = findViewById(R.id.header_second_textview);


		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
									int position, long id) {
				// In select mode a tap only toggles the checkbox in the adapter, so navigation is
				// blocked here.
				if(long_press)
					return;
				row_object item_new = (row_object) list.getItemAtPosition(position);
				header_second_welcome_message.setVisibility(View.GONE);
				// A non-empty leaf marks a part row, which opens PartSearch for that part number;
				// any other row's id is itself the next request string.
				if( !item_new.getleaf().equals("") )
				{
					Intent i = new Intent(ListViewAndroidExample.this, PartSearch.class);
					i.putExtra("login",login.trim());
					i.putExtra("password",password.trim());
					i.putExtra("part_number",item_new.getpart_number().trim());
					startActivity(i);
				}
				else {
					findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

					// The row text becomes both the back-button label and mic_plus_info;
					// do_not_touch_history stays false, so the reply's branch shows that label and
					// records it as mic_plus_year, mic_plus_make or mic_plus_model.
					mTask = new ListViewAndroidExample.TheTask(item_new.getfull_json_query_row(),"",item_new.getpart_number(),"","",item_new.getpart_number());
					mTask.execute();
				}


			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parentAdapter, View view,
										   int position, long id) {
				// Only a list whose first row is a leaf (a part list) can enter select mode; on
				// menu lists the long press is swallowed. Returning true consumes the event, so
				// the following click does not also fire.
				if( !adapter_lookup.getlist_of_element().get(0).getleaf().equals("")) {
					// longs clicks are available only on lookup, not application and engine menu

					long_press = ! long_press;
					if(long_press)
					{
						Toast.makeText(activity,"Select mode ON", Toast.LENGTH_LONG).show();
						adapter_lookup.showCheckbox();
					}
					else {
						adapter_lookup.showCheckbox();
						Toast.makeText(activity,"Select mode OFF", Toast.LENGTH_LONG).show();

					}


				}
				return true;
			}
		});



		// let's initialize Get Price button
		mic_get_price = findViewById(R.id.mic_get_price);
		mic_get_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// first check if user is allowed to see prices
				String icas_id = shared_pref.getString("icas_id", "");
				String  show_stock_level = shared_pref.getString("show_stock_level", "");
				String show_price_from_file = shared_pref.getString("show_price_from_file", "");
				long_press = false;
				// Any one of the three preferences enables pricing: a non-empty icas_id, or
				// show_stock_level or show_price_from_file equal to "t".
				if(icas_id.length() > 0 || show_stock_level.equals("t") || show_price_from_file.equals("t")) // has icas id or set to allow user to see price and stock level
				{
					// An empty selection string means nothing was checked in select mode, or no
					// list has been shown yet.
					if(adapter_lookup == null || adapter_lookup.getmap_of_parts_for_get_price_comma_separated_format().equals("")) // no list yet, or no parts are selected
						Toast.makeText(activity,"Please first use long press at part list to enter select mode.", Toast.LENGTH_LONG).show();
					else {
						Toast.makeText(activity,"Parts: " + adapter_lookup.getmap_of_parts_for_get_price_comma_separated_format(), Toast.LENGTH_LONG).show();

						// With productCode FILT and a selection string A1,B2 this posts
						// {"action":"getPrice","prodCode":"FILT","parts":"A1,B2"}; the reply is
						// handled by the getPrice branch in onPostExecute.
						mTask = new ListViewAndroidExample.TheTask("{\"action\":\"getPrice\",\"prodCode\":\""+productCode+"\",\"parts\":\"" + adapter_lookup.getmap_of_parts_for_get_price_comma_separated_format() +"\"}");
						mTask.execute();
					}
				}
				else {
					Toast.makeText(activity,"Contact your Mighty Representative or Tech Central Administrator to enable this feature.", Toast.LENGTH_LONG).show();

				}

			}});
		// let's initialize Barcode Scanner button
		scanner = findViewById(R.id.scanner);
		scanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A scan starts a fresh vehicle search, so any earlier decoded engine ids are
                // dropped before the result arrives in onActivityResult.
                vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";
				long_press = false;
				IntentIntegrator integrator = new IntentIntegrator(activity);
				integrator.setPrompt("Scan a barcode or QRcode");
				integrator.setOrientationLocked(false);
				integrator.initiateScan();
			}
		});

		// let's initialize Mic+ button
		mic_plus = findViewById(R.id.mic_plus);
		mic_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// first check if user allow to use MIC+ methods
				long_press = false;
				// Year, make and model must all have been chosen, checked in that order, because
				// mic_plus_year, mic_plus_make and mic_plus_model feed the engines request.
				if(back_button_year_URL.equals(""))
					Toast.makeText(activity,"Please choose year", Toast.LENGTH_LONG).show();
				else if(back_button_make_URL.equals(""))
					Toast.makeText(activity,"Please choose make", Toast.LENGTH_LONG).show();
				else if(back_button_model_URL.equals(""))
					Toast.makeText(activity,"Please choose model", Toast.LENGTH_LONG).show();
				else {
					findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
					// The server first reports motor_access_status; only a "t" there leads on to
					// the mic_plus_get_engines request.
					mTask = new ListViewAndroidExample.TheTask("{action:mic_plus_check_user_allow}");
					mTask.execute();
				}
			}
		});

		// call cart at button
 		mic_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ListViewAndroidExample.this, Cart.class);
				i.putExtra("login",login.trim());
				i.putExtra("password",password.trim());
				startActivity(i);
			}
		});


		// let's initialize popup menu
		main_header_popup = findViewById(R.id.main_header_popup);
		main_header_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(ListViewAndroidExample.this, main_header_popup);
				//Inflating the Popup using xml file
				popup.getMenuInflater()
						.inflate(R.menu.popup_menu, popup.getMenu());

				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Items are matched by their visible title, so these strings must equal
						// the titles in R.menu.popup_menu exactly; an unmatched title does
						// nothing.
						if(item.getTitle().equals("Look Up"))
						{
							long_press = false;

							findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                            // Restarts at the year list, and the getYears branch wipes the whole
                            // back-button history.
                            mTask = new ListViewAndroidExample.TheTask("getYears");
                            mTask.execute();


						}
						else if(item.getTitle().equals("Part Search"))
						{
							Intent i = new Intent(ListViewAndroidExample.this, PartSearch.class);
							i.putExtra("login",login.trim());
							i.putExtra("password",password.trim());
							startActivity(i);
						}
						else if(item.getTitle().equals(("Cross Reference")))
						{
							Intent i = new Intent(ListViewAndroidExample.this, CrossReference.class);
							i.putExtra("login",login.trim());
							i.putExtra("password",password.trim());
							startActivity(i);
						}
						else if(item.getTitle().equals(("Mighty Catalog")))
						{
							// Each catalog action returns a link in the reply body, which the
							// catalog branch of onPostExecute opens in a browser.
							mTask = new ListViewAndroidExample.TheTask("{action:getMighty_Catalog_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals(("TSA Catalog")))
						{
							mTask = new ListViewAndroidExample.TheTask("{action:getTSA_Catalog_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals("Battery Catalog"))
						{
							mTask = new ListViewAndroidExample.TheTask("{action:getBattery_Catalog_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals("ATF Guide"))
						{
							mTask = new ListViewAndroidExample.TheTask("{action:getATF_Catalog_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals("VS7 Chemicals"))
						{
							mTask = new ListViewAndroidExample.TheTask("{action:getVS7_Chemicals_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals("Brightline Catalog"))
						{
							mTask = new ListViewAndroidExample.TheTask("{action:getBrightline_Catalog_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals("Janitorial Supply"))
						{
							mTask = new ListViewAndroidExample.TheTask("{action:getJanitorial_Supply_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals("Heavy Duty Guide"))
						{
							mTask = new ListViewAndroidExample.TheTask("{action:getHeavy_Duty_Guide_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals("Filters Catalog"))
						{
							mTask = new ListViewAndroidExample.TheTask("{action:getFilters_Catalog_URL}");
							mTask.execute();
						}
						else if(item.getTitle().equals("Cart"))
						{
							Intent i = new Intent(ListViewAndroidExample.this, Cart.class);
							i.putExtra("login",login.trim());
							i.putExtra("password",password.trim());
							startActivity(i);
						}
						else if(item.getTitle().equals("MIC HD"))
						{
							long_press = false;

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.MICHDRootURL));
							startActivity(browserIntent);
						}
						else if(item.getTitle().equals("Logout"))
						{
							Intent i = new Intent(ListViewAndroidExample.this, Login.class);
							i.putExtra("logout",true);
							// CLEAR_TOP with NEW_TASK and finish() drop this screen so Back cannot
							// return to it after logout; the logout extra goes to Login.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

							startActivity(i);
							finish();
						}
						return true;
					}
				});

				popup.show(); //showing popup menu
			}

		});

		// let's create a popup window for decode plate functionality
		decode_license_plate = findViewById(R.id.decode_license_plate);
        decode_license_plate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";
				long_press = false;

                //Open popup window
				LayoutInflater layoutInflater
						= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.popup_window, null);
				// The popup is created focusable (last argument true) so the EditText can take
				// keyboard input.
				final PopupWindow popupWindow = new PopupWindow(
						popupView,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

				// let's find  input of number
				final EditText license_plate_search_box = popupView.findViewById(R.id.license_plate_search_box);
                // let's find spinner for state
                final Spinner license_plate_search_state_box = popupView.findViewById(R.id.license_plate_search_state_box);
				// let's find state
				String  state = shared_pref.getString("state", "");

				// Preselects the saved state by case-insensitive match over all spinner entries;
				// the last match wins and pos stays 0 when none matches or no state is saved.
				int i = 0, pos = 0;

				for (i = 0; i < license_plate_search_state_box.getCount(); i++) {
					if (license_plate_search_state_box.getItemAtPosition(i).toString().equalsIgnoreCase(state)) {
						pos = i;
					}
				}
				// setting state for spinner.
				license_plate_search_state_box.setSelection(pos);

                final Button license_plate_search = popupView.findViewById(R.id.license_plate_search);
                license_plate_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // Values are concatenated unquoted: plate ABC123 with state TX gives
                        // {action:getVehicleByLicense_Plate,license_plate:ABC123,state:TX}. The
                        // command argument routes the reply to the VIN/plate branch of
                        // onPostExecute.
                        mTask = new ListViewAndroidExample.TheTask("{action:getVehicleByLicense_Plate,license_plate:"+license_plate_search_box.getText().toString()+",state:"+license_plate_search_state_box.getSelectedItem()+"}","getVehicleByLicense_Plate");
                        mTask.execute();
                        popupWindow.dismiss();
                    }
                });
				Button close_window_popup = popupView.findViewById(R.id.popup_close_window);
				close_window_popup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
            }
        });

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("change_orientation", 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

	// let's call the scaner result
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (result != null) {
			// Null contents means the scan was backed out of without reading a code.
			if (result.getContents() == null) {
				Toast.makeText(this, "You cancelled the scanning", Toast.LENGTH_LONG).show();
			} else {
				findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
				// The scanned text is posted unquoted as vinnum; the getVehicleByVin command sends
				// the reply through the same branch as plate decoding.
				mTask = new ListViewAndroidExample.TheTask("{action:getVehicleByVin,vinnum:"+result.getContents()+"}","getVehicleByVin");
				mTask.execute();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}

	}

	/**
	 * Returns the live child view for a visible position and otherwise a fresh, unattached view
	 * built by the adapter. With first visible position 5 and 4 children, positions 5 to 8 are
	 * visible, so pos 7 gives child 2 and pos 9 goes to getView.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the runtime to collect garbage once the activity is torn down; the JVM may ignore
		// the request.
		Runtime.getRuntime().gc();
	}


	/**
	 * Background request task: params_row is the request string, command selects VIN/plate
	 * handling, text_for_header labels the back button of the level reached, restore_* rebuild the
	 * year and make buttons, mic_plus_info is recorded as year, make or model, and
	 * do_not_touch_history true leaves those labels and values alone when a back button replays a
	 * level.
	 */
	class TheTask extends AsyncTask<Void, Void, String> {
		String params_row;

		public String getparams_row()
		{
			return params_row;
		}
		String command;

		public String getcommand()
		{
			return command;
		}

		String text_for_header;

		public String gettext_for_header()
		{
			return text_for_header;
		}

		String restore_year_back_button;

		public String getrestore_year_back_button()
		{
			return restore_year_back_button;
		}

		String restore_make_back_button;

		public String getrestore_make_back_button()
		{
			return restore_make_back_button;
		}

		String mic_plus_info;
		Boolean do_not_touch_history;


		/**
		 * Every unset string defaults to "" because onPostExecute calls equals on command and the
		 * restore fields without null checks.
		 */
		public TheTask(String params_row) {
			this.params_row = params_row;
			this.mic_plus_info = "";
			this.restore_make_back_button = this.restore_year_back_button = this.command = this.text_for_header = "";
			do_not_touch_history = false;
		}

		public TheTask(String params_row, String command) {
			this.params_row = params_row;
			this.command = command;
			this.mic_plus_info = "";
			this.restore_make_back_button = this.restore_year_back_button =  this.text_for_header = "";
			do_not_touch_history = false;
		}

		public TheTask(String params_row, String command, String text_for_header ) {
			this.params_row = params_row;
			this.command = command;
			this.text_for_header = text_for_header;
			this.mic_plus_info = "";
			this.restore_make_back_button = this.restore_year_back_button =  "";
			do_not_touch_history = false;
		}

		public TheTask(String params_row, String command, String text_for_header, String restore_year_back_button, String restore_make_back_button  ) {
			this.params_row = params_row;
			this.command = command;
			this.text_for_header = text_for_header;
			this.restore_year_back_button = restore_year_back_button;
			this.restore_make_back_button = restore_make_back_button;
			this.mic_plus_info = "";
			do_not_touch_history = false;
		}
		public TheTask(String params_row, String command, String text_for_header, String restore_year_back_button, String restore_make_back_button   ,String mic_plus_info) {
			this.params_row = params_row;
			this.command = command;
			this.text_for_header = text_for_header;
			this.restore_year_back_button = restore_year_back_button;
			this.restore_make_back_button = restore_make_back_button;
			this.mic_plus_info = mic_plus_info;
			do_not_touch_history = false;

		}
		public TheTask(String params_row, String command, String text_for_header, String restore_year_back_button, String restore_make_back_button   ,String mic_plus_info, Boolean do_not_touch_history) {
			this.params_row = params_row;
			this.command = command;
			this.text_for_header = text_for_header;
			this.restore_year_back_button = restore_year_back_button;
			this.restore_make_back_button = restore_make_back_button;
			this.mic_plus_info = mic_plus_info;
			this.do_not_touch_history = do_not_touch_history;

		}

		@Override
		protected String doInBackground(Void... result) {
			URL url = null;
			HttpURLConnection urlConnection = null;

			try {
				url = new URL(AppConstants.RootURL);

				// The cast requires RootURL to be https; a plain http connection would throw
				// ClassCastException, which the catch below turns into the returned text.
				urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setUseCaches (false);
				// 10 second connect and read limits; a timeout ends up as the exception's
				// toString, which the VIN/plate branch compares against.
				urlConnection .setConnectTimeout(10000); // set timeout to 10 seconds.
				urlConnection .setReadTimeout(10000);
				urlConnection.connect();
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));

				StringBuilder post_data = new StringBuilder();
				if( params_row.equals("login") || params_row.equals("getYears")) {
					post_data.append("&");
					post_data.append(URLEncoder.encode("action", "UTF-8"));
					post_data.append("=");
					post_data.append(URLEncoder.encode(params_row, "UTF-8"));
				}
				else if(params_row.equals("prepare_url_for_mic_plus"))
				{
					post_data.append("&");
					post_data.append(URLEncoder.encode("action", "UTF-8"));
					post_data.append("=");
					post_data.append(URLEncoder.encode(params_row, "UTF-8"));
				}
				else {
					post_data.append("&");
					post_data.append(URLEncoder.encode("params", "UTF-8"));
					post_data.append("=");
					post_data.append(URLEncoder.encode(params_row, "UTF-8"));
				}
				post_data.append("&");
				post_data.append(URLEncoder.encode("username", "UTF-8"));
				post_data.append("=");
				post_data.append(URLEncoder.encode(login, "UTF-8"));
				post_data.append("&");
				post_data.append(URLEncoder.encode("password", "UTF-8"));
				post_data.append("=");
				post_data.append(URLEncoder.encode(password, "UTF-8"));

				writer.write(post_data.toString());
				writer.flush();
				writer.close();
				os.close();
				int responseCode=urlConnection.getResponseCode();

				// A 200 reply returns the body with each line followed by "\n"; any other status
				// returns only the reason phrase, such as Internal Server Error for 500.
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();
					return sb.toString();
				} else {
					return urlConnection.getResponseMessage();
				}

			} catch (Exception e) {
				System.out.println("e.toString() main : " + e.toString());
				return e.toString();
			}
			finally {
				try {
					// If the connection was never opened, urlConnection is null and this throws;
					// returning inside finally then replaces whatever the try block returned.
					urlConnection.disconnect();
				}
				catch (Exception e)
				{
					System.out.println("urlConnection.disconnect(); : "+e.toString());
					return e.toString();
				}
			}

		}



		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Hidden first, so the spinner goes away even when parsing below fails.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);

			try {
				// This branch is chosen by command, not params_row, since both the VIN scan and
				// the plate popup set it.
				if ( command.equals("getVehicleByVin") || command.equals("getVehicleByLicense_Plate")) // it's search button on number plate/vin number page
				{
					// let's check the vehicle, if exists, go to Lookup page with a filled data
						if(result.equals("") || result.equals("no response text") || result.equals("Internal Server Error") ||result.equals("java.net.SocketTimeoutException: timeout")) // case when no vehicle is listed
						{
							Toast.makeText(activity,"There is no vehicle listed with the given plate number. Please try again.", Toast.LENGTH_LONG).show();

						}
						else {
							// The reply is a JSON array whose first object carries year, make,
							// model, appno and engineid; year NA means no vehicle was found.
							JSONArray json = new JSONArray(result);
							JSONObject oj = json.getJSONObject(0);
							if(oj.get("year").toString().trim().equals("NA"))
								Toast.makeText(activity,"There is no vehicle listed with the given VIN number. Please try again.", Toast.LENGTH_LONG).show();
							else {
								list.setAdapter(null);
								Toast.makeText(activity,"Year: " + oj.get("year").toString().trim() + " Make: " + oj.get("make").toString().trim() + " Model: " + oj.get("model").toString().trim(), Toast.LENGTH_LONG).show();
								mic_plus_year = oj.get("year").toString().trim();
								mic_plus_make = oj.get("make").toString().trim();
								mic_plus_model = oj.get("model").toString().trim();
								vin_license_plate_engine_id = oj.get("appno").toString().trim();
								vin_license_plate_aces_engine_id = oj.get("engineid").toString().trim();
								back_button_year.setVisibility(View.INVISIBLE);
								back_button_make.setVisibility(View.INVISIBLE);
								back_button_model.setVisibility(View.INVISIBLE);

								back_button_product.setVisibility(View.INVISIBLE);
								back_button_app_for_engine.setVisibility(View.INVISIBLE);

								// History is cleared before asking for products, but the decoded engine
								// ids stay for checkEngineRequirement to open that engine. The restore
								// arguments of the new task rebuild the year and make buttons once
								// the products arrive.
								back_button_year_URL = back_button_make_URL = back_button_model_URL = back_button_product_URL = back_button_app_for_engine_URL = "";
								// Example: year 2012, make X, model Y posts
								// {action:getProducts,year:2012,make:X,model:Y}, labels the model
								// button Y and sets mic_plus_model to Y. The restore step then
								// sets back_button_year_URL to {action:getMakes,year:2012} and
								// back_button_make_URL to {action:getModels,year:2012,make:X}.
								mTask = new ListViewAndroidExample.TheTask("{action:getProducts,year:" + oj.get("year").toString().trim() + ",make:" + oj.get("make").toString().trim()+ ",model:" + oj.get("model").toString().trim() + "}","",oj.get("model").toString().trim(),oj.get("year").toString().trim(),oj.get("make").toString().trim(),oj.get("model").toString().trim());
								mTask.execute();
							}
						}

				}
				else if( params_row.equals("{action:mic_plus_check_user_allow}")) // when user is choosing some parts and  push mic+ button
				{
					// The reply must be a JSON object with motor_access_status, else getString
					// throws and the catch below ends handling.
					JSONObject oj = new JSONObject(result);
					if(oj.getString("motor_access_status").equals("t") ) // motor access is enabled.
					{
						list.setAdapter(null);
						// Unlike the other request strings, these values are quoted, so a make or
						// model with spaces or commas still parses as one value.
						mTask = new ListViewAndroidExample.TheTask("{action:mic_plus_get_engines,year:\""+  mic_plus_year + "\",make:\"" + mic_plus_make+ "\",model:\"" + mic_plus_model + "\"}");
						mTask.execute();
					}
					else
						Toast.makeText(activity,"See your Mighty Representative to enable this feature.", Toast.LENGTH_LONG).show();

				}
				// catalog requests: the server returns a link to open
				else if( params_row.equals("{action:getMighty_Catalog_URL}") || params_row.equals("{action:getTSA_Catalog_URL}")
						 || params_row.equals("{action:getBattery_Catalog_URL}") || params_row.equals("{action:getATF_Catalog_URL}")
						  || params_row.equals("{action:getVS7_Chemicals_URL}") || params_row.equals("{action:getBrightline_Catalog_URL}")
						   || params_row.equals("{action:getJanitorial_Supply_URL}") || params_row.equals("{action:getHeavy_Duty_Guide_URL}")
							|| params_row.equals("{action:getFilters_Catalog_URL}"))
				{
					// open browser with link taken from result; an error text is no link

						if(result.trim().startsWith("http")) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.trim()));
							startActivity(browserIntent);

						}

				}
				// MIC+ request: open the link returned by the server; an error text is no link
				else if(!params_row.equals("getYears") && getCommand(params_row).equals("prepare_url_for_mic_plus"))
				{
					// Only text starting with http is opened; an error message returned by
					// doInBackground is silently ignored.
					if(result.trim().startsWith("http")) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.trim()));
						startActivity(browserIntent);
					}
				}
				else if(!params_row.equals("getYears") && getCommand(params_row).equals("getPrice"))
				{
					// Prices are applied to the rows of the last lookup adapter; the list on
					// screen is then rebuilt from the rows that remain.
					list_of_element = adapter_lookup.getlist_of_element();
					JSONArray group_of_responses = new JSONArray(result);
					if(group_of_responses.length() > 0) { // check, if we have a response.
						// Only the first element is read: an object whose keys are part numbers,
						// each mapping to a JSON array string whose first object holds the price
						// fields.
						JSONObject response = group_of_responses.getJSONObject(0);
						//run cycle thru elements and add price to them.
						Iterator<row_object> iterator = list_of_element.iterator();
						while (iterator.hasNext()) {
							row_object mlistObject = iterator.next();
							//skip if not select - it's price field empty as wel
							if(mlistObject.getchecked()) {
								Iterator<?> keys = response.keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();
									// Keys and part numbers are compared after trimming both
									// sides, so stray spaces on either side still match.
									if (mlistObject.getpart_number().trim().equals(key.trim()))
									{
										JSONObject data_jobject = new JSONArray(response.get(key).toString()).getJSONObject(0);
										mlistObject.setstock_qty(data_jobject.has("stock_qty") ? data_jobject.getString("stock_qty") : "");
										// Price, List_Price and Available are required; if one is
										// missing, getString throws JSONException, the catch ends
										// handling and the list is not replaced. stock_qty,
										// costprice and listprice fall back to "".
										mlistObject.setPrice(data_jobject.getString("Price"));
										mlistObject.setcostprice(data_jobject.has("costprice") ? data_jobject.getString("costprice") : "");
										mlistObject.setlistprice(data_jobject.has("listprice") ? data_jobject.getString("listprice") : "");
										mlistObject.setList_Price(data_jobject.getString("List_Price"));
										mlistObject.setAvailable(data_jobject.getString("Available"));
									}
								}
							}
							else // we will not display unchecked objects
							iterator.remove();

						}


						list.setAdapter(null);

						adapter_lookup_with_price = new BaseAdapter_LookUp_With_Price(ListViewAndroidExample.this, list_of_element, login, password);
						list.setAdapter(adapter_lookup_with_price);
					}
					else
						Toast.makeText(activity,"The system cannot find the price for the chosen parts.", Toast.LENGTH_LONG).show();
				}
				else { // if we already get response to request and response is menu list to perform action from
					// Menu replies are objects with an items array; each item has id and text, and
					// may have desc and leaf.
					list.setAdapter(null);
					list_of_element = new ArrayList<row_object>();
					JSONObject jObject = new JSONObject(result);
					JSONArray jsonArray = jObject.getJSONArray("items");
					int lenArray = jsonArray.length();

					if (lenArray > 0) {
						for (int jIndex = 0; jIndex < lenArray; jIndex++) {
							JSONObject innerObject = jsonArray.getJSONObject(jIndex);

							String secondPartVar = "";
							if (innerObject.has("desc"))
								secondPartVar = innerObject.getString("desc").toString();

							// Skips an item whose text and desc match a row already added; for
							// leaf rows the stored part number is the part value from the id, not
							// the item's text.
							if(check_list_of_element_for_duble_values(list_of_element,innerObject.getString("text").toString(),secondPartVar))
                            {
                                // if we find the same element you are about to add
                            }
                            else {
                                row_object item_new = new row_object();
                                item_new.setfull_json_query_row(innerObject.getString("id").toString());
                                item_new.setpart_number(innerObject.getString("text").toString());
                                if (innerObject.has("desc"))
                                    item_new.setnotice(innerObject.getString("desc").toString());
                                else
                                    item_new.setnotice("");

                                if (innerObject.has("leaf")) {
                                    item_new.setleaf(innerObject.getString("leaf").toString());
                                    // For leaf rows the id is itself a JSON string, and its part
                                    // field replaces the displayed text as the part number passed
                                    // on to PartSearch.
                                    JSONObject additional_info = new JSONObject(innerObject.getString("id"));

                                    item_new.setpart_number(additional_info.getString("part").toString());

                                }

                                list_of_element.add(item_new);
                            }


						}


					}


					// An empty reply leaves the adapter null after the setAdapter(null) above, so
					// the old rows disappear.
					if (list_of_element.size() > 0) {

						adapter_lookup = new BaseAdapter_LookUp(ListViewAndroidExample.this, list_of_element);
						list.setAdapter(adapter_lookup);
					}
					// The start page resets every back button, the whole history and the decoded
					// engine ids, then shows the welcome message.
					if(params_row.equals("getYears"))
					{
						// let's set default initial value for all back buttons on top of the page.
						back_button_year.setVisibility(View.INVISIBLE);
						back_button_make.setVisibility(View.INVISIBLE);
						back_button_model.setVisibility(View.INVISIBLE);
						back_button_product.setVisibility(View.INVISIBLE);
						back_button_app_for_engine.setVisibility(View.INVISIBLE);

						back_button_year_URL = back_button_make_URL = back_button_model_URL = back_button_product_URL = back_button_app_for_engine_URL = vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";
						// show welome menssage
						header_second_welcome_message.setVisibility(View.VISIBLE);



					}
					else {
						// Each level branch shows the back button for the level just left (unless
						// do_not_touch_history), hides deeper buttons, stores params_row as this
						// level's replay request and clears the deeper ones.
						if(getCommand(params_row).equals("getMakes")) {

							if (!do_not_touch_history) {
								back_button_year.setVisibility(View.VISIBLE);
								back_button_year.setText(this.gettext_for_header());
								mic_plus_year = mic_plus_info;
							}
							mic_plus_make = mic_plus_model = "";
							back_button_make.setVisibility(View.INVISIBLE);
							back_button_model.setVisibility(View.INVISIBLE);
							back_button_product.setVisibility(View.INVISIBLE);
							back_button_app_for_engine.setVisibility(View.INVISIBLE);

							back_button_year_URL = params_row;
							back_button_make_URL = back_button_model_URL = back_button_product_URL = back_button_app_for_engine_URL = vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";


						}
						else if(getCommand(params_row).equals("getModels")) {

							if (!do_not_touch_history) {
								back_button_make.setVisibility(View.VISIBLE);
								// Labels are shortened by cut_headers; only the product level also
								// strips &nbsp; entities.
								back_button_make.setText(this.cut_headers(this.gettext_for_header(),false));
								mic_plus_make = mic_plus_info;
							}
							mic_plus_model = "";
							back_button_model.setVisibility(View.INVISIBLE);
							back_button_product.setVisibility(View.INVISIBLE);
							back_button_app_for_engine.setVisibility(View.INVISIBLE);

							back_button_make_URL = params_row;
							back_button_model_URL = back_button_product_URL = back_button_app_for_engine_URL = vin_license_plate_engine_id = vin_license_plate_aces_engine_id = "";


						}
						else if(getCommand(params_row).equals("getProducts")) {

							if (!do_not_touch_history) {
								back_button_model.setVisibility(View.VISIBLE);
								back_button_model.setText(this.cut_headers(this.gettext_for_header(),false));
								mic_plus_model = mic_plus_info;
							}
							back_button_product.setVisibility(View.INVISIBLE);
							back_button_app_for_engine.setVisibility(View.INVISIBLE);

							// Engine ids are not cleared here, so a VIN or plate decode still
							// reaches checkEngineRequirement after the product is picked.
							back_button_model_URL = params_row;
							back_button_product_URL = back_button_app_for_engine_URL = "";


						}
						else if(getCommand(params_row).equals("checkEngineRequirement")) {

							if (!do_not_touch_history) {
								back_button_product.setVisibility(View.VISIBLE);
								back_button_product.setText(this.cut_headers(this.gettext_for_header(),true));
							}
							back_button_app_for_engine.setVisibility(View.INVISIBLE);

							back_button_product_URL = params_row;
							back_button_app_for_engine_URL = "";

						}
						else if(getCommand(params_row).equals("mic_plus_get_engines")) {

							// The engines list is stored in the model slot, so the product back
							// button replays the engines request; no button is made visible here.
							back_button_model_URL = params_row;
							back_button_product.setVisibility(View.INVISIBLE);
							back_button_app_for_engine.setVisibility(View.INVISIBLE);

							back_button_product_URL = back_button_app_for_engine_URL = "";


						}
						else if(getCommand(params_row).equals("mic_plus_get_applications")) {

							if (!do_not_touch_history) {
								back_button_product.setVisibility(View.VISIBLE);
								back_button_product.setText(this.cut_headers(this.gettext_for_header(),false));
							}
							back_button_app_for_engine.setVisibility(View.INVISIBLE);

							back_button_product_URL = params_row;
							back_button_app_for_engine_URL = "";


						}
						else if(getCommand(params_row).equals("getOtherPartsFromModel") || getCommand(params_row).equals("getEngineApps") || getCommand(params_row).equals("getPartsFromEngine")) {

							if (!do_not_touch_history) {
								back_button_app_for_engine.setVisibility(View.VISIBLE);
								back_button_app_for_engine.setText(this.cut_headers(this.gettext_for_header(),false));
							}

							// Three part-list commands share the last slot, so
							// back_button_app_for_engine_URL holds whichever was reached last.
							back_button_app_for_engine_URL = params_row;


						}
						else if(getCommand(params_row).equals("getEngineApps")) {
						}
						else if(getCommand(params_row).equals("")) {
						}
						// restore back buttons
						if (!this.restore_year_back_button.equals("")) {

							header_second_welcome_message.setVisibility(View.GONE);

							back_button_year.setVisibility(View.VISIBLE);
							back_button_year.setText(restore_year_back_button);
							back_button_year_URL = "{action:getMakes,year:"+restore_year_back_button+"}";

							if (!this.restore_make_back_button.equals("")) {
								back_button_make.setVisibility(View.VISIBLE);
								back_button_make.setText(restore_make_back_button);
								back_button_make_URL = "{action:getModels,year:"+restore_year_back_button+",make:"+restore_make_back_button+"}";


							}

						}
						// if the request is action on checking engine requirement, perform automatic click to engine which is become from number plate request
						if(getCommand(params_row).equals("checkEngineRequirement") && ( !vin_license_plate_engine_id.equals("") || !vin_license_plate_aces_engine_id.equals(""))) {

								// in following cycle we compare all ids with the id we received from number plate request
								// which are for filters and ignitions is the same number
								if (getProdCode(params_row).equals("FILT") || getProdCode(params_row).equals("IGN")) {
                                    if(!vin_license_plate_engine_id.equals("")) {
										for (int i = 0; i < list_of_element.size(); i++) {
											if (getapplication(list_of_element.get(i).getfull_json_query_row()).equals(vin_license_plate_engine_id)) // vin or plate, they have the same application
											{
												list.performItemClick(list.getAdapter().getView(i, null, null), i, list.getAdapter().getItemId(i));
											}
										}
									}
								} else if (getProdCode(params_row).equals("IG1") || getProdCode(params_row).equals("BAT") || getProdCode(params_row).equals("BELT") ||
										getProdCode(params_row).equals("BETK") || getProdCode(params_row).equals("PUR") || getProdCode(params_row).equals("ENGM")) {
                                    if(!vin_license_plate_aces_engine_id.equals("")) {
                                        for (int i = 0; i < list_of_element.size(); i++) {
                                            if (getapplication(list_of_element.get(i).getfull_json_query_row()).equals(vin_license_plate_aces_engine_id)) // vin or plate, they have the same application
                                            {
                                                list.performItemClick(list.getAdapter().getView(i, null, null), i, list.getAdapter().getItemId(i));
                                            }
                                        }
                                    }
								}
								// Returning here skips the productCode update and the single-item
								// auto-click below.
								return;
						}
						else {


							// Any request without a productCode field sets productCode to "", so a
							// later getMakes reply clears it.
							productCode = getProdCode(params_row); // only if we are not in start page and not getPrice request.

						}

					}
					// Counts the reply items before duplicates are dropped; a single item is
					// clicked at once, so levels with one choice are passed through without a tap.
					if (jsonArray.length() == 1) {
						list.performItemClick(list.getAdapter().getView(0, null, null), 0, list.getAdapter().getItemId(0));
					} else if (jsonArray.length() == 0) {
						Toast.makeText(activity, "No information available", Toast.LENGTH_LONG).show();

					}
				}
			} catch (JSONException e) {
				// A malformed reply stops handling here; the panel is already hidden and the list
				// may be left without an adapter.
				e.printStackTrace();

				System.out.println("ERROR onPostExecute " + e.toString());
			}

		}
		/**
		 * org.json parses unquoted keys and values, so strings like {action:getMakes,year:2010}
		 * yield getMakes; a string without an action, or one that does not parse, gives "".
		 */
		public String getCommand(String param)
		{
			JSONObject additional_info = null;
			try {
				additional_info = new JSONObject(param);
				if( additional_info.has("action") )
					return additional_info.getString("action").toString();


			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("ERROR onPostExecute " + e.toString());
			}
			return "";

		}
		/**
		 * Reads productCode from the request string the same way; "" when the field is absent or
		 * the string is not JSON.
		 */
		public String getProdCode(String param)
		{
			JSONObject additional_info = null;
			try {
				additional_info = new JSONObject(param);
				if( additional_info.has("productCode") )
					return additional_info.getString("productCode").toString();


			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("ERROR onPostExecute " + e.toString());
			}
			return "";

		}
		// this function keeps the first 10 symbols of the title buttons on top of the Lookup page
		public String cut_headers(String param, boolean cut_engine)
		{
			// Non-breaking-space entities are removed before the length check, so they do not
			// count toward the 10 characters.
			if(cut_engine) // cut engine from data text
			{
				param = param.replaceAll("&nbsp;","");
			}
			// Strings of 10 or more characters get "...": ABCDEFGHIJKL becomes ABCDEFGHIJ..., and
			// so does ABCDEFGHIJ itself, while ABCDEFGHI stays as it is.
			return param.length() >= 10 ? param.substring(0,10) + "..." : param;

		}

		/**
		 * Linear scan returning true on the first row whose part number and notice both equal the
		 * given text and notice, so building the list costs quadratic time in the item count.
		 */
		public Boolean check_list_of_element_for_duble_values(ArrayList<row_object> list_of_element_temp, String text, String notice)
        {
            for (row_object mlistObject:list_of_element_temp) {
                if(text.equals(mlistObject.getpart_number()) && notice.equals(mlistObject.getnotice()))
                    return true;
            }
            return false;
        }

		/**
		 * Reads the application field from a row's id JSON for matching against the decoded engine
		 * ids; "" when absent or not parseable, which never matches a non-empty id.
		 */
		public String getapplication(String param)
		{
			JSONObject additional_info = null;
			try {
				additional_info = new JSONObject(param);
				if( additional_info.has("application") )
					return additional_info.getString("application").toString();


			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("ERROR onPostExecute " + e.toString());
			}
			return "";

		}

	}

}
