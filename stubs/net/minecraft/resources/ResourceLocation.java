// Stand-in for Minecraft 1.21.1's ResourceLocation: a validated "namespace:path" id.
package net.minecraft.resources;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9/._-]*");

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            // Minecraft throws ResourceLocationException here, which is not an
            // IllegalArgumentException, so a catch written against this stub may not match.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** A missing or empty namespace means "minecraft"; null when either part has a bad character. */
    @Nullable
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon > 0 ? id.substring(0, colon) : "minecraft";
        String path = id.substring(colon + 1);
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            return null;
        }
        return new ResourceLocation(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && toString().equals(location.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // Orders by the whole namespace:path string; Minecraft orders by path first, then by
        // namespace.
        return toString().compareTo(other.toString());
    }
}
