/*
 * Runs after the FTB Chunks region map panel has handled a mouse press. For a left press that left
 * the large map's grab value at 1, it turns the panel's block coordinates into a chunk and looks
 * up that chunk's owner in the client state. If a known nation owns the chunk, it clears the grab
 * and opens a context menu showing that nation's tier, level, member count and relation. In every
 * other case the press goes on as the map handled it.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftbchunks.client.gui.RegionMapPanel;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.zendenex.nationsandwars.client.hud.WnHudOverlay;
import dev.zendenex.nationsandwars.client.screen.DiplomacyScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Click a claimed chunk on the FTB Chunks map to inspect its owner.
 *
 * After a left press has been handled and left the map's grab armed
 * ({@code grabbed == 1}), the chunk under the panel's block position is
 * looked up. If a known nation owns it, the grab is cleared and a context
 * menu with the nation's details opens instead.
 */
@Mixin(RegionMapPanel.class)
public abstract class WnMapClaimClickMixin {

    /**
     * Shadowed block coordinates under the cursor; shifted right by 4 below to get chunk
     * coordinates.
     */
    @Shadow int blockX;
    @Shadow int blockZ;
    /**
     * Owning large map screen; cast to the accessor to read and reset its private grab value.
     */
    @Shadow LargeMapScreen largeMap;

    /**
     * A RETURN injection runs after the original handling, so the grab value read here is the one
     * this press produced.
     */
    @Inject(method = "mousePressed", at = @At("RETURN"))
    private void wn$claimInfoPopup(MouseButton button, CallbackInfoReturnable<Boolean> cir) {
        if (!button.isLeft()) return;
        LargeMapScreenAccessor screen = (LargeMapScreenAccessor) largeMap;
        // Only a grab value of exactly 1 continues; 0 or any other value leaves the press alone.
        if (screen.wn$grabbed() != 1) return;

        // The dimension id as a string, together with the chunk coordinates, forms the claim
        // lookup key.
        String dim = largeMap.currentDimension().location().toString();
        // An arithmetic shift floors toward negative infinity: block -1 gives chunk -1 and block
        // 17 gives chunk 1, so negative coordinates land in the right chunk.
        int cx = blockX >> 4;
        int cz = blockZ >> 4;
        WnClientState state = WnClientState.get();
        Optional<UUID> owner = state.ownerAt(dim, cx, cz);
        // For an unclaimed chunk, or an owner id with no nation entry on the client, the method
        // returns with the grab still set, so the map pans normally.
        if (owner.isEmpty()) return;
        Optional<WnClientState.NationEntry> nation = state.nationById(owner.get());
        if (nation.isEmpty()) return;

        screen.wn$setGrabbed(0);   // cancel the pending pan: no map drift
        wn$openPopup(state, nation.get());
    }

    @Unique
    private void wn$openPopup(WnClientState state, WnClientState.NationEntry n) {
        // The relation drives both the label and its colour, and OWN also suppresses the diplomacy
        // entry added further down.
        WnHudOverlay.Rel rel = WnHudOverlay.relOf(state, n.nationId());
        String relLabel = switch (rel) {
            case OWN -> "Home";
            case ALLY -> "Allied";
            case ENEMY -> "Enemy";
            case NEUTRAL -> "Neutral";
        };
        int relColor = switch (rel) {
            case OWN -> 0xFF84B1F0;
            case ALLY -> 0xFF8AC77D;
            case ENEMY -> 0xFFEF8A7D;
            case NEUTRAL -> 0xFF94A0B0;
        };
        // The two top tiers share one shade, and any tier not named here falls back to grey.
        int tierColor = switch (n.tier()) {
            case SUPERPOWER, EMPIRE -> 0xFFBDA3E2;
            case NATION -> 0xFF84B1F0;
            case REGION -> 0xFF8AC77D;
            default -> 0xFF94A0B0;
        };

        List<ContextMenuItem> items = new ArrayList<>();
        // The header row shows the nation name with its colour as an icon, with the alpha bits
        // masked off. It has no action and does not close the menu when clicked.
        items.add(new ContextMenuItem(wn$colored(n.displayName(), 0xFFE7EBF1),
                Color4I.rgb(n.color() & 0xFFFFFF), null).setCloseMenu(false));
        items.add(ContextMenuItem.separator());
        items.add(ContextMenuItem.title(wn$colored("Tier: " + n.tier().displayName(), tierColor)));
        items.add(ContextMenuItem.title(wn$colored("Level " + n.level(), 0xFF94A0B0)));
        items.add(ContextMenuItem.title(wn$colored("Members: " + n.memberCount(), 0xFF94A0B0)));
        items.add(ContextMenuItem.separator());
        items.add(ContextMenuItem.title(wn$colored("Relation: " + relLabel, relColor)));
        // For the player's own nation the menu ends at the relation line.
        if (rel != WnHudOverlay.Rel.OWN) {
            items.add(ContextMenuItem.separator());
            // Manage-relations entry point, reached straight from the map.
            items.add(new ContextMenuItem(Component.literal("Open Diplomacy"), Icons.FRIENDS,
                    btn -> Minecraft.getInstance().setScreen(
                            new DiplomacyScreen(Minecraft.getInstance().screen))));
        }
        ((Widget) (Object) this).getGui().openContextMenu(items);
    }

    @Unique
    private static Component wn$colored(String s, int argb) {
        // Masks ARGB down to 24-bit RGB for TextColor, so 0xFF94A0B0 becomes 0x94A0B0.
        return Component.literal(s).setStyle(
                Style.EMPTY.withColor(TextColor.fromRgb(argb & 0xFFFFFF)));
    }
}
