/*
 * Holds the sentinels that the row mappers substitute for absent columns, plus one shared scratch
 * index.
 */
package com.example.cursor;

public class DefaultValues {
    public static String NOT_AVAILABLE = "(N.A.)";
    public static int NO_INDEX = -1;
    public static int lastColumnIndex =  DefaultValues.NO_INDEX;
    public static int NO_NUMBER = -9999;
    public static double NO_DECIMAL = -9999.9999;
    public static boolean NO_FLAG = false;
}
