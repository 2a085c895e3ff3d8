// Stands in for the game's class.
package net.minecraft.tags;

public class DamageTypeTags {
    public static final String BYPASSES_INVULNERABILITY = "bypasses_invulnerability";
}
