/*
 * Takes over the click and icon drawing of FTB Teams roster member buttons whenever the client
 * state reports nation membership. A click looks up the row's player among the synced nation
 * members and compares ranks. It then builds a context menu whose promote, demote, transfer and
 * kick entries each send a command from the local player. Drawing adds a thin stripe in the
 * member's role colour. Both paths skip rows whose player is not in the member list. Outside a
 * nation the original behaviour runs unchanged.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.icon.FaceIcon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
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
 * Turns FTB Teams' roster rows into nation member management while the
 * player is in a nation:
 * <ul>
 *   <li><b>click</b> opens a Promote / Demote / Transfer Leadership / Kick
 *       menu, gated by the player's nation permissions and rank;</li>
 *   <li><b>drawIcon</b> draws a stripe on the head's left edge in the
 *       member's role color (gold for the leader).</li>
 * </ul>
 */
@Mixin(MemberButton.class)
public abstract class WnMemberButtonMixin {

    /**
     * The player this row represents, matched by id against the nation member list.
     */
    @Shadow @Final private KnownClientPlayer player;

    @Inject(method = "onClicked", at = @At("HEAD"), cancellable = true)
    private void wn$nationAwareRoster(MouseButton button, CallbackInfo ci) {
        WnClientState state = WnClientState.get();
        if (!state.inNation()) return;   // party teams keep FTB Teams' own behaviors
        // The click is cancelled before the member lookup, so inside a nation a click on a
        // non-member row does nothing at all instead of falling back to FTB Teams' menu.
        ci.cancel();

        Optional<WnClientState.MemberEntry> self = state.members().stream()
                .filter(m -> m.playerId().equals(player.id()))
                .findFirst();
        if (self.isEmpty()) return;   // not a listed nation member: no menu
        WnClientState.MemberEntry target = self.get();

        boolean ownerUi = state.ownIsLeader();
        int ownRank = state.ownRank();
        // A lower rank number means higher standing, and the leader maps to -1 so no rank sits
        // above it. With own rank 0 and target rank 2, canTouch is true; with both at rank 2 it is
        // false.
        int targetRank = target.leader() ? -1 : target.rank();
        boolean canTouch = ownRank < targetRank;   // strictly outranks (never self/peer)
        String name = player.name();
        // Number of roles in the player's own nation, or 0 when that entry is missing; this bounds
        // demotion.
        int rolesCount = state.ownNationId()
                .flatMap(state::nationById)
                .map(n -> n.roles().size())
                .orElse(0);

        List<ContextMenuItem> items = new ArrayList<>();
        items.add(new ContextMenuItem(Component.literal(name),
                FaceIcon.getFace(player.profile()), null).setCloseMenu(false));
        items.add(ContextMenuItem.SEPARATOR);
        if (!target.leader() && state.can(NationPermission.PROMOTE_MEMBERS) && canTouch) {
            // Promote appears only if the target is above rank 0 and the new rank would not pass
            // the player's own. With own rank 1 and target rank 3, promotion to 2 is offered; with
            // target rank 2, promotion to 1 is still allowed because it equals own rank.
            if (targetRank - 1 >= 0 && targetRank - 1 >= ownRank) {
                items.add(new ContextMenuItem(Component.literal("Promote"), Icons.ACCEPT,
                        btn -> wn$send("nation promote " + name)));
            }
            // Demote appears only if a lower role exists: with 4 roles, rank 3 is the last index
            // and gets no Demote entry.
            if (targetRank + 1 < rolesCount) {
                items.add(new ContextMenuItem(Component.literal("Demote"), Icons.ACCEPT_GRAY,
                        btn -> wn$send("nation demote " + name)));
            }
        }
        // Leader only; the former leader takes the lowest role. Confirmed first.
        if (ownerUi && !target.leader()) {
            // The name of the last role in the list is shown in the confirmation as what the
            // current leader becomes. It falls back to generic text when the roles are empty or
            // the nation is unknown.
            String ownerRole = state.ownNationId()
                    .flatMap(state::nationById)
                    .filter(n -> !n.roles().isEmpty())
                    .map(n -> n.roles().get(n.roles().size() - 1).name())
                    .orElse("a regular member");
            items.add(new ContextMenuItem(Component.literal("Transfer Leadership"), Icons.DIAMOND,
                    btn -> wn$send("nation transfer " + name))
                    .setYesNoText(Component.literal(
                            "Transfer leadership to " + name + "? You will become " + ownerRole + ".")));
        }
        // Kick requires both the permission and a strict rank advantage, and it is never offered
        // against the leader.
        if (state.can(NationPermission.KICK_MEMBERS)
                && !target.leader() && canTouch) {
            items.add(new ContextMenuItem(Component.literal("Kick"), Icons.CANCEL,
                    btn -> wn$send("nation kick " + name))
                    .setYesNoText(Component.literal("Kick " + name + " from the nation?")));
        }
        // The header and separator are always two items, so the menu opens only if at least one
        // action was added.
        if (items.size() > 2) {
            ((Widget) (Object) this).getGui().openContextMenu(items);
        }
    }

    @Unique
    private static void wn$send(String command) {
        Minecraft mc = Minecraft.getInstance();
        // Does nothing when there is no local player; the command strings are passed without a
        // leading slash.
        if (mc.player != null) mc.player.connection.sendCommand(command);
    }

    /**
     * The tail injection draws after the stock head icon, so the stripe sits over it.
     */
    @Inject(method = "drawIcon", at = @At("TAIL"))
    private void wn$roleStripe(GuiGraphics g, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        WnClientState state = WnClientState.get();
        if (!state.inNation()) return;
        Optional<WnClientState.MemberEntry> self = state.members().stream()
                .filter(m -> m.playerId().equals(player.id()))
                .findFirst();
        if (self.isEmpty()) return;

        // The stripe uses the widget's own position and height rather than the icon's x/y/w/h
        // arguments, so it spans the whole row.
        Widget self2 = (Widget) (Object) this;
        int color = wn$roleColor(state, self.get());
        // Two-pixel stripe along the left edge of the row.
        g.fill(self2.getX(), self2.getY(), self2.getX() + 2, self2.getY() + self2.height, color);
    }

    @Unique
    private static int wn$roleColor(WnClientState state, WnClientState.MemberEntry member) {
        // The leader gets gold whatever their role. Everyone else gets their role's colour from
        // the own nation, or grey when the nation or role cannot be found.
        if (member.leader()) return 0xFFCFA33A;
        return state.ownNationId()
                .flatMap(state::nationById)
                .flatMap(n -> n.roleById(member.roleId()))
                .map(WnClientState.RoleEntry::color)
                .orElse(0xFF9AA5B1);
    }
}
