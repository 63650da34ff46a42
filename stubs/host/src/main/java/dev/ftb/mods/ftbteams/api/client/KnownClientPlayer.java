// Stand-in for FTB Teams's KnownClientPlayer (the host, not shipped with the mod): a player the client knows of.
package dev.ftb.mods.ftbteams.api.client;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public record KnownClientPlayer(UUID id, String name, GameProfile profile) {
}
