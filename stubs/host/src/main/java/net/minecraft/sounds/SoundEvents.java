// Stand-in for Minecraft's SoundEvents (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = new SoundEvent("minecraft:block.anvil.land");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("minecraft:entity.experience_orb.pickup");
    private static final SoundEvent RAID_HORN_EVENT = new SoundEvent("minecraft:event.raid.horn");
    public static final Holder<SoundEvent> RAID_HORN = () -> RAID_HORN_EVENT;

    private SoundEvents() {
    }
}
