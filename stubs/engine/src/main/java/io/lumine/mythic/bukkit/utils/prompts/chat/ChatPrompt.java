// Stand-in for the utility library's chat prompt: takes a player's next chat lines (kept out of chat) until the handler accepts one.
package io.lumine.mythic.bukkit.utils.prompts.chat;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class ChatPrompt {

    public enum Response {
        /** The line is taken: the prompt ends and completes with it. */
        ACCEPTED,
        /** The line is refused: the prompt keeps waiting for the next one. */
        REJECTED
    }

    private ChatPrompt() {
    }

    /** Completes with the first accepted line; a player who quits first leaves it incomplete. */
    public static Promise<String> listen(Player player, Function<String, Response> handler) {
        Promise<String> promise = Promise.empty();
        UUID id = player.getUniqueId();
        List<Terminable> subscriptions = new CopyOnWriteArrayList<>();
        Runnable stop = () -> subscriptions.forEach(Terminable::terminate);
        subscriptions.add(Events.subscribe(AsyncPlayerChatEvent.class, EventPriority.LOWEST)
                .filter(e -> e.getPlayer().getUniqueId().equals(id))
                .handler(e -> {
                    e.setCancelled(true);
                    if (promise.isDone() || handler.apply(e.getMessage()) != Response.ACCEPTED) return;
                    stop.run();
                    promise.supply(e.getMessage());
                }));
        subscriptions.add(Events.subscribe(PlayerQuitEvent.class)
                .filter(e -> e.getPlayer().getUniqueId().equals(id))
                .handler(e -> stop.run()));
        return promise;
    }
}
