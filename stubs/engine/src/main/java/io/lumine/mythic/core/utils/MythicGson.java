// Stand-in for the skill engine's shared Gson instance.
package io.lumine.mythic.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class MythicGson {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private MythicGson() {}
    public static Gson get() { return GSON; }
}
