// Stand-in for Minecraft 1.21.11's TextColor (class_5251): an RGB colour of a text style.
package net.minecraft;

public record class_5251(int rgb) {
    public int method_27716() {
        return rgb;
    }
}
