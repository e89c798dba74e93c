// Stand-in for Minecraft 1.21.11's Style (class_2583): the colour of a piece of text; a piece without its own colour
// takes its parent's.
package net.minecraft;

public record class_2583(class_5251 color) {
    public static final class_2583 field_24360 = new class_2583(null);

    public class_5251 method_10973() {
        return color;
    }

    public class_2583 withColor(int rgb) {
        return new class_2583(new class_5251(rgb & 0xFFFFFF));
    }

    class_2583 withParent(class_2583 parent) {
        // Minecraft's Style merges each unset property, not only colour.
        return color == null ? parent : this;
    }
}
