package dev.mivavo.mixin.accessors;

import net.minecraft.class_241;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_744.class)
public interface AccessorInput {
    /**
     * Writes field_55868 directly; used to replace the movement vector for Baritone input.
     */
    @Accessor("field_55868")
    void setMovementVector(class_241 vec);
}
