/*
 * jOOQ code-generation naming hook that takes the default class name, strips a leading Mythicrpg
 * and prefixes SQL, so MythicrpgProfiles becomes SQLProfiles and Users becomes SQLUsers.
 */
package io.lumine.mythicrpg.api.storage.sql;

import org.jooq.codegen.DefaultGeneratorStrategy;
import org.jooq.codegen.GeneratorStrategy;
import org.jooq.meta.Definition;

public class JOOQGenerationStrategy extends DefaultGeneratorStrategy {
    @Override
    public String getJavaClassName(Definition definition, GeneratorStrategy.Mode mode) {
        String name = super.getJavaClassName(definition, mode);

        name = name.replaceFirst("^Mythicrpg", "");
        return "SQL" + name;
    }
}
