package dev.mivavo.mixin;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MixinMouse {
    @Inject(method = "method_1612", at = @At("HEAD"), cancellable = true)
    private void keepCursorFree(CallbackInfo info) {
        // Cancels only when DONUTHAX_HARNESS is set and the loader reports a development
        // environment; otherwise vanilla runs.
        if (System.getenv("DONUTHAX_HARNESS") == null) return;
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        info.cancel();
    }
}
