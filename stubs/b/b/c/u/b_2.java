package b.b.c.u;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Stand-in for the bundled Gson's type helpers: hands on to com.google.gson.internal.$Gson$Types.
 */
public final class b_2
{
    public static Class<?> m(Type type)
    {
        return $Gson$Types.getRawType(type);
    }

    public static Type d(Type type)
    {
        return $Gson$Types.canonicalize(type);
    }

    public static boolean h(Type a, Type b)
    {
        return $Gson$Types.equals(a, b);
    }

    public static String v(Type type)
    {
        return $Gson$Types.typeToString(type);
    }
}
