/*
 * The outcome of a profile action check. ALLOWED carries no message, while each refusal carries
 * the language key used to tell the player why.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythicrpg.config.RPGLang.LangKey;

public enum ProfileAccess {

    /**
     * getMessage returns null for this value, so callers check isAllowed before using the message.
     */
    ALLOWED(null),
    PREMIUM_REQUIRED(LangKey.PROFILE_ERROR_PREMIUM_REQUIRED),
    INVALID_SLOT(LangKey.PROFILE_ERROR_INVALID_SLOT_NUMBER),
    LIMIT_REACHED(LangKey.PROFILE_ERROR_LIMIT_REACHED),
    SLOT_OCCUPIED(LangKey.PROFILE_ERROR_SLOT_OCCUPIED),
    BUSY(LangKey.PROFILE_ERROR_BUSY),
    RECOVERY_REQUIRED(LangKey.PROFILE_ERROR_RECOVERY_REQUIRED),
    NOT_FOUND(LangKey.PROFILE_ERROR_NOT_FOUND);

    private final LangKey message;

    ProfileAccess(LangKey message) {
        this.message = message;
    }

    public boolean isAllowed() {
        return this == ALLOWED;
    }

    public LangKey getMessage() {
        return message;
    }
}
