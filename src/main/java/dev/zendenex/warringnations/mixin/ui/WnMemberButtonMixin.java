package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftblibrary.icon.FaceIcon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;
import dev.zendenex.warringnations.client.WnClientCommand;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewrites the party member roster while the player is in a nation:
 *
 * <ul>
 *   <li><b>Click</b> — replaces FTB's context menu with Promote / Demote /
 *       Transfer Leadership / Kick entries, each shown only when the
 *       player's nation permissions and rank allow it; leadership transfer
 *       and kick ask for confirmation.</li>
 *   <li><b>Stripe</b> — paints a two-pixel stripe in the member's role
 *       color along the button's left edge (gold for the leader).</li>
 * </ul>
 */
@Mixin(MemberButton.class)
public abstract class WnMemberButtonMixin {

    @Shadow
    @Final
    private KnownClientPlayer player;

    @Inject(method = "onClicked", at = @At("HEAD"), cancellable = true)
    private void wn$nationAwareRoster(MouseButton button, CallbackInfo ci) {
        final var state = WnClientState.get();
        if (!state.inNation()) return; // not in a nation: keep FTB's own menu
        // Cancelled before the roster lookup, so FTB's menu never opens in a nation, even when no
        // menu follows.
        ci.cancel();
        wn$openRosterMenu((Widget) (Object) this);
    }

    /** The nation's menu for this member, opened on {@code self}'s screen. */
    @Unique
    private void wn$openRosterMenu(Widget self) {
        final var state = WnClientState.get();
        final var member = state.members().stream()
                .filter(m -> m.playerId().equals(player.id())).findFirst().orElse(null);
        // A player missing from the nation roster gets no menu at all.
        if (member == null) return;
        final boolean hostIsLeader = state.ownIsLeader();
        final int ownRank = state.ownRank();
        // Lower rank numbers rank higher, and equal ranks cannot act on each other. A leader
        // compares as -2. For example, ownRank 1 beats member rank 3 but not rank 1.
        final boolean canOutranks = ownRank < (member.leader() ? -2 : member.rank());
        final String name = player.name();
        // roleCount is 0 when your own nation is unknown, which hides Demote.
        final int roleCount = state.ownNationId().flatMap(state::nationById).map(n -> n.roles().size()).orElse(0);
        final List<ContextMenuItem> items = new ArrayList<>();
        items.add(new ContextMenuItem(Component.literal(name), FaceIcon.getFace(player.profile()), null).setCloseMenu(false));
        items.add(ContextMenuItem.SEPARATOR);
        if (!member.leader() && state.can(NationPermission.PROMOTE_MEMBERS) && canOutranks) {
            // Promote only up to the player's own rank; demote only while a lower role exists.
            if (member.rank() - 1 >= 0 && member.rank() - 1 >= ownRank)
                items.add(new ContextMenuItem(Component.literal("Promote"), Icons.ACCEPT,
                        btn -> WnClientCommand.send("nation promote " + name)));
            // For example, with 3 roles, rank 1 can still be demoted but rank 2 cannot.
            if (member.rank() + 1 < roleCount)
                items.add(new ContextMenuItem(Component.literal("Demote"), Icons.ACCEPT_GRAY,
                        btn -> WnClientCommand.send("nation demote " + name)));
        }
        // Only the leader sees leadership transfer, and never on the leader's own entry.
        if (hostIsLeader && !member.leader()) {
            // Name of the nation's last role, shown as the role the leader will take.
            final var newRole = state.ownNationId().flatMap(state::nationById)
                    .map(n -> n.roles().isEmpty() ? "a regular member" : n.roles().get(n.roles().size() - 1).name())
                    .orElse("a regular member");
            items.add(new ContextMenuItem(Component.literal("Transfer Leadership"), Icons.DIAMOND,
                    btn -> WnClientCommand.send("nation transfer " + name))
                    .setYesNoText(Component.literal("Transfer leadership to " + name + "? You will become " + newRole + ".")));
        }
        // Kicking needs the permission and a strictly higher rank, and never targets the leader.
        if (state.can(NationPermission.KICK_MEMBERS) && !member.leader() && canOutranks)
            items.add(new ContextMenuItem(Component.literal("Kick"), Icons.CANCEL,
                    btn -> WnClientCommand.send("nation kick " + name))
                    .setYesNoText(Component.literal("Kick " + name + " from the nation?")));
        // The header and separator are always present, so the menu opens only if at least one
        // action was added.
        if (items.size() > 2) self.getGui().openContextMenu(items);
    }

    /**
     * At TAIL, the stripe is painted over FTB's own drawing.
     */
    @Inject(method = "drawIcon", at = @At("TAIL"))
    private void wn$roleStripe(GuiGraphics g, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        final var state = WnClientState.get();
        if (!state.inNation()) return;
        final var member = state.members().stream()
                .filter(m -> m.playerId().equals(player.id())).findFirst().orElse(null);
        if (member == null) return; // not in the nation roster — leave FTB's stripe
        final var self = (Widget) (Object) this;
        // The stripe is 2 pixels wide and spans the button's full height.
        g.fill(self.getX(), self.getY(), self.getX() + 2, self.getY() + self.height, wn$roleColor(state, member));
    }

    @Unique
    private static int wn$roleColor(final WnClientState state, final WnClientState.MemberEntry member) {
        if (member.leader()) return 0xFFCFA33A; // gold for the leader
        // The member's role color, or grey if the role is unknown.
        return state.ownNationId().flatMap(state::nationById)
                .flatMap(nation -> nation.roleById(member.roleId())).map(WnClientState.RoleEntry::color)
                .orElse(0xFF9AA5B1);
    }
}
