// Stand-in for Minecraft's ResourceKey: one instance for each key, so keys compare with ==.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }

    @Override
    public String toString() { return location.toString(); }
}
