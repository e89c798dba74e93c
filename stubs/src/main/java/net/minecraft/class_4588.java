// Stand-in for Minecraft 1.21.11's VertexConsumer (class_4588): takes vertices attribute by attribute, each call
// returning the consumer so calls chain.
package net.minecraft;

/**
 * The real interface also takes normals, light and overlay.
 */
public interface class_4588 {
    class_4588 method_22912(float x, float y, float z);

    class_4588 method_22913(float u, float v);

    class_4588 method_39415(int argb);
}
