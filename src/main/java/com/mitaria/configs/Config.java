/*
 * Holds two process-wide flags that set how ads are requested.
 */
package com.mitaria.configs;

public class Config {


    public static Boolean showPersonalizedAds = false;

    public static Boolean readyForAds = false;

}
