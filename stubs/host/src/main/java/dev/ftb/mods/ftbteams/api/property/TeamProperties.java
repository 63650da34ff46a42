// Stand-in for FTB Teams' TeamProperties (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;

public final class TeamProperties {
    public static final TeamProperty<String> DISPLAY_NAME = new TeamProperty<>("display_name", "");
    public static final TeamProperty<String> DESCRIPTION = new TeamProperty<>("description", "");
    public static final TeamProperty<Color4I> COLOR = new TeamProperty<>("color", Color4I.rgb(0xFFFFFF));

    private TeamProperties() {
    }
}
