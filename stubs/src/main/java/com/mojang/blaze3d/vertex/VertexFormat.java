// Stand-in for Blaze3D's VertexFormat (Minecraft 1.21.11): the named attributes of a vertex, and the draw modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class VertexFormat {
    private final List<String> elements;

    public VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }

    /**
     * One draw mode here; Blaze3D has several.
     */
    public enum class_5596 {
        field_27382
    }
}
