/*
 * Adds a nation button to FTB's "My Team" screen and builds the nation context menu behind it. The
 * addWidgets hook creates the button and stores it in wn$nationButton, and the alignWidgets hook
 * positions it from that field. Each click rebuilds the menu from the current WnClientState, so
 * entries reflect membership, permissions, leadership and home status at click time. Menu actions
 * do one of three things: open a nation screen parented to the screen that is current at click
 * time, send a command string through WnClientCommand, or collect text through wn$prompt and then
 * send a command.
 */
package dev.zendenex.warringnations.mixin.ui;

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
import dev.zendenex.warringnations.client.WnClientCommand;
import dev.zendenex.warringnations.client.render.WnBannerRenderer;
import dev.zendenex.warringnations.client.screen.BannerPainterScreen;
import dev.zendenex.warringnations.client.screen.DiplomacyScreen;
import dev.zendenex.warringnations.client.screen.WarDashboardScreen;
import dev.zendenex.warringnations.client.screen.WnApplicantsScreen;
import dev.zendenex.warringnations.client.screen.WnNationEntryScreen;
import dev.zendenex.warringnations.client.screen.WnNationLeaderboardScreen;
import dev.zendenex.warringnations.client.screen.WnNationRecordsScreen;
import dev.zendenex.warringnations.client.screen.WnNationRolesScreen;
import dev.zendenex.warringnations.client.screen.WnNationSettingsScreen;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientState;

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
 * Adds a WN nation menu button to FTB's "My Team" screen. Clicking it opens
 * a context menu with options to open the various nation screens. Shown for
 * every player; the menu itself adapts.
 */
@Mixin(value = MyTeamScreen.class)
public abstract class WnMyTeamScreenMixin {

    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$addNationButton(CallbackInfo ci) {
        // The mixin class is not declared as a Panel, so the cast goes through Object; it relies
        // on the target screen being a Panel and a BaseScreen at runtime.
        Panel self = (Panel) (Object) this;
        // A new button replaces the stored one on every addWidgets pass, and its icon is computed
        // at that moment. A banner change therefore shows up the next time the screen rebuilds its
        // widgets.
        wn$nationButton = new SimpleButton(self,
                Component.literal("Nation"), wn$nationButtonIcon(),
                (b, mb) -> wn$openNationMenu((BaseScreen) (Object) this));
        self.add(wn$nationButton);
    }

    /** The nation's rendered custom banner, or a blank tile for players
     *  without one. */
    @Unique
    private static Icon wn$nationButtonIcon() {
        // Without banner pixels the button gets a blank tile of the same 16 by 32 size, so its
        // icon keeps one shape either way.
        WnClientState st = WnClientState.get();
        int[] pixels = st.ownCustomBanner();
        // The texture is keyed by the nation id's string, or by "none" when pixels exist but no
        // own nation id does.
        ResourceLocation tex = pixels != null
                ? WnBannerRenderer.textureFor(st.ownNationId().map(Object::toString).orElse("none"),
                        pixels, 16, 32)
                : WnBannerRenderer.blank(16, 32);
        return new ImageIcon(tex);
    }

    /** Keep the button at the panel's top-right area after resizes. */
    @Inject(method = "alignWidgets", at = @At("TAIL"))
    private void wn$alignNationButton(CallbackInfo ci) {
        if (wn$nationButton != null) {
            Widget self = (Widget) (Object) this;
            // The button is placed 91 pixels left of the panel's right edge, 3 down, at 16 by 16;
            // a panel 300 wide puts it at x 209. The null check covers an alignWidgets call before
            // addWidgets has set the field.
            wn$nationButton.setPosAndSize(self.width - 65 - 26, 3, 16, 16);
        }
    }

    /**
     * This field is written by wn$addNationButton and read by wn$alignNationButton; it is null
     * until the first addWidgets pass.
     */
    @Unique
    private SimpleButton wn$nationButton;

