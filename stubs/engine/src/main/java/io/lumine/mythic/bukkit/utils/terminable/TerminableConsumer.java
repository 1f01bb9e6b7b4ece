// Stand-in for the utility library's terminable consumer: takes resources to close together with it.
package io.lumine.mythic.bukkit.utils.terminable;

public interface TerminableConsumer {
    <T extends AutoCloseable> T bind(T terminable);
}
