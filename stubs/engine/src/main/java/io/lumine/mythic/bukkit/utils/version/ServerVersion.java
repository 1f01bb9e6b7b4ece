// Stand-in for the utility library's server-version check.
package io.lumine.mythic.bukkit.utils.version;

public final class ServerVersion {
    private ServerVersion() {}

    /** Whether the server offers the extended (Paper) API. */
    public static boolean isPaper() {
        try { Class.forName("com.destroystokyo.paper.profile.PlayerProfile"); return true; } catch (ClassNotFoundException e) { return false; }
    }
}
