// Stands in for the game's class.
package net.minecraft.world.item;

import net.minecraft.world.item.component.DeathProtection;

public record ItemStack(DeathProtection deathProtection) {
    public ItemStack copy() {
        return new ItemStack(deathProtection);
    }
}
