package b.b.c;

import com.google.gson.Gson;

/**
 * Stand-in for the app's bundled, renamed copy of Gson: hands on to com.google.gson.Gson.
 */
public final class e
{
    private final Gson gson = new Gson();

    public <T> T h(String json, Class<T> classOfT)
    {
        return gson.fromJson(json, classOfT);
    }
}
