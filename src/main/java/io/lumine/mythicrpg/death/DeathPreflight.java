package io.lumine.mythicrpg.death;

/**
 * Read-only verdict from
 * {@link io.lumine.mythicrpg.death.DeathHandler#previewRespawnFor}.
 * When not allowed, the message tells why no respawn target is available.
 */
public record DeathPreflight(boolean allowed, String message)
{
    /**
     * Shared instance for the allowed verdict; an allowed result always carries a null message.
     */
    private static final DeathPreflight ALLOWED = new DeathPreflight(true, null);

    public static DeathPreflight ok()
    {
        return ALLOWED;
    }

    public static DeathPreflight blocked(String message)
    {
        return new DeathPreflight(false, message);
    }
}
