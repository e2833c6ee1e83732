package gr.pelviren.apps.android.cydatix.database.tools;

import android.content.Context;

import gr.pelviren.apps.android.cydatix.R;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper {
    
    /**
     * Deserialize serialized string
     * 
     * @param value
     * @return deserialized string
     */

    public static String deserializeString(String value) {
        // Only the exact text "null" after trimming maps to null. Every other value comes back
        // trimmed, so " a " gives "a".
        return ((value != null && !value.trim().equals("null"))?value.trim():null);
    }
    
    /**
     * Deserialize serialized integer
     * 
     * @param value
     * @return deserialized integer
     */

    public static int deserializeInt(String value) {
        // Null gives 0. Any other non-numeric text, including "" or "null", throws
        // NumberFormatException.
        return (value != null?Integer.parseInt(value):0);
    }

    /**
     * Deserialize serialized double
     * 
     * @param value
     * @return deserialized double
     */
    
    public static Double deserializeDouble(String value) {
        // Null gives 0.0. Non-numeric text throws NumberFormatException, and the result is a boxed
        // Double.
        return (value != null?Double.parseDouble(value):0d);
    }

    /**
     * Deserialize serialized boolean
     * 
     * @param value
     * @return deserialized boolean
     */

    public static boolean deserializeBOOLfromBoolean(String value) {
        // Only "true" in any letter case gives true. Null and every other text give false.
        return (value != null?Boolean.parseBoolean(value):false);
    }
    
    /**
     * Deserialize serialized boolean from integer
     * 
     * @param value
     * @return deserialized boolean
     */

    public static boolean deserializeBOOLFromInt(String value) {
        // Any non-null value other than exactly "0" counts as true, so "", "00" or "false" all
        // give true.
        return ((value != null && !value.equals("0"))?true:false);
    }

    /**
     * Deserialize serialized integer from boolean
     * 
     * @param b
     * @return deserialized integer
     */
    
    public static int deserializeIntFromBoolean(boolean b) {
        return (b?1:0);
    }

    /**
     * Deserialize serialized string array
     * 
     * @param stringArray
     * @return deserialized string array
     */
    
    public static String[] deserializeStringArray(JSONArray stringArray) {
        // A null array returns null, and an empty array returns a zero-length array.
        if(stringArray != null){
            String[] strings = new String[stringArray.length()];
            for (int i = 0; i < stringArray.length(); i++) {
                try {
                    // An element whose read throws stays null, and the loop continues.
                    strings[i] = stringArray.getString(i);
                } catch (JSONException e) {
                    if(GlobalConstants.LOGENABLE) e.printStackTrace();
                }
            }
            return strings;
        }
        return null;
    }

    /**
     * Deserialize serialized integer array
     * 
     * @param intArray
     * @return deserialized integer array
     */
    
    public static int[] deserializeIntArray(JSONArray intArray) {
        if(intArray != null){
            int[] ints = new int[intArray.length()];
            for (int i = 0; i < intArray.length(); i++) {
                try {
                    // An element whose read throws stays 0, so indices still line up with the
                    // source array.
                    ints[i] = intArray.getInt(i);
                } catch (JSONException e) {
                    if(GlobalConstants.LOGENABLE) e.printStackTrace();
                }
            }
            return ints;
        }
        return null;
    }
    
    /**
     * Set an integer to a <code>HashMap</code>
     * 
     */
    
    public static void setInt(int value, String key, HashMap<String, Object> dictionary){
        // -1 means unset, so that key is left out of the map.
        if(value != -1){
            dictionary.put(key, value);
        }
    }
    
    /**
     * An integer value representing a de/activated field
     * 
     * @param value
     * @param c
     * @return string value
     */
    
    public static String getYesOrNotValueForInt(String value, Context c){
        // value must not be null. Anything other than "1" or "0" returns null.
        return ((value.equalsIgnoreCase("1")?c.getString(R.string.generic_yes):value.equalsIgnoreCase("0")?c.getString(R.string.generic_no):null));
    }
    
    /**
     * Set a string to a <code>HashMap</code>
     * 
     */
    
    public static void setString(String value, String key, HashMap<String, Object> dictionary){
        // An empty string is skipped, unlike setNotNullString, which stores "".
        if(value != null && !value.equals("")){
            dictionary.put(key, value);
        }
    }
    
    /**
     * Set not null string to a <code>HashMap</code>
     * 
     */
    
    public static void setNotNullString(String value, String key, HashMap<String, Object> dictionary){
        if(value != null){
            dictionary.put(key, value);
        }
    }
    
    /**
     * Set a boolean to a <code>HashMap</code>
     * 
     */
    
    public static void setBOOL(boolean value, String key, HashMap<String, Object> dictionary){
        // Stored in every case, for both true and false.
        dictionary.put(key, value);
    }

    /**
     * Set an integer array to a <code>HashMap</code>
     * 
     */

    public static void setIntArray(int[] intArray, String key, HashMap<String, Object> dictionary){
        // Values are joined into one string, e.g. {3,7,9} gives "3,7,9". A null or empty array
        // stores nothing and leaves any existing value for that key.
        String csv = "";
        if(intArray != null && intArray.length > 0){
            csv += intArray[0];
            for(int i=1; i<intArray.length; i++){
                csv += ",";
                csv += intArray[i];
            }
            dictionary.put(key, csv);
        }
    }
    
    /**
     * Set a string array to a <code>HashMap</code>
     * 
     */

    public static void setStringArray(String[] stringArray, String key, HashMap<String, Object> dictionary){
        String csv = "";
        if(stringArray != null && stringArray.length > 0){
            // Elements are joined unchanged, e.g. {"a","b"} gives "a,b". A null or empty array
            // stores nothing.
            csv = stringArray[0];
            for(int i=1; i<stringArray.length; i++){
                csv += ",";
                csv += stringArray[i];
            }
            dictionary.put(key, csv);
        }
    }
    
    /**
     * Method that returns a csv string from int array.
     * 
     */

    public static String getCSVStringFromIntArray(int[] intArray){
        String csv = "", value = "";
        if(intArray != null && intArray.length > 0){
            csv += intArray[0];
            for(int i=1; i<intArray.length; i++){
                csv += ",";
                csv += intArray[i];
            }
            value = csv;
        }
        // A null or empty array yields null, never "".
        return (value.equals("")?null:value);
    }
    
    /**
     * Method that returns a string array from <code>Vector</code>.
     * 
     */
    
    public static String[] getStringArrayFromVector(Vector<String> stringVector){
        // A null or empty vector yields null, not a zero-length array.
        String[] strings = null;
        if(stringVector != null && stringVector.size() > 0){
            strings = new String[stringVector.size()];
            for(int i=0; i<stringVector.size(); i++){
               strings[i] = stringVector.get(i);
            }
        }
        return strings;
    }
    
    /**
     * Method that returns a string array from <code>ArrayList<String></code>.
     * 
     */
    
    public static String[] getStringArrayFromArrayList(ArrayList<String> stringArrayList){
        String[] strings = null;
        if(stringArrayList != null && stringArrayList.size() > 0){
            strings = new String[stringArrayList.size()];
            for(int i=0; i<stringArrayList.size(); i++){
                strings[i] = stringArrayList.get(i);
            }
        }
        return strings;        
    }
    
    /**
     * Method that returns a CSV String from <code>ArrayList<String></code>.
     * 
     */
    
    public static String getCSVStringFromStringArrayList(ArrayList<String> stringArray){
        // A null or empty list yields null, and a null element is appended as "null".
        String csv = "", value = null;
        if(stringArray != null && stringArray.size() > 0){
            csv += stringArray.get(0);
            for(int i=1; i<stringArray.size(); i++){
                csv += ",";
                csv += stringArray.get(i);
            }
            value = csv;
        }
        return value;
    } 
    
    /**
     * Method that returns a CSV String from a string array.
     * 
     */
    
    public static String getCSVStringFromStringArray(String[] stringArray){
        // A null or empty array yields null, and a null element is appended as "null".
        String csv = "", value = null;
        if(stringArray != null && stringArray.length > 0){
            csv += stringArray[0];
            for(int i=1; i<stringArray.length; i++){
                csv += ",";
                csv += stringArray[i];
            }
            value = csv;
        }
        return value;
    }

    /**
     * Create a Map from a <code>JSONObject</code>
     * 
     */
    
    /**
     * @param object
     * @return a Map<String, Integer> from a <code>JSONObject</code>
     * @throws JSONException
     */

    public static HashMap<String, Integer> toMap(JSONObject object) throws JSONException {
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        // keys() is a raw Iterator, hence the cast. optInt turns missing or non-numeric values
        // into 0 and coerces others, e.g. 2.9 gives 2.
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, object.optInt(key));
        }
        return map;
    }
}
