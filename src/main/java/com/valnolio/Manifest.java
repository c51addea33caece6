/*
 * Holds the app's permission name strings, grouped in the nested permission class.
 */
package com.valnolio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 

    public static final class permission {
        public final static String C2D_MESSAGE="com.valnolio.permission.C2D_MESSAGE";

        public final static String MAPS_RECEIVE="com.valnolio.permission.MAPS_RECEIVE";
    }
}
