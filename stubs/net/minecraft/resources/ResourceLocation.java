// Stand-in for Minecraft's ResourceLocation: a namespaced path.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace, path;

    /**
     * Unlike Minecraft's, there is no character check and no value equals.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }
}
