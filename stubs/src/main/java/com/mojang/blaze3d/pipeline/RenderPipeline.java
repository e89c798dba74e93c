// Stand-in for Blaze3D's RenderPipeline (Minecraft 1.21.11): a named pipeline (shaders, vertex format, draw mode,
// samplers), built from snippets and builder calls; build() refuses a pipeline missing any of them.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public final class RenderPipeline {
    private final class_2960 location, vertexShader, fragmentShader;
    private final VertexFormat format;
    private final VertexFormat.class_5596 mode;
    private final List<String> samplers;

    private RenderPipeline(Builder b) {
        location = b.location;
        vertexShader = b.vertexShader;
        fragmentShader = b.fragmentShader;
        format = b.format;
        mode = b.mode;
        samplers = List.copyOf(b.samplers);
    }

    /**
     * Snippets here carry only shaders, vertex format and mode, and a later snippet overrides an
     * earlier one; Blaze3D's Snippet also carries samplers, uniforms, and blend and depth state.
     */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet s : snippets) {
            if (s.vertexShader() != null) builder.vertexShader = s.vertexShader();
            if (s.fragmentShader() != null) builder.fragmentShader = s.fragmentShader();
            if (s.format() != null) builder.format = s.format();
            if (s.mode() != null) builder.mode = s.mode();
        }
        return builder;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + ", " + vertexShader + "/" + fragmentShader + ", " + format + " " + mode + ", samplers " + samplers + "]";
    }

    /** Defaults a pipeline builder starts from; null leaves a part unset. */
    public record Snippet(class_2960 vertexShader, class_2960 fragmentShader, VertexFormat format, VertexFormat.class_5596 mode) {
    }

    public static final class Builder {
        private class_2960 location, vertexShader, fragmentShader;
        private VertexFormat format;
        private VertexFormat.class_5596 mode;
        private final List<String> samplers = new ArrayList<>();

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(class_2960 shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(class_2960 shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            this.format = format;
            this.mode = mode;
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null || format == null || mode == null) {
                throw new IllegalStateException("Incomplete render pipeline " + location);
            }
            return new RenderPipeline(this);
        }
    }
}
