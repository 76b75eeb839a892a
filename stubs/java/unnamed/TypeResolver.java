// Stands in for Gson's internal type resolver: a type is taken as it is.
package unnamed;

import java.lang.reflect.Type;
import java.util.Objects;

public final class TypeResolver {
    /** The type itself; null throws NullPointerException. */
    public static Type resolve(Type type) {
        return Objects.requireNonNull(type);
    }
}
