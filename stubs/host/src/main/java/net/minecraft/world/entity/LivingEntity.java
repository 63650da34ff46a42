// Stand-in for Minecraft's LivingEntity (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health, effects and equipment. */
public class LivingEntity extends Entity {
    private float health;
    private final float maxHealth;
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(Level level, UUID uuid, float maxHealth) {
        super(level, uuid);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0f, Math.min(maxHealth, health));
    }

    /**
     * Each call appends another instance and returns true, unlike Minecraft, which merges an
     * effect already active on the entity and may refuse it.
     */
    public boolean addEffect(MobEffectInstance effect) {
        return effects.add(effect);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }
}
