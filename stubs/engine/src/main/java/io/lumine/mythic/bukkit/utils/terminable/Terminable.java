// Stand-in for the utility library's terminable: something that can be closed once its owner goes away.
package io.lumine.mythic.bukkit.utils.terminable;

public interface Terminable extends AutoCloseable {
    @Override void close() throws Exception;

    default boolean isClosed() { return false; }

    /** Closes, printing (not throwing) any failure. */
    default void terminate() {
        try { close(); } catch (Exception e) { e.printStackTrace(); }
    }

    /** Closes this when the consumer is closed. */
    default void bindWith(TerminableConsumer consumer) { consumer.bind(this); }
}
