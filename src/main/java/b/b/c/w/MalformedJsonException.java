/*
 * Hands its message to IOException, so callers catch it with other I/O failures.
 */
package b.b.c.w;

import java.io.IOException;

/**
 * A checked IOException that carries only a message and no cause.
 */
public final class MalformedJsonException extends IOException
{

    public MalformedJsonException(String message)
    {
        super(message);
    }
}
