package dev.mivavo.mixin;

import dev.mivavo.DonutHax;
import dev.mivavo.event.impl.EventMinecraftTick;
import dev.mivavo.event.impl.EventRenderTick;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MixinMinecraftClient {
    /**
     * Both fire at HEAD, so listeners run before the vanilla work of that same tick or frame.
     */
    @Inject(method = "method_1574", at = @At("HEAD"))
    public void onTick(CallbackInfo info) {
        DonutHax.eventBus.fire(new EventMinecraftTick());
    }

    @Inject(method = "method_1523", at = @At("HEAD"))
    public void onRender(boolean tick, CallbackInfo ci) {
        DonutHax.eventBus.fire(new EventRenderTick());
    }
}
