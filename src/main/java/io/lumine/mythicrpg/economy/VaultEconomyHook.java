package io.lumine.mythicrpg.economy;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.OptionalDouble;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Soft-dependency forwarder. Resolves the Economy registered by Vault and
 * exposes balance, withdraw, and deposit operations directly. All money
 * lives in Vault's economy plugin — MythicRPG does not store balances
 * itself.
 *
 * <p>When Vault or an economy provider isn't installed, balances read as
 * {@code 0.0} (or empty) and withdrawals / deposits of positive amounts
 * return {@code false}.
 *
 * <p>The economy provider is looked up lazily and cached once found.
 */
public final class VaultEconomyHook {

	/**
	 * vaultPresent is null until the first lookup, then TRUE or FALSE depending on whether the
	 * Vault plugin was found. Both fields are volatile so other threads see the cached result.
	 * Concurrent first calls only repeat the lookup.
	 */
	private static volatile Boolean vaultPresent;
	private static volatile Economy economy;

	private VaultEconomyHook() {
	}

	/**
	 * @return whether an economy provider is currently reachable.
	 */
	public static boolean isAvailable() {
		// After Vault is recorded as absent, this returns false without looking again. The
		// balance, withdraw and deposit paths still call resolveEconomy and recheck on every call.
		if (vaultPresent != null && !vaultPresent) return false;
		return resolveEconomy() != null;
	}

	/**
	 * @return the player's balance, or 0.0 when no economy is available.
	 */
	public static double getBalance(OfflinePlayer player) {
		return readBalance(player).orElse(0.0);
	}

	/**
	 * @return the player's balance if an economy is available and valid.
	 */
	public static OptionalDouble readBalance(OfflinePlayer player) {
		Economy eco = resolveEconomy();
		if (eco == null) return OptionalDouble.empty();
		try {
			double balance = eco.getBalance(player);
			// NaN and infinite balances count as unreadable, so getBalance yields 0.0 instead of
			// passing them on.
			return Double.isFinite(balance) ? OptionalDouble.of(balance) : OptionalDouble.empty();
		} catch (Throwable ex) {
			MythicLogger.error("Vault getBalance failed: {0}", ex.getMessage());
			return OptionalDouble.empty();
		}
	}

	/**
	 * Withdraw {@code amount} from the player via Vault. Always succeeds when
	 * amount <= 0 (nothing to charge); fails when no economy is available.
	 *
	 * @return whether the withdrawal succeeded (or was a no-op for amount <= 0).
	 */
	public static boolean tryWithdraw(OfflinePlayer player, double amount) {
		// This returns before the lookup, so amount <= 0 succeeds even with no economy or a null
		// player.
		if (amount <= 0) return true;
		Economy eco = resolveEconomy();
		if (eco == null) return false;
		try {
			EconomyResponse response = eco.withdrawPlayer(player, amount);
			// A null response counts as failure, the same as an unsuccessful transaction.
			return response != null && response.transactionSuccess();
		} catch (Throwable ex) {
			MythicLogger.error("Vault withdrawPlayer failed: {0}", ex.getMessage());
			return false;
		}
	}

	/**
	 * Deposit {@code amount} into the player's Vault account. Always succeeds
	 * when amount <= 0 (nothing to award); fails when no economy is available.
	 *
	 * @return whether the deposit succeeded (or was a no-op for amount <= 0).
	 */
	public static boolean tryDeposit(OfflinePlayer player, double amount) {
		if (amount <= 0) return true;
		Economy eco = resolveEconomy();
		if (eco == null) return false;
		try {
			EconomyResponse response = eco.depositPlayer(player, amount);
			return response != null && response.transactionSuccess();
		} catch (Throwable ex) {
			MythicLogger.error("Vault depositPlayer failed: {0}", ex.getMessage());
			return false;
		}
	}

	private static Economy resolveEconomy() {
		// Only a found provider is cached. A missing Vault or a missing registration is retried on
		// every call, so a provider registered later is still picked up. Once cached, the provider
		// is never looked up again.
		Economy cached = economy;
		if (cached != null) return cached;

		if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
			vaultPresent = Boolean.FALSE;
			return null;
		}
		vaultPresent = Boolean.TRUE;

		try {
			RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
			// vaultPresent stays TRUE here: Vault is installed but no economy is registered yet.
			if (registration == null) return null;
			cached = registration.getProvider();
			economy = cached;
			return cached;
		} catch (Throwable ex) {
			MythicLogger.error("Vault economy lookup failed: {0}", ex.getMessage());
			return null;
		}
	}
}
