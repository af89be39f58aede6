/*
 * Checks that an anonymous subclass captures its type argument and that a raw subclass is refused.
 */
package b.b.c.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.List;

public class TypeTokenTest {

    @Test
    public void anonymousSubclassCapturesItsTypeArgument() {
        TypeToken<List<String>> literal = new TypeToken<List<String>>() {
        };
        assertEquals(List.class, literal.getRawType());
        assertEquals("java.util.List<java.lang.String>", literal.toString());
        // A token built from the captured Type equals the subclass token and hashes alike, though
        // their classes differ.
        assertEquals(TypeToken.get(literal.getType()), literal);
        assertEquals(TypeToken.get(literal.getType()).hashCode(), literal.hashCode());
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void rawSubclassIsRefused() {
        assertThrows(RuntimeException.class, () -> new TypeToken() {
        });
    }
}
