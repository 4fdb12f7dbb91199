/*
 * Creates an object from a fully qualified class name through its no-argument constructor, logging
 * the failure and returning null when lookup or construction fails.
 */
package com.ga.sdk.common.utils;

import com.ga.sdk.common.log.Log;

public class ClassUtils {
    public static Object doNoArgsInstance(String clzName) {
        Class clz;
        try {
            clz = Class.forName(clzName);
        } catch (ClassNotFoundException exception) {
            Log.e("PLAYFUNSDK", "ClassUtils", "instantiate failed for class:" + clzName, exception);
            return null;
        }

        try {
            // Any construction failure ends here and yields null, such as a missing or
            // inaccessible no-argument constructor or an exception thrown inside it.
            return clz.getDeclaredConstructor().newInstance();
        } catch (Exception exception) {
            Log.e("PLAYFUNSDK", "ClassUtils", "The instantiate of the class failed again:" + clzName, exception);
            return null;
        }
    }
}
