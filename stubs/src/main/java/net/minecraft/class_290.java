// Stand-in for Minecraft 1.21.11's VertexFormats (class_290): the position + texture + colour format.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_290 {
    public static final VertexFormat field_1575 = new VertexFormat("Position", "UV0", "Color");

    private class_290() {}
}
