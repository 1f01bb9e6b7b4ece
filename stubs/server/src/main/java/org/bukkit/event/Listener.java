// Stand-in for the game server's listener marker.
package org.bukkit.event;

public interface Listener {}
