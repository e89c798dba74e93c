// Stand-in for Minecraft 1.21.11's ClientConnection (class_2535): packets the other side delivers go through
// method_10770 to the client's listener; packets the client sends go through method_10752 to the game-server
// stand-in (standinServer), or are dropped when there is none.
package net.minecraft;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import java.util.function.Consumer;

public class class_2535 {
    public volatile Consumer<class_2596<?>> standinServer;
    class_2547 listener;

    /** Called by the other side (from its own thread, as netty would) with each received packet. */
    public void method_10770(ChannelHandlerContext context, class_2596<?> packet) {
        method_10759(packet, listener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_2547> void method_10759(class_2596<T> packet, class_2547 listener) {
        packet.apply((T) listener);
    }

    public void method_10743(class_2596<?> packet) {
        method_10752(packet, null);
    }

    public void method_10752(class_2596<?> packet, ChannelFutureListener callback) {
        // The callback is ignored in this stub, while Minecraft's connection attaches it to the
        // outgoing write.
        Consumer<class_2596<?>> server = standinServer;
        if (server != null) server.accept(packet);
    }
}
