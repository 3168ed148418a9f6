// Part of the stand-in for Firebase Realtime Database (the job of its CustomClassMapper): in-memory, see stubs/README note in the project README.
// Converts app objects to tree values (String, Long, Double, Boolean, Map) and back.
package com.google.firebase.database;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ValueMapper {
    private ValueMapper() {}

    /** Converts a value given to setValue into tree form; null means "no value". */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float || v instanceof Double) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        Map<String, Object> map = new HashMap<>();
        if (v instanceof Map) {
            // Map keys of any type are turned into strings with String.valueOf in this stub,
            // whereas Firebase's mapper throws for maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) putIfPresent(map, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof List) {
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) putIfPresent(map, String.valueOf(i), list.get(i));
        } else if (v.getClass().isArray()) {
            // Arrays are written as index-keyed children in this stub, whereas Firebase's mapper
            // throws for arrays and asks for Lists instead.
            for (int i = 0; i < Array.getLength(v); i++) putIfPresent(map, String.valueOf(i), Array.get(v, i));
        } else if (v instanceof Collection) {
            throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
        } else {
            // Getters and public fields are read here without regard to annotations such as
            // @Exclude or @PropertyName, which Firebase's mapper honors when naming or skipping
            // properties.
            for (Method m : v.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null && !map.containsKey(name)) putIfPresent(map, name, invoke(m, v));
            }
            for (Field f : v.getClass().getFields()) {
                String name = propertyName(f.getName());
                if (!Modifier.isStatic(f.getModifiers()) && !map.containsKey(name)) putIfPresent(map, name, read(f, v));
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) map.put(key, tree);
    }

    /** Property name of a public getter (getX / isX), or null when the method is not a getter. */
    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.isBridge() || m.isSynthetic()
                || m.getReturnType() == void.class || m.getName().equals("getClass")) {
            return null;
        }
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3) return propertyName(n.substring(3));
        if (n.startsWith("is") && n.length() > 2) return propertyName(n.substring(2));
        return null;
    }

    /** Lower-cases the leading run of capital letters: UserID -> userID, URL -> url. */
    static String propertyName(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    /** Deep copy of a tree value; maps keep their iteration order. */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Converts a tree value to the requested type (Class, or a generic type for fields and setters). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type type) {
        if (v == null) return null;
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        Class<?> cls = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (cls == Object.class) return copy(v);
        if (cls == String.class) return check(v instanceof String, v, cls);
        if (cls == Boolean.class || cls == boolean.class) return check(v instanceof Boolean, v, cls);
        // A number outside the int range is cut down by intValue without error in this stub,
        // whereas Firebase's mapper throws for values out of 32-bit integer range.
        if (cls == Integer.class || cls == int.class) return ((Number) check(v instanceof Number, v, cls)).intValue();
        if (cls == Long.class || cls == long.class) return ((Number) check(v instanceof Number, v, cls)).longValue();
        if (cls == Double.class || cls == double.class) return ((Number) check(v instanceof Number, v, cls)).doubleValue();
        if (cls.isEnum()) {
            check(v instanceof String, v, cls);
            try {
                return Enum.valueOf((Class<Enum>) cls, (String) v);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + cls.getName() + " for value \"" + v + "\"");
            }
        }
        Map<String, Object> map = (Map<String, Object>) check(v instanceof Map, v, cls);
        if (Map.class.isAssignableFrom(cls)) {
            Type valueType = typeArgument(type, 1);
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), convert(e.getValue(), valueType));
            return out;
        }
        if (List.class.isAssignableFrom(cls) || cls == Collection.class) {
            Type elementType = typeArgument(type, 0);
            List<String> keys = new ArrayList<>(map.keySet());
            keys.sort(Query::compareKeys);
            List<Object> out = new ArrayList<>();
            boolean indexed = keys.stream().allMatch(k -> k.matches("0|[1-9]\\d{0,8}"));
            for (String k : keys) {
                if (indexed) while (out.size() < Integer.parseInt(k)) out.add(null);
                out.add(convert(map.get(k), elementType));
            }
            return out;
        }
        return toPojo(map, cls);
    }

    private static Object check(boolean ok, Object v, Class<?> target) {
        if (!ok) {
            throw new DatabaseException("Failed to convert value of type " + v.getClass().getName()
                    + " to " + target.getName());
        }
        return v;
    }

    private static Type typeArgument(Type type, int index) {
        if (!(type instanceof ParameterizedType)) return Object.class;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        return index < args.length ? args[index] : Object.class;
    }

    private static Object toPojo(Map<String, Object> map, Class<?> cls) {
        Object obj;
        try {
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            obj = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor", e);
        }
        for (Map.Entry<String, Object> e : map.entrySet()) setProperty(obj, e.getKey(), e.getValue());
        return obj;
    }

    private static void setProperty(Object obj, String name, Object value) {
        try {
            for (Method m : obj.getClass().getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && !m.isBridge() && m.getParameterCount() == 1
                        && m.getName().startsWith("set") && m.getName().length() > 3
                        && propertyName(m.getName().substring(3)).equals(name)) {
                    makeAccessible(m);
                    m.invoke(obj, convert(value, m.getGenericParameterTypes()[0]));
                    return;
                }
            }
            // When neither a setter nor a public field matches, the key is dropped without notice
            // in this stub, whereas Firebase's mapper logs a warning about the missing setter or
            // field.
            for (Field f : obj.getClass().getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && propertyName(f.getName()).equals(name)) {
                    makeAccessible(f);
                    f.set(obj, convert(value, f.getGenericType()));
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not set property " + name + " of " + obj.getClass().getName(), e);
        }
    }

    /** Lets reflection reach public members of non-public classes; harmless where it is refused. */
    private static void makeAccessible(AccessibleObject member) {
        try {
            member.setAccessible(true);
        } catch (RuntimeException ignored) {
            // e.g. members of JDK classes on a module-restricted JVM
        }
    }

    private static Object invoke(Method m, Object target) {
        try {
            makeAccessible(m);
            return m.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not read property " + m.getName() + " of " + target.getClass().getName(), e);
        }
    }

    private static Object read(Field f, Object target) {
        try {
            makeAccessible(f);
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Could not read field " + f.getName() + " of " + target.getClass().getName(), e);
        }
    }
}
