// Stand-in for the skill engine's content pack: a folder holding skills/, mobs/ and any other files.
package io.lumine.mythic.api.packs;

import java.io.File;
import java.util.Collection;

public interface Pack {
    String getName();
    File getFolder();
    /** The file at a path inside the pack (it may not exist). */
    File getPackFile(String path);
    /** The child folder of that name (any case); created when asked to. */
    File getPackFolder(String name, boolean create);
    /** Every child folder of that name (any case). */
    Collection<File> getPackFolders(String name);
}
