package com.miui.vsimcore.utils.reflection;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches hidden fields and methods of framework objects. Every call logs a failure and returns
 * null instead of throwing.
 */
public class ReflectionUtils {
    private static final String TAG = "VSC-ReflectionUtils";

    /**
     * The field is looked up on the object's class, then on each superclass.
     */
    public static Object getField(Object obj, String name) {
        try {
            for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                try {
                    Field field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(obj);
                } catch (NoSuchFieldException e) {
                    // try the superclass
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getField " + name, e);
        }
        return null;
    }

    public static Object callMethod(Object obj, String name, Object... args) {
        return invoke(obj.getClass(), obj, name, args);
    }

    public static Class loadClassNoThrow(ClassLoader loader, String name) {
        try {
            return loader.loadClass(name);
        } catch (Exception e) {
            Log.w(TAG, "loadClass " + name, e);
            return null;
        }
    }

    public static Object callStaticMethod(Class clazz, String name, Object... args) {
        return invoke(clazz, null, name, args);
    }

    /**
     * The same as callMethod, which also reaches hidden and non-public methods.
     */
    public static Object callPrivateMethod(Object obj, String name, Object... args) {
        return callMethod(obj, name, args);
    }

    /**
     * Finds a method of that name on the class or a superclass whose parameters take the
     * arguments, boxed arguments matching primitive parameters.
     */
    private static Object invoke(Class<?> start, Object obj, String name, Object[] args) {
        try {
            for (Class<?> clazz = start; clazz != null; clazz = clazz.getSuperclass()) {
                for (Method method : clazz.getDeclaredMethods()) {
                    if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                        method.setAccessible(true);
                        return method.invoke(obj, args);
                    }
                }
            }
            Log.w(TAG, "no method " + name);
        } catch (Exception e) {
            Log.w(TAG, "invoke " + name, e);
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == long.class) return Long.class;
        if (primitive == byte.class) return Byte.class;
        if (primitive == short.class) return Short.class;
        if (primitive == char.class) return Character.class;
        if (primitive == float.class) return Float.class;
        return Double.class;
    }
}
