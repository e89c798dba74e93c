// Stand-in for Minecraft 1.21.11's ClientWorld (class_638): the world the client is in; a new one on every join.
package net.minecraft;

public class class_638 {
}
