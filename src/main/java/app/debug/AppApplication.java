/*
 * Declares the process Application class, adding nothing to the platform's default behavior.
 */
package app.debug;

import android.app.Application;

public class AppApplication extends Application{
}
