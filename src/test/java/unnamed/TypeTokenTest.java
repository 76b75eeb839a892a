/*
 * Checks TypeToken. An anonymous subclass captures ArrayList<AdItem>, so Gson can round-trip a
 * list of AdItem, and tokens made from the same Type are equal and have equal hashes. A raw
 * subclass with no type argument is refused with a RuntimeException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.junit.Test;

public class TypeTokenTest {
    @Test
    public void readsBackSavedList() {
        AdItem item = new AdItem();
        item.setTitle("Maps");
        item.setSubtitle("app://maps");
        ArrayList<AdItem> list = new ArrayList<>();
        list.add(item);
        // The empty anonymous body is what lets the token read its type argument from its own
        // superclass.
        TypeToken<ArrayList<AdItem>> token = new TypeToken<ArrayList<AdItem>>() {
        };
        Type type = token.getType();
        // Without the full generic Type, Gson would give back maps instead of AdItem objects.
        ArrayList<AdItem> back = new Gson().fromJson(new Gson().toJson(list), type);
        assertEquals("Maps", back.get(0).getTitle());
        assertEquals("app://maps", back.get(0).getSubtitle());
        assertEquals(ArrayList.class, token.getRawType());
        assertEquals(TypeToken.get(type), token);
        assertEquals(TypeToken.get(type).hashCode(), token.hashCode());
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void refusesMissingTypeArgument() {
        assertEquals("Missing type parameter.", assertThrows(RuntimeException.class,
                () -> new TypeToken() {
                }).getMessage());
    }
}
