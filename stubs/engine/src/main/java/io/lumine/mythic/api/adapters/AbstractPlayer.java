// Stand-in for the skill engine's server-neutral player view.
package io.lumine.mythic.api.adapters;

public interface AbstractPlayer extends AbstractEntity {
    org.bukkit.entity.Player getPlayer();
    boolean isOnline();
    /** Sends MiniMessage (or legacy '§') text. */
    void sendMessage(String message);
}
