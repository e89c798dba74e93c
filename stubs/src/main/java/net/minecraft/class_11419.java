// Stand-in for Minecraft 1.21.11's Dialog (class_11419): a server dialog with its common data.
package net.minecraft;

public interface class_11419 {
    class_11417 comp_4305();
}