    @Unique
    private void wn$openNationMenu(BaseScreen parent) {
        WnClientState st = WnClientState.get();
        List<ContextMenuItem> menu = new ArrayList<>();

        // Leaderboard and Nation Records appear for every player, whether or not they are in a
        // nation.
        menu.add(new ContextMenuItem(Component.literal("Leaderboard"), Icons.STAR,
                (b) -> Minecraft.getInstance().setScreen(new WnNationLeaderboardScreen(Minecraft.getInstance().screen))));
        menu.add(new ContextMenuItem(Component.literal("Nation Records"), Icons.TIME,
                (b) -> Minecraft.getInstance().setScreen(new WnNationRecordsScreen(Minecraft.getInstance().screen))));
        menu.add(ContextMenuItem.SEPARATOR);

        // Players outside a nation get the two shared entries, a separator and the entry screen,
        // then the method returns before any nation state is read.
        if (!st.inNation()) {
            // Players without a nation only get the entry screen.
            menu.add(new ContextMenuItem(Component.literal("Nation..."), Icons.GLOBE,
                    (b) -> Minecraft.getInstance().setScreen(new WnNationEntryScreen(Minecraft.getInstance().screen))));
            parent.openContextMenu(menu);
            return;
        }

        boolean isLeader = st.ownIsLeader();
        // own is null when there is no own nation id or that id has no known nation entry. Only
        // the home and step-down checks depend on it, and both test for null.
        WnClientState.NationEntry own = st.ownNationId().flatMap(st::nationById).orElse(null);

        menu.add(new ContextMenuItem(Component.literal("War Room"), Icons.SHIELD,
                (b) -> Minecraft.getInstance().setScreen(new WarDashboardScreen(Minecraft.getInstance().screen))));
        if (st.can(NationPermission.MANAGE_DIPLOMACY)) {
            menu.add(new ContextMenuItem(Component.literal("Diplomacy"), Icons.FRIENDS,
                    (b) -> Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen))));
        }
        menu.add(ContextMenuItem.SEPARATOR);
        // The chat entry sends nothing for a blank message and trims other text before sending it.
        menu.add(new ContextMenuItem(Component.literal("Nation Chat..."), Icons.CHAT, (b) ->
                wn$prompt("wnnationmsg", "message", "", msg -> {
                    if (!msg.isBlank()) WnClientCommand.send("nation msg " + msg.trim());
                })));
        menu.add(new ContextMenuItem(Component.literal("Nation Settings..."), Icons.SETTINGS,
                (b) -> Minecraft.getInstance().setScreen(new WnNationSettingsScreen(Minecraft.getInstance().screen))));
        if (st.can(NationPermission.MANAGE_SETTINGS)) {
            menu.add(new ContextMenuItem(Component.literal("Paint Banner..."), Icons.ART,
                    (b) -> Minecraft.getInstance().setScreen(new BannerPainterScreen(Minecraft.getInstance().screen))));
        }
        menu.add(new ContextMenuItem(Component.literal("Manage Roles..."), Icons.JACKET,
                (b) -> Minecraft.getInstance().setScreen(new WnNationRolesScreen(Minecraft.getInstance().screen))));
        if (st.can(NationPermission.MANAGE_APPLICANTS)) {
            // The pending count is appended only when it is positive. For example, 3 applicants
            // gives "Applications... (3)" and 0 gives "Applications...".
            int pending = st.ownApplicants().size();
            String label = "Applications..." + (pending > 0 ? " (" + pending + ")" : "");
            menu.add(new ContextMenuItem(Component.literal(label), Icons.PLAYER,
                    (b) -> Minecraft.getInstance().setScreen(new WnApplicantsScreen(Minecraft.getInstance().screen))));
        }
        menu.add(ContextMenuItem.SEPARATOR);
        if (st.can(NationPermission.SET_HOME)) {
            menu.add(new ContextMenuItem(Component.literal("Set Home Here"), Icons.MARKER,
                    (b) -> WnClientCommand.send("nation home set")));
        }
        // Go Home is shown to any member whose nation reports a home, with no permission check.
        if (own != null && own.hasHome()) {
            menu.add(new ContextMenuItem(Component.literal("Go Home"), Icons.MARKER,
                    (b) -> WnClientCommand.send("nation home go")));
        }
        // Clear Home depends on leadership, not on SET_HOME, so a member with SET_HOME may see Set
        // Home but not Clear Home.
        if (isLeader) {
            menu.add(new ContextMenuItem(Component.literal("Clear Home"), Icons.CANCEL,
                    (b) -> WnClientCommand.send("nation home clear")));
        }
        menu.add(ContextMenuItem.SEPARATOR);

        // Step Down is offered only when someone else remains, that is when memberCount exceeds 1.
        // Step Down and Disband both ask for confirmation through setYesNoText.
        if (isLeader) {
            // Leaders get no "Leave" option; they can step down (when others remain),
            // rename, or disband instead.
            if (own != null && own.memberCount() > 1) {
                menu.add(new ContextMenuItem(Component.literal("Step Down"), Icons.DOWN,
                        (b) -> WnClientCommand.send("nation abdicate"))
                        .setYesNoText(Component.literal("Step down as leader? Leadership passes to the most senior remaining member.")));
            }
            // The rename prompt starts with the current nation name, or with an empty field if the
            // name is unknown.
            menu.add(new ContextMenuItem(Component.literal("Rename Nation"), Icons.BOOK,
                    (b) -> wn$prompt("wnrename", "new_name", st.ownNationName().orElse(""), n -> {
                            if (!n.isBlank()) WnClientCommand.send("nation rename " + n.trim());
                        })));
            menu.add(new ContextMenuItem(Component.literal("Disband Nation"), Icons.BARRIER,
                    (b) -> WnClientCommand.send("nation disband"))
                    .setYesNoText(Component.literal("Disband your nation? This cannot be undone.")));
        } else {
            menu.add(new ContextMenuItem(Component.literal("Leave Nation"), Icons.CANCEL,
                    (b) -> WnClientCommand.send("nation leave"))
                    .setYesNoText(Component.literal("Leave your nation?")));
        }
        parent.openContextMenu(menu);
    }

    /** Shows a one-field text-input config screen; applies the typed value if
     *  the user accepts. Used for nation chat and rename. */
    @Unique
    private static void wn$prompt(String id, String field, String initial,
                                  Consumer<String> onSave) {
        // A lambda cannot assign a local variable, so a one-slot array carries the typed value
        // from the field's setter to the accept callback. If the user never edits the field, the
        // initial value is what gets passed on.
        final String[] holder = {initial};
        // The callback does nothing when the screen closes without acceptance.
        ConfigGroup g = new ConfigGroup(id, accepted -> {
            if (accepted) onSave.accept(holder[0]);
        });
        // The field starts at initial and resets to initial as its default; each edit updates
        // holder[0].
        g.addString(field, initial, v -> holder[0] = v, initial);
        // Autoclose is set so the config screen closes itself once it is accepted.
        new EditConfigScreen(g).setAutoclose(true).openGui();
    }
}
