// Stand-in for the skill engine's aura tracker: named stacks per entity.
package io.lumine.mythic.core.skills.auras;

import io.lumine.mythic.api.adapters.AbstractEntity;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Aura stacks here have no duration and stay until removed, whereas the real engine's auras carry
 * a duration and end on their own.
 */
public class AuraExecutor {
    private final Map<UUID, Map<String, Integer>> auras = new ConcurrentHashMap<>();

    public boolean getHasAura(AbstractEntity entity, String aura) { return getAuraStacks(entity, aura) > 0; }
    public int getAuraStacks(AbstractEntity entity, String aura) {
        return entity == null ? 0 : auras.getOrDefault(entity.getUniqueId(), Map.of()).getOrDefault(aura, 0);
    }
    public void addAuraStacks(AbstractEntity entity, String aura, int stacks) {
        auras.computeIfAbsent(entity.getUniqueId(), k -> new ConcurrentHashMap<>()).merge(aura, stacks, Integer::sum);
    }
    public void removeAuraStacks(AbstractEntity entity, String aura, int stacks) {
        Map<String, Integer> m = entity == null ? null : auras.get(entity.getUniqueId());
        if (m != null) m.computeIfPresent(aura, (k, v) -> v - stacks > 0 ? v - stacks : null);
    }
}
