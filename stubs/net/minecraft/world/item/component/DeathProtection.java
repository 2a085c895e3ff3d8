// Stands in for the game's class.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record DeathProtection(String effect) {
    public void applyEffects(ItemStack stack, LivingEntity entity) {
        entity.effects.add(effect);
    }
}
