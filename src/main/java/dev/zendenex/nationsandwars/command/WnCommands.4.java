package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyRecord;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.JoinRequestEvents;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationJoinPolicy;
import dev.zendenex.nationsandwars.nation.NationLogEntry;
import dev.zendenex.nationsandwars.nation.NationPermission;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;

public final class WnCommands {
    private final Supplier<WnWorldState> state;
    private boolean wnPrefixed;

    // ---- nation: info, list, joins ----

    private int nationInfoOther(CommandSourceStack source, String name) {
        WnWorldState s = state.get();
        var targetOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (targetOpt.isEmpty()) return 0;
        MutableComponent line = nationInfoText(s, targetOpt.get(), false);
        source.sendSuccess(() -> line, false);
        return 1;
    }

    /**
     * The styled nation summary box. With details it adds ally build access, home, MOTD and treasury;
     * otherwise it shows the public essentials.
     */
    private MutableComponent nationInfoText(WnWorldState s, Nation n, boolean includeDetails) {
        int claims = s.claims().claimCountFor(n.id());
        long allies = s.nations().all().stream()
                .filter(o -> !o.id().equals(n.id()))
                .filter(o -> s.diplomacy().relation(n.id(), o.id()) == RelationState.ALLY)
                .count();
        MutableComponent line = WnChatStyle.header("=== ").append(WnChatStyle.nationName(n))
                .append(WnChatStyle.header(" ===")).append("\n")
                .append(WnChatStyle.field("Tier",
                        n.tier().displayName() + " (troop cap " + n.tier().troopCap() + ")"))
                .append(WnChatStyle.label(" | "))
                .append(WnChatStyle.field("Level", n.level() + " (" + n.xp() + " xp)")).append("\n")
                .append(WnChatStyle.label("Color: "))
                .append(Component.literal(n.color().toHex()).withStyle(st ->
                        st.withColor(n.color().argb() & 0xFFFFFF))).append("\n")
                .append(WnChatStyle.field("Members", n.memberCount())).append(WnChatStyle.label(" | "))
                .append(WnChatStyle.field("Claims", claims + "/" + n.claimCap(s.config())))
                .append(WnChatStyle.label(" | "))
                .append(WnChatStyle.field("Allies", allies)).append("\n")
                .append(WnChatStyle.field("Protected",
                        s.protectedAssets().countFor(n.id()) + "/" + s.config().maxProtectedAssetsPerNation()))
                .append("\n")
                .append(WnChatStyle.field("Joining", n.joinPolicy().displayName()));
        if (includeDetails) {
            line.append("\n").append(WnChatStyle.field("Ally build access", n.allowAllyBuild() ? "on" : "off"))
                .append("\n").append(WnChatStyle.field("Treasury", n.balance()));
        }
        line.append("\n").append(WnChatStyle.field("War record", n.warsWon() + "W - " + n.warsLost() + "L"));
        if (includeDetails) {
            line.append("\n").append(WnChatStyle.field("Home", n.home()
                    .map(h -> h.dimension() + " (" + h.chunkX() + "," + h.chunkZ() + ")")
                    .orElse("none")));
        }
        line.append("\n").append(WnChatStyle.field("Founded",
                WnCommandUtil.formatAgo(System.currentTimeMillis() - n.createdAt())));
        if (includeDetails && !n.motd().isEmpty()) {
            line.append("\n").append(WnChatStyle.field("MOTD", n.motd()));
        }
        if (!n.description().isEmpty()) line.append("\n").append(Component.literal(n.description()));
        return line;
    }

