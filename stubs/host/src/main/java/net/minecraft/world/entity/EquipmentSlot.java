// Stand-in for Minecraft's EquipmentSlot (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
