// Stand-in for the skill engine's pack over one folder.
package io.lumine.mythic.core.packs;

import io.lumine.mythic.api.packs.Pack;
import java.io.File;
import java.util.*;

public class MythicPack implements Pack {
    private final String name;
    private final File folder;

    public MythicPack(String name, File folder) { this.name = name; this.folder = folder; }

    @Override public String getName() { return name; }
    @Override public File getFolder() { return folder; }
    @Override public File getPackFile(String path) { return new File(folder, path); }
    @Override public File getPackFolder(String name, boolean create) {
        Collection<File> found = getPackFolders(name);
        File f = found.isEmpty() ? new File(folder, name) : found.iterator().next();
        if (create && !f.exists()) f.mkdirs();
        return f;
    }
    @Override public Collection<File> getPackFolders(String name) {
        File[] files = folder.listFiles();
        List<File> out = new ArrayList<>();
        if (files != null) for (File f : files) if (f.isDirectory() && f.getName().equalsIgnoreCase(name)) out.add(f);
        out.sort(Comparator.comparing(File::getName));
        return out;
    }
    @Override public String toString() { return "Pack{" + name + "}"; }
}
