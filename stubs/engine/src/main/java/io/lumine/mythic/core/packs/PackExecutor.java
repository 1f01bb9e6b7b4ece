// Stand-in for the skill engine's pack list: the data folder itself (the base pack) and each folder under packs/.
package io.lumine.mythic.core.packs;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.core.logging.MythicLogger;
import java.io.File;
import java.util.*;

public class PackExecutor {
    private final File dataFolder;
    private final Map<String, Pack> packs = new LinkedHashMap<>();
    private Pack basePack;

    public PackExecutor(File dataFolder) { this.dataFolder = dataFolder; }

    public synchronized void load() {
        packs.clear();
        basePack = new MythicPack("base", dataFolder);
        File dir = new File(dataFolder, "packs");
        dir.mkdirs();
        File[] files = dir.listFiles(File::isDirectory);
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) packs.put(f.getName().toLowerCase(Locale.ROOT), new MythicPack(f.getName(), f));
        }
        MythicLogger.log("Loaded {0} packs", packs.size());
    }

    /** The base pack first, then the packs in name order. */
    public synchronized Collection<Pack> getPacks() {
        List<Pack> out = new ArrayList<>();
        if (basePack != null) out.add(basePack);
        out.addAll(packs.values());
        return out;
    }

    /** The pack of that name; null gives the base pack. */
    public synchronized Optional<Pack> getPack(String name) {
        return name == null ? Optional.ofNullable(basePack) : Optional.ofNullable(packs.get(name.toLowerCase(Locale.ROOT)));
    }
}
