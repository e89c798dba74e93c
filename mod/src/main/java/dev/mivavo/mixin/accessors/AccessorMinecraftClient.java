package dev.mivavo.mixin.accessors;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_310.class)
public interface AccessorMinecraftClient {
    /**
     * Calls the target methods straight on the client instance; the boolean result is passed
     * through unchanged.
     */
    @Invoker("method_1536")
    boolean attack();

    @Invoker("method_1583")
    void itemUse();
}
