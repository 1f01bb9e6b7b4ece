/*
 * Defines three static namespaced keys tied to the plugin instance; they are built when this class
 * first loads, so that instance must exist by then.
 */
package io.lumine.mythicrpg.config;

import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.NamespacedKey;

public class RPGDataKeys {
	public static final NamespacedKey TOME = new NamespacedKey(MythicRPG.inst(), "spell-tome");
	public static final NamespacedKey TOME_LEVEL = new NamespacedKey(MythicRPG.inst(), "spell-tome-level");
	public static final NamespacedKey TOME_USES = new NamespacedKey(MythicRPG.inst(), "spell-tome-uses");
}
