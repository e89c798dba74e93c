// Stand-in for Minecraft 1.21.11's ComponentType (class_9331): the key of one kind of data an item stack can carry.
package net.minecraft;

public final class class_9331<T> {
    private final String name;

    class_9331(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
