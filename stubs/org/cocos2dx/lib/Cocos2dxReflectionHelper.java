// Stand-in for the Cocos2d-x engine's reflection helper; it does the reflection for real and
// answers null where the name is missing.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxReflectionHelper {
    private static final String TAG = "Cocos2dxReflectionHelper";

    public static Object getConstantValue(Class<?> aClass, String constantName) {
        try {
            return aClass.getDeclaredField(constantName).get(null);
        } catch (Exception e) {
            Log.e(TAG, "no constant " + constantName + " in " + aClass.getName());
            return null;
        }
    }

    public static Object invokeInstanceMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object[] arguments) {
        try {
            return instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, arguments);
        } catch (Exception e) {
            Log.e(TAG, "can not invoke " + methodName + " on " + instance.getClass().getName());
            return null;
        }
    }
}
