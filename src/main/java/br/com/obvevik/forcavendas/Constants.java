/*
 * Holds shared, changeable static strings: a log tag, plus the current address, city, state and
 * zip code, which all start empty.
 */
package br.com.obvevik.forcavendas;

/**
 * Constants Manage all the constant values
 */
public class Constants {

    public static String TAG = Constants.class.getSimpleName();
    public static String currentAddress = "";
    public static String currentCity = "";
    public static String currentState = "";
    public static String currentZipcode = "";
}
