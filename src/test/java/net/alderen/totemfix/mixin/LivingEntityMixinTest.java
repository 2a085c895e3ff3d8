/*
 * Exercises LivingEntityMixin's handlers by invoking them reflectively on one entity: head reports
 * a cancelled death-protection result or null, and gameSaves replays the game's own successful
 * totem save. Tests expect a save to absorb later hits until a baseTick at a lower timer, and
 * bypassing damage never to be saved.
 */
package net.alderen.totemfix.mixin;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.List;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DeathProtection;
import org.junit.Test;
import org.spongepowered.asm.mixin.injection.callback.*;

public class LivingEntityMixinTest {
    private final LivingEntity entity = new LivingEntity();
    private final DamageSource hit = new DamageSource("generic");
    private final ItemStack totem = new ItemStack(new DeathProtection("regeneration"));

    /**
     * Handlers are found by name alone, and entity serves as the receiver because LivingEntity
     * extends the mixin class.
     */
    private void call(String handler, Object... args) throws Exception {
        for (Method method : LivingEntityMixin.class.getDeclaredMethods()) {
            if (method.getName().equals(handler)) {
                method.setAccessible(true);
                method.invoke(entity, args);
            }
        }
    }

    // null where the game's own check goes on
    private Boolean head(DamageSource source) throws Exception {
        CallbackInfoReturnable<Boolean> ci = new CallbackInfoReturnable<>("checkTotemDeathProtection", true);
        call("checkTotemDeathProtection", source, ci);
        return ci.isCancelled() ? ci.getReturnValue() : null;
    }

    private void gameSaves() throws Exception {
        // The returnable carries true, as the game reports after a totem saved the entity,
        // alongside the totem and its component.
        call("onCheckTotemDeathProtection", hit, new CallbackInfoReturnable<>("checkTotemDeathProtection", false, true), totem, totem.deathProtection());
    }

    @Test
    public void saveLastsItsInvulnerabilityWindow() throws Exception {
        entity.invulnerableTime = 20;
        assertNull(head(hit));
        gameSaves();
        assertTrue(head(hit));
        assertEquals(1.0F, entity.health, 0);
        assertEquals(List.of("regeneration"), entity.effects);
        // Lowering the timer from 20 to 10 and ticking should end the window.
        entity.invulnerableTime = 10;
        call("baseTick", new CallbackInfo("baseTick", false));
        assertNull(head(hit));
    }

    @Test
    public void bypassingDamageIsNeverSaved() throws Exception {
        gameSaves();
        assertFalse(head(new DamageSource(DamageTypeTags.BYPASSES_INVULNERABILITY)));
        assertTrue(entity.effects.isEmpty());
    }
}
