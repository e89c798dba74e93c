// Stand-in for Blaze3D's GpuTextureView (Minecraft 1.21.11): a view of a texture in (stand-in) GPU memory; upload
// copies an image's ARGB pixels into it.
package com.mojang.blaze3d.textures;

import net.minecraft.class_1011;

public final class GpuTextureView {
    private final String label;
    private final int[] pixels;
    private final int width;

    public GpuTextureView(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.pixels = new int[width * height];
    }

    /**
     * Blaze3D views have no upload; a command encoder writes textures.
     */
    public void upload(class_1011 image) {
        for (int i = 0; i < pixels.length; i++) pixels[i] = image.method_61940(i % width, i / width);
    }

    @Override
    public String toString() {
        return "GpuTextureView[" + label + "]";
    }
}
