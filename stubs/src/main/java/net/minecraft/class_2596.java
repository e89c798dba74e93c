// Stand-in for Minecraft 1.21.11's Packet (class_2596): a message that applies itself to the listener of its side.
package net.minecraft;

public interface class_2596<T extends class_2547> {
    void apply(T listener);
}
