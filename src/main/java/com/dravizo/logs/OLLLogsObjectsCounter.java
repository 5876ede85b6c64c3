/*
 * Counts constructor and finalize calls per class in two static maps. Comparing the two counts for
 * a class shows how many instances were created but not yet finalized. Increments and reads share
 * two helpers that treat a class with no entry as a count of zero.
 */
package com.dravizo.logs;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows to count the object instances lifetime, by counting how many time
 * their constructors and {@link #finalize()} methods are called.
 *
 */
public class OLLLogsObjectsCounter{


    private static final Map<Class<?>, Integer> CONSTRUCTOR_CALLED_COUNTS = new HashMap<>();
    private static final Map<Class<?>, Integer> FINALIZE_CALLED_COUNTS = new HashMap<>();


    public static void constructorCalled(Class<?> c){
        incrementCountForMap(CONSTRUCTOR_CALLED_COUNTS, c);
    }


    public static void finalizeCalled(Class<?> c){
        incrementCountForMap(FINALIZE_CALLED_COUNTS, c);
    }


    public static int getConstructorCallsCount(Class<?> c){
        return getCountForMap(CONSTRUCTOR_CALLED_COUNTS, c);
    }


    /**
     * Returns 0 for a class never recorded, for example getFinalizeCallsCount before any
     * finalizeCalled for that class.
     */
    private static int getCountForMap(Map<Class<?>, Integer> m, Class<?> c){
        Integer i = m.get(c);
        if(i == null){
            return 0;
        }
        else{
            return i.intValue();
        }
    }


    public static int getFinalizeCallsCount(Class<?> c){
        return getCountForMap(FINALIZE_CALLED_COUNTS, c);
    }


    /**
     * The first call for a class stores 1. Later calls replace the boxed value with count+1, so 3
     * becomes 4.
     */
    private static void incrementCountForMap(Map<Class<?>, Integer> m, Class<?> c){
        Integer i = m.get(c);
        if(i == null){
            m.put(c, Integer.valueOf(1));
        }
        else{
            m.put(c, Integer.valueOf(i.intValue() + 1));
        }
    }
    
    
}
