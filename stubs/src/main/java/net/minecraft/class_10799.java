// Stand-in for Minecraft 1.21.11's RenderPipelines (class_10799): the GUI snippet that GUI pipelines start from.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_10799 {
    public static final RenderPipeline.Snippet field_56863 = new RenderPipeline.Snippet(
            class_2960.method_60655("minecraft", "core/gui"), class_2960.method_60655("minecraft", "core/gui"),
            null, VertexFormat.class_5596.field_27382);

    private class_10799() {}
}
