package dev.mivavo.mixin;

import dev.mivavo.DonutHax;
import dev.mivavo.extension.BundleModules;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class MixinEntity {
    // Camera
    @Inject(method = "method_5872", at = @At("HEAD"), cancellable = true)
    private void freelookTurn(double deltaX, double deltaY, CallbackInfo info) {
        // Only the client's own player is diverted; every other entity turns as usual.
        if (((Object) this) != DonutHax.mc.field_1724) return;
        BundleModules.Camera camera = DonutHax.moduleManager.getModule(BundleModules.Camera.class);
        // With an active Camera, the mouse delta goes to the module and the entity's own rotation
        // is skipped.
        if (camera != null && camera.isActive()) {
            camera.turn(deltaX, deltaY);
            info.cancel();
        }
    }
}
