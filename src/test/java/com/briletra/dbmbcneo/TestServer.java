/*
 * Holds the one shared game every test runs in and the helpers tests use to shape it. The static
 * block empties the server folders, loads the mods and starts a single game for the whole JVM.
 * Since the game is never restarted, reset() is what separates tests: it deletes the folders,
 * rebuilds the handler registry and reloads. Every path goes through write(), which resolves
 * against the working directory, and datapack(), config() and kills() each write one kind of file.
 */
package com.briletra.dbmbcneo;

import com.briletra.dbmbcneo.api.CustomSpawnRegistry;
import com.briletra.dbmbcneo.handlers.BrutalBossesSpawnHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import standin.Launcher;

/**
 * The stand-in game every test runs in: the mods are loaded once per JVM, and the server's folder is
 * the working directory.
 */
final class TestServer {
    /**
     * Resolving against the absolute working directory gives full paths to every file the helpers
     * write.
     */
    static final Path DIR = Path.of("").toAbsolutePath();
    static final Path CONFIG = DIR.resolve("config/dailyboss_spawn_rules.json");
    static final Launcher GAME;
    static final MinecraftServer SERVER;

    static {
        // Runs before the mods load, so no files left from an earlier run are present when the
        // game first starts.
        deleteServerFiles();
        try {
            Launcher.loadMods();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        GAME = new Launcher(DIR);
        SERVER = GAME.server;
        GAME.start();
    }

    private TestServer() {}

    /** An empty server folder, data reloaded, and only the Brutal Bosses handler registered. */
    static void reset() {
        deleteServerFiles();
        CustomSpawnRegistry.clear();
        // clear() removes every handler, so this one is registered again after it.
        CustomSpawnRegistry.register(new BrutalBossesSpawnHandler());
        // The reload makes the game's loaded data match the now empty folders.
        GAME.reload();
    }

    static void write(String path, String content) {
        try {
            Path file = DIR.resolve(path);
            // Missing parent folders are created first, because deleteServerFiles removes whole
            // trees.
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A file under data/test/ of the datapack "test". */
    static void datapack(String path, String json) {
        write("datapacks/test/data/test/" + path, json);
    }

    /** Writes the config file and loads it. */
    static void config(String json) {
        write("config/dailyboss_spawn_rules.json", json);
        // Loading right away lets a test see the new rules without a game reload.
        BossSpawnConfig.load();
    }

    /** The default player's kills, as the object under "minecraft:killed". */
    static void kills(String killed) {
        write("world/stats/" + Launcher.DEFAULT_PLAYER + ".json", "{\"stats\": {\"minecraft:killed\": " + killed + "}}");
    }

    static ServerPlayer player(String dimension) {
        // Every call joins the same default player in plains, so kills() and the stats file apply
        // to whichever dimension is chosen.
        return GAME.join(dimension, "minecraft:plains", Launcher.DEFAULT_PLAYER);
    }

    static JsonObject savedRules() {
        try {
            return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().getAsJsonObject("boss_rules");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * System.out is swapped for a buffer while the action runs. finally restores it even when an
     * assertion inside throws, and any output printed before the swap is not captured.
     */
    static String output(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return captured.toString();
    }

    private static void deleteServerFiles() {
        for (String dir : new String[] {"config", "datapacks", "world"}) {
            if (!Files.exists(DIR.resolve(dir))) {
                continue;
            }
            try (Stream<Path> files = Files.walk(DIR.resolve(dir))) {
                // Reverse order visits children before their folder, so each folder is already
                // empty when its own delete runs.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
