/*
 * Keeps key/value pairs in two parallel vectors: the key at each index of keys belongs to the
 * value at the same index of data. It also offers a cursor for walking the pairs in either
 * direction. The add overloads either replace the value of an existing key in place or append a
 * new pair, so keys stay unique, and long keys are stored as their decimal strings. Lookups of a
 * missing key return an empty string rather than null. The cursor state, current_position and
 * direction, is shared with the single DatahouseEntry, which reads the key and value at whatever
 * position the cursor holds when it is asked.
 */
package Util;

import java.io.Serializable;
import java.util.Vector;

public class Datahouse implements Serializable{

    /**
     * True while walking forward with next, false backward with previous; hasMoreElements tests a
     * different bound for each.
     */
    private boolean direction = true;
    /**
     * Cursor index: -1 before the first pair and length() after the last, which are the limits
     * previous and next stop at.
     */
    private int current_position = -1;
    /**
     * The one entry handed out by every cursor call, so an entry kept from an earlier call shows
     * the current position, not the one it was returned at.
     */
    private DatahouseEntry dhe = new DatahouseEntry();

    protected Vector data = new Vector();
    protected Vector keys = new Vector();

    public void add(String key, Object value){
        if (this.keys.contains(key)){
            this.data.set(this.keys.indexOf(key), value);
        }else{
            // A new key that is empty or starts with a space is dropped without notice; a space
            // inside the key or at its end is kept.
            if (!key.equalsIgnoreCase("") && !key.startsWith(" ")){
                this.data.add(value);
                this.keys.add(key);
            }
        }
    }

    public void add(String key, double value){
        if (this.keys.contains(key)){
            this.data.set(this.keys.indexOf(key), new Double(value));
        }else{
            if (!key.equalsIgnoreCase("") && !key.startsWith(" ")){
                this.data.add(new Double(value));
                this.keys.add(key);
            }
        }
    }

    public void add(String key, long value){
        if (this.keys.contains(key)){
            this.data.set(this.keys.indexOf(key), new Long(value));
        }else{
            if (!key.equalsIgnoreCase("") && !key.startsWith(" ")){
                this.data.add(new Long(value));
                this.keys.add(key);
            }
        }
    }

    public void add(String key, char value){
        if (this.keys.contains(key)){
            this.data.set(this.keys.indexOf(key), new Character(value));
        }else{
            if (!key.equalsIgnoreCase("") && !key.startsWith(" ")){
                this.data.add(new Character(value));
                this.keys.add(key);
            }
        }
    }

    public void add(long key, Object value){
        // Long keys share the string key space, so add(42L, x) and add("42", x) write the same
        // pair; unlike the String overloads, no key is filtered here.
        String tmpkey = new Long(key).toString();
        if (this.keys.contains(tmpkey)){
            this.data.set(this.keys.indexOf(tmpkey), value);
        }else{
            this.data.add(value);
            this.keys.add(tmpkey);
        }
    }

    public void add(long key, double value){
        String tmpkey = new Long(key).toString();
        if (this.keys.contains(tmpkey)){
            this.data.set(this.keys.indexOf(tmpkey), new Double(value));
        }else{
            this.data.add(new Double(value));
            this.keys.add(tmpkey);
        }
    }

    public void add(long key, long value){
        String tmpkey = new Long(key).toString();
        if (this.keys.contains(tmpkey)){
            this.data.set(this.keys.indexOf(tmpkey), new Long(value));
        }else{
            this.data.add(new Long(value));
            this.keys.add(tmpkey);
        }
    }

    public void add(long key, char value){
        String tmpkey = new Long(key).toString();
        if (this.keys.contains(tmpkey)){
            this.data.set(this.keys.indexOf(tmpkey), new Character(value));
        }else{
            this.data.add(new Character(value));
            this.keys.add(tmpkey);
        }
    }
    /**
     * A missing key gives "", the same result as a key stored with an empty string value.
     */
    public Object get(Object field){
        if (this.keys.contains(field)){
            return this.data.get(this.keys.indexOf(field));
        }else{
            return "";
        }
    }

