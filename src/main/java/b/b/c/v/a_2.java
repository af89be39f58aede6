package b.b.c.v;

import b.b.c.u.b_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}. Forces clients to create a
 * subclass of this class which enables retrieval of the type information even at
 * runtime.
 */
public class a_2<T>
{

    /**
     * Set once in the constructor from b_4; together with c it never changes afterwards.
     */
    final Class<? super T> a;
    final Type b_4;
    /**
     * Hash of b_4, computed once. It must stay derived from b_4 because equals compares b_4.
     */
    final int c;

    /**
     * Constructs a new type literal. Derives represented class from type
     * parameter.
     * <p/>
     * Clients create an empty anonymous subclass. Doing so embeds the type
     * parameter in the anonymous class's type hierarchy so we can reconstitute
     * it at runtime despite erasure.
     */
    protected a_2()
    {
        // Needs a direct subclass that gives a type argument, as in new a_2<List<String>>() {}. If
        // the subclass is raw, d throws.
        this.b_4 = d(getClass());
        //noinspection unchecked
        this.a = (Class<? super T>) b_2.m(b_4);
        this.c = b_4.hashCode();
    }


    /**
     * Constructs a type literal manually.
     */
    a_2(Type type)
    {
        this.b_4 = b_2.d(b.b.c.u.a_2.b(type));
        //noinspection unchecked
        this.a = (Class<? super T>) b_2.m(this.b_4);
        this.c = this.b_4.hashCode();
    }

    /**
     * Gets type parameter from superclass's generic type parameter.
     */
    static Type d(Class<?> subclass)
    {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class)
        {
            // Reached when the subclass extends a_2 without a type argument, so there is nothing
            // to read.
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Only the first argument is read, because a_2 declares the single parameter T.
        return b_2.d(parameterized.getActualTypeArguments()[0]);
    }


    public static <T> a_2<T> a(Class<T> type)
    {
        return new a_2<T>(type);
    }

    public static a_2<?> b(Type type)
    {
        // The literal is typed as Object, so callers only get a wildcard back.
        return new a_2<Object>(type);
    }

    /**
     * Returns the raw (non-generic) type for this type.
     */
    public final Class<? super T> c()
    {
        return a;
    }

    /**
     * Gets underlying {@code Type} instance.
     */
    public final Type e()
    {
        return b_4;
    }

    @Override
    public final boolean equals(Object o)
    {
        // Equality ignores the concrete subclass. An anonymous subclass and a literal built from a
        // Type are equal when b_2.h accepts their b_4.
        return o instanceof a_2
                && b_2.h(b_4, ((a_2<?>) o).b_4);
    }

    @Override
    public final int hashCode()
    {
        return this.c;
    }

    @Override
    public final String toString()
    {
        return b_2.v(b_4);
    }
}
