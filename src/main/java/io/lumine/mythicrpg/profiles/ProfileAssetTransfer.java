/*
 * Swaps a player's live inventory, economy balance and selected variables for those stored on an
 * incoming profile, and can undo the swap. The constructor captures the current state and decodes
 * the incoming one, and it throws before anything changes if either side is unusable. snapshotTo
 * writes the current inventory and balance onto the outgoing profile, isUnchanged confirms nothing
 * moved since the capture, apply performs the swap, and rollback reverses it. outgoingVariables
 * holds the encoded variables from whichever of snapshotTo or apply ran last.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythicrpg.economy.CurrencyManager;
import io.lumine.mythicrpg.profiles.inventory.PlayerInventorySnapshot;
import io.lumine.mythicrpg.profiles.variables.ProfileVariables;

import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;

import org.bukkit.entity.Player;

final class ProfileAssetTransfer {

    private final Player player;
    private final CurrencyManager currency;
    private final PlayerInventorySnapshot.State beforeInventory;
    private final PlayerInventorySnapshot.State afterInventory;
    private final Double beforeBalance;
    private final Double afterBalance;
    private final String encodedInventory;
    private final VariableRegistry variables;
    private final List<String> accountVariables;
    private final Map<String, Variable> afterVariables;
    private boolean restoreInventory;
    private boolean restoreBalance;
    private Map<String, Variable> swappedVariables;
    private String outgoingVariables;

    ProfileAssetTransfer(Player player, CurrencyManager currency, boolean inventory, boolean balance, VariableRegistry variableRegistry, List<String> accountVariables, Map<String, Variable> incomingVariables, Profile incoming) {
        this.player = player;
        this.currency = currency;
        // A player is required only when inventory or balance is transferred; when neither is, a
        // null player is accepted.
        if (!inventory && !balance || player != null) {
            // Incoming variables need a registry to be written into.
            if (incomingVariables != null && variableRegistry == null) {
                throw new IllegalStateException("Player variables are unavailable");
            }
            this.afterInventory = inventory ? PlayerInventorySnapshot.decode(incoming.getInventorySnapshot()) : null;
            if (inventory && afterInventory == null) {
                throw new IllegalStateException("Incoming inventory is invalid");
            }
            this.beforeInventory = inventory ? PlayerInventorySnapshot.captureState(player) : null;
            this.encodedInventory = beforeInventory == null ? null : beforeInventory.encode();
            if (inventory && encodedInventory == null) {
                throw new IllegalStateException("Outgoing inventory could not be captured");
            }
            if (balance) {
                if (currency == null || !currency.isAvailable()) {
                    throw new IllegalStateException("Economy is unavailable");
                }
                beforeBalance = readBalance();
                // A profile with no stored balance is treated as holding 0.0.
                afterBalance = incoming.getBalanceSnapshot() == null ? 0.0D : incoming.getBalanceSnapshot();
                if (!Double.isFinite(afterBalance)) {
                    throw new IllegalStateException("Incoming balance is invalid");
                }
            } else {
                beforeBalance = null;
                afterBalance = null;
            }
            // variables stays null when there are no incoming variables, which turns off every
            // variable step in snapshotTo, apply and rollback.
            this.variables = incomingVariables == null ? null : variableRegistry;
            this.accountVariables = accountVariables;
            this.afterVariables = incomingVariables;
            // Each flag starts true for an asset being transferred, and rollback clears it only
            // after that asset is restored.
            restoreInventory = inventory;
            restoreBalance = balance;
        } else {
            throw new IllegalStateException("Player is not online");
        }
    }

    void snapshotTo(Profile outgoing) {
        if (beforeInventory != null) {
            outgoing.setInventorySnapshot(encodedInventory);
            outgoing.setDirtyInventory(true);
        }
        if (beforeBalance != null) {
            outgoing.setBalanceSnapshot(beforeBalance);
            outgoing.setDirtyBalance(true);
        }
        if (variables != null) {
            outgoingVariables = ProfileVariables.encode(ProfileVariables.capture(variables, accountVariables));
        }
    }

    String outgoingVariables() {
        return outgoingVariables;
    }

    boolean isUnchanged() {
        // Returns false if the player went offline, if the inventory no longer matches the
        // capture, or if the balance moved by 1e-6 or more; the balance read itself throws when it
        // fails.
        return (player == null || player.isOnline()) && (beforeInventory == null || beforeInventory.matches(player)) && (beforeBalance == null || equalBalance(readBalance(), beforeBalance));
    }

    boolean apply() {
        // Stops at the first failure, so the inventory may already be swapped when the balance
        // step fails; rollback still resets both from the capture.
        if (afterInventory != null && !afterInventory.apply(player)) return false;
        if (afterBalance != null && !setBalance(afterBalance)) return false;
        if (variables != null) {
            // The current variables are captured just before replacement so that rollback can put
            // them back.
            swappedVariables = ProfileVariables.capture(variables, accountVariables);
            outgoingVariables = ProfileVariables.encode(swappedVariables);
            ProfileVariables.replace(variables, afterVariables, accountVariables);
        }
        return true;
    }

    boolean rollback() {
        var ok = true;
        if (swappedVariables != null) {
            ProfileVariables.replace(variables, swappedVariables, accountVariables);
            swappedVariables = null;
        }
        // restoreInventory stays true when the restore fails, so a later rollback call tries
        // again.
        if (restoreInventory) {
            restoreInventory = !beforeInventory.apply(player);
            ok = !restoreInventory;
        }
        if (restoreBalance) {
            try {
                restoreBalance = !setBalance(beforeBalance);
            } catch (RuntimeException ex) {
                restoreBalance = true;
            }
            ok &= !restoreBalance;
        }
        return ok;
    }

    private double readBalance() {
        OptionalDouble value = currency.readBalance(player);
        if (value.isEmpty() || !Double.isFinite(value.getAsDouble())) {
            throw new IllegalStateException("Balance could not be read");
        }
        return value.getAsDouble();
    }

    /**
     * Reaches the target by moving only the difference. For example, a current balance of 100 and
     * a target of 40 withdraws 60. Success also needs the re-read balance to match the target.
     */
    private boolean setBalance(double target) {
        var current = readBalance();
        if (equalBalance(current, target)) return true;
        var delta = target - current;
        if (!Double.isFinite(delta)) {
            throw new IllegalStateException("Balance transfer amount is invalid");
        }
        var success = delta > 0.0D ? currency.deposit(player, delta) : currency.withdraw(player, -delta);
        return success && equalBalance(readBalance(), target);
    }

    private static boolean equalBalance(double left, double right) {
        // The 1e-6 tolerance absorbs floating-point rounding, so 99.9999999 counts as equal to
        // 100.0.
        return Math.abs(left - right) < 1.0e-6D;
    }
}
