// Stand-in for the utility library's property holder: an object whose properties sit under its own node.
package io.lumine.mythic.bukkit.utils.config.properties;

public interface PropertyHolder {
    /** The node this holder's property keys are joined under ("Node" + "." + "Key"); empty or null for the root. */
    String getPropertyNode();
}
