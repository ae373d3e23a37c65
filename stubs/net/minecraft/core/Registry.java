// Stand-in for Minecraft 1.21.1's Registry: values by id, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public T register(ResourceLocation id, T value) {
        values.put(id, value);
        return value;
    }

    public boolean containsKey(ResourceLocation id) {
        return values.containsKey(id);
    }

    @Nullable
    public T get(ResourceLocation id) {
        // Unknown ids give null here, while Minecraft's defaulted registries, entity types among
        // them, return their default value instead.
        return values.get(id);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return values.entrySet().stream()
                .filter(entry -> entry.getValue() == value)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }
}
