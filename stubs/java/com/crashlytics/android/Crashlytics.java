/*
 * Stand-in for the Crashlytics kit, which is not served: a kit the Fabric stand-in keeps; it
 * reports nothing anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {
}
