// Stand-in for Minecraft 1.21.11's PlainMessageDialogBody (class_11435): a line of text.
package net.minecraft;

public record class_11435(class_2561 comp_4330) implements class_11432 {
}
