/*
 * Adds a "Nation" button to FTB Teams' team screen, and clicking it opens a context menu built
 * from the client-side nation state. The addWidgets hook creates the button and keeps it in a
 * field. The alignWidgets hook then places it near the top-right corner. Each click rebuilds the
 * menu from membership, leadership and permission checks. Each entry either opens a screen whose
 * parent is the current screen, or sends a command through wn$send. Entries that need typed text
 * first go through wn$prompt, which passes the value on only when the edit is accepted.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.icon.ImageIcon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.nationsandwars.client.render.WnBannerRenderer;
import dev.zendenex.nationsandwars.client.screen.BannerPainterScreen;
import dev.zendenex.nationsandwars.client.screen.DiplomacyScreen;
import dev.zendenex.nationsandwars.client.screen.WarDashboardScreen;
import dev.zendenex.nationsandwars.client.screen.WnApplicantsScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationEntryScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationLeaderboardScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationRecordsScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationRolesScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationSettingsScreen;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A "Nation" button on the team screen opens a context menu with the nation actions —
 * Nation Settings, Manage Roles, Rename, Nation Chat, Set Home, Disband, and the diplomacy screen.
 */
@Mixin(MyTeamScreen.class)
public abstract class WnMyTeamScreenMixin {

    /**
     * Null until addWidgets first runs. The alignWidgets hook checks for that before positioning
     * it.
     */
    @Unique private SimpleButton wn$nationButton;

    /**
     * Runs after the screen has added its own widgets, so the button is appended last. Each call
     * replaces the stored button with a new one.
     */
    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$addNationButton(CallbackInfo ci) {
        // The double cast through Object compiles because the mixin class is not a Panel at
        // compile time. At runtime `this` is the MyTeamScreen instance.
        Panel self = (Panel) (Object) this;
        // The icon is chosen once here, so a newly painted banner appears only after the widgets
        // are rebuilt. The click handler ignores which button and mouse button were used.
        wn$nationButton = new SimpleButton(self, Component.literal("Nation"),
                wn$nationButtonIcon(), (btn, mb) -> wn$openNationMenu((BaseScreen) (Object) this));
        self.add(wn$nationButton);
    }

    /** Your nation's custom banner as the button icon (or a blank placeholder without one). */
    @Unique
    private static Icon wn$nationButtonIcon() {
        // The texture key is the own nation id as a string, or "none" when no id is present.
        WnClientState state = WnClientState.get();
        int[] custom = state.ownCustomBanner();
        if (custom != null) {
            return new ImageIcon(WnBannerRenderer.textureFor(
                    state.ownNationId().map(Object::toString).orElse("none"), custom, 16, 32));
        }
        // Without a custom banner, a blank texture of the same 16 by 32 size keeps the button
        // layout unchanged.
        return new ImageIcon(WnBannerRenderer.blank(16, 32));
    }

    @Inject(method = "alignWidgets", at = @At("TAIL"))
    private void wn$alignNationButton(CallbackInfo ci) {
        if (wn$nationButton != null) {
            Widget self = (Widget) (Object) this;
            // Placed 91 units left of the screen's right edge, 3 down, 16 square. For example, a
            // width of 400 gives x = 309.
            wn$nationButton.setPosAndSize(self.width - 91, 3, 16, 16);
        }
    }

