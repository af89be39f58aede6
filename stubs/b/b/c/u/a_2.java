package b.b.c.u;

import com.google.gson.internal.$Gson$Preconditions;

/**
 * Stand-in for the bundled Gson's preconditions: hands on to com.google.gson.internal.$Gson$Preconditions.
 */
public final class a_2
{
    public static <T> T b(T obj)
    {
        return $Gson$Preconditions.checkNotNull(obj);
    }
}
