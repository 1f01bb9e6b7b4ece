/*
 * Abstract base storing its constructor's MythicRPG in a final field, so @Data generates no
 * setter.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythicrpg.MythicRPG;
import lombok.Data;

@Data
public abstract class SorceryDrop {

    private final MythicRPG RPG;

    public SorceryDrop(MythicRPG RPG) {

        this.RPG = RPG;
    }
}
