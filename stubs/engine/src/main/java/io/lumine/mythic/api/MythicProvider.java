// Stand-in for the skill engine's static access point to its running instance.
package io.lumine.mythic.api;

import io.lumine.mythic.bukkit.MythicBukkit;

public final class MythicProvider {
    private MythicProvider() {}
    public static MythicBukkit get() { return MythicBukkit.inst(); }
}
