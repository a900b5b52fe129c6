// Stand-in for the maker's usercenter base library: the process's application context.
package com.platform.usercenter;

import android.content.Context;

import java.lang.reflect.Method;

public class BaseApp {
    /**
     * The application of this process, taken from the platform's ActivityThread when the class is
     * first used; null when there is no application yet.
     */
    public static Context mContext = currentApplication();

    private static Context currentApplication() {
        try {
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Context) method.invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
