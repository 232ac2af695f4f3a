/*
 * Creates an object from a class name known only at run time, for example an optional plugin
 * class.
 */
package com.game.sdk.common.utils;

import com.game.sdk.common.log.Log;

public class ClassUtils {

    /**
     * Creates an instance of the named class with its public no-arg constructor.
     * Gives null, never throws, when the class is missing or cannot be created.
     */
    public static Object doNoArgsInstance(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return clazz.getConstructor().newInstance();
        } catch (Throwable e) {
            Log.w("XSDK", "class instance failed. class:" + className + "; " + e);
            return null;
        }
    }
}
