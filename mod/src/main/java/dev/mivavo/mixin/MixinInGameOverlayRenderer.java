package dev.mivavo.mixin;

import dev.mivavo.DonutHax;
import dev.mivavo.extension.BundleModules;

import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4603;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4603.class)
public abstract class MixinInGameOverlayRenderer {
    /**
     * Both constants mean the same two seconds: 40 ticks at 20 ticks per second.
     */
    @Unique
    private static final int VANILLA_TICKS = 40;
    @Unique
    private static final long VANILLA_NANOS = 2_000_000_000L;

    @Shadow
    private class_1799 field_59972;
    @Shadow
    private int field_59973;
    @Unique
    private long totemStart;

    @Unique
    private static BundleModules.Overlay overlays() {
        BundleModules.Overlay module = DonutHax.moduleManager.getModule(BundleModules.Overlay.class);
        // Null when the module is absent or disabled; each hook then keeps its vanilla value.
        return module != null && module.isEnabled() ? module : null;
    }

    // Fire placement
    @ModifyConstant(method = "method_23070", constant = @Constant(floatValue = -0.3F))
    private static float placeFire(float vanilla) {
        BundleModules.Overlay overlay = overlays();
        // Example: lowering 0.2 with 4 rows gives 0.7 - 0.2 - 0.25 = 0.25 instead of -0.3.
        return overlay == null ? vanilla : 0.7F - overlay.getFireLowering() - overlay.getFireRows() / 16F;
    }

    // Totem pop
    @Inject(method = "method_70938", at = @At("TAIL"))
    private void startTotemClock(class_1799 stack, class_5819 random, CallbackInfo info) {
        totemStart = System.nanoTime();
    }

    @Inject(method = "method_70937", at = @At("HEAD"), cancellable = true)
    private void tickTotem(CallbackInfo info) {
        BundleModules.Overlay overlay = overlays();
        if (overlay == null || field_59972 == null) return;

        // The tick counter is pinned at 40 so it never runs out; only the nanosecond clock ends
        // the animation. Example: speed 2 ends it after 1 s.
        field_59973 = VANILLA_TICKS;
        if (System.nanoTime() - totemStart >= (float) VANILLA_NANOS / overlay.getTotemSpeed()) {
            field_59972 = null;
            field_59973 = 0;
        }
        info.cancel();
    }

    @ModifyVariable(method = "method_70939", at = @At("STORE"), index = 5)
    private float totemProgress(float vanilla) {
        BundleModules.Overlay overlay = overlays();
        if (overlay == null) return vanilla;
        float elapsed = System.nanoTime() - totemStart;
        // Clamped so progress never passes 1 once the scaled time is over.
        return Math.min(1F, elapsed * overlay.getTotemSpeed() / (float) VANILLA_NANOS);
    }

    @Redirect(method = "method_70939", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22905(FFF)V"))
    private void scaleTotem(class_4587 matrices, float x, float y, float z) {
        BundleModules.Overlay overlay = overlays();
        float factor = overlay == null ? 1F : overlay.getTotemSize();
        // One factor on all three axes keeps proportions; a factor of 1 leaves vanilla scaling.
        matrices.method_22905(x * factor, y * factor, z * factor);
    }
}
