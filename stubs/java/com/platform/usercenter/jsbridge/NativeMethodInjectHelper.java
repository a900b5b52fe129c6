// Stand-in for the maker's JS bridge library (not served): registry of the native methods JS may call.
package com.platform.usercenter.jsbridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the classes queued by {@link RainbowBridge#clazz(Class)} and, on {@link #inject()}, registers
 * their public static {@link JSBridgeInterface} methods under the class's simple name.
 */
public final class NativeMethodInjectHelper {

    private static final NativeMethodInjectHelper INSTANCE = new NativeMethodInjectHelper();

    private final List<Class<?>> mPendingClasses = new ArrayList<>();
    /** simple class name -> (method name -> method) */
    private final Map<String, Map<String, Method>> mMethods = new HashMap<>();

    private NativeMethodInjectHelper() {
    }

    public static NativeMethodInjectHelper getInstance() {
        return INSTANCE;
    }

    synchronized void clazz(Class<?> clazz) {
        if (clazz != null && !mPendingClasses.contains(clazz)) {
            mPendingClasses.add(clazz);
        }
    }

    /**
     * Registers the annotated public static methods of every queued class, then clears the queue.
     */
    public synchronized void inject() {
        for (Class<?> clazz : mPendingClasses) {
            Map<String, Method> methods = new HashMap<>();
            for (Method method : clazz.getMethods()) {
                if (method.isAnnotationPresent(JSBridgeInterface.class)
                        && Modifier.isStatic(method.getModifiers())) {
                    methods.put(method.getName(), method);
                }
            }
            mMethods.put(clazz.getSimpleName(), methods);
        }
        mPendingClasses.clear();
    }

    /**
     * @return the registered method, or null if the class or method is not registered
     */
    synchronized Method findMethod(String className, String methodName) {
        Map<String, Method> methods = mMethods.get(className);
        return methods == null ? null : methods.get(methodName);
    }
}
