/*
 * Turns class names from config into singleton instances through two checks: the class must load
 * and be of the expected type, then its public static getInstance must return that type. invoke
 * then reaches any public one-Map function by name on a target, so module functions can be called
 * without compiled-in references. Every failure is logged and becomes null instead of an
 * exception.
 */
package com.obterex.sdk.fpx.core.utils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Loads wrappers and templates named in the configs, and calls their functions by name.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * Typed entry points for the three wrapper families; each returns null for a missing, mistyped
     * or uninstantiable class.
     */
    public static BaseCoreWrapper classLoading(String className) {
        return loadInstance(className, BaseCoreWrapper.class);
    }

    public static PrivacyBaseWrapper classLoadingPrivacy(String className) {
        return loadInstance(className, PrivacyBaseWrapper.class);
    }

    public static PermissionBaseWrapper classLoadingPermission(String className) {
        return loadInstance(className, PermissionBaseWrapper.class);
    }

    /**
     * True when the class exists and is the given type or a subtype of it.
     */
    public static boolean checkClass(String className, Class<?> type) {
        try {
            // Class.forName(name) also runs the class's static initializer; catching Throwable
            // covers ClassNotFoundException and linkage errors such as a failing initializer.
            return type.isAssignableFrom(Class.forName(className));
        } catch (Throwable e) {
            FunLog.w("[ClassUtils|checkClass] {0} not found: {1}", className, e.getMessage());
            return false;
        }
    }

    /**
     * The wrappers and templates are singletons with private constructors, so the instance comes
     * from their static getInstance(). Null when that fails or gives another type.
     */
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            // getMethod finds only public methods, inherited ones included; this one must take no
            // parameters.
            Method method = Class.forName(className).getMethod("getInstance");
            if (!Modifier.isStatic(method.getModifiers())) {
                FunLog.w("[ClassUtils|getInstance] {0}.getInstance is not static", className);
                return null;
            }
            // A null receiver is allowed because the method is static.
            Object instance = method.invoke(null);
            // An instance of another type gives null rather than a ClassCastException.
            return type.isInstance(instance) ? type.cast(instance) : null;
        } catch (Throwable e) {
            FunLog.w("[ClassUtils|getInstance] {0} failed: {1}", className, e.getMessage());
            return null;
        }
    }

    /**
     * Calls the public method named func that takes one Map. A null target, no such method or a
     * failing call give null; a throwing method is logged with the module name.
     */
    public static Object invoke(Object target, String module, String func, Map<String, Object> params) {
        if (target == null) {
            FunLog.w("[ClassUtils|invoke] {0} has no implementation for {1}", module, func);
            return null;
        }
        Method method;
        try {
            // The parameter type must be exactly Map; a function declared with HashMap, or with
            // more parameters, is not found.
            method = target.getClass().getMethod(func, Map.class);
        } catch (NoSuchMethodException e) {
            FunLog.w("[ClassUtils|invoke] {0} has no function {1}", module, func);
            return null;
        }
        try {
            // A void function also returns null, so null alone does not mean failure.
            return method.invoke(target, params);
        } catch (InvocationTargetException e) {
            // The exception thrown inside the function is unwrapped, so the log gets the real
            // cause instead of the reflection wrapper.
            FunLog.e("[ClassUtils|invoke] {0}.{1} failed", module, func, e.getTargetException());
        } catch (Throwable e) {
            // Covers access and argument errors raised by invoke itself.
            FunLog.e("[ClassUtils|invoke] {0}.{1} failed", module, func, e);
        }
        return null;
    }

    private static <T> T loadInstance(String className, Class<T> type) {
        // Null and empty names are rejected before any class lookup.
        if (className == null || className.isEmpty() || !checkClass(className, type)) {
            FunLog.w("[ClassUtils|classLoading] {0} is not a {1}", className, type.getSimpleName());
            return null;
        }
        return getInstance(className, type);
    }
}
