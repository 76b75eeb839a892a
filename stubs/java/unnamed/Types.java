// Stands in for Gson's internal type helpers; Gson's public TypeToken does the work.
package unnamed;

import java.lang.reflect.Type;

public final class Types {
    public static Class<?> getRawType(Type type) {
        return com.google.gson.reflect.TypeToken.get(type).getRawType();
    }

    public static Type canonicalize(Type type) {
        return com.google.gson.reflect.TypeToken.get(type).getType();
    }

    public static boolean equals(Type a, Type b) {
        return com.google.gson.reflect.TypeToken.get(a).equals(com.google.gson.reflect.TypeToken.get(b));
    }

    public static String typeToString(Type type) {
        return com.google.gson.reflect.TypeToken.get(type).toString();
    }
}
