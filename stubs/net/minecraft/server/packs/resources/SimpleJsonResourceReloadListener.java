// Stand-in for Minecraft 1.21.1's SimpleJsonResourceReloadListener: reads every JSON file under
// data/<namespace>/<directory>/, keyed <namespace>:<path inside the directory, without ".json">.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        resourceManager.listResources(directory, location -> location.getPath().endsWith(".json")).forEach((location, resource) -> {
            String path = location.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                files.put(id, gson.fromJson(reader, JsonElement.class));
            } catch (Exception e) {
                // Printed to stderr here; Minecraft logs it, and also skips the file.
                System.err.println("Couldn't parse data file " + id + " from " + location + ": " + e.getMessage());
            }
        });
        return files;
    }
}
