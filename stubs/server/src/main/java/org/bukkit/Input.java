// Stand-in for the game server's movement input of a player.
package org.bukkit;

public record Input(boolean isForward, boolean isBackward, boolean isLeft, boolean isRight, boolean isJump, boolean isSneak, boolean isSprint) {}
