package dev.mivavo.mixin;

import dev.mivavo.utility.render.FireTexture;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_7764;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_7764.class)
public abstract class MixinSpriteContents {
    @Shadow
    @Final
    class_2960 field_40536;

    @Shadow
    @Final
    private class_1011 field_40539;

    /**
     * Runs at the end of the constructor so the final id and image are already assigned. Every
     * sprite built this way passes through; any filtering is left to FireTexture.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_2960;Lnet/minecraft/class_7771;Lnet/minecraft/class_1011;Ljava/util/Optional;Ljava/util/List;Ljava/util/Optional;)V", at = @At("TAIL"))
    private void shortenFire(CallbackInfo info) {
        FireTexture.onSpriteLoaded(field_40536, field_40539);
    }
}
