package dev.mivavo.mixin;

import dev.mivavo.DonutHax;
import dev.mivavo.event.impl.EventPacket;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import net.minecraft.class_2535;
import net.minecraft.class_2596;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2535.class)
public abstract class MixinClientConnection {
    /**
     * Fires just before the packet is handed to its listener, so cancelling Receive drops it
     * before any handler runs.
     */
    @Inject(method = "method_10770", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2535;method_10759(Lnet/minecraft/class_2596;Lnet/minecraft/class_2547;)V", shift = At.Shift.BEFORE), cancellable = true)
    private void onHandlePacket(ChannelHandlerContext context, class_2596<?> packet, CallbackInfo info) {
        EventPacket event = new EventPacket.Receive(packet);
        DonutHax.eventBus.fire(event);
        if (event.isCancelled()) info.cancel();
    }

    /**
     * At HEAD a cancelled Send returns early, so the rest of the send method is skipped for that
     * packet.
     */
    @Inject(at = @At("HEAD"), method = "method_10752", cancellable = true)
    private void onSendPacketHead(class_2596<?> packet, @Nullable ChannelFutureListener callback, CallbackInfo info) {
        EventPacket event = new EventPacket.Send(packet);
        DonutHax.eventBus.fire(event);
        if (event.isCancelled()) info.cancel();
    }

    /**
     * TAIL is reached only when HEAD did not cancel, so Sent fires only for packets that went
     * through.
     */
    @Inject(method = "method_10752", at = @At("TAIL"))
    private void onSendPacketTail(class_2596<?> packet, @Nullable ChannelFutureListener callback, CallbackInfo info) {
        DonutHax.eventBus.fire(new EventPacket.Sent(packet));
    }

}
