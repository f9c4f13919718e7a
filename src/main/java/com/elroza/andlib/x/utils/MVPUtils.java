/*
 * Instantiates the type argument at index of the object's direct generic superclass through its
 * no-argument constructor; for example, index 0 of a class extending Base<M, V> yields new M(). It
 * returns null when that superclass has no type arguments, when the index is out of range, or when
 * creation fails.
 */
package com.elroza.andlib.x.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @功能：针对MVP泛型反射创建对象
 */

public final class MVPUtils {

    public static <T> T createTypeArgument(Object object, int index) {
        try {
            Type type = object.getClass().getGenericSuperclass();

            if(type == null)
                return null;
            if(!(type instanceof ParameterizedType))
                return null;
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            if(typeArguments == null || typeArguments.length <= index) {
                return null;
            }
            Class clazz = (Class) typeArguments[index];
            return (T)clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