    @Unique
    private void wn$openNationMenu(BaseScreen screen) {
        // State is read once per click, so the menu always reflects the state at the moment it
        // opens.
        WnClientState state = WnClientState.get();
        List<ContextMenuItem> items = new ArrayList<>();

        // ---- Always available (nation or not) ----
        items.add(new ContextMenuItem(Component.literal("Leaderboard"), Icons.STAR,
                b -> Minecraft.getInstance().setScreen(new WnNationLeaderboardScreen(
                        Minecraft.getInstance().screen))));
        items.add(new ContextMenuItem(Component.literal("Nation Records"), Icons.TIME,
                b -> Minecraft.getInstance().setScreen(new WnNationRecordsScreen(
                        Minecraft.getInstance().screen))));
        items.add(ContextMenuItem.SEPARATOR);

        // Outside a nation, only Leaderboard, Nation Records and the entry screen are offered. The
        // early return skips every member entry below.
        if (!state.inNation()) {
            items.add(new ContextMenuItem(Component.literal("Nation..."), Icons.GLOBE,
                    b -> Minecraft.getInstance().setScreen(new WnNationEntryScreen(
                            Minecraft.getInstance().screen))));
            screen.openContextMenu(items);
            return;
        }

        // `own` stays null when the nation id is absent or not in the nation list. In that case Go
        // Home and Step Down are hidden.
        boolean leader = state.ownIsLeader();
        WnClientState.NationEntry own = state.ownNationId()
                .flatMap(state::nationById).orElse(null);

        // ---- Everyone in a nation ----
        items.add(new ContextMenuItem(Component.literal("War Room"), Icons.SHIELD,
                b -> Minecraft.getInstance().setScreen(new WarDashboardScreen())));
        if (state.can(NationPermission.MANAGE_DIPLOMACY)) {
            items.add(new ContextMenuItem(Component.literal("Diplomacy"), Icons.FRIENDS,
                    b -> Minecraft.getInstance().setScreen(new DiplomacyScreen(
                            Minecraft.getInstance().screen))));
        }
        items.add(ContextMenuItem.SEPARATOR);
        items.add(new ContextMenuItem(Component.literal("Nation Chat..."), Icons.CHAT,
                b -> wn$prompt("wnnationmsg", "message", "", msg -> {
                    if (!msg.isBlank()) wn$send("nation msg " + msg.trim());
                })));
        // Settings and Manage Roles are listed for every member without a permission check here.
        items.add(new ContextMenuItem(Component.literal("Nation Settings..."), Icons.SETTINGS,
                b -> Minecraft.getInstance().setScreen(new WnNationSettingsScreen(
                        Minecraft.getInstance().screen))));
        if (state.can(NationPermission.MANAGE_SETTINGS)) {
            items.add(new ContextMenuItem(Component.literal("Paint Banner..."), Icons.ART,
                    b -> Minecraft.getInstance().setScreen(new BannerPainterScreen(
                            Minecraft.getInstance().screen))));
        }
        items.add(new ContextMenuItem(Component.literal("Manage Roles..."), Icons.JACKET,
                b -> Minecraft.getInstance().setScreen(new WnNationRolesScreen(
                        Minecraft.getInstance().screen))));
        if (state.can(NationPermission.MANAGE_APPLICANTS)) {
            int pending = state.ownApplicants().size();
            // With 3 pending applicants the label reads "Applications... (3)". With none it has no
            // count.
            String label = "Applications..." + (pending > 0 ? " (" + pending + ")" : "");
            items.add(new ContextMenuItem(Component.literal(label), Icons.PLAYER,
                    b -> Minecraft.getInstance().setScreen(new WnApplicantsScreen(
                            Minecraft.getInstance().screen))));
        }
        items.add(ContextMenuItem.SEPARATOR);
        // Each home entry has its own rule. Set Home needs the permission, Go Home needs a
        // recorded home, and Clear Home is for the leader only.
        if (state.can(NationPermission.SET_HOME)) {
            items.add(new ContextMenuItem(Component.literal("Set Home Here"), Icons.MARKER,
                    b -> wn$send("nation home set")));
        }
        if (own != null && own.hasHome()) {
            items.add(new ContextMenuItem(Component.literal("Go Home"), Icons.MARKER,
                    b -> wn$send("nation home go")));
        }
        if (leader) {
            items.add(new ContextMenuItem(Component.literal("Clear Home"), Icons.CANCEL,
                    b -> wn$send("nation home clear")));
        }
        items.add(ContextMenuItem.SEPARATOR);
        if (leader) {
            // A lone leader (member count 1) gets no Step Down entry, since there is nobody to
            // pass leadership to.
            if (own != null && own.memberCount() > 1) {
                // The yes/no text makes the menu ask for confirmation before the command is sent.
                items.add(new ContextMenuItem(Component.literal("Step Down"), Icons.DOWN,
                        b -> wn$send("nation abdicate"))
                        .setYesNoText(Component.literal(
                                "Step down as leader? Leadership passes to the most senior "
                                        + "remaining member.")));
            }
            items.add(new ContextMenuItem(Component.literal("Rename Nation"), Icons.BOOK,
                    b -> wn$prompt("wnrename", "new_name", state.ownNationName().orElse(""), n -> {
                        if (!n.isBlank()) wn$send("nation rename " + n.trim());
                    })));
            items.add(new ContextMenuItem(Component.literal("Disband Nation"), Icons.BARRIER,
                    b -> wn$send("nation disband"))
                    .setYesNoText(Component.literal("Disband your nation? This cannot be undone.")));
        } else {
            // Non-leaders get Leave instead of Rename and Disband.
            items.add(new ContextMenuItem(Component.literal("Leave Nation"), Icons.CANCEL,
                    b -> wn$send("nation leave"))
                    .setYesNoText(Component.literal("Leave your nation?")));
        }
        screen.openContextMenu(items);
    }

    /** FTBL text prompt: a one-field config group; the value is passed on when the edit is accepted. */
    @Unique
    private static void wn$prompt(String id, String key, String initial, Consumer<String> onResult) {
        // A one-element array lets the setter lambda store the latest edited value. It holds
        // `initial` until the user types.
        String[] holder = {initial};
        // The group's callback receives whether the edit was accepted. On cancel, onResult is
        // never called.
        ConfigGroup group = new ConfigGroup(id, accepted -> {
            if (accepted) onResult.accept(holder[0]);
        });
        // The setter writes each change into the holder. `initial` serves as both the starting
        // value and the default.
        group.addString(key, initial, v -> holder[0] = v, initial);
        // Autoclose closes the edit screen once it is accepted or cancelled.
        new EditConfigScreen(group).setAutoclose(true).openGui();
    }

    @Unique
    private static void wn$send(String command) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player (no world loaded), the command is dropped silently. The command text
        // carries no leading slash.
        if (mc.player != null) mc.player.connection.sendCommand(command);
    }
}
