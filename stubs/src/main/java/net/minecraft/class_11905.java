// Stand-in for Minecraft 1.21.11's CharInput (class_11905): a typed code point and the modifier bits.
package net.minecraft;

public record class_11905(int comp_4793, int comp_4794) {
    /** Whether the character may go into text: no control characters, no DEL, no section sign. */
    public boolean method_74227() {
        return comp_4793 >= ' ' && comp_4793 != 127 && comp_4793 != '\u00a7';
    }
}
