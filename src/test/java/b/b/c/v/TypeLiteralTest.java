package b.b.c.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.List;

public class TypeLiteralTest {

    @Test
    public void anonymousSubclassCapturesItsTypeArgument() {
        a_2<List<String>> literal = new a_2<List<String>>() {
        };
        assertEquals(List.class, literal.c());
        assertEquals("java.util.List<java.lang.String>", literal.toString());
        assertEquals(a_2.b(literal.e()), literal);
        assertEquals(a_2.b(literal.e()).hashCode(), literal.hashCode());
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void rawSubclassIsRefused() {
        assertThrows(RuntimeException.class, () -> new a_2() {
        });
    }
}