    /**
     * Gives "" both for a missing key and for a key whose value is null.
     */
    public String getString(Object field){
        if (this.keys.contains(field) && this.data.get(this.keys.indexOf(field)) != null){
            return this.data.get(this.keys.indexOf(field)).toString();
        }else{
            return "";
        }
    }

    public Object get(long field){
        if (this.keys.contains(new Long(field).toString())){
            return this.data.get(this.keys.indexOf(new Long(field).toString()));
        }else{
            return "";
        }
    }

    public boolean remove(long field){
        String tmpkey = new Long(field).toString();
        if (this.keys.contains(tmpkey)){
            // The value is removed by index before the key, because indexOf can no longer find the
            // key once it is gone; keys are unique, so keys.remove takes out that same index.
            this.data.removeElementAt(this.keys.indexOf(tmpkey));
            return this.keys.remove(tmpkey);
        }else{
            return false;
        }
    }

    public boolean remove(String field){
        if (this.keys.contains(field)){
            this.data.removeElementAt(this.keys.indexOf(field));
            return this.keys.remove(field);
        }else{
            return false;
        }
    }

    public String[] getFields(){
        String tmp[] = new String[this.keys.size()];

        for (int i=0; i < this.keys.size(); i++){
            tmp[i] = keys.get(i).toString();
        }

        return tmp;
    }

    public String[] getData(){
        String tmp[] = new String[this.data.size()];

        for (int i=0; i < this.data.size(); i++){
            tmp[i] = data.get(i).toString();
        }

        return tmp;
    }

    public int length(){
        return this.keys.size();
    }

    @Override
    public String toString(){
        String strings[] = this.getFields();

        String tmp = "";

        for (int i=0; i<strings.length; i++){
            // Each pair becomes one "key: value" line, each ended by a newline.
            tmp += strings[i] + ": " + this.get(strings[i]) + "\n";
        }

        return tmp;
    }

    /**
     * The two vectors are taken over, not copied, so later adds or removes on either Datahouse
     * show in both; the cursor is reset but direction is kept.
     */
    public void setDatahouse(Datahouse dh){
        // Aktuelle Daten ersetzen...
        this.data = dh.data;
        this.keys = dh.keys;

        // jetzt noch neu positionieren...
        this.current_position = -1;
    }

    public boolean hasMoreElements(){
        if (this.direction){
            // Forward example with two pairs from a fresh cursor at -1: true (2 > 0), next moves
            // to 0, true (2 > 1), next moves to 1, then false (2 > 2).
            return (this.length() > this.current_position + 1);
        }else{
            // Backward: true while previous() would land on an existing index, from setToLast on.
            return (this.current_position > 0 && this.current_position <= this.length());
        }
    }

    public void setToFirst(){
        this.direction = true;
        // Starts at 0 rather than -1, so the first next() after this moves to index 1.
        this.current_position = 0;
    }

    public void setToLast(){
        this.direction = false;
        // Starting at length() lets the first previous() land on the last index.
        this.current_position = this.length();
    }

    public DatahouseEntry previous(){
        if (this.direction == true){
            this.direction = false;
        }
        if (this.current_position > -1){
            this.current_position--;
        }
        return this.dhe;
    }

    public DatahouseEntry next(){
        if (this.direction == false){
            this.direction = true;
        }
        // Caps at length(), one past the last index, so further calls past the end leave the
        // position there.
        if (this.current_position < this.length()){
            this.current_position++;
        }
        return this.dhe;
    }

    public DatahouseEntry getEntry(int position){
        // No bounds check here; an out-of-range position makes key() return null.
        this.current_position = position;
        return this.dhe;
    }

    public class DatahouseEntry implements Serializable{

        public Object key(){
            if (Datahouse.this.current_position > -1 && Datahouse.this.current_position < Datahouse.this.keys.size()){
                return Datahouse.this.keys.get(Datahouse.this.current_position);
            }else{
                return null;
            }
        }

        public Object value(){
            // When key() is null, get(Object) gives "" unless a null key is stored.
            return Datahouse.this.get(this.key());
        }

    }

}
