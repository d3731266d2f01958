/*
 * Tests the lookup screen, whose single list walks year, make, model, product and engine levels
 * before listing parts. It also holds helpers that the other screen tests share for reading and
 * tapping that list. Rows are built by calling the adapter's getView with no recycled view and
 * found by the text of their first line, so tapping by text assumes that text is unique within the
 * level. Other tests cover the back buttons, pricing for each account, the plus-address button,
 * the plate and VIN lookups, and the menu.
 */
package com.zalnero.micmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.zalnero.micmobile.Cart.Cart;
import com.zalnero.micmobile.CrossReference.CrossReference;
import com.zalnero.micmobile.LookUp.BaseAdapter_LookUp_With_Price;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;
import com.zalnero.micmobile.PartSearch.PartSearch;
import com.zalnero.micmobile.utils.AppConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LookUpTest extends ScreenTest {

    /** The first line of each row of the list, as shown. */
    static List<String> rows(Activity lookup) {
        // Returns an empty list when the list has no adapter.
        ListView list = lookup.findViewById(R.id.listView1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_ttlsm_row)).getText().toString());
        }
        return rows;
    }

    static View row(Activity lookup, String text) {
        ListView list = lookup.findViewById(R.id.listView1);
        // indexOf gives -1 for text that is not shown, and getView then fails, so callers must
        // pass text from the current level.
        return list.getAdapter().getView(rows(lookup).indexOf(text), null, list);
    }

    /** Taps the rows with these texts one after the other. */
    static void tap(Activity lookup, String... texts) {
        ListView list = lookup.findViewById(R.id.listView1);
        for (String text : texts) {
            int position = rows(lookup).indexOf(text);
            // Clicks with the row's position passed as both the position and the id, then calls
            // idle before the next tap.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            idle();
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Checks that the back button for a level is visible and labelled with the value chosen at
     * that level.
     */
    static void assertBackButton(Activity lookup, int id, String label) {
        Button back = lookup.findViewById(id);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(label, back.getText().toString());
    }

    /** Long press on the part list, then a tick for each of these parts. */
    static void select(Activity lookup, String... parts) {
        ListView list = lookup.findViewById(R.id.listView1);
        // Calls the long-press listener directly at position 0 with no view, then ticks the
        // checkbox in a freshly built row for each named part.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        for (String part : parts) {
            ((CheckBox) row(lookup, part).findViewById(R.id.ch_for_get_price)).setChecked(true);
        }
    }

    @Test
    public void vehicleLevelsLeadToPartsAndBackButtonsReplayThem() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        // The top level lists the years.
        assertEquals(Arrays.asList("2016", "2015", "2014", "2013"), rows(lookup));
        tap(lookup, "2015");
        assertEquals(Arrays.asList("FORD", "TOYOTA"), rows(lookup));
        assertBackButton(lookup, R.id.back_button_year, "2015");
        tap(lookup, "FORD", "F150");
        assertEquals(Arrays.asList("Oil Filters", "Batteries"), rows(lookup));
        tap(lookup, "Oil Filters");
        assertEquals(Arrays.asList("V8 5.0L", "V6 3.5L"), rows(lookup));
        // Long labels are cut: "Oil Filters" has 11 characters and shows its first ten followed by
        // "...", while "V8 5.0L" with 7 characters shows in full.
        assertBackButton(lookup, R.id.back_button_product, "Oil Filter...");
        tap(lookup, "V8 5.0L");
        assertEquals(Arrays.asList("M1600", "M1620"), rows(lookup));
        assertEquals("Oil filter, long", ((TextView) row(lookup, "M1600").findViewById(R.id.txt_ttlcontact_row2)).getText().toString());
        assertBackButton(lookup, R.id.back_button_app_for_engine, "V8 5.0L");

        // Each back button reloads the list of its own level.
        click(lookup, R.id.back_button_app_for_engine);
        assertEquals(Arrays.asList("V8 5.0L", "V6 3.5L"), rows(lookup));
        click(lookup, R.id.back_button_product);
        assertEquals(Arrays.asList("Oil Filters", "Batteries"), rows(lookup));
        click(lookup, R.id.back_button_model);
        assertEquals(Arrays.asList("F150", "FOCUS"), rows(lookup));
        click(lookup, R.id.back_button_year);
        assertEquals(Arrays.asList("2016", "2015", "2014", "2013"), rows(lookup));
        // At the top level the year back button is hidden.
        assertEquals(View.INVISIBLE, lookup.findViewById(R.id.back_button_year).getVisibility());
    }

    @Test
    public void oneRowLevelsOpenByThemselvesAndAnEmptyLevelSaysSo() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        // When 2014 is picked and a level below it has a single row, that row is chosen without a
        // tap, and the list goes straight to the parts; the back buttons show the values chosen
        // that way.
        tap(lookup, "2014");
        assertEquals(Arrays.asList("M1600"), rows(lookup));
        assertBackButton(lookup, R.id.back_button_model, "F150");
        assertBackButton(lookup, R.id.back_button_app_for_engine, "V8 5.0L");

        click(lookup, R.id.back_button_year);
        // A year with nothing under it shows a toast and an empty list.
        tap(lookup, "2013");
        assertEquals("No information available", toast());
        assertEquals(0, rows(lookup).size());
    }

    @Test
    public void partRowOpensPartSearch() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        tap(lookup, "2014");
        // Tapping a part row opens PartSearch with the part number and the login.
        tap(lookup, "M1600");
        Intent partSearch = next(lookup);
        assertEquals(PartSearch.class.getName(), partSearch.getComponent().getClassName());
        assertEquals("M1600", partSearch.getStringExtra("part_number"));
        assertEquals("demo", partSearch.getStringExtra("login"));
    }

    @Test
    public void pricesShowWhatEachUserMaySee() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        tap(lookup, "2015", "FORD", "F150", "Oil Filters", "V8 5.0L");
        click(lookup, R.id.mic_get_price);
        // Asking for prices before select mode is on only shows a hint.
        assertEquals("Please first use long press at part list to enter select mode.", toast());
        select(lookup, "M1600");
        assertEquals("Select mode ON", toast());
        click(lookup, R.id.mic_get_price);
        // The list switches to the priced adapter and keeps only the selected parts.
        assertTrue(((ListView) lookup.findViewById(R.id.listView1)).getAdapter() instanceof BaseAdapter_LookUp_With_Price);
        assertEquals(Arrays.asList("M1600"), rows(lookup));
        View priced = row(lookup, "M1600");
        // This account sees customer inventory, price, list price and availability as Yes.
        assertEquals("Cust. Inv:3 Price:$4.99 \n List Price:$7.99 Avail:Yes",
                ((TextView) priced.findViewById(R.id.txt_ttlprice_row)).getText().toString());
        assertEquals(View.VISIBLE, priced.findViewById(R.id.add_to_cart).getVisibility());

        // prices from the file, availability as a number, no list price and no stock
        lookup = logIn("buyer", "buy456");
        tap(lookup, "2015", "FORD", "F150", "Oil Filters", "V8 5.0L");
        select(lookup, "M1620");
        click(lookup, R.id.mic_get_price);
        // Only the price and a numeric availability of 0 appear for this account.
        assertEquals(" Price:$4.60 \n Avail:0",
                ((TextView) row(lookup, "M1620").findViewById(R.id.txt_ttlprice_row)).getText().toString());

        lookup = logIn("viewer", "view789");
        tap(lookup, "2015", "FORD", "F150", "Oil Filters", "V8 5.0L");
        select(lookup, "M1600");
        click(lookup, R.id.mic_get_price);
        // This account is refused, and the list keeps both parts unpriced.
        assertEquals("Contact your Mighty Representative or Tech Central Administrator to enable this feature.", toast());
        assertEquals(Arrays.asList("M1600", "M1620"), rows(lookup));
    }

    @Test
    public void micPlusOpensTheAddressForTheChosenVehicle() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        click(lookup, R.id.mic_plus);
        // The plus button needs a year first.
        assertEquals("Please choose year", toast());
        tap(lookup, "2015", "FORD", "F150");
        click(lookup, R.id.mic_plus);
        // Pressing plus after the model asks for the engine and then the product.
        assertEquals(Arrays.asList("V8 5.0L", "V6 3.5L"), rows(lookup));
        tap(lookup, "V6 3.5L");
        assertEquals(Arrays.asList("Oil Filters", "Batteries"), rows(lookup));
        tap(lookup, "Oil Filters");
        // The opened address carries the chosen year, make and model as shown, with the engine and
        // product sent as values other than their labels.
        assertEquals(STUB + "/micplus?year=2015&make=FORD&model=F150&engine=152&product=FILT&pin=4711", next(lookup).getDataString());

        lookup = logIn("viewer", "view789");
        tap(lookup, "2015", "FORD", "F150");
        click(lookup, R.id.mic_plus);
        // This account is refused the plus feature.
        assertEquals("See your Mighty Representative to enable this feature.", toast());
    }

    /**
     * Opens the plate popup, types the plate into its search box, and returns the popup's content
     * view so the caller can press search.
     */
    static View platePopup(Activity lookup, String plate) {
        click(lookup, R.id.decode_license_plate);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.license_plate_search_box)).setText(plate);
        return popup;
    }

    @Test
    public void decodedPlateOpensItsVehicleAndThenItsEngine() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        View popup = platePopup(lookup, "MIC123");
        // The state spinner starts on "TX", the state that login saved for this account.
        assertEquals("TX", ((Spinner) popup.findViewById(R.id.license_plate_search_state_box)).getSelectedItem());
        popup.findViewById(R.id.license_plate_search).performClick();
        idle();
        // A decoded plate jumps to the product level, with the year, make and model back buttons
        // set; after a product is picked, the single engine is chosen without a tap.
        assertEquals(Arrays.asList("Oil Filters", "Batteries"), rows(lookup));
        assertBackButton(lookup, R.id.back_button_year, "2016");
        assertBackButton(lookup, R.id.back_button_make, "FORD");
        assertBackButton(lookup, R.id.back_button_model, "F150");
        tap(lookup, "Oil Filters");
        assertEquals(Arrays.asList("M1600"), rows(lookup));
        assertBackButton(lookup, R.id.back_button_app_for_engine, "V8 5.0L");

        platePopup(lookup, "NOPE1").findViewById(R.id.license_plate_search).performClick();
        idle();
        // An unknown plate shows a toast.
        assertEquals("There is no vehicle listed with the given plate number. Please try again.", toast());
    }

    @Test
    public void scannedVinOpensItsVehicleAndThenItsEngine() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        click(lookup, R.id.scanner);
        // The scanner starts the barcode capture activity for a result, and the VIN comes back in
        // its SCAN_RESULT extra.
        ShadowActivity.IntentForResult scan = shadowOf(lookup).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(lookup).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1FTEW1EG5FFA00001"));
        idle();
        assertEquals(Arrays.asList("Oil Filters", "Batteries"), rows(lookup));
        // The decoded VIN lands on the product level with its year set, and picking a product
        // chooses the only engine.
        assertBackButton(lookup, R.id.back_button_year, "2015");
        tap(lookup, "Batteries");
        assertEquals(Arrays.asList("B65"), rows(lookup));
        assertBackButton(lookup, R.id.back_button_app_for_engine, "V6 3.5L");

        click(lookup, R.id.scanner);
        shadowOf(lookup).receiveResult(shadowOf(lookup).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled scan with no data shows a toast.
        assertEquals("You cancelled the scanning", toast());
    }

    @Test
    public void menuOpensCatalogsMicHdAndTheOtherScreens() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        assertCatalogsOpen(lookup);
        menu(lookup, "MIC HD");
        // The MIC HD entry opens a browser at the HD address.
        assertEquals(AppConstants.MICHDRootURL, next(lookup).getDataString());

        // Each of these menu entries starts its screen with the login and password extras.
        Object[][] screens = {{"Part Search", PartSearch.class}, {"Cross Reference", CrossReference.class}, {"Cart", Cart.class}};
        for (Object[] screen : screens) {
            menu(lookup, (String) screen[0]);
            Intent opened = next(lookup);
            assertEquals(((Class<?>) screen[1]).getName(), opened.getComponent().getClassName());
            assertEquals("demo", opened.getStringExtra("login"));
            assertEquals("demo123", opened.getStringExtra("password"));
        }
        click(lookup, R.id.mic_cart);
        assertEquals(Cart.class.getName(), next(lookup).getComponent().getClassName());

        tap(lookup, "2015");
        // Look Up in the menu returns from a deeper level to the year list.
        menu(lookup, "Look Up");
        assertEquals(Arrays.asList("2016", "2015", "2014", "2013"), rows(lookup));
    }
}
