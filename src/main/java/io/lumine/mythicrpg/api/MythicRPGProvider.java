package io.lumine.mythicrpg.api;

/**
 * Static provider for retrieving the {@link MythicRPGAPI} instance.
 */
public final class MythicRPGProvider {

    /**
     * Null until register runs; a later register replaces the earlier instance, and registering
     * null makes get throw again.
     */
    private static MythicRPGAPI instance = null;

    /**
     * Retrieves the API instance. 
     * Throws an IllegalStateException if no instance has been registered yet.
     *
     * @return The registered API.
     */
    public static MythicRPGAPI get() {
        // Fails fast so callers never hold a null API reference.
        if (instance == null) {
            throw new IllegalStateException("The MythicRPG plugin hasn't finished starting up yet, or failed to load!");
        }
        return instance;
    }

    /**
     * Registers the API instance.
     * 
     * @param api The implementation of MythicRPGAPI.
     */
    public static void register(MythicRPGAPI api) {
        instance = api;
    }
    
}
