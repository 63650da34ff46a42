// Stand-in for FTB Library's FaceIcon (the host, not shipped with the mod): a player's face.
package dev.ftb.mods.ftblibrary.icon;

import com.mojang.authlib.GameProfile;

public class FaceIcon extends Icon {
    public final GameProfile profile;

    private FaceIcon(GameProfile profile) {
        this.profile = profile;
    }

    public static FaceIcon getFace(GameProfile profile) {
        return new FaceIcon(profile);
    }
}
