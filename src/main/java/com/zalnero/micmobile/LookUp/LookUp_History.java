/*
 * Holds one back-navigation entry: a previous URL and the header text shown with it. Both are
 * empty strings unless set through the two-argument constructor or the setters.
 */
package com.zalnero.micmobile.LookUp;

public class LookUp_History {
    public LookUp_History(){ }
    public LookUp_History( String url,String header){
        previouse_URL = url; previouse_header_for_back_buttom = header;
    }
    String previouse_header_for_back_buttom = "";
    String previouse_URL = "";

    public String getpreviouse_URL() {return previouse_URL;}
    public void setpreviouse_URL(String loc) {previouse_URL = loc;}
    public String getpreviouse_header_for_back_buttom() {return previouse_header_for_back_buttom;}
    public void setpreviouse_header_for_back_buttom(String header) {previouse_header_for_back_buttom = header;}
}
