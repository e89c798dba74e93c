// Stand-in for Minecraft 1.21.11's NativeImageBackedTexture (class_1043): a texture with its image in memory; upload
// copies the image into the texture view.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public class class_1043 {
    private final class_1011 image;
    private final GpuTextureView view;
    private final class_12137 sampler = new class_12137();

    public class_1043(String name, int width, int height, boolean clear) {
        image = new class_1011(width, height, clear);
        view = new GpuTextureView(name, width, height);
    }

    public class_1011 method_4525() {
        return image;
    }

    public void method_4524() {
        view.upload(image);
    }

    public GpuTextureView method_71659() {
        return view;
    }

    public class_12137 method_75484() {
        return sampler;
    }
}
