/*
 * Process-wide branding values (colour, name, logo) start at defaults that other code may
 * overwrite at runtime.
 */
package com.d6.lib.utils;

public class Reskin {
    private static final String DEFAULT_COLOR = "#0098FF";
    private static final String DEFAULT_NAME = "D6 Communicator";
    private static final String DEFAULT_ICON = null;
    public static String colorResource = DEFAULT_COLOR;
    public static String name = DEFAULT_NAME;
    public static Boolean defaultSkin = false;
    public static String logoResource = DEFAULT_ICON;

}
