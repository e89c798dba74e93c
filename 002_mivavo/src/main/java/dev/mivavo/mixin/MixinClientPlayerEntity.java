package dev.mivavo.mixin;

import dev.mivavo.DonutHax;
import dev.mivavo.event.impl.EventPlayerTick;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public abstract class MixinClientPlayerEntity {
    /**
     * Runs at TAIL, so EventPlayerTick listeners see the state left after the rest of method_5773
     * for that call.
     */
    @Inject(method = "method_5773", at = @At("TAIL"))
    public void tick(CallbackInfo ci) {
        DonutHax.eventBus.fire(new EventPlayerTick());
    }
}
