/*
 * Stand-in for the Facebook Android SDK 3.x: the response to a Request. The app reads nothing from
 * it.
 */
package com.facebook;

public class Response {

    Response() {
    }
}
