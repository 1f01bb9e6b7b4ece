package io.lumine.mythicrpg.economy;

import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.MythicRPG;

import java.util.OptionalDouble;

import org.bukkit.OfflinePlayer;

/**
 * Lightweight currency facade over the Vault economy. The plugin does not own
 * the balance — Vault does. This class just exposes a MythicRPG-shaped API
 * (balance / withdraw / deposit) on top of the
 * {@link net.milkbowl.vault.economy.Economy} service.
 *
 * <p>When no Vault economy provider is registered, balances read as 0.0 (or
 * empty) and withdrawals / deposits of positive amounts return {@code false}.
 */
public class CurrencyManager extends ReloadableModule<MythicRPG> {

	public CurrencyManager(MythicRPG plugin) {
		super(plugin);
	}

	@Override
	public void load(MythicRPG instance) {
		// Calling isAvailable here also runs the first provider lookup, which caches the provider
		// when one is found. The log messages are informational only. Each operation still checks
		// for a provider itself.
		if (VaultEconomyHook.isAvailable()) {
			MythicLogger.log("Vault economy detected — currency operations routed through Vault.");
		} else {
			MythicLogger.log("No Vault economy registered — currency operations will be no-ops until Vault is available.");
		}
	}

	@Override
	public void unload() {
		// Nothing held
	}

	/**
	 * @return whether an economy provider is currently reachable.
	 */
	public boolean isAvailable() {
		return VaultEconomyHook.isAvailable();
	}

	/**
	 * @return the player's balance, or 0.0 when no economy is available.
	 */
	public double getBalance(OfflinePlayer player) {
		// A null player never reaches Vault and reads as a zero balance, the same as having no
		// economy.
		if (player == null) return 0;
		return VaultEconomyHook.getBalance(player);
	}

	/**
	 * @return the player's balance if an economy is available and valid.
	 */
	public OptionalDouble readBalance(OfflinePlayer player) {
		if (player == null) return OptionalDouble.empty();
		return VaultEconomyHook.readBalance(player);
	}

	/**
	 * @return whether the player has at least {@code amount} (always true when amount <= 0).
	 */
	public boolean has(OfflinePlayer player, double amount) {
		// The amount check comes before the null check, so even a null player "has" any amount of
		// zero or less. With no economy, the balance reads 0.0 and any positive amount fails.
		if (amount <= 0) return true;
		if (player == null) return false;
		return VaultEconomyHook.getBalance(player) >= amount;
	}

	/**
	 * Withdraw {@code amount} from the player via Vault. Always succeeds for a
	 * non-null player when amount <= 0. @return whether the withdrawal succeeded.
	 */
	public boolean withdraw(OfflinePlayer player, double amount) {
		// The null check comes first, so a null player fails even for amount <= 0, where the hook
		// alone would report success.
		if (player == null) return false;
		return VaultEconomyHook.tryWithdraw(player, amount);
	}

	/**
	 * Deposit {@code amount} into the player's Vault account. Always succeeds for
	 * a non-null player when amount <= 0. @return whether the deposit succeeded.
	 */
	public boolean deposit(OfflinePlayer player, double amount) {
		if (player == null) return false;
		return VaultEconomyHook.tryDeposit(player, amount);
	}
}
