/*
 * Abstract base holding one final MythicRPG reference; Lombok @Data adds getRPG, equals, hashCode
 * and toString.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythicrpg.MythicRPG;
import lombok.Data;

@Data
public abstract class SorceryCondition {

    private final MythicRPG RPG;

    public SorceryCondition(MythicRPG RPG) {

        this.RPG = RPG;
    }
}
