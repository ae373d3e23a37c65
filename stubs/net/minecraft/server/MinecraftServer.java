// Stand-in for Minecraft 1.21.1's MinecraftServer over a server folder: datapacks/<pack>/data/...
// feed its resource manager, and the world lives in world/.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path serverDirectory;
    private final ResourceManager resourceManager;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.resourceManager = new ResourceManager(serverDirectory.resolve("datapacks"));
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Path getWorldPath(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.id());
    }
}
