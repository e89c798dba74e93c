// Stand-in for Minecraft 1.21.11's PacketListener (class_2547): what handles the packets of one side of a connection.
package net.minecraft;

public interface class_2547 {
}
