package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.WnEconomyBridge;
import dev.zendenex.nationsandwars.bounty.Bounty;
import dev.zendenex.nationsandwars.bounty.BountyEvents;
import dev.zendenex.nationsandwars.nation.JoinRequestEvents;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationColor;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationTags;
import dev.zendenex.nationsandwars.network.BannerPackets;
import dev.zendenex.nationsandwars.network.WnSyncPacket;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class WnCommands {
    private final Supplier<WnWorldState> state;

    private int nationRecruit(CommandSourceStack source, String targetName) {
        return withPermission(source, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<UUID> targetId = resolveApplicant(source, state, nation, targetName);
            if (targetId.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_has_not_applied_to_your_nation", targetName));
                return 0;
            }
            UUID uuid = targetId.get();
            if (state.nations().nationIdForPlayer(uuid).isPresent()) {
                state.joinRequests().removePlayer(uuid);
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_already_in_a_nation", targetName));
                return 0;
            }
            try {
                var events = nation.addMember(state.nations(), uuid);
                state.nations().add(nation);
                state.clearPendingJoins(uuid);
                state.bus().publishAll(events);
                state.bus().publishAll(List.of(new JoinRequestEvents.Resolved(uuid, nation.id(), JoinRequestEvents.Resolved.Outcome.ACCEPTED)));
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_recruited_into_s", targetName, nation.name()), true);
            } catch (IllegalStateException ex) {
                source.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int nationReject(CommandSourceStack source, String targetName) {
        return withPermission(source, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<UUID> targetId = resolveApplicant(source, state, nation, targetName);
            if (targetId.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_has_not_applied_to_your_nation", targetName));
                return 0;
            }
            state.joinRequests().remove(nation.id(), targetId.get());
            state.bus().publishAll(List.of(new JoinRequestEvents.Resolved(targetId.get(), nation.id(), JoinRequestEvents.Resolved.Outcome.REJECTED)));
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_s_application_rejected", targetName), true);
            return 1;
        });
    }

    private static Optional<UUID> resolveApplicant(
            CommandSourceStack source, WnWorldState state, Nation nation, String targetName
    ) {
        Set<UUID> applicants = state.joinRequests().applicants(nation.id());
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(targetName);
        if (online != null && applicants.contains(online.getUUID())) {
            return Optional.of(online.getUUID());
        }
        for (UUID applicant : applicants) {
            if (state.playerNames().get(applicant)
                    .map(name -> name.equalsIgnoreCase(targetName)).orElse(false)) {
                return Optional.of(applicant);
            }
        }
        return Optional.empty();
    }

    private int nationMsg(CommandSourceStack source, String message) {
        return withPlayer(source, player -> {
            var nationOpt = WnCommandUtil.findOwnNationOrFail(source, this.state.get(), player.getUUID());
            if (nationOpt.isEmpty()) return 0;
            Nation nation = nationOpt.get();
            // strip control characters and section signs
            String sanitized = message.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "").trim();
            if (sanitized.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.message_is_empty"));
                return 0;
            }
            if (sanitized.length() > 256) sanitized = sanitized.substring(0, 256);
            String text = player.getName().getString() + ": " + sanitized;
            MutableComponent toSend = Component.translatable("nationsandwars.msg.cmd.s_2", nation.name())
                    .withStyle(s -> s.withColor(TextColor.fromRgb(nation.color().argb() & 0xFFFFFF)))
                    .append(Component.literal(text).withStyle(ChatFormatting.GRAY));
            int delivered = 0;
            for (NationMember member : nation.members()) {
                ServerPlayer online = source.getServer().getPlayerList().getPlayer(member.playerId());
                if (online != null) {
                    online.sendSystemMessage(toSend);
                    delivered++;
                }
            }
            return delivered;
        });
    }

    // -------- /nation roster --------

    private int nationRoster(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<Nation> nationOpt = name == null
                    ? state.nations().findByPlayer(player.getUUID())
                    : WnCommandUtil.findNation(state, name);
            if (nationOpt.isEmpty()) {
                source.sendFailure(Component.literal(name == null
                        ? "You are not in a nation (try /nation roster <name>)."
                        : "Nation not found: " + name));
                return 0;
            }
            Nation nation = nationOpt.get();
            MutableComponent out = WnChatStyle.header("--- ")
                    .append(WnChatStyle.nationName(nation))
                    .append(WnChatStyle.header(" Roster ---"));

            nation.members().stream()
                    .sorted(Comparator.comparingInt((NationMember m) -> nation.rankOf(m.playerId()))
                            .thenComparing(m -> state.playerNames().get(m.playerId()).orElse(""), String.CASE_INSENSITIVE_ORDER))
                    .forEach(member -> {
                        ServerPlayer online = source.getServer().getPlayerList().getPlayer(member.playerId());
                        String memberName = online != null
                                ? online.getName().getString()
                                : state.playerNames().get(member.playerId()).orElse(member.playerId().toString().substring(0, 8));
                        MutableComponent presence = online != null
                                ? WnChatStyle.success(" (online)")
                                : state.playerNames().entry(member.playerId())
                                .filter(e -> e.lastSeen() > 0L)
                                .map(e -> WnChatStyle.hint(" (last seen " + WnCommandUtil.formatAgo(System.currentTimeMillis() - e.lastSeen()) + ")"))
                                .orElse(Component.literal(""));
                        String joined = member.joinedAt() > 0L
                                ? " - joined " + WnCommandUtil.formatAgo(System.currentTimeMillis() - member.joinedAt())
                                : "";
                        String roleName = member.isLeader()
                                ? "LEADER"
                                : nation.customRoleOf(member.playerId())
                                .map(r -> r.name().toUpperCase())
                                .orElse("?");
                        out.append("\n").append(WnChatStyle.label("[" + roleName + "] "))
                                .append(WnChatStyle.value(memberName))
                                .append(presence)
                                .append(WnChatStyle.hint(joined));
                    });
            source.sendSuccess(() -> out, false);
            return 1;
        });
    }

    private int nationBannerOpen(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            BannerPackets.sendOpen(player);
            return 1;
        });
    }

    private int nationBannerClear(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState state = this.state.get();
            var events = nation.setCustomBanner(null);
            state.nations().add(nation);
            state.bus().publishAll(events);
            WnSyncPacket.broadcast(player.server.getPlayerList().getPlayers(), player.server, state);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_banner_cleared_using_template"), true);
            return 1;
        });
    }

    private int nationSetTag(CommandSourceStack source, String tag) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState state = this.state.get();
            if (tag.isEmpty()) {
                var events = nation.setTag("");
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("nationsandwars.msg.cmd.nation_tag_is_already_cleared"));
                    return 0;
                }
                state.nations().add(nation);
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_tag_cleared"), true);
                return 1;
            }
            String denial = NationTags.validate(tag);
            if (denial != null) {
                source.sendFailure(Component.literal(denial));
                return 0;
            }
            String normalized = NationTags.normalise(tag);
            var events = nation.setTag(normalized);
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.nation_tag_is_already_s", normalized));
                return 0;
            }
            state.nations().add(nation);
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_tag_set_to_s", normalized), true);
            return 1;
        });
    }

    private int nationColor(CommandSourceStack source, String hex) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState state = this.state.get();
            try {
                NationColor parsed = NationColor.fromHex(hex);
                var events = nation.setColor(parsed);
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("nationsandwars.msg.cmd.nation_color_is_already_s", parsed.toHex()));
                    return 0;
                }
                state.nations().add(nation);
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_color_set_to_s", parsed.toHex()), true);
            } catch (IllegalArgumentException ex) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.invalid_color_s_expected_rrggbb_or_rrggb", hex));
            }
            return 1;
        });
    }

    private int nationDescription(CommandSourceStack source, String text) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState state = this.state.get();
            var events = nation.setDescription(text);
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.description_unchanged"));
                return 0;
            }
            state.nations().add(nation);
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_description_updated"), true);
            return 1;
        });
    }

    private int nationSetMotd(CommandSourceStack source, String motd) {
        return withPermission(source, NationPermission.SET_MOTD, (player, nation) -> {
            WnWorldState state = this.state.get();
            var events = nation.setMotd(motd);
            if (events.isEmpty()) {
                source.sendFailure(Component.literal(motd.isEmpty() ? "No MOTD was set." : "MOTD unchanged."));
                return 0;
            }
            state.nations().add(nation);
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.literal(motd.isEmpty() ? "Nation MOTD cleared." : "Nation MOTD updated."), false);
            return 1;
        });
    }

    private int treasuryDeposit(CommandSourceStack source, long amount) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            if (!state.config().economyEnabled()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.economy_features_are_disabled_on_this_se"));
                return 0;
            }
            var nationOpt = WnCommandUtil.findOwnNationOrFail(source, state, player.getUUID());
            if (nationOpt.isEmpty()) return 0;
            WnEconomyBridge bridge = WnEconomyBridge.Holder.get();
            if (!bridge.available()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_player_economy_mod_is_installed_on_th"));
                return 0;
            }
            Nation nation = nationOpt.get();
            MinecraftServer server = source.getServer();
            bridge.tryWithdrawFromWallet(player.getUUID(), amount).thenAccept(success -> server.execute(() -> {
                if (!success) {
                    player.sendSystemMessage(Component.translatable("nationsandwars.msg.cmd.you_don_t_have_s_in_your_wallet", amount));
                    return;
                }
                state.bus().publishAll(nation.addBalance(amount));
                state.nations().add(nation);
                player.sendSystemMessage(Component.translatable("nationsandwars.msg.cmd.deposited_s_into_s_s_treasury", amount, nation.name()));
            }));
            return 1;
        });
    }

    private int treasuryWithdraw(CommandSourceStack source, long amount) {
        return withPermission(source, NationPermission.ACCESS_ADMIN_CHEST, (player, nation) -> {
            WnWorldState state = this.state.get();
            if (!state.config().economyEnabled()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.economy_features_are_disabled_on_this_se"));
                return 0;
            }
            WnEconomyBridge bridge = WnEconomyBridge.Holder.get();
            if (!bridge.available()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_player_economy_mod_is_installed_on_th"));
                return 0;
            }
            if (!nation.canAfford(amount)) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.treasury_doesn_t_have_s_has_s", amount, nation.balance()));
                return 0;
            }
            var events = nation.addBalance(-amount);
            state.nations().add(nation);
            state.bus().publishAll(events);
            MinecraftServer server = source.getServer();
            bridge.depositToWallet(player.getUUID(), amount).thenAccept(success -> server.execute(() -> {
                if (success) {
                    player.sendSystemMessage(Component.translatable("nationsandwars.msg.cmd.withdrew_s_from_s_s_treasury", amount, nation.name()));
                } else {
                    // put the money back into the treasury
                    state.bus().publishAll(nation.addBalance(amount));
                    state.nations().add(nation);
                    player.sendSystemMessage(Component.translatable("nationsandwars.msg.cmd.withdrawal_failed_economy_mod_error_your"));
                }
            }));
            return 1;
        });
    }

    private int bountyPost(CommandSourceStack source, String targetName, long amount) {
        return withPermission(source, NationPermission.ACCESS_ADMIN_CHEST, (player, nation) -> {
            WnWorldState state = this.state.get();
            if (!state.config().economyEnabled()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.economy_features_are_disabled_on_this_se"));
                return 0;
            }
            if (!WnEconomyBridge.Holder.get().available()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.bounty_payouts_need_a_player_economy_mod"));
                return 0;
            }
            Optional<UUID> targetOpt = resolvePlayerIdByName(source, targetName);
            if (targetOpt.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.unknown_player_s", targetName));
                return 0;
            }
            if (targetOpt.get().equals(player.getUUID())) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_post_a_bounty_on_yourself"));
                return 0;
            }
            if (!nation.canAfford(amount)) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_s_treasury_needs_s_to_post_t", amount, nation.balance()));
                return 0;
            }
            state.bus().publishAll(nation.addBalance(-amount));
            state.nations().add(nation);
            var events = state.bounties().post(targetOpt.get(), nation.id(), amount, System.currentTimeMillis());
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_has_posted_a_s_bounty_on_s", nation.name(), amount, targetName), true);
            return 1;
        });
    }

    private int bountyCancel(CommandSourceStack source, String targetName) {
        return withPermission(source, NationPermission.ACCESS_ADMIN_CHEST, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<UUID> targetOpt = resolvePlayerIdByName(source, targetName);
            if (targetOpt.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.unknown_player_s", targetName));
                return 0;
            }
            List<Bounty> cancelled = state.bounties().cancel(targetOpt.get(), nation.id());
            if (cancelled.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_has_no_bounty_posted_on_s", targetName));
                return 0;
            }
            long refund = cancelled.stream().mapToLong(Bounty::amount).sum();
            state.bus().publishAll(nation.addBalance(refund));
            state.nations().add(nation);
            state.bus().publishAll(List.of(new BountyEvents.Cancelled(targetOpt.get(), nation.id(), refund)));
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.bounty_on_s_cancelled_s_refunded_to_s_s", targetName, refund, nation.name()), true);
            return 1;
        });
    }

    private int bountyList(CommandSourceStack source) {
        WnWorldState state = this.state.get();
        Map<UUID, List<Bounty>> all = state.bounties().all();
        if (all.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_active_bounties"), false);
            return 1;
        }
        MutableComponent out = WnChatStyle.header("=== Active Bounties ===");
        all.forEach((targetId, list) -> {
            long total = list.stream().mapToLong(Bounty::amount).sum();
            String name = state.playerNames().get(targetId).orElse(targetId.toString());
            out.append("\n").append(WnChatStyle.value(name)).append(WnChatStyle.label(": "))
                    .append(WnChatStyle.value(total)).append(WnChatStyle.label(" (")).append(WnChatStyle.value(list.size()))
                    .append(WnChatStyle.label(" bounty(ies))"));
        });
        source.sendSuccess(() -> out, false);
        return 1;
    }

    private int bountyListFor(CommandSourceStack source, String targetName) {
        WnWorldState state = this.state.get();
        Optional<UUID> targetId = resolvePlayerIdByName(source, targetName);
        if (targetId.isEmpty()) {
            source.sendFailure(Component.translatable("nationsandwars.msg.cmd.unknown_player_s", targetName));
            return 0;
        }
        List<Bounty> bounties = state.bounties().on(targetId.get());
        if (bounties.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_active_bounties_on_s", targetName), false);
            return 1;
        }
        MutableComponent out = WnChatStyle.header("=== Bounties on " + targetName + " ===");
        for (Bounty b : bounties) {
            String posterName = state.nations().findById(b.posterNation()).map(Nation::name).orElse("Unknown");
            out.append("\n").append(WnChatStyle.value(b.amount())).append(WnChatStyle.label(" posted by ")).append(WnChatStyle.value(posterName));
        }
        source.sendSuccess(() -> out, false);
        return 1;
    }

    private Optional<UUID> resolvePlayerIdByName(CommandSourceStack source, String name) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
        if (online != null) return Optional.of(online.getUUID());
        WnWorldState state = this.state.get();
        if (state == null) return Optional.empty();
        for (var entry : state.playerNames().entries().entrySet()) {
            if (entry.getValue().name().equalsIgnoreCase(name)) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    // -------- /nation role --------

    private int roleList(CommandSourceStack source) {
        return withPlayer(source, player -> {
            var nationOpt = WnCommandUtil.findOwnNationOrFail(source, this.state.get(), player.getUUID());
            if (nationOpt.isEmpty()) return 0;
            Nation nation = nationOpt.get();

            StringBuilder out = new StringBuilder("=== Roles: " + nation.name() + " ===");
            out.append("\n[1] Leader - every permission (fixed, cannot be edited)");

            List<NationCustomRole> list = nation.roles().list();
            for (int i = 0; i < list.size(); i++) {
                NationCustomRole r = list.get(i);
                String perms = r.permissions().isEmpty()
                        ? "(none)"
                        : r.permissions().stream().map(WnCommands::prettyPerm).sorted().collect(Collectors.joining(", "));
                out.append("\n[").append(i + 2).append("] ").append(r.name())
                        .append(" ").append(new NationColor(r.color()).toHex()).append(": ").append(perms);
            }
            out.append("\n(Manage with /nation role create|rename|delete|grant|revoke|moveup|movedown|assign|color)");
            String result = out.toString();
            source.sendSuccess(() -> Component.literal(result), false);
            return 1;
        });
    }
}
