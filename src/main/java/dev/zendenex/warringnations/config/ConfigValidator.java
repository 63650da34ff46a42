/*
 * Checks a WnGameplayConfig for option combinations that contradict each other or can never take
 * effect, and reports each as a warning string without changing or rejecting anything. The three
 * claim checks compare other limits against claimsPerMemberMax. The five economy checks run only
 * when the economy is off. The last three pair a feature toggle with a setting that depends on it.
 * An empty result means no conflicts were found.
 */
package dev.zendenex.warringnations.config;

import dev.zendenex.warringnations.api.WnGameplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Cross-option sanity checks for {@link WnGameplayConfig}.
 *
 * <p>Flags combinations of options that contradict each other, or settings that can never have
 * any effect given the rest of the config (a base claim allowance above the hard cap means every
 * single nation is always already "at cap"). Each finding is returned as a human-readable
 * warning; nothing is rejected here.
 */
public final class ConfigValidator {
    private ConfigValidator() {}

    /**
     * Warnings come back in the order the checks run, one per failed check. One option can produce
     * more than one warning.
     */
    public static List<String> check(WnGameplayConfig config) {
        // A fresh mutable list is built on each call, so callers may add their own warnings to it.
        List<String> warnings = new ArrayList<>();

        // The comparison is strict, so equal values pass: a base of 4 with a max of 4 gives no
        // warning, while a base of 5 with a max of 4 gives one.
        if (config.claimsPerMemberBase() > config.claimsPerMemberMax()) {
            warnings.add("claimsPerMemberBase (" + config.claimsPerMemberBase()
                    + ") is greater than claimsPerMemberMax (" + config.claimsPerMemberMax()
                    + "): every nation's base claim allowance already exceeds its hard cap.");
        }
        if (config.soloClaimCap() > config.claimsPerMemberMax()) {
            warnings.add("soloClaimCap (" + config.soloClaimCap()
                    + ") is greater than claimsPerMemberMax (" + config.claimsPerMemberMax()
                    + "): a solo player could hold more claims than a full nation is ever allowed to.");
        }
        if (config.minClaimsToDeclareWar() > config.claimsPerMemberMax()) {
            warnings.add("minClaimsToDeclareWar (" + config.minClaimsToDeclareWar()
                    + ") is greater than claimsPerMemberMax (" + config.claimsPerMemberMax()
                    + "): no nation can ever reach enough claims to declare war.");
        }

        // Inside this block each check uses "greater than zero", so a value of 0 or below counts
        // as unset and produces no warning.
        if (!config.economyEnabled()) {
            if (config.warDeclarationCost() > 0L) {
                warnings.add("warDeclarationCost is set (" + config.warDeclarationCost()
                        + ") but economyEnabled is false, so it has no effect.");
            }
            if (config.claimUpkeepPerChunkPerDay() > 0L) {
                warnings.add("claimUpkeepPerChunkPerDay is set (" + config.claimUpkeepPerChunkPerDay()
                        + ") but economyEnabled is false, so it has no effect.");
            }
            // When both economy and KOTH are disabled, a positive reward triggers this warning and
            // the one at the kothEnabled check, so it is reported twice with different reasons.
            if (config.kothRewardAmount() > 0L) {
                warnings.add("kothRewardAmount is set (" + config.kothRewardAmount()
                        + ") but economyEnabled is false, so it has no effect.");
            }
            if (config.treasurySeizurePercent() > 0) {
                warnings.add("treasurySeizurePercent is set (" + config.treasurySeizurePercent()
                        + ") but economyEnabled is false, so it has no effect.");
            }
            if (config.treasuryDepositCurrencyPerXp() > 0L) {
                warnings.add("treasuryDepositCurrencyPerXp is set (" + config.treasuryDepositCurrencyPerXp()
                        + ") but economyEnabled is false, so nobody can deposit and no nation can ever earn treasury XP.");
            }
        }

        if (!config.kothEnabled() && config.kothRewardAmount() > 0L) {
            warnings.add("kothRewardAmount is set (" + config.kothRewardAmount()
                    + ") but kothEnabled is false: no round can ever run, so it has no effect.");
        }

        if (config.capitalCaptureEndsWar() && !config.capitalsEnabled()) {
            warnings.add("capitalCaptureEndsWar is true but capitalsEnabled is false: no nation can "
                    + "designate a capital, so no capital can ever fall and the setting has no effect.");
        }

        // Only this combination is flagged. Approval with declarations enabled is a normal setup.
        if (!config.warDeclarationsEnabled() && config.requireWarApproval()) {
            warnings.add("requireWarApproval is true but warDeclarationsEnabled is false: war "
                    + "declarations are already blocked outright, so there is nothing to approve.");
        }

        return warnings;
    }
}
