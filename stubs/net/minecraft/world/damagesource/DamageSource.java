// Stands in for the game's class.
package net.minecraft.world.damagesource;

public record DamageSource(String tag) {
    public boolean is(String tag) {
        return this.tag.equals(tag);
    }
}
