package com.lorlenor.utils;

/**
 * Values handed between screens.
 */
public class AppConstants {
    /**
     * The custom price AddCustomizedPriceActivity saved last; "0" means none.
     */
    public static String Price = "0";
}