    private int nationList(CommandSourceStack source) {
        WnWorldState s = state.get();
        var all = s.nations().all();
        if (all.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_nations_exist_yet"), false);
            return 0;
        }
        // The viewer's own nation, for the relation tags.
        Optional<NationId> viewer = source.getEntity() instanceof ServerPlayer sp
                ? s.nations().nationIdForPlayer(sp.getUUID())
                : Optional.empty();

        // Sort by claims desc, name asc.
        var sorted = all.stream()
                .sorted(Comparator
                        .comparingInt((Nation n) -> s.claims().claimCountFor(n.id())).reversed()
                        .thenComparing(Nation::name, String.CASE_INSENSITIVE_ORDER))
                .toList();

        MutableComponent msg = WnChatStyle.header("Nations (" + all.size() + "):");
        sorted.stream().limit(25).forEach(n -> {
            MutableComponent defcon = viewer.map(v -> {
                if (v.equals(n.id())) return WnChatStyle.hint(" (you)");
                RelationState r = s.diplomacy().relation(v, n.id());
                return switch (r) {
                    case ALLY  -> Component.literal(" [ally]").withStyle(ChatFormatting.GREEN);
                    case ENEMY -> Component.literal(" [enemy]").withStyle(ChatFormatting.RED);
                    default    -> Component.literal("");
                };
            }).orElse(Component.literal(""));
            msg.append("\n")
               // Click the name to view the full nation summary; dye it the nation's colour.
               .append(clickable(n.name(), "/nation info " + n.name(),
                       TextColor.fromRgb(n.color().argb() & 0xFFFFFF)))
               .append(defcon)
               .append(WnChatStyle.label(" - ")).append(WnChatStyle.value(n.tier().displayName()))
               .append(WnChatStyle.label(", ")).append(WnChatStyle.field("Members", n.memberCount()))
               .append(WnChatStyle.label(", "))
               .append(WnChatStyle.field("Claims", s.claims().claimCountFor(n.id())));
        });
        if (sorted.size() > 25) {
            msg.append(Component.translatable("nationsandwars.msg.cmd.and_s_more", sorted.size() - 25));
        }
        source.sendSuccess(() -> msg, false);
        return 1;
    }

