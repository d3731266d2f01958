/*
 * Fills each cart row with part number, price, subtotal and an editable quantity, and wires the
 * quantity field and cancel button to Cart's update and remove calls. After each local change,
 * recalculate_total_amount sums price times quantity over the whole list and writes the result to
 * the estimated total field. The row list is static, so every adapter instance shares it, and each
 * new adapter replaces it. The activity passed in must be a Cart, because the listeners cast it.
 */
package com.zalnero.micmobile.Cart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnero.micmobile.LookUp.row_object;
import com.zalnero.micmobile.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * List adapter for cart rows. Quantity edits and removals change the local list and send the same
 * change through the Cart screen, which then reads the cart again.
 */
public class BaseAdapter_Cart  extends BaseAdapter {


    private Activity activity;
    /**
     * Each constructor points this at the caller's list without copying it, so the caller's list
     * also sees the quantity edits and removals made here.
     */
    private static ArrayList<row_object> list_of_element;
    private static LayoutInflater inflater;

    private Cart.TheTask mTask;

    String login, password;

    private TextView  est_total_field;

    /**
     * One saved value for all rows: each quantity field overwrites it on gaining focus and
     * compares against it on losing focus.
     */
    static String qty_value_ = "";

    private SharedPreferences preferences;
    private String restoredText;

    public BaseAdapter_Cart(Activity activity, ArrayList list_of_element, String login, String password, TextView est_total_field) {
        super();
        this.activity = activity;
        this.list_of_element = list_of_element;
        this.login = login;
        this.password = password;
        this.est_total_field = est_total_field;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ////Getting Shared preferences for the Activity////
        this.preferences = this.activity.getSharedPreferences("MIC_Mobile_SharedPreferences", Context.MODE_PRIVATE);
        // Null when no "text" preference has been saved.
        this.restoredText = preferences.getString("text", null);
    }

    @Override
    public int getCount() {
        return list_of_element.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row_object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // Recycled views are reused, so every text and listener below is set again for the current
        // position.
        if(convertView == null)
            vi = inflater.inflate(R.layout.row_view_cart, null);

        TextView txt_part_number = vi.findViewById(R.id.txt_part_number);

        String part_number = list_of_element.get(position).getpart_number();
        // "&nbsp;" entities from the part number are shown as two spaces.
        part_number = part_number.replaceAll("&nbsp;","  ");
        txt_part_number.setText(part_number==null?"":part_number);

        TextView txt_price = vi.findViewById(R.id.txt_price);

        String price = list_of_element.get(position).getPrice();

        txt_price.setText("Price: "+
                (price==null?"":price));

        TextView txt_sub_total = vi.findViewById(R.id.txt_sub_total);
        String sub_total = list_of_element.get(position).getsub_total();
        txt_sub_total.setText("Sub Total: "+
                (sub_total==null?"":sub_total));

        final EditText qunatity_field = vi.findViewById(R.id.qunatity_field);
        String qty = list_of_element.get(position).getqty();
        qunatity_field.setText(qty==null?"":qty);
        // Puts the cursor at the end of the quantity text.
        qunatity_field.setSelection(qunatity_field.getText().length());

        ////Setting the on editor action for edit text////
        qunatity_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires for the keyboard's Search or Done action or for an Enter key-down event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // the user is done typing.

                    if ((event == null || !event.isShiftPressed())) {
                        // the user is done typing.

                        System.out.println("2   event.isShiftPressed()");
                        System.out.println("2   qunatity_field" + qunatity_field.getText());
                        // A blank or whitespace-only quantity is not sent and a toast asks for
                        // one; non-blank text is sent as typed, with no numeric check.
                        if(qunatity_field.getText().toString().trim().length() > 0) {
                            System.out.println("2 here");
                            ((Cart) activity).cart_update_quantity(list_of_element.get(position).getpart_number(), qunatity_field.getText().toString());

                            // The local row is updated at once; the cart is read again from the
                            // server when the update has been answered.
                            list_of_element.get(position).setqty(qunatity_field.getText().toString());
                            recalculate_total_amount();
                            notifyDataSetChanged();
                        }
                        else
                        {
                            Toast.makeText(activity, "Please insert quantity.", Toast.LENGTH_LONG).show();
                        }

                        return true; // consume.
                    }
                    // With Shift held the event is not consumed and nothing is sent.
                    return false;
                }
                return false; // pass on to other listeners.
            }
        });

        ////Setting on focus change listener for edittext////
        qunatity_field.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v,  boolean hasFocus) {
                // The update on focus loss is sent only if the text differs from what it was on
                // focus gain, so moving through unchanged fields sends nothing.
                if(hasFocus) {
                    qty_value_ = qunatity_field.getText().toString();
                } else {


                    if(!qty_value_.equals(qunatity_field.getText().toString())) {
                        System.out.println("1   onFocusChange");
                        System.out.println("1   qunatity_field" + qunatity_field.getText());
                        if (qunatity_field.getText().toString().trim().length() > 0) {
                            System.out.println("1 here");
                            ((Cart) activity).cart_update_quantity(list_of_element.get(position).getpart_number(), qunatity_field.getText().toString());

                            list_of_element.get(position).setqty(qunatity_field.getText().toString());
                            // On this path only the total field is refreshed; the list is not
                            // redrawn.
                            recalculate_total_amount();
                        }
                        else
                        {
                            Toast.makeText(activity, "Please insert quantity.", Toast.LENGTH_LONG).show();
                        }


                    }
                    qty_value_ = qunatity_field.getText().toString();
                }
            }
        });

        Button cancel_button = vi.findViewById(R.id.cancel_button);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Cart) activity).cart_remove_part_number(list_of_element.get(position).getpart_number());
                // Removal comes after the request is started, because the request reads the part
                // number at this position.
                list_of_element.remove(position);
                recalculate_total_amount();
                notifyDataSetChanged();
            }
        });

        return vi;
    }

    /**
     * Rebuilds the total from every row in the list rather than adjusting it by the changed row.
     */
    public void recalculate_total_amount(){
        double total_amount_ = 0;
        for(row_object row_obj : list_of_element) {
            try{
                // "$" and thousands separators are stripped before parsing. A row whose price or
                // qty is null or unparsable is skipped and adds 0. Example: price "$2.50", qty "4"
                // adds 10.0.
                double price_ = (Double.parseDouble(row_obj.getPrice().replace("$","").replace(",","")));
                // Only "$" is stripped from the quantity, so a quantity such as "1,000" fails to
                // parse and its row adds 0.
                double qty_ = (Double.parseDouble(row_obj.getqty().replace("$","")));

                total_amount_ = total_amount_ + price_*qty_;
            }
            catch (Exception e)
            {}
        }

        // Always two decimals and no grouping: a total of 1234.5 shows as 1234.50.
        DecimalFormat df = new DecimalFormat("0.00");
        est_total_field.setText(df.format(total_amount_));
    }
}
