// Stand-in for the maker's JS bridge library (not served): marks a public static method as callable from JS.
package com.platform.usercenter.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only public static methods carrying this annotation are registered by
 * {@link NativeMethodInjectHelper#inject()} and can be called by the page through {@link JsCallJava}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSBridgeInterface {
}
