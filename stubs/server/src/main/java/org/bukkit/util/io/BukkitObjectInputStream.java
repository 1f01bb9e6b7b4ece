// Stand-in for the game server's object input stream.
package org.bukkit.util.io;

import java.io.*;

public class BukkitObjectInputStream extends ObjectInputStream {
    /**
     * Bukkit's version restores configuration-serializable objects; this one doesn't.
     */
    public BukkitObjectInputStream(InputStream in) throws IOException { super(in); }
}
