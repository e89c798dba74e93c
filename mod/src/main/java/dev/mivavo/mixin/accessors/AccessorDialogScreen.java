package dev.mivavo.mixin.accessors;

import net.minecraft.class_11419;
import net.minecraft.class_11473;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the dialog shown by a dialog screen.
@Mixin(class_11473.class)
public interface AccessorDialogScreen {
    /**
     * Mixin generates this method; the string must match the target field name exactly.
     */
    @Accessor("field_60761")
    class_11419 donuthax$getDialog();
}
