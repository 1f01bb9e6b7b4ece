/*
 * Carries the player that one party menu was opened for. Lombok's @Data generates the constructor,
 * getter, equals, hashCode and toString.
 */
package io.lumine.mythicrpg.social.menus;

import lombok.Data;

import org.bukkit.entity.Player;

/**
 * Per-viewer state of the party menu: the player it is open for.
 */
@Data
public class PartyMenuContext {
    private final Player player;
}
