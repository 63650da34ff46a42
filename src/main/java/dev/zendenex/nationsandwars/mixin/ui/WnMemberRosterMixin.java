/*
 * Appends nation details to the hover tooltip of NordButton instances that are FTB Teams member
 * buttons, while the player is in a nation. The button's player is read through an accessor and
 * matched by id against the synced members. The tooltip then gains their role name (or Leader)
 * and, when a join time is known, the join date and whole days since.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.NordButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;
import dev.zendenex.nationsandwars.network.WnClientState;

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
 * Adds nation context to the team roster: hovering a member button shows
 * their role and tenure ("Member since …, N days").
 */
@Mixin(NordButton.class)
public abstract class WnMemberRosterMixin {

    /**
     * Formats in the system's local zone with English month abbreviations, whatever the game's
     * language.
     */
    private static final DateTimeFormatter JOIN_FMT =
            DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneId.systemDefault());

    @Inject(method = "addMouseOverText", at = @At("TAIL"))
    private void wn$memberTenureTooltip(TooltipList list, CallbackInfo ci) {
        // The mixin targets the shared NordButton base, so every other kind of button is filtered
        // out here.
        if (!((Object) this instanceof MemberButton button)) return;
        WnClientState state = WnClientState.get();
        if (!state.inNation()) return;

        KnownClientPlayer player = ((MemberButtonAccessor) button).wn$player();
        Optional<WnClientState.MemberEntry> self = state.members().stream()
                .filter(m -> m.playerId().equals(player.id()))
                .findFirst();
        if (self.isEmpty()) return;
        WnClientState.MemberEntry member = self.get();

        list.add(Component.literal(member.leader() ? "Leader" : member.roleName()));
        if (member.joinedAt() > 0) {
            // Integer division floors to whole days, so 36 hours gives 1, and the result is
            // clamped to 0 if the join time is ahead of the local clock. A joinedAt of 0 or less
            // is treated as unknown.
            long days = Math.max(0, (System.currentTimeMillis() - member.joinedAt()) / 86_400_000L);
            list.add(Component.literal("Member since "
                    + JOIN_FMT.format(Instant.ofEpochMilli(member.joinedAt()))
                    + " (" + days + (days == 1 ? " day)" : " days)")));
        }
    }
}
