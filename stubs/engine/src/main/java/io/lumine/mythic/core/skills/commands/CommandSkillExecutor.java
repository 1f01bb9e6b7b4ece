// Stand-in for the skill engine's custom commands: packs' commands/*.yml, each key a command with
// Function (a registered function name), Aliases, Skills (lines run with the player as caster) and
// TabComplete ([completer name, options...]); the command's section is the function's config.
package io.lumine.mythic.core.skills.commands;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.mechanics.MetaSkillMechanic;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import java.io.File;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class CommandSkillExecutor {
    private final SkillExecutor manager;
    private final Map<String, Function<MythicConfig, CustomCommandFunction>> functions = new ConcurrentHashMap<>();
    private final Map<String, Function<MythicConfig, CustomCommandTabCompleteFunction>> completers = new ConcurrentHashMap<>();
    private final List<Command> registered = new ArrayList<>();

    public CommandSkillExecutor(SkillExecutor manager) { this.manager = manager; }

    public void registerCustomCommandFunction(String name, Function<MythicConfig, CustomCommandFunction> factory) { functions.put(name.toLowerCase(Locale.ROOT), factory); }
    public void registerCustomCommandTabCompleteFunction(String name, Function<MythicConfig, CustomCommandTabCompleteFunction> factory) { completers.put(name.toLowerCase(Locale.ROOT), factory); }

    public Optional<CustomCommandFunction> createFunction(String name, MythicConfig config) {
        var f = name == null ? null : functions.get(name.toLowerCase(Locale.ROOT));
        return f == null ? Optional.empty() : Optional.ofNullable(f.apply(config));
    }

    public Optional<CustomCommandTabCompleteFunction> createTabCompleter(String name, MythicConfig config) {
        var f = name == null ? null : completers.get(name.toLowerCase(Locale.ROOT));
        return f == null ? Optional.empty() : Optional.ofNullable(f.apply(config));
    }

    /** Registers the packs' commands with the server. */
    public void load() {
        if (Bukkit.getServer() == null) return;
        registered.forEach(c -> Bukkit.getCommandMap().unregister(c));
        registered.clear();
        for (Pack pack : manager.getPlugin().getPackManager().getPacks()) {
            for (File file : IOHandler.getAllFiles(pack.getPackFolder("commands", false).getAbsolutePath())) {
                MythicConfigImpl yaml = new MythicConfigImpl(file);
                for (String key : yaml.getKeys()) {
                    Command c = new CustomCommand(key, yaml.getNestedConfig(key));
                    Bukkit.getCommandMap().register("mythic", c);
                    registered.add(c);
                }
            }
        }
    }

    private class CustomCommand extends Command {
        private final MythicConfig config;
        private MetaSkillMechanic skill;

        CustomCommand(String name, MythicConfig config) {
            super(name, "", "/" + name, config.getStringList("Aliases"));
            this.config = config;
        }

        @Override public boolean execute(CommandSender sender, String label, String[] args) {
            if (!(sender instanceof Player player)) return false;
            String perm = config.getString("Permission", null);
            if (perm != null && !player.hasPermission(perm)) return false;
            SkillMetadata meta = manager.getEventBus().buildSkillMetadata(SkillTriggers.API, manager.getCaster(BukkitAdapter.adapt(player)), BukkitAdapter.adapt(player), null, true);
            meta.getVariables().putString("args", String.join(" ", args));
            for (int i = 0; i < args.length; i++) meta.getVariables().putString("arg" + (i + 1), args[i]);
            String fn = config.getString("Function", null);
            if (fn != null) {
                var f = createFunction(fn, config);
                if (f.isEmpty()) MythicLogger.error("Unknown command function ''{0}''", fn);
                else f.get().execute(player, args, meta);
            }
            if (skill == null) skill = manager.getWrappedSkill(config.getFile(), config.getStringList("Skills"));
            if (skill != null) skill.execute(meta);
            return true;
        }

        @Override public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
            List<String> tab = config.getStringList("TabComplete");
            if (!(sender instanceof Player player) || tab.isEmpty()) return List.of();
            return createTabCompleter(tab.get(0), config).map(t -> t.tabComplete(player, args)).orElse(List.of());
        }
    }
}
