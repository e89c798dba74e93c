// Stand-in for Minecraft 1.21.11's GPU sampler (class_12137): how a texture is sampled; the stand-in renderer samples
// nothing, so it carries no state.
package net.minecraft;

public final class class_12137 {
}
