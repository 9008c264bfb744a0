/*
 * Application subclass whose onCreate only calls the platform's.
 */
package com.cybeno.main;

import android.app.Application;

public class Myapplication extends Application {
	
	public void onCreate() {
		super.onCreate();
	}
}
