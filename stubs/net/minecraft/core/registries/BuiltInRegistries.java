// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the entity type registry, holding the game's
// own entity types (each spawns a plain Mob here). Mods register theirs on top.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class BuiltInRegistries {
    /**
     * This registry is never frozen, so anything may register at any time; Minecraft freezes it,
     * and mods add entries only through NeoForge's registration events.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    private static final String[] VANILLA_ENTITY_TYPES = {
        "allay", "area_effect_cloud", "armadillo", "armor_stand", "arrow", "axolotl", "bat", "bee", "blaze",
        "block_display", "boat", "bogged", "breeze", "breeze_wind_charge", "camel", "cat", "cave_spider",
        "chest_boat", "chest_minecart", "chicken", "cod", "command_block_minecart", "cow", "creeper", "dolphin",
        "donkey", "dragon_fireball", "drowned", "egg", "elder_guardian", "end_crystal", "ender_dragon",
        "ender_pearl", "enderman", "endermite", "evoker", "evoker_fangs", "experience_bottle", "experience_orb",
        "eye_of_ender", "falling_block", "fireball", "firework_rocket", "fishing_bobber", "fox", "frog",
        "furnace_minecart", "ghast", "giant", "glow_item_frame", "glow_squid", "goat", "guardian", "hoglin",
        "hopper_minecart", "horse", "husk", "illusioner", "interaction", "iron_golem", "item", "item_display",
        "item_frame", "leash_knot", "lightning_bolt", "llama", "llama_spit", "magma_cube", "marker", "minecart",
        "mooshroom", "mule", "ocelot", "ominous_item_spawner", "painting", "panda", "parrot", "phantom", "pig",
        "piglin", "piglin_brute", "pillager", "player", "polar_bear", "potion", "pufferfish", "rabbit", "ravager",
        "salmon", "sheep", "shulker", "shulker_bullet", "silverfish", "skeleton", "skeleton_horse", "slime",
        "small_fireball", "sniffer", "snow_golem", "snowball", "spawner_minecart", "spectral_arrow", "spider",
        "squid", "stray", "strider", "tadpole", "text_display", "tnt", "tnt_minecart", "trader_llama", "trident",
        "tropical_fish", "turtle", "vex", "villager", "vindicator", "wandering_trader", "warden", "wind_charge",
        "witch", "wither", "wither_skeleton", "wither_skull", "wolf", "zoglin", "zombie", "zombie_horse",
        "zombie_villager", "zombified_piglin"
    };

    static {
        for (String path : VANILLA_ENTITY_TYPES) {
            // Arrows, items and other non-mob types create Mobs here, so instanceof Mob checks
            // pass that fail in Minecraft.
            ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), new EntityType<>(Mob::new));
        }
    }
}
