/*
 * Turns every call of class_309's method_22678 into an EventKeyboard on the mod's event bus, built
 * from the input's comp_4795 value and the action code.
 */
package dev.mivavo.mixin;

import dev.mivavo.DonutHax;
import dev.mivavo.event.impl.EventKeyboard;

import net.minecraft.class_11908;
import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class MixinKeyboard {
    /**
     * Fires at HEAD for every key action, before the open screen or the game handles the key.
     */
    @Inject(method = "method_22678", at = @At("HEAD"))
    private void onKey(long window, int action, class_11908 input, CallbackInfo info) {
        // The CallbackInfo is never cancelled, so listeners only observe keys and the screen and
        // game still receive them afterwards.
        DonutHax.eventBus.fire(new EventKeyboard(input.comp_4795(), action));
    }
}
