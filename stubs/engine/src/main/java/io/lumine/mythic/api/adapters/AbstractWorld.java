// Stand-in for the skill engine's server-neutral world view.
package io.lumine.mythic.api.adapters;

import java.util.List;

public interface AbstractWorld {
    String getName();
    List<AbstractPlayer> getPlayers();
}
