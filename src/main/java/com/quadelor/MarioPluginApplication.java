/*
 * Application subclass that adds nothing; every callback is inherited.
 */
package com.quadelor;

import android.app.Application;

public class MarioPluginApplication extends Application {

}
