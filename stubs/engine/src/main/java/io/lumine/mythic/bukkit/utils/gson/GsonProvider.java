// Stand-in for the utility library's shared Gson: one instance that callers may extend with type adapters.
package io.lumine.mythic.bukkit.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.function.UnaryOperator;

public final class GsonProvider {
    private static GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
    private static volatile Gson standard = builder.create();

    private GsonProvider() {}

    public static Gson standard() { return standard; }

    /** Applies the change to the shared builder and rebuilds the shared Gson. */
    public static synchronized void update(UnaryOperator<GsonBuilder> change) {
        builder = change.apply(builder);
        standard = builder.create();
    }
}
