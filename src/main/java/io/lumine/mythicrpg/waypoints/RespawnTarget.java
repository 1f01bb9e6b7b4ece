package io.lumine.mythicrpg.waypoints;

import java.util.Optional;

import org.bukkit.Location;

/**
 * Abstraction pour les cibles de respawn (Graveyards et Waystones).
 * Permet d'avoir une interface commune pour travailler avec les deux types.
 */
public interface RespawnTarget {

    /**
     * Retourne l'identifiant unique de cette cible de respawn
     */
    String getId();

    /**
     * Résout la location complète de la cible de respawn
     */
    Optional<Location> resolveLocation();

    /**
     * Retourne le type de cette cible de respawn (GRAVEYARD ou WAYSTONE)
     */
    RespawnTargetKind getKind();

    /**
     * One constant for each kind of respawn target. Code that switches on getKind must handle
     * both.
     */
    enum RespawnTargetKind {
        GRAVEYARD,
        WAYSTONE
    }
}
