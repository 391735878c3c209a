/*
 * Stand-in for the Facebook Android SDK 3.x: the signed-in user returned by the "me" request. The
 * app reads nothing from it.
 */
package com.facebook.model;

public interface GraphUser {
}
