package core;

import android.app.Application;

/**
 * The Application superclass of AppCenterApplication.
 */
public class BaseApplication extends Application
{
}
