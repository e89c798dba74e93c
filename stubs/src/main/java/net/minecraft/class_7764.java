// Stand-in for Minecraft 1.21.11's SpriteContents (class_7764): a loaded sprite's id and image; the resource reload
// builds one for each sprite it loads.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public class class_7764 {
    final class_2960 field_40536;
    private final class_1011 field_40539;

    /**
     * Only id and image are kept; the real constructor also stores the size and animation.
     */
    public class_7764(class_2960 id, class_7771 dimensions, class_1011 image, Optional<?> animation, List<?> metadata,
                      Optional<?> textureMetadata) {
        this.field_40536 = id;
        this.field_40539 = image;
    }
}
