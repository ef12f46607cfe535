/*
 * Holds the application's package name as one shared string constant.
 */
package com.prilaro.mcoin.configuration;

public class Configuration {
    public static final String PACKAGE_NAME = "com.prilaro.mcoin";
}
