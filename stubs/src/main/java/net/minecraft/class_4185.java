// Stand-in for Minecraft 1.21.11's ButtonWidget (class_4185): a labelled button that runs its action when clicked.
package net.minecraft;

import java.util.function.Consumer;

public class class_4185 implements class_364 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private final int x, y, width, height;
    private final class_2561 message;
    private final Consumer<class_4185> onPress;

    public class_4185(int x, int y, int width, int height, class_2561 message, Consumer<class_4185> onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    /** onClick: a button presses on any click that reaches it. */
    public void method_25348(class_11909 click, boolean doubled) {
        onPress.accept(this);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || click.method_74245() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        // No press sound plays in this stub, while Minecraft's widget plays the button click sound
        // first.
        method_25348(click, doubled);
        return true;
    }
}
