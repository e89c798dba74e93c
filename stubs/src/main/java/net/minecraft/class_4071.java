// Stand-in for Minecraft 1.21.11's Overlay (class_4071): the loading overlay shown while resources reload.
package net.minecraft;

public class class_4071 {
}
