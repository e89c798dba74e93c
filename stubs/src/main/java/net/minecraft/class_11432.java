// Stand-in for Minecraft 1.21.11's DialogBody (class_11432): one element of a dialog's body.
package net.minecraft;

public interface class_11432 {
}