    private int nationRelations(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            var mineOpt = WnCommandUtil.findOwnNationOrFail(source, s, player.getUUID());
            if (mineOpt.isEmpty()) return 0;
            NationId me = mineOpt.get().id();
            List<String> allies = new ArrayList<>();
            List<String> enemies = new ArrayList<>();
            for (Nation other : s.nations().all()) {
                if (other.id().equals(me)) continue;
                RelationState r = s.diplomacy().relation(me, other.id());
                if (r == RelationState.ALLY) allies.add(other.name());
                else if (r == RelationState.ENEMY) enemies.add(other.name());
            }
            allies.sort(String.CASE_INSENSITIVE_ORDER);
            enemies.sort(String.CASE_INSENSITIVE_ORDER);
            String report = "--- " + mineOpt.get().name() + " Relations ---\n"
                    + "Allies: " + (allies.isEmpty() ? "none" : String.join(", ", allies)) + "\n"
                    + "Enemies: " + (enemies.isEmpty() ? "none" : String.join(", ", enemies));
            source.sendSuccess(() -> Component.literal(report), false);
            return 1;
        });
    }

    private int nationPolitics(CommandSourceStack source) {
        WnWorldState s = state.get();
        List<DiplomacyRecord> recent = s.diplomacyHistory().recent(10);
        if (recent.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_diplomatic_changes_recorded_yet"), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("--- Recent Diplomacy ---");
        for (DiplomacyRecord r : recent) {
            sb.append("\n").append(r.summary())
              .append("  (").append(WnCommandUtil.formatAgo(System.currentTimeMillis() - r.changedAt())).append(")");
        }
        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    /** A named nation's (or the player's own) war record. */
    private int nationHistory(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            var nationOpt = name == null
                    ? s.nations().findByPlayer(player.getUUID())
                    : WnCommandUtil.findNation(s, name);
            if (nationOpt.isEmpty()) {
                source.sendFailure(Component.literal(
                        name == null ? "You are not in a nation (try /nation history <name>)." : "Nation not found: " + name));
                return 0;
            }
            Nation n = nationOpt.get();
            var records = s.warHistory().involving(n.id());
            if (records.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_recorded_wars_for_s", n.name()), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- " + n.name() + " War History (" + n.warsWon()
                    + "W-" + n.warsLost() + "L) ---");
            records.stream().limit(10).forEach(r -> {
                String opponent = r.attacker().equals(n.id()) ? r.defenderName() : r.attackerName();
                String result = !r.decisive() ? "draw" : (n.id().equals(r.winner()) ? "won" : "lost");
                sb.append("\nvs ").append(opponent).append(" [").append(r.model()).append("] - ").append(result)
                        .append("  (").append(WnCommandUtil.formatAgo(System.currentTimeMillis() - r.endedAt())).append(")");
            });
            source.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    /** Recent activity in the player's own nation. */
    private int nationLog(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            var nOpt = WnCommandUtil.findOwnNationOrFail(source, s, player.getUUID());
            if (nOpt.isEmpty()) return 0;
            Nation n = nOpt.get();
            List<NationLogEntry> entries = s.nationLog().recent(n.id(), 20);
            if (entries.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_recent_activity_for_s", n.name()), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- " + n.name() + " Activity ---");
            long now = System.currentTimeMillis();
            for (var e : entries) {
                sb.append("\n").append(e.message()).append("  (")
                        .append(WnCommandUtil.formatAgo(now - e.timestamp())).append(")");
            }
            source.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    /**
     * Apply to a nation. {@code open} nations add you instantly; {@code application} nations record a
     * pending request for their leadership; {@code invite-only} nations reject the request entirely.
     */
    private int nationApply(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            if (s.nations().nationIdForPlayer(player.getUUID()).isPresent()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_already_in_a_nation"));
                return 0;
            }
            var targetOpt = WnCommandUtil.findNationOrFail(source, s, name);
            if (targetOpt.isEmpty()) return 0;
            Nation n = targetOpt.get();

            if (n.joinPolicy() == NationJoinPolicy.INVITE_ONLY) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_invite_only_you_can_t_apply", n.name()));
                return 0;
            }
            if (n.joinPolicy() == NationJoinPolicy.OPEN) {
                try {
                    var events = n.addMember(s.nations(), player.getUUID());
                    s.nations().add(n);
                    s.clearPendingJoins(player.getUUID());
                    s.bus().publishAll(events);
                    source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_is_open_you_joined_instantly", n.name()), false);
                    return 1;
                } catch (IllegalStateException ex) {
                    source.sendFailure(Component.literal(ex.getMessage()));
                    return 0;
                }
            }
            // Application-only: record a pending request for the nation's leadership.
            if (!s.joinRequests().add(n.id(), player.getUUID())) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_have_already_applied_to_s", n.name()));
                return 0;
            }
            s.bus().publishAll(List.of(new JoinRequestEvents.Applied(player.getUUID(), n.id())));
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.application_sent_to_s", n.name()), false);
            return 1;
        });
    }

    /**
     * Join a nation directly. {@code application} and {@code invite-only} nations refuse a self-join.
     */
    private int nationJoin(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            if (s.nations().nationIdForPlayer(player.getUUID()).isPresent()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_already_in_a_nation"));
                return 0;
            }
            var targetOpt = WnCommandUtil.findNationOrFail(source, s, name);
            if (targetOpt.isEmpty()) return 0;
            Nation n = targetOpt.get();
            if (n.joinPolicy() == NationJoinPolicy.APPLICATION) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_requires_an_application_use_nation_app", n.name(), n.name(), cmdPrefix()));
                return 0;
            }
            if (n.joinPolicy() == NationJoinPolicy.INVITE_ONLY) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_invite_only", n.name()));
                return 0;
            }
            try {
                var events = n.addMember(s.nations(), player.getUUID());
                s.nations().add(n);
                s.clearPendingJoins(player.getUUID());
                s.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.joined_s", n.name()), false);
                return 1;
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
                return 0;
            }
        });
    }

    private int nationSetJoinPolicy(CommandSourceStack source, String raw) {
        var policy = NationJoinPolicy.parse(raw);
        if (policy == null) {
            source.sendFailure(Component.translatable("nationsandwars.msg.cmd.unknown_join_policy_s_open_application_i", raw));
            return 0;
        }
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, n) -> {
            WnWorldState s = state.get();
            var events = n.setJoinPolicy(policy);
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.join_policy_is_already_s", policy.displayName()));
                return 0;
            }
            s.nations().add(n);
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.join_policy_set_to_s", policy.displayName()), true);
            return 1;
        });
    }

    private int nationSetAllyBuild(CommandSourceStack source, String raw) {
        Boolean enable = parseOnOff(raw);
        if (enable == null) {
            source.sendFailure(Component.translatable("nationsandwars.msg.cmd.use_nation_allybuild_on_off", cmdPrefix()));
            return 0;
        }
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, n) -> {
            WnWorldState s = state.get();
            var events = n.setAllowAllyBuild(enable);
            if (events.isEmpty()) {
                source.sendFailure(Component.literal("Ally build access is already " + (enable ? "enabled" : "disabled") + "."));
                return 0;
            }
            s.nations().add(n);
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.literal("Allied nations can "
                    + (enable ? "now" : "no longer") + " build in your claims."), true);
            return 1;
        });
    }

    /** {@code /nation warvote on|off} - toggles whether war declarations need a member vote. */
    private int nationSetWarVoteRequired(CommandSourceStack source, String raw) {
        Boolean enable = parseOnOff(raw);
        if (enable == null) {
            source.sendFailure(Component.translatable("nationsandwars.msg.cmd.use_nation_warvote_on_off", cmdPrefix()));
            return 0;
        }
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, n) -> {
            WnWorldState s = state.get();
            var events = n.setWarVoteRequired(enable);
            if (events.isEmpty()) {
                source.sendFailure(Component.literal("War-vote governance is already "
                        + (enable ? "enabled" : "disabled") + "."));
                return 0;
            }
            s.nations().add(n);
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.literal(enable
                    ? "Declaring war now requires a member vote (/wn war vote yes|no)."
                    : "Declaring war no longer requires a member vote."), true);
            return 1;
        });
    }

    private static Boolean parseOnOff(String raw) {
        if (raw == null) return null;
        return switch (raw.trim().toLowerCase()) {
            case "on", "true", "yes", "enable", "enabled" -> true;
            case "off", "false", "no", "disable", "disabled" -> false;
            default -> null;
        };
    }

    /** Withdraw a pending application. */
    private int nationUnapply(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            var targetOpt = WnCommandUtil.findNationOrFail(source, s, name);
            if (targetOpt.isEmpty()) return 0;
            if (!s.joinRequests().remove(targetOpt.get().id(), player.getUUID())) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_have_no_pending_application_to_s", targetOpt.get().name()));
                return 0;
            }
            s.bus().publishAll(List.of(new JoinRequestEvents.Resolved(
                    player.getUUID(), targetOpt.get().id(),
                    JoinRequestEvents.Resolved.Outcome.WITHDRAWN)));
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.application_to_s_withdrawn", targetOpt.get().name()), false);
            return 1;
        });
    }

    /**
     * Leadership view of pending applicants with one-click {@code [Recruit]} / {@code [Reject]} buttons.
     * Gated on {@link NationPermission#MANAGE_APPLICANTS}.
     */
    private int nationApplicants(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState s = state.get();
            Set<UUID> applicants = s.joinRequests().applicants(nation.id());
            if (applicants.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_pending_applications"), false);
                return 1;
            }
            MutableComponent msg = WnChatStyle.header("Applications to ").append(WnChatStyle.nationName(nation))
                    .append(WnChatStyle.header(":"));
            for (UUID uuid : applicants) {
                String pname = s.playerNames().get(uuid).orElse(uuid.toString().substring(0, 8));
                msg.append(Component.translatable("nationsandwars.msg.cmd.s", pname))
                        .append(clickable("[Recruit]", "/nation recruit " + pname, ChatFormatting.GREEN))
                        .append(Component.translatable("nationsandwars.msg.cmd.whitespace"))
                        .append(clickable("[Reject]", "/nation reject " + pname, ChatFormatting.RED));
            }
            source.sendSuccess(() -> msg, false);
            return 1;
        });
    }

    /** Build a clickable button component that runs {@code command}. */
    private Component clickable(String label, String command, ChatFormatting color) {
        return clickable(label, command, TextColor.fromLegacyFormat(color));
    }

    private Component clickable(String label, String command, TextColor color) {
        // Commands are written with a bare root; run them under the root prefix in use.
        String run = command.startsWith("/") ? "/" + cmdPrefix() + command.substring(1) : command;
        return Component.literal(label).withStyle(s -> s
                .withColor(color).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, run))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(run))));
    }


    /** The root prefix for suggested commands, depending on {@code wnPrefixed}. */
    private String cmdPrefix() { return WnCommandUtil.cmdPrefix(wnPrefixed); }

}
