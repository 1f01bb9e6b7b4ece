// Stand-in economy provider: balances in memory by player UUID, starting at 0; a withdrawal fails when short.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override public String getName() { return "MemoryEconomy"; }
    @Override public double getBalance(OfflinePlayer p) { return balances.getOrDefault(p.getUniqueId(), 0.0); }
    @Override public synchronized EconomyResponse withdrawPlayer(OfflinePlayer p, double amount) {
        double b = getBalance(p);
        if (amount < 0) return new EconomyResponse(0, b, EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds");
        if (b < amount) return new EconomyResponse(0, b, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        balances.put(p.getUniqueId(), b - amount);
        return new EconomyResponse(amount, b - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }
    @Override public synchronized EconomyResponse depositPlayer(OfflinePlayer p, double amount) {
        double b = getBalance(p);
        if (amount < 0) return new EconomyResponse(0, b, EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        balances.put(p.getUniqueId(), b + amount);
        return new EconomyResponse(amount, b + amount, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
