/*
 * Drives /friend through the player command path and checks three things: the chat replies, the
 * friend manager's state through areFriends, and the per-player JSON files under
 * plugins/MythicRPG/data/friends. Each test joins players with names of its own, so friendships do
 * not cross tests. Writing and deleting the files happens later than the command returns, so file
 * checks poll with await, while chat and manager checks are made at once. Requests, acceptance,
 * removal, online/offline notices and the menu are each covered end to end.
 */
package io.lumine.mythicrpg.social;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static io.lumine.mythicrpg.TestServer.await;
import static io.lumine.mythicrpg.TestServer.join;
import static io.lumine.mythicrpg.TestServer.seen;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /friend on the shipped settings (JSON friend store, 100 friends, requests kept 120 s). */
class FriendTest {

    private static String last(Player player, String line) {
        // Some commands reply with several lines, and this returns only the last.
        return type(player, line).getLast();
    }

    static boolean friends(Player a, Player b) {
        // areFriends asks in one direction only, so tests check both pairs where that matters.
        return MythicRPG.inst().getFriendManager().areFriends(a.getUniqueId(), b.getUniqueId());
    }

    static File store(Player player) {
        // Each player's store is a file named by their UUID.
        return new File(TestServer.folder(), "plugins/MythicRPG/data/friends/" + player.getUniqueId() + ".json");
    }

    @Test
    void requestBackBecomesFriendshipListedAndRemovedOnBothSides() throws Exception {
        Player a = join("FrnA"), b = join("FrnB");
        assertEquals("chat: Friend request sent to FrnB.", last(a, "/friend add FrnB"));
        assertEquals("chat: FrnA sent you a friend request. Use /friend accept FrnA.", seen(b).getLast());
        assertEquals(List.of("chat: Pending friend requests:", "chat:  - FrnA"), type(b, "/friend requests"));
        // Adding back someone who already sent a request turns it into a friendship. The alias /f
        // gives the same command, and the confirmation is its first reply line.
        assertEquals("chat: You are now friends with FrnA.", type(b, "/f add FrnA").getFirst());
        assertEquals("chat: You are now friends with FrnB.", seen(a).getLast());
        assertEquals(List.of("chat: Friends (1):", "chat:  ● FrnB"), type(a, "/friend list"));
        assertEquals("chat: You have no pending friend requests.", last(b, "/friend requests"));
        // The files are polled for because they appear after the command returns.
        await(() -> store(a).exists() && store(b).exists());
        assertTrue(Files.readString(store(b).toPath()).contains("\"name\":\"FrnA\""));

        // Names are matched without regard to case.
        assertEquals("chat: Removed FrnB from your friends.", last(a, "/friend remove frnb"));
        assertFalse(friends(a, b) || friends(b, a));
        // Once neither player has a friend left, both store files are deleted.
        await(() -> !store(a).exists() && !store(b).exists());
        assertEquals(List.of("chat: Friends (0):"), type(b, "/friends"));
    }

    @Test
    void aStoreThatCannotBeReadIsNotOverwrittenByANewFriend() throws Exception {
        Player a = join("FrnBadA"), b = join("FrnBadB");
        Files.createDirectories(store(a).toPath().getParent());
        // Truncated JSON leaves a's store unreadable before any friendship exists.
        Files.writeString(store(a).toPath(), "[{\"uuid\":");
        type(a, "/friend add FrnBadB");
        type(b, "/friend add FrnBadA");
        // b's file appearing shows the friendship was saved; a's unreadable file must still hold
        // its original bytes.
        await(() -> store(b).exists());
        assertEquals("[{\"uuid\":", Files.readString(store(a).toPath()));
    }

    @Test
    void requestErrorsDenyAndPending() {
        Player a = join("FrnErrA"), b = join("FrnErrB");
        assertEquals("chat: You cannot add yourself.", last(a, "/friend add FrnErrA"));
        assertEquals("chat: Player not found or offline.", last(a, "/friend add Nobody"));
        assertTrue(last(a, "/friend accept").contains("/friend accept <player>"));
        assertEquals("chat: You have no pending friend request from FrnErrB.", last(a, "/friend accept FrnErrB"));
        assertEquals("chat: FrnErrB is not your friend.", last(a, "/friend remove FrnErrB"));

        type(a, "/friend add FrnErrB");
        assertEquals("chat: You already have a pending request to FrnErrB.", last(a, "/friend add FrnErrB"));
        assertEquals("chat: You declined FrnErrA's friend request.", last(b, "/friend deny frnerra"));
        assertEquals("chat: You have no pending friend request from FrnErrA.", last(b, "/friend accept FrnErrA"));
        type(a, "/friend add FrnErrB");
        type(b, "/friend accept FrnErrA");
        assertTrue(friends(a, b) && friends(b, a));
        assertEquals("chat: FrnErrB is already your friend.", last(a, "/friend add FrnErrB"));
        // a request is dropped when its sender leaves
        Player c = join("FrnErrC");
        // c sends a request to a and then quits, and the pending request goes with them.
        type(c, "/friend add FrnErrA");
        Bukkit.getServer().quit("FrnErrC");
        assertEquals("chat: You have no pending friend requests.", last(a, "/friend requests"));
    }

    @Test
    void friendsAreToldWhenAFriendGoesOfflineAndComesBack() {
        Player a = join("FrnNoteA"), b = join("FrnNoteB");
        type(a, "/friend add FrnNoteB");
        type(b, "/friend add FrnNoteA");
        Bukkit.getServer().quit("FrnNoteB");
        // The filled dot in the list marks an online friend and the hollow dot an offline one.
        assertEquals("chat: FrnNoteB went offline.", seen(a).getLast());
        assertEquals(List.of("chat: Friends (1):", "chat:  ○ FrnNoteB"), type(a, "/friend list"));
        Player back = join("FrnNoteB");
        // A returning friend triggers two separate lines for a, so both are polled for.
        await(() -> seen(a).containsAll(List.of("chat: FrnNoteB is now online.", "chat: FrnNoteB is online, say hi!")));
        // the returning player's list comes back from the store
        await(() -> friends(back, a));
    }

    @Test
    void friendsMenuListsFriendsAndAClickRemovesOne() {
        Player a = join("FrnGuiA"), b = join("FrnGuiB");
        type(a, "/friend add FrnGuiB");
        type(b, "/friend accept FrnGuiA");
        List<String> menu = type(a, "/friend gui");
        // The first friend's head sits in slot 10, and the click hint shows a click removes them.
        assertTrue(menu.contains("inventory: Friends") && menu.contains("slot 10: PLAYER_HEAD x1 \"FrnGuiB\" | Online | Click to remove"), text(menu));
        a.click(10, ClickType.LEFT);
        assertFalse(friends(a, b) || friends(b, a));
        assertTrue(seen(a).contains("chat: Removed FrnGuiB from your friends."));
        // The menu reopens after the removal, so the last line shown no longer mentions the
        // removed friend.
        assertFalse(seen(a).getLast().contains("FrnGuiB"), "the menu reopens without the friend");
    }
}
