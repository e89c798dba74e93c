// Stand-in for Minecraft 1.21.11's TitleScreen (class_442): the screen the client shows when it has no world; Esc
// does not close it.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        // A fixed literal title; the real screen's title is translatable.
        super(class_2561.method_43470("Title Menu"));
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
