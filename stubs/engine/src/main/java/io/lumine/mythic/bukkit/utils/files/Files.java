// Stand-in for the utility library's file helper: finds YAML files under a folder.
package io.lumine.mythic.bukkit.utils.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Files {
    private Files() {}

    /** Every .yml/.yaml file under the folder, sub-folders included, in name order. */
    public static Collection<File> getAllYaml(String folder) {
        List<File> out = new ArrayList<>();
        collect(new File(folder), out);
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().endsWith(".yml") || f.getName().endsWith(".yaml")) out.add(f);
        }
    }
}
