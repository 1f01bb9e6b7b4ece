// Stand-in for the skill engine's file helper: every YAML file under a folder, depth first.
package io.lumine.mythic.core.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IOHandler {
    private IOHandler() {}

    public static List<File> getAllFiles(String dir) {
        List<File> out = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files == null) return out;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) out.addAll(getAllFiles(f.getAbsolutePath()));
            else if (f.getName().endsWith(".yml") || f.getName().endsWith(".yaml")) out.add(f);
        }
        return out;
    }
}
