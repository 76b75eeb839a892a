package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import com.google.gson.internal.GsonTypes;

/**
 * Represents a generic type {@code T}. Java doesn't yet provide a way to
 * represent generic types, so this class does. Forces clients to create a
 * subclass of this class which enables retrieval the type information even at
 * runtime.
 *
 * <p>For example, to create a type literal for {@code List<String>}, you can
 * create an empty anonymous inner class:
 *
 * <pre>
 * TypeToken&lt;List&lt;String&gt;&gt; list = new TypeToken&lt;List&lt;String&gt;&gt;() {};
 * </pre>
 *
 * This syntax cannot be used to create type literals that have wildcard
 * parameters, such as {@code Class<?>} or {@code List<? extends CharSequence>}.
 */
public class TypeToken<T> {
    /**
     * Kept as given so equality and toString reflect the exact type captured or passed in.
     */
    final Type type;
    final Class<? super T> rawType;
    /**
     * Computed once in each constructor; the type is final, so the hash never changes.
     */
    final int cachedHash;
/**
     * Constructs a new type literal. Derives represented class and type
     * from presumed superclass type parameter.
     */

    protected TypeToken() {
        // getClass() is the anonymous subclass, so its generic superclass carries the type
        // argument T.
        this.type = captureSuperclassType(getClass());
        this.rawType = (Class<? super T>) GsonTypes.getRawType(type);
        this.cachedHash = type.hashCode();
    }
    /**
     * Constructs a type literal manually.
     */
    @SuppressWarnings("unchecked")
    TypeToken(Type type) {
        // Resolved and canonicalized first, so that the raw type and hash come from the canonical
        // form.
        this.type = GsonTypes.canonicalize(Objects.requireNonNull(type));
        this.rawType = (Class<? super T>) GsonTypes.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    /**
     * Gives a statically typed token for a plain class, for example TypeToken<String> from
     * String.class.
     */
    public static <T> TypeToken<T> get(Class<T> type) {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> get(Type type) {
        return new TypeToken<Object>(type);
    }

    /**
     * Returns the raw (non-generic) class of the represented type.
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * Gets the type that this type token represents.
     */
    public final Type getType() {
        return type;
    }

    /**
     * Returns the canonicalized first type argument of the generic superclass
     * of {@code type}.
     */
    static Type captureSuperclassType(Class<?> type) {
        // A bare Class means the subclass was declared without a type argument, so T cannot be
        // recovered.
        Type superClass = type.getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        // Only the first argument is read, because TypeToken declares exactly one type parameter.
        return GsonTypes.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * Returns true if {@code o} is another {@code TypeToken} that represents
     * the same {@link Type}.
     */
    @Override public final boolean equals(Object o) {
        // Compares the underlying types, not the classes, so an anonymous subclass equals a token
        // built with get() for the same type.
        return o instanceof TypeToken
                && GsonTypes.equals(type, ((TypeToken<?>) o).type);
    }

    @Override public final int hashCode() {
        return this.cachedHash;
    }

    @Override public final String toString() {
        return GsonTypes.typeToString(type);
    }
}
