/*
 * Resolves methods declared on targetClass by name and parameter types, and calls them with no
 * arguments on an object supplied with each call. Names that failed to resolve are remembered, so
 * later lookups of them skip reflection.
 */
package com.tm.util;

import com.tm.monitoring.RoMonitor;

import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Looks up and invokes declared methods of a class by reflection, remembering method names that were not found.
 */
public class ReflectionInvoker
{
    private final String tag = "NP.Reflection";
    /**
     * Keyed by method name only, so a miss for one parameter list also blocks later lookups of
     * other overloads with the same name.
     */
    private final HashSet<String> failedMethods = new HashSet<String>();
    private Class targetClass;
    private Object target;

    public ReflectionInvoker(Object targetObj, Class targetClz)
    {
        this.target = targetObj;
        this.targetClass = targetClz;
    }
    
    private Object invokeMethod(String methodName, Class[] paraDef, Object para)
    {
        Object objMethod = null;
        try
        {
            Method method = findMethod(methodName, paraDef);
            if(method != null)
            {
                // setAccessible lets private and protected declared methods be called.
                method.setAccessible(true);
                // The method is invoked on para, not on target, with no arguments. A null return
                // can mean the method returned null, was not found, or threw.
                objMethod = method.invoke(para, (Object[]) null);
            }

        }
        catch (Exception e)
        {
            RoMonitor.logException(e);
        }

        return objMethod;
    }

    public Method findMethod(String methodName, Class[] paraDef)
    {
        Method method = null;
        if (!this.failedMethods.contains(methodName))
        {
            try
            {
                // getDeclaredMethod searches only this class, not superclasses. Successful lookups
                // are not cached, so they repeat on each call.
                method = targetClass.getDeclaredMethod(methodName, paraDef);
                DebugLog.logVerbose(this.tag, "method >>" + methodName + "<< available");
            }
            catch (NoSuchMethodException e)
            {
                this.failedMethods.add(methodName);
                DebugLog.logVerbose(this.tag, "getMethod() failed with method name: " + methodName);
                DebugLog.logVerbose(this.tag, e.toString());
            }
        }
        else
        {
            DebugLog.logVerbose(this.tag, "HashSet for NoSuchMethodException contains method name: " + methodName);
        }

        return method;
    }

    public Object getTarget()
    {
        // target is only handed back here; invocation never uses it.
        return this.target;
    }

    public Object invokeNoArgMethod(String methodName, Object para)
    {
        Class[] paraDef = new Class[]{};
        return invokeMethod(methodName, paraDef, para);
    }
}
