/*
 * Abstract base whose @Data-generated equality compares only its one stored MythicRPG field.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythicrpg.MythicRPG;
import lombok.Data;

@Data
public abstract class SorceryMechanic {

    private final MythicRPG RPG;

    public SorceryMechanic(MythicRPG RPG) {

        this.RPG = RPG;
    }
}
