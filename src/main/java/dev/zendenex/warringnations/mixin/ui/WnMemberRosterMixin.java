package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.NordButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;
import dev.zendenex.warringnations.network.WnClientState;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Decorates the FTB Teams roster ({@link MemberButton}) with tenure info in
 * its hover tooltip: the member's nation role (the nation's leader title for
 * the leader, otherwise their role name), join date, and days of tenure.
 *
 * Implementation: a mixin on {@link NordButton} (the superclass of
 * {@link MemberButton}) appending at TAIL of {@code addMouseOverText}; it
 * only acts when the button is actually a MemberButton, which gives us the
 * target {@code KnownClientPlayer} to look up tenure state.
 */
@Mixin(NordButton.class)
public abstract class WnMemberRosterMixin {

    /**
     * Month is a US-English abbreviation whatever the game language, and the date is shown in the
     * viewer's system time zone.
     */
    private static final DateTimeFormatter JOIN_FMT =
            DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneId.systemDefault());

    /** Tooltip line — the member's nation role (not the FTB team role). */
    @Inject(method = "addMouseOverText", at = @At("TAIL"))
    private void wn$memberTenureTooltip(TooltipList list, CallbackInfo ci) {
        // The mixin targets NordButton, so this runs for every Nord button; only a MemberButton
        // has a player to look up.
        if (!((Object) this instanceof MemberButton)) return;
        WnClientState s = WnClientState.get();
        if (!s.inNation()) return;
        // The accessor cast is only valid after the MemberButton check above.
        KnownClientPlayer kp = ((MemberButtonAccessor) this).wn$player();
        Optional<WnClientState.MemberEntry> match =
                s.members().stream().filter(m -> m.playerId().equals(kp.id())).findFirst();
        if (match.isEmpty()) return;
        WnClientState.MemberEntry m = match.get();
        // Falls back to "Leader" when the viewer's own nation is missing from the nation list.
        String leaderTitle = s.ownNationId()
                .flatMap(s::nationById)
                .map(WnClientState.NationEntry::leaderRoleNameDisplay)
                .orElse("Leader");
        String clanRole = m.leader() ? leaderTitle : m.roleName();
        list.add(Component.literal(clanRole));
        // A joinedAt of zero or less means the join time is unknown, so the date line is left out.
        if (m.joinedAt() > 0) {
            // Whole days, rounded down. For example, 129,600,000 ms is 1.5 days and shows as 1.
            // The max keeps a join time ahead of the local clock from giving a negative count.
            long days = Math.max(0, (System.currentTimeMillis() - m.joinedAt()) / 86_400_000L);
            list.add(Component.literal("Member since " + JOIN_FMT.format(Instant.ofEpochMilli(m.joinedAt()))
                    + " (" + days + (days == 1 ? " day)" : " days)")));
        }
    }
}
