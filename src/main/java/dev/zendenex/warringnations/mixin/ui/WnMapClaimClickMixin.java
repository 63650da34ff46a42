/*
 * Hooks the region map panel's click handling. A left click made while the large map's grab flag
 * is 1 is turned into chunk coordinates and looked up in WnClientState's claim data. For a nation
 * the client knows, the grab is cleared and a context menu is opened. wn$openPopup builds the menu
 * rows from the nation entry and its relation to the player, and wn$colored gives each row its
 * text color.
 */
package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftbchunks.client.gui.RegionMapPanel;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.zendenex.warringnations.client.hud.WnHudOverlay;
import dev.zendenex.warringnations.client.screen.DiplomacyScreen;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.List;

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
 * Click-to-inspect for claimed ground on FTB Chunks' full-screen map.
 * A left click on a chunk claimed by a known nation, while the map holds
 * the mouse grab, releases the grab and opens a context menu showing the
 * nation's name, tier, level, member count and relation, with a link to
 * the diplomacy screen for other nations.
 */
@Mixin(RegionMapPanel.class)
public abstract class WnMapClaimClickMixin {

    @Shadow
    int blockX, blockZ;
    @Shadow
    LargeMapScreen largeMap;

    /**
     * Injected at RETURN, so this runs after the panel has handled the press, and the returned
     * value is left unchanged.
     */
    @Inject(method = "mousePressed", at = @At("RETURN"))
    private void wn$claimInfoPopup(MouseButton button, CallbackInfoReturnable<Boolean> cir) {
        if (!button.isLeft()) return;
        final var state = (LargeMapScreenAccessor) largeMap;
        // Any grab value other than 1 ends the method early, and the map state stays unchanged.
        if (state.wn$grabbed() != 1) return;
        // The dimension key is passed as a string, which is the form ownerAt takes.
        final var dimId = largeMap.currentDimension().location().toString();
        // Shifting right by 4 floors the division by 16, so negative coordinates work: blockX = -1
        // gives cx = -1, and blockX = 35 gives cx = 2.
        final int cx = blockX >> 4, cz = blockZ >> 4;
        final var clientState = WnClientState.get();
        final var owner = clientState.ownerAt(dimId, cx, cz);
        if (owner.isEmpty()) return;
        final var entry = clientState.nationById(owner.get()).orElse(null);
        if (entry == null) return; // owner unknown to the client
        // The grab is cleared only after every check passes, so a click on unclaimed or unknown
        // ground keeps the grab.
        state.wn$setGrabbed(0);
        wn$openPopup(clientState, entry);
    }

    @Unique
    private void wn$openPopup(final WnClientState state, final WnClientState.NationEntry entry) {
        final var rel = WnHudOverlay.relOf(state, entry.nationId());
        final String relText = switch (rel) {
            case OWN -> "Home";
            case ALLY -> "Allied";
            case ENEMY -> "Enemy";
            case NEUTRAL -> "Neutral";
        };
        // These are ARGB constants with a full alpha byte; wn$colored uses only their low 24 bits.
        // The ally and enemy values match the claim tints in WnClaimTintMixin.
        final int relColor = switch (rel) {
            case OWN -> 0xFF84B1F0;
            case ALLY -> 0xFF8AC77D;
            case ENEMY -> 0xFFEF8A7D;
            case NEUTRAL -> 0xFF94A0B0;
        };
        final List<ContextMenuItem> items = new ArrayList<>();
        // For example, 0xFF123456 becomes 0x123456.
        final int rgb = entry.color() & 0x00FFFFFF; // drop the alpha byte
        // The header row has no action, and setCloseMenu(false) keeps the menu open when it is
        // clicked.
        items.add(new ContextMenuItem(wn$colored(entry.displayName(), 0xFFE7EBF1), Color4I.rgb(rgb), null).setCloseMenu(false));
        items.add(ContextMenuItem.separator());
        // The default branch gives grey to any tier not listed.
        items.add(ContextMenuItem.title(wn$colored("Tier: " + entry.tier().displayName(), switch (entry.tier()) {
            case SUPERPOWER, EMPIRE -> 0xFFBDA3E2;
            case NATION -> 0xFF84B1F0;
            case REGION -> 0xFF8AC77D;
            default -> 0xFF94A0B0;
        })));
        items.add(ContextMenuItem.title(wn$colored("Level " + entry.level(), 0xFF94A0B0)));
        items.add(ContextMenuItem.title(wn$colored("Members: " + entry.memberCount(), 0xFF94A0B0)));
        items.add(ContextMenuItem.separator());
        items.add(ContextMenuItem.title(wn$colored("Relation: " + relText, relColor)));
        // The diplomacy link is left out for the player's own nation.
        if (rel != WnHudOverlay.Rel.OWN) {
            items.add(ContextMenuItem.separator());
            // The screen open at click time becomes the diplomacy screen's previous screen.
            items.add(new ContextMenuItem(Component.literal("Open Diplomacy"), Icons.FRIENDS, btn ->
                    Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen))));
        }
        ((Widget) (Object) this).getGui().openContextMenu(items);
    }

    @Unique
    private static Component wn$colored(final String text, final int rgb) {
        // The mask drops the alpha byte, because fromRgb takes a 24-bit RGB value.
        return Component.literal(text).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(rgb & 0xFFFFFF)));
    }
}
