/*
 * Stand-in for the Crashlytics kit, which is not served: a kit handed to the Fabric stand-in; it
 * reports nothing anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {
}
