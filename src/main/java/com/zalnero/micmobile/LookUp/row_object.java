/*
 * Holds one lookup result row as strings: part number, notice, leaf, several price, stock and
 * availability fields, plus a checked flag and a UUID made for each instance. The adapters read
 * these fields to fill rows and store checkbox state through setchecked. Every string field starts
 * as the empty string, so getters return "" rather than null until a setter is called.
 * getsub_total computes qty times Price in local currency and falls back to the stored sub_total
 * when either value fails to parse.
 */
package com.zalnero.micmobile.LookUp;

import java.text.NumberFormat;
import java.util.UUID;

public class row_object {
    /**
     * A fresh random UUID is made for each instance, so two rows holding the same data still have
     * different ids.
     */
    UUID id = UUID.randomUUID();
    String sub_total = "";
    String qty = "";
    String Available = "";
    String listprice = "";
    String List_Price = "";
    String costprice ="";
    String Price = "";
    String stock_qty = "";
    String full_json_query_row = "";
    String part_number = "";String leaf = "";String notice = "";boolean checked = false ;

    public UUID getId() {
        return this.id;
    }
    public String getnotice() {return notice;}
    public void setnotice(String n) {
        notice = n;
    }
    public String getleaf() {return leaf;}
    public void setleaf(String l) {
        leaf = l;
    }
    public String getpart_number() {return part_number;}
    public void setpart_number(String l) {
        part_number = l;
    }
    public String getfull_json_query_row() {return full_json_query_row;}
    public void setfull_json_query_row(String l) {
        full_json_query_row = l;
    }
    public String getPrice() {return Price;}
    public void setPrice(String l) {
        Price = l;
    }
    public boolean getchecked() {return checked;}
    public void setchecked(boolean l) {
        checked = l;
    }

    public String getstock_qty() {return stock_qty;}
    public void setstock_qty(String l) {
        stock_qty = l;
    }

    public String getcostprice() {return costprice;}
    public void setcostprice(String l) {
        costprice = l;
    }

    public String getList_Price() {return List_Price;}
    public void setList_Price(String l) {
        List_Price = l;
    }

    public String getAvailable() {return Available;}
    public void setAvailable(String l) {
        Available = l;
    }

    public String getlistprice() {return listprice;}
    public void setlistprice(String l) {
        listprice = l;
    }

    public String getqty() {return qty;}
    public void setqty(String l) {
        qty = l;
    }

    public String getsub_total() {
        try {
            // "$" and "," are stripped from Price before parsing. For qty "3" and Price
            // "$1,250.50" the product is 3751.5, formatted in the device locale's currency, for
            // example "$3,751.50" in a US locale.
            Double sub_total_double = Double.parseDouble(qty)*Double.parseDouble(Price.replace("$","").replace(",",""));
            NumberFormat numberFormatter = NumberFormat.getCurrencyInstance();
            return numberFormatter.format(sub_total_double);
        } catch (NumberFormatException e) {
            // an empty qty or price: the sub total the server sent
            return sub_total;
        }
    }
    public void setsub_total(String l) {
        sub_total = l;
    }
}
