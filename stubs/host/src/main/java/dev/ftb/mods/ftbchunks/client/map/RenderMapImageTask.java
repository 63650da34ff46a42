// Stand-in for FTB Chunks's RenderMapImageTask (the host, not shipped with the mod): the task that paints map
// regions, tinting claimed chunks in their team's colour (no map image is painted here).
package dev.ftb.mods.ftbchunks.client.map;

public class RenderMapImageTask {
    public void runMapTask() {
    }
}
