// Stand-in for Minecraft 1.21.11's SpriteDimensions (class_7771): a sprite's frame width and height.
package net.minecraft;

public record class_7771(int width, int height) {
}
