// Stand-in for the utility library's sound: "key [volume] [pitch] [category]" played to a player where they stand.
package io.lumine.mythic.bukkit.utils.serialize;

import org.bukkit.entity.Player;

public class Sound {
    private final String key;
    private final float volume, pitch;
    private final String category;

    public Sound(String key, float volume, float pitch, String category) {
        this.key = key; this.volume = volume; this.pitch = pitch; this.category = category;
    }

    public static Sound of(String text) {
        String[] p = text.trim().split("\\s+");
        return new Sound(p[0], p.length > 1 ? Float.parseFloat(p[1]) : 1f, p.length > 2 ? Float.parseFloat(p[2]) : 1f, p.length > 3 ? p[3] : "MASTER");
    }

    public String getKey() { return key; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public String getCategory() { return category; }

    public void play(Player player) { player.playSound(player.getLocation(), key, volume, pitch); }

    @Override public String toString() { return key + " " + volume + " " + pitch + " " + category; }
}
