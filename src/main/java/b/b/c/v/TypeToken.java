/*
 * Represents a possibly generic Java type as a value. The protected constructor reads the type
 * argument from the generic superclass of an anonymous subclass. The package-private one, reached
 * through the get factories, takes a Type directly. Both canonicalize the type through $Gson$Types
 * and fix rawType and hashCode once. Since equals and hashCode look only at type, a token from
 * either route can stand for the other, for example as a map key.
 */
package b.b.c.v;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}. Forces clients to create a
 * subclass of this class which enables retrieval of the type information even at
 * runtime.
 */
public class TypeToken<T>
{

    /**
     * Set once in the constructor from type; together with hashCode it never changes afterwards.
     */
    final Class<? super T> rawType;
    /**
     * Canonical form of the represented type; equals, hashCode and toString all read it, and
     * rawType and hashCode are derived from it, so it is set first.
     */
    final Type type;
    /**
     * Hash of type, computed once. It must stay derived from type because equals compares type.
     */
    final int hashCode;

    /**
     * Constructs a new type literal. Derives represented class from type
     * parameter.
     * <p/>
     * Clients create an empty anonymous subclass. Doing so embeds the type
     * parameter in the anonymous class's type hierarchy so we can reconstitute
     * it at runtime despite erasure.
     */
    protected TypeToken()
    {
        // Needs a direct subclass that gives a type argument, as in new TypeToken<List<String>>() {}. If
        // the subclass is raw, getSuperclassTypeParameter throws.
        this.type = getSuperclassTypeParameter(getClass());
        //noinspection unchecked
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        // The hash comes from the canonical type, so List<String> gives the same value whether it
        // came from a subclass or from get(Type).
        this.hashCode = type.hashCode();
    }


    /**
     * Constructs a type literal manually.
     */
    TypeToken(Type type)
    {
        // A null type fails in checkNotNull before any field is set.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        //noinspection unchecked
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hashCode = this.type.hashCode();
    }

    /**
     * Gets type parameter from superclass's generic type parameter.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass)
    {
        // For class X extends TypeToken<List<String>> this is the ParameterizedType
        // TypeToken<List<String>>; for a raw extends TypeToken it is the Class TypeToken itself.
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class)
        {
            // Reached when the subclass extends TypeToken without a type argument, so there is nothing
            // to read.
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Only the first argument is read, because TypeToken declares the single parameter T.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }


    public static <T> TypeToken<T> get(Class<T> type)
    {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> get(Type type)
    {
        // The literal is typed as Object, so callers only get a wildcard back.
        return new TypeToken<Object>(type);
    }

    /**
     * Returns the raw (non-generic) type for this type.
     */
    public final Class<? super T> getRawType()
    {
        return rawType;
    }

    /**
     * Gets underlying {@code Type} instance.
     */
    public final Type getType()
    {
        return type;
    }

    @Override
    public final boolean equals(Object o)
    {
        // Equality ignores the concrete subclass. An anonymous subclass and a literal built from a
        // Type are equal when $Gson$Types.equals accepts their types.
        return o instanceof TypeToken
                && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode()
    {
        return this.hashCode;
    }

    @Override
    public final String toString()
    {
        return $Gson$Types.typeToString(type);
    }
}
