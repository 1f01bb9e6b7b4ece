/*
 * Registers every class in the mythic placeholders subpackage that is annotated with
 * MythicPlaceholder with Mythic's placeholder manager. Registration first runs 20 ticks after the
 * module loads, and runs again after each Mythic reload event. The constructor calls load itself,
 * which sets up both triggers.
 */
package io.lumine.mythicrpg.placeholders;

import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Collection;

public class PlaceholderExecutor extends ReloadableModule<MythicRPG> {

    public PlaceholderExecutor(MythicRPG plugin) {
        super(plugin, false);
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // The subscription is bound to this module so that it ends with it. Each Mythic reload
        // registers the placeholder classes again.
        Events.subscribe(MythicReloadedEvent.class).handler(e -> injectPlaceholders()).bindWith(this);
        // The first registration is deferred by 20 server ticks, which is about one second at the
        // normal tick rate.
        Schedulers.sync().runLater(() -> injectPlaceholders(), 20);
    }

    @Override
    public void unload() {

    }

    private void injectPlaceholders() {
        var executor = this.getPlugin().getMythic().getPlaceholderManager();
        // Classes are found by scanning the plugin for the MythicPlaceholder annotation under the
        // given package name. A class outside that package is never registered.
        Collection<Class<?>> placeholderClasses = AnnotationUtil.getAnnotatedClasses(this.getPlugin(), "io.lumine.mythicrpg.placeholders.mythic", MythicPlaceholder.class);
        for (Class<?> clazz : placeholderClasses) {
            // A class that fails is logged with its stack trace and skipped, and the remaining
            // classes still register.
            try {
                MythicPlaceholder annotation = clazz.getAnnotation(MythicPlaceholder.class);
                executor.register(clazz, annotation);
            } catch (Exception ex) {
                MythicLogger.error("Failed to load placeholder {0}", clazz.getCanonicalName());
                ex.printStackTrace();
            }
        }
    }
}
