/*
 * Holds the application instance, assigned in MainApplication.onCreate, and a log tag.
 */
package com.soldavex.app.myidchannel2

var application: MainApplication? = null

const val tag = "com.soldavex.app.myidchannel2"
