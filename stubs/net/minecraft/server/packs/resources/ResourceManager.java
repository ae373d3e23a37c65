// Stand-in for Minecraft 1.21.1's ResourceManager over the datapack folders
// <datapacks>/<pack>/data/<namespace>/<path>; a later pack, by name, overrides an earlier one.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final Path datapacks;

    public ResourceManager(Path datapacks) {
        this.datapacks = datapacks;
    }

    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path namespaceDir : list(datapacks).stream().flatMap(pack -> list(pack.resolve("data")).stream()).toList()) {
            Path root = namespaceDir.resolve(path);
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                    String relative = namespaceDir.relativize(file).toString().replace('\\', '/');
                    ResourceLocation location = ResourceLocation.tryParse(namespaceDir.getFileName() + ":" + relative);
                    if (location != null && filter.test(location)) {
                        found.put(location, new Resource(file));
                    }
                }
            } catch (IOException e) {
                // An unreadable folder aborts the whole listing here; Minecraft's path packs log
                // the error and go on.
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    private static List<Path> list(Path dir) {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
