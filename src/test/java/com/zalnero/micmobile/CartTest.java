/*
 * Drives the Cart screen under Robolectric, using helpers inherited from ScreenTest and others
 * reused from LookUpTest. The cart is read back from the server rather than held by the screen:
 * starting Cart again with the same intent shows the changes made on an earlier instance. So tests
 * that compare rows first empty the cart of the account they use, fill it through the price-list
 * adapter's postData, and reopen the screen. Each row is compared as one joined string of part,
 * price, quantity and sub total, and the total is read from its own field.
 */
package com.zalnero.micmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnero.micmobile.Cart.Cart;
import com.zalnero.micmobile.LookUp.BaseAdapter_LookUp_With_Price;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CartTest extends ScreenTest {

    /**
     * Logs in, taps the cart button on the lookup screen, and starts Cart with the intent that the
     * lookup screen fired.
     */
    static Cart openCart(String user, String password) {
        ListViewAndroidExample lookup = logIn(user, password);
        LookUpTest.click(lookup, R.id.mic_cart);
        return start(Cart.class, next(lookup));
    }

    /** The buyer's cart holding just these parts, each added once from the price list's code. */
    static Cart cartWith(String... partsAndPrices) {
        // Takes part and price strings in alternating order, so an odd count fails with an index
        // error on the last pair.
        Cart cart = openCart("buyer", "buy456");
        // Emptying first leaves only the parts listed here in the cart.
        LookUpTest.click(cart, R.id.empty_cart);
        // The adapter is built on the cart activity with an empty list only so that postData can
        // add parts with the buyer's login.
        BaseAdapter_LookUp_With_Price priceList = new BaseAdapter_LookUp_With_Price(cart, new ArrayList<>(), "buyer", "buy456");
        for (int i = 0; i < partsAndPrices.length; i += 2) priceList.postData(partsAndPrices[i], partsAndPrices[i + 1]);
        // The first screen still shows the emptied cart, so a second screen is started with the
        // same intent to read the filled one.
        return start(Cart.class, cart.getIntent());
    }

    static View row(Cart cart, int position) {
        ListView list = cart.findViewById(R.id.listView1);
        // Asks the adapter for a fresh row with no recycled view, so the result reflects the
        // adapter's current data rather than what is drawn on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row as part, price, quantity and sub total. */
    static List<String> rows(Cart cart) {
        List<String> rows = new ArrayList<>();
        ListView list = cart.findViewById(R.id.listView1);
        // The adapter is checked on every pass because an emptied cart leaves the list with no
        // adapter, and that case yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(cart, i);
            rows.add(text(row, R.id.txt_part_number) + ", " + text(row, R.id.txt_price) + ", " + text(row, R.id.qunatity_field) + ", " + text(row, R.id.txt_sub_total));
        }
        return rows;
    }

    static String total(Cart cart) {
        // The total field sits outside the list, so it is found from the window's decor view.
        return text(cart.getWindow().getDecorView(), R.id.est_total_field);
    }

    @Test
    public void priceListAddsThePartToTheCart() {
        // Empties the demo account's cart first, so the single expected row is the one added in
        // this test.
        LookUpTest.click(openCart("demo", "demo123"), R.id.empty_cart);
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        LookUpTest.tap(lookup, "2015", "FORD", "F150", "Oil Filters", "V8 5.0L");
        LookUpTest.select(lookup, "M1600");
        LookUpTest.click(lookup, R.id.mic_get_price);
        // Taps add-to-cart on the priced row for M1600.
        LookUpTest.row(lookup, "M1600").findViewById(R.id.add_to_cart).performClick();
        idle();
        assertEquals("M1600 added to cart", LookUpTest.toast());

        LookUpTest.click(lookup, R.id.mic_cart);
        Cart cart = start(Cart.class, next(lookup));
        assertEquals(List.of("M1600, Price: $4.99, 1, Sub Total: $4.99"), rows(cart));
    }

    @Test
    public void cartShowsItsRowsAndTheTotal() {
        // M1600 listed twice becomes one row with quantity 2, so 2 × 4.99 = 9.98, and the total
        // 9.98 + 119.00 = 128.98 is shown without a dollar sign.
        Cart cart = cartWith("M1600", "$4.99", "B65", "$119.00", "M1600", "$4.99");
        assertEquals(List.of("M1600, Price: $4.99, 2, Sub Total: $9.98", "B65, Price: $119.00, 1, Sub Total: $119.00"), rows(cart));
        assertEquals("128.98", total(cart));

        // a price over a thousand, with its separator
        cart = cartWith("T4L60", "$1,249.00", "B65", "$119.00");
        // A price with a thousands separator still adds up: 1,249.00 + 119.00 = 1368.00, and the
        // total is shown without the separator.
        assertEquals(List.of("T4L60, Price: $1,249.00, 1, Sub Total: $1,249.00", "B65, Price: $119.00, 1, Sub Total: $119.00"), rows(cart));
        assertEquals("1368.00", total(cart));
    }

    @Test
    public void changedQuantityUpdatesRowTotalAndServer() {
        Cart cart = cartWith("M1600", "$4.99", "B65", "$119.00");
        EditText quantity = row(cart, 0).findViewById(R.id.qunatity_field);
        quantity.setText("3");
        // The Done action sends the new quantity: 3 × 4.99 = 14.97, and the total becomes 14.97 +
        // 119.00 = 133.97.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("M1600, Price: $4.99, 3, Sub Total: $14.97", rows(cart).get(0));
        assertEquals("133.97", total(cart));

        // leaving the field after a change sends it too
        quantity = row(cart, 1).findViewById(R.id.qunatity_field);
        // Gaining focus and then losing it after a change also sends the quantity: 2 × 119.00 =
        // 238.00, so the total is 14.97 + 238.00 = 252.97, and a freshly started screen shows both
        // changes.
        quantity.getOnFocusChangeListener().onFocusChange(quantity, true);
        quantity.setText("2");
        quantity.getOnFocusChangeListener().onFocusChange(quantity, false);
        idle();
        assertEquals("252.97", total(cart));
        assertEquals(List.of("M1600, Price: $4.99, 3, Sub Total: $14.97", "B65, Price: $119.00, 2, Sub Total: $238.00"),
                rows(start(Cart.class, cart.getIntent())));

        // An empty quantity is refused with a toast.
        quantity.setText("");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Please insert quantity.", LookUpTest.toast());
    }

    @Test
    public void cancelButtonRemovesThatPart() {
        Cart cart = cartWith("M1600", "$4.99", "B65", "$119.00");
        // Cancelling M1600 leaves only B65, so the total falls to 119.00, and a new screen reads
        // back the same rows.
        row(cart, 0).findViewById(R.id.cancel_button).performClick();
        idle();
        assertEquals(List.of("B65, Price: $119.00, 1, Sub Total: $119.00"), rows(cart));
        assertEquals("119.00", total(cart));
        assertEquals(rows(cart), rows(start(Cart.class, cart.getIntent())));
    }

    @Test
    public void emptyCartClearsItAndReadsItAgain() {
        Cart cart = cartWith("M1600", "$4.99");
        LookUpTest.click(cart, R.id.empty_cart);
        // After emptying, the list has no adapter at all and the total reads 0.00.
        assertNull(((ListView) cart.findViewById(R.id.listView1)).getAdapter());
        assertEquals("0.00", total(cart));
        assertEquals(0, rows(start(Cart.class, cart.getIntent())).size());
    }

    @Test
    public void placeOrderEmptiesTheCartAndAnEmptyCartIsRefused() {
        Cart cart = cartWith("B65", "$119.00");
        type(cart, R.id.po_number_field, "PO-77");
        // The comment contains double quotes, and the order still goes through.
        type(cart, R.id.comment_field, "rush \"today\"");
        LookUpTest.click(cart, R.id.place_order);
        assertEquals("The order has been placed.", LookUpTest.toast());
        assertEquals(0, rows(cart).size());
        // A placed order also clears the PO field.
        assertEquals("", text(cart.getWindow().getDecorView(), R.id.po_number_field));
        assertEquals(0, rows(start(Cart.class, cart.getIntent())).size());

        // Placing an order on the now empty cart is refused with a toast.
        LookUpTest.click(cart, R.id.place_order);
        assertEquals("Please first add at least one part to the cart before place order.", LookUpTest.toast());
    }

    @Test
    public void aCartEmptiedOnAnotherScreenIsNotOrderedAndIsReadAgain() {
        Cart cart = cartWith("M1600", "$4.99");
        // A second Cart screen empties the cart while the first screen still shows its row.
        LookUpTest.click(start(Cart.class, cart.getIntent()), R.id.empty_cart);
        type(cart, R.id.po_number_field, "PO-78");
        LookUpTest.click(cart, R.id.place_order);
        // The server refuses the order, and the first screen keeps both its row and the typed PO
        // number.
        assertEquals("The order could not be placed. Bad Request", LookUpTest.toast());
        assertEquals(1, rows(cart).size());
        assertEquals("PO-78", text(cart.getWindow().getDecorView(), R.id.po_number_field));

        EditText quantity = row(cart, 0).findViewById(R.id.qunatity_field);
        quantity.setText("3");
        // The next quantity change makes the screen read the cart again, and it finds the cart
        // empty.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(0, rows(cart).size());
        assertEquals("0.00", total(cart));
    }

    @Test
    public void menuCatalogsOpen() {
        assertCatalogsOpen(openCart("buyer", "buy456"));
    }
}
