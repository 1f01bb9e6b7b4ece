// Stand-in for the game server's command sender: anything that can run commands and receive messages.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Bukkit;
import org.bukkit.Server;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    default void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    String getName();
    boolean isOp();
    void setOp(boolean op);
    /**
     * Goes by operator status alone here; the server's sender checks its set permissions and each
     * permission's default.
     */
    default boolean hasPermission(String permission) { return isOp(); }
    default boolean isPermissionSet(String permission) { return false; }
    default Server getServer() { return Bukkit.getServer(); }
    // every other message form ends in sendMessage(Component), which senders implement
    @Override void sendMessage(net.kyori.adventure.text.Component message);
    @SuppressWarnings("deprecation")
    @Override default void sendMessage(net.kyori.adventure.identity.Identity source, net.kyori.adventure.text.Component message, net.kyori.adventure.audience.MessageType type) { sendMessage(message); }
    @Override default void sendMessage(net.kyori.adventure.text.Component message, net.kyori.adventure.chat.ChatType.Bound boundChatType) { sendMessage(message); }
}
