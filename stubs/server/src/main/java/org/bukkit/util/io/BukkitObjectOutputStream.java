// Stand-in for the game server's object output stream (items write themselves in a plain serializable form).
package org.bukkit.util.io;

import java.io.*;

public class BukkitObjectOutputStream extends ObjectOutputStream {
    /**
     * Bukkit's version wraps configuration-serializable objects; this one writes them as is.
     */
    public BukkitObjectOutputStream(OutputStream out) throws IOException { super(out); }
}
