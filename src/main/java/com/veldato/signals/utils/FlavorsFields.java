/*
 * Integer constants 1 and 2 that identify the two app types.
 */
package com.veldato.signals.utils;

public class FlavorsFields {

    //Apps Type
    public final static int APPTYPE_SIGNALS= 1;
    public final static int APPTYPE_INRETEL= 2;

}
