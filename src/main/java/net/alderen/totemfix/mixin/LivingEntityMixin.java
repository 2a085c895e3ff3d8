/*
 * Lets a death-protection item that has just saved this entity save it again, for free, while the
 * entity is still in its invulnerability window. After a successful check, the RETURN hook keeps a
 * copy of the item and its protection. The HEAD hook replays them on later checks. The tick hook
 * forgets them once invulnerableTime falls to 10 or below.
 */
package net.alderen.totemfix.mixin;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DeathProtection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(LivingEntity.class)
public class LivingEntityMixin {

    /**
     * Written and cleared together with savedProtection; non-null only after a successful check in
     * the current window.
     */
    @Unique
    private ItemStack savedProtectionItem;

    @Unique
    private DeathProtection savedProtection;

    @Inject(method = "baseTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;isDeadOrDying()Z"))
    private void baseTick(CallbackInfo ci) {
        LivingEntity livingEntity = (LivingEntity) (Object) this;
        // Forget the remembered protection once the invulnerability window has mostly run out
        if (livingEntity.invulnerableTime <= 10) {
            savedProtectionItem = null;
            savedProtection = null;
        }
    }

    @Inject(at = @At("HEAD"), method = "checkTotemDeathProtection", cancellable = true)
    private void checkTotemDeathProtection(DamageSource killingDamage, CallbackInfoReturnable<Boolean> ci) {
        // Such damage is never survived, whether or not a protection is saved.
        if (killingDamage.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            ci.setReturnValue(false);
        } else if (savedProtection != null) {
            LivingEntity livingEntity = (LivingEntity) (Object) this;
            // Setting a return value cancels the original check, so no item is used for the
            // replay.
            livingEntity.setHealth(1.0F);
            savedProtection.applyEffects(savedProtectionItem, livingEntity);
            ci.setReturnValue(true);
        }
    }

    @Inject(method = "checkTotemDeathProtection",
            at = @At("RETURN"),
            locals = LocalCapture.CAPTURE_FAILSOFT)
    private void onCheckTotemDeathProtection(DamageSource killingDamage, CallbackInfoReturnable<Boolean> cir, ItemStack protectionItem, DeathProtection protection) {
        // The null checks keep later rescues in the same window from overwriting the first one.
        if (cir.getReturnValue() && savedProtectionItem == null && savedProtection == null){
            // Copied so later changes to the used stack do not alter what is replayed.
            savedProtectionItem = protectionItem.copy();
            savedProtection = protection;
        }
    }
}
