// Stand-in for Minecraft 1.21.11's Click (class_11909): a mouse press or release at GUI coordinates.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) {
    /** The button: 0 left, 1 right, 2 middle. */
    public int method_74245() {
        return comp_4800.comp_4801();
    }

    /** Whether Shift was held. */
    public boolean method_74239() {
        return (comp_4800.comp_4802() & GLFW.GLFW_MOD_SHIFT) != 0;
    }
}
