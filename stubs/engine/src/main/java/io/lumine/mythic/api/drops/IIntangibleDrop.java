// Stand-in for the skill engine's drop given straight to a player (not an item).
package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.adapters.AbstractPlayer;

public interface IIntangibleDrop extends IDrop {
    void giveDrop(AbstractPlayer target, DropMetadata metadata, double amount);
}
