// Stands in for the game's class, with LivingEntityMixin woven in.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.alderen.totemfix.mixin.LivingEntityMixin;

public class LivingEntity extends LivingEntityMixin {
    public int invulnerableTime;
    public float health;
    public final List<String> effects = new ArrayList<>();

    public void setHealth(float health) {
        this.health = health;
    }
}
