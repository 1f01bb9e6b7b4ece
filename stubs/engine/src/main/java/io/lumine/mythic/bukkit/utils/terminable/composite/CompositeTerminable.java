// Stand-in for the utility library's composite terminable: closes every bound resource, last bound first.
package io.lumine.mythic.bukkit.utils.terminable.composite;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;

import java.util.ArrayDeque;
import java.util.Deque;

public class CompositeTerminable implements Terminable, TerminableConsumer {
    private final Deque<AutoCloseable> closeables = new ArrayDeque<>();
    private boolean closed;

    public static CompositeTerminable create() { return new CompositeTerminable(); }

    @Override
    public synchronized <T extends AutoCloseable> T bind(T terminable) {
        closeables.push(terminable);
        closed = false;
        return terminable;
    }

    /** Closes everything bound so far; failures are printed and the rest still close. */
    @Override
    public void close() {
        while (true) {
            AutoCloseable c;
            synchronized (this) { c = closeables.poll(); if (c == null) { closed = true; return; } }
            // Failures are only printed here; the library collects them and throws one
            // CompositeClosingException once everything has closed.
            try { c.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override public synchronized boolean isClosed() { return closed; }
}
