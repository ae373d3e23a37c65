// Stand-in for NeoForge's loader and a single-player Minecraft 1.21.1 game, run in the folder it is
// started in, the server's folder: config/, datapacks/<pack>/data/<namespace>/..., world/stats/<uuid>.json.
// It loads the mods, runs the server's first data load and start, then acts for one player standing
// in a given dimension and biome and prints what each call returned. The console takes "reload" and "stop".
package standin;

import com.briletra.dbmbcneo.DBMBMod;
import com.pla.pladailyboss.PlaDailyBoss;
import com.pla.pladailyboss.client.screen.BossScreen;
import com.pla.pladailyboss.data.BossEntry;
import com.pla.pladailyboss.data.DailyBossLoader;
import com.pla.pladailyboss.data.StatsReader;
import com.pla.pladailyboss.entity.KeyEntity;
import com.pla.pladailyboss.network.AskForDataMessage;
import com.pla.pladailyboss.network.BossListMessage;
import com.pla.pladailyboss.network.ClientPayloadHandler;
import com.pla.pladailyboss.network.ServerPayloadHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import standin.mixin.MixinAgent;

public class Launcher {
    public static final UUID DEFAULT_PLAYER = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
    /** The mods this folder holds stand-ins for; the others come from the mods.toml files. */
    private static final List<String> HOST_MODS = List.of("minecraft", "neoforge", "pladailyboss", "brutalbosses");
    private static final Map<String, Runnable> MOD_CLASSES = Map.of("pladailyboss", PlaDailyBoss::new, "dbmbcneo", DBMBMod::new);

    public final MinecraftServer server;

    public Launcher(Path serverDirectory) {
        server = new MinecraftServer(serverDirectory);
    }

    public static void main(String[] args) throws IOException {
        loadMods();
        Launcher game = new Launcher(Path.of("").toAbsolutePath());
        game.start();
        ServerPlayer player = game.join(args.length > 0 ? args[0] : "minecraft:overworld",
                args.length > 1 ? args[1] : "minecraft:plains", args.length > 2 ? UUID.fromString(args[2]) : DEFAULT_PLAYER);
        game.act(player);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            if (line.trim().equals("reload")) {
                game.reload();
                game.act(player);
            } else if (!line.isBlank()) {
                System.out.println("Unknown command: " + line.trim() + " (reload, stop)");
            }
        }
    }

    /** Constructs each mod with an active container of its own, then posts common setup on its bus. */
    public static void loadMods() throws IOException {
        List<String> modIds = new ArrayList<>(HOST_MODS);
        modIds.addAll(MixinAgent.modsTomlValues("[[mods]]", "modId"));
        ModList.of(modIds);
        List<ModContainer> containers = new ArrayList<>();
        for (String modId : modIds) {
            // Only ids mapped in MOD_CLASSES get a container and a constructor call; ids read from
            // mods.toml files without an entry are only listed in ModList, whereas NeoForge
            // constructs every loaded mod.
            if (MOD_CLASSES.containsKey(modId)) {
                ModContainer container = new ModContainer(modId);
                ModLoadingContext.get().setActiveContainer(container);
                MOD_CLASSES.get(modId).run();
                containers.add(container);
            }
        }
        ModLoadingContext.get().setActiveContainer(null);
        containers.forEach(container -> container.getEventBus().post(new FMLCommonSetupEvent()));
    }

    /** The first data load, with no current server yet; then the server becomes current and starts. */
    public void start() {
        reload();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerLifecycleHooks.handleServerStarted(server);
    }

    /** What /reload does: each reload listener prepares, then applies, over the datapacks. */
    public void reload() {
        // Each listener runs to completion on this thread in turn, while Minecraft prepares the
        // listeners in parallel on worker threads and applies them on the server thread.
        for (PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            listener.reload(server.getResourceManager(), ProfilerFiller.INACTIVE);
        }
    }

    /** A player standing in the dimension and biome; the client shows the same level. */
    public ServerPlayer join(String dimension, String biome, UUID uuid) {
        ServerLevel level = new ServerLevel(server, ResourceKey.create(ResourceLocation.tryParse(dimension)),
                ResourceKey.create(ResourceLocation.tryParse(biome)));
        // The client is handed the server's own level object; in Minecraft the client keeps a
        // separate ClientLevel filled from the network.
        Minecraft.getInstance().level = level;
        return new ServerPlayer(level, uuid);
    }

    public void act(ServerPlayer player) {
        System.out.println("== Player " + player.getUUID() + " in " + player.level().dimension().location()
                + " / " + player.level().getBiome(player.blockPosition()).key().location());
        List<String> unlocked = DailyBossLoader.getListBasedOnKilledMob(player, server);
        System.out.println("Bosses the key may summon (getListBasedOnKilledMob): " + unlocked);
        System.out.println("Boss entries (getBossEntriesForPlayer):");
        DailyBossLoader.getBossEntriesForPlayer(player, server).forEach(entry -> System.out.println("  " + entry.name + " " + entry.state));

        BossScreen screen = new BossScreen();
        ServerPayloadHandler.handleAskForDataMessage(new AskForDataMessage("boss_list"), new PayloadContext(player, false));
        Minecraft.getInstance().runAllTasks();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        screen.onClose();
        System.out.println("Boss screen, from the BossListMessage:");
        graphics.drawn.forEach(line -> System.out.println("  " + line));

        System.out.println("Kill counts (StatsReader):");
        for (String bossId : new TreeSet<>(DailyBossLoader.BOSS_LOOT_TABLES.keySet())) {
            System.out.println("  " + bossId + ": " + StatsReader.getMobKillCountFromStatsFile(server, player, bossId));
        }
        System.out.println("Key entity summons:");
        for (String bossId : unlocked) {
            KeyEntity key = PlaDailyBoss.KEY_ENTITY.create(player.level());
            key.setPos(player.blockPosition());
            List<Entity> entities = player.level().getAllEntities();
            int before = entities.size();
            boolean spawned = key.spawnBoss(player, bossId);
            List<String> added = entities.subList(before, entities.size()).stream().map(Launcher::describe).toList();
            System.out.println("  " + bossId + " -> " + (spawned ? added : "nothing"));
        }
    }

    private static String describe(Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " at " + entity.blockPosition()
                + (entity instanceof Mob mob && mob.isPersistenceRequired() ? " (persistent)" : "");
    }

    /** The single-player connection: the server's reply reaches the client's handler; client work waits for the client's tick. */
    public record PayloadContext(Player player, boolean clientSide) implements IPayloadContext {
        @Override
        public void reply(CustomPacketPayload payload) {
            // Only a BossListMessage reaches the client here; any other payload is dropped, while
            // NeoForge delivers any registered payload.
            if (payload instanceof BossListMessage message) {
                ClientPayloadHandler.handleBossListMessage(message, new PayloadContext(player, true));
            }
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable work = () -> {
                task.run();
                done.complete(null);
            };
            if (clientSide) {
                Minecraft.getInstance().execute(work);
            } else {
                // Server-side work runs at once on the calling thread, so the future is already
                // complete on return, while NeoForge queues it for the server thread.
                work.run();
            }
            return done;
        }
    }
}
