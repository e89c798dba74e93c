package dev.mivavo.mixin;

import dev.mivavo.DonutHax;
import dev.mivavo.event.impl.EventPlayerTick;
import dev.mivavo.mixin.accessors.AccessorInput;

import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_744;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public abstract class MixinClientPlayerEntity {
    @Shadow
    public class_744 field_3913;

    // When Baritone drives the input, rebuild the movement vector from the pressed keys
    @Inject(method = "method_6007", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_744;method_3129()V", shift = At.Shift.AFTER))
    private void vanillaMovementVector(CallbackInfo info) {
        // Compared by class name, so Baritone need not be on the classpath; any other input
        // implementation is left untouched.
        if (!field_3913.getClass().getName().equals("baritone.utils.PlayerMovementInput")) return;

        class_10185 keys = field_3913.field_54155;
        // Both or neither key of a pair gives 0, only the first gives 1, only the second gives -1.
        float forward = keys.comp_3159() == keys.comp_3160() ? 0 : keys.comp_3159() ? 1 : -1;
        float sideways = keys.comp_3161() == keys.comp_3162() ? 0 : keys.comp_3161() ? 1 : -1;

        ((AccessorInput) field_3913).setMovementVector(new class_241(sideways, forward).method_35581());
    }

    /**
     * Fires after the tick method has run to its end.
     */
    @Inject(method = "method_5773", at = @At("TAIL"))
    public void tick(CallbackInfo info) {
        DonutHax.eventBus.fire(new EventPlayerTick());
    }

}
