// Stand-in for Minecraft's TagKey: a named group of things.
package net.minecraft.tags;

public class TagKey<T> {
}
