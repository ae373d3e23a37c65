/*
 * Keeps per-boss spawn, alias and loot rules in a JSON file under config, and answers spawn and
 * loot questions from the copy held in the static configData field. load reads and repairs that
 * file, writing defaults when it is missing or unreadable. Until load runs, every other public
 * method sees built-in defaults. Ids pass through resolveBossId, which maps any listed alias to
 * the key of the rule that lists it, before the spawn check, the edit commands and the loot and
 * state passes touch a rule. Edits and sync write the file back at once, while applyLootOverrides
 * and applyStateOverrides change the caller's loot map in place.
 */
package com.briletra.dbmbcneo;

import com.briletra.dbmbcneo.api.CustomSpawnRegistry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.pla.pladailyboss.data.BossLootData;
import com.pla.pladailyboss.enums.BossLootDataState;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class BossSpawnConfig {
    /**
     * The path is relative, so it resolves against the process working directory; load and save
     * both use it, and both create the config folder when it is absent.
     */
    private static final File CONFIG_FILE = new File("config/dailyboss_spawn_rules.json");
    /**
     * Pretty printing keeps the saved file readable for hand edits; GSON only writes, since
     * reading walks the JSON tree by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by every static method; load replaces it wholesale, and the edit methods change it in
     * place before saving.
     */
    private static ConfigData configData = new ConfigData();

    /**
     * One boss's rule under boss_rules; these serialized names must match the key strings in
     * parseSpawnRule, because Gson writes the file while parsing is manual.
     */
    public static class SpawnRule {
        @SerializedName("enabled")
        public boolean enabled = true;

        @SerializedName("dimensions")
        public Set<String> allowedDimensions = new HashSet<>();

        @SerializedName("biomes")
        public Set<String> allowedBiomes = new HashSet<>();

        @SerializedName("aliases")
        public Set<String> aliases = new HashSet<>();

        /**
         * Inverts both the dimension and the biome set in checkMatch, so listed values become
         * places the boss may not spawn.
         */
        @SerializedName("blacklist_mode")
        public boolean blacklistMode = false;

        /**
         * Read by applyStateOverrides to force this boss's loot entry to AVAILABLE, alongside the
         * global force_unlock_all switch.
         */
        @SerializedName("force_unlock")
        public boolean forceUnlock = false;

        @SerializedName("loot")
        public LootSettings loot = new LootSettings();

        /**
         * A rule built this way is enabled; findOrCreateRule uses it, so a rule first made by
         * addDimension or addBiome starts enabled whatever default_enabled says.
         */
        public SpawnRule() {}

        public SpawnRule(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class LootSettings {
        @SerializedName("loot_tables")
        public List<String> lootTables = new ArrayList<>();

        @SerializedName("append_defaults")
        public boolean appendDefaults = false;

        /**
         * Trims entries, drops null and blank ones and removes duplicates keeping first positions;
         * e.g. [" a:b ", null, "", "a:b", "c:d"] gives ["a:b", "c:d"], and a null list gives an
         * empty list.
         */
        public List<String> sanitizedLootTables() {
            if (lootTables == null) {
                return Collections.emptyList();
            }

            return lootTables.stream()
                    .filter(Objects::nonNull)
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .distinct()
                    .collect(Collectors.toList());
        }
    }

    public static class ConfigData {
        @SerializedName("boss_rules")
        public Map<String, SpawnRule> bossRules = new HashMap<>();
        @SerializedName("global_settings")
        public GlobalSettings globalSettings = new GlobalSettings();
    }

    /**
     * default_enabled seeds new and unlisted bosses, auto_add_new_bosses gates syncConfig,
     * force_unlock_all feeds applyStateOverrides, and require_biome_match changes how canBossSpawn
     * combines its two matches.
     */
    public static class GlobalSettings {
        @SerializedName("default_enabled")
        public boolean defaultEnabled = true;
        @SerializedName("auto_add_new_bosses")
        public boolean autoAddNewBosses = true;
        @SerializedName("force_unlock_all")
        public boolean forceUnlockAll = false;
        @SerializedName("require_biome_match")
        public boolean requireBiomeMatch = false;
    }

    /**
     * Pairs parsed data with whether the file should be rewritten, which loadConfigFile uses to
     * decide on saving.
     */
    private static class ParseResult<T> {
        T value;
        boolean changed;

        ParseResult(T value, boolean changed) {
            this.value = value;
            this.changed = changed;
        }
    }

    public static void load() {
        configData = loadConfigFile(CONFIG_FILE);
    }

    /**
     * A missing file is created with defaults; parsed rules all pass through sanitizeRules so
     * later code can rely on non-null sets and loot settings.
     */
    private static ConfigData loadConfigFile(File file) {
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            ConfigData defaults = new ConfigData();
            saveConfigFile(file, defaults);
            return defaults;
        }
        try (FileReader r = new FileReader(file)) {
            JsonElement element = JsonParser.parseReader(r);
            ParseResult<ConfigData> result = parseConfigData(element);
            ConfigData config = result.value != null ? result.value : new ConfigData();
            config.bossRules = sanitizeRules(config.bossRules);
            // changed is set only for a non-object root or for legacy enabled_bosses or
            // disabled_bosses lists; the rewrite drops those legacy keys, since ConfigData has no
            // fields for them, leaving them only as rules.
            if (result.changed) {
                saveConfigFile(file, config);
            }
            System.out.println("[DBMB] Config loaded. Boss rules: " + config.bossRules.size());
            return config;
        } catch (Exception e) {
            System.err.println("[DBMB] Failed to load config: " + e.getMessage());
            e.printStackTrace();
            // The broken file is kept beside the new defaults so its rules are not lost.
            File broken = new File(file.getPath() + ".broken");
            // An older backup is deleted first so it does not stand in the way of the rename.
            broken.delete();
            // If the rename fails, the unreadable file stays in place and the defaults written
            // below overwrite it.
            if (file.renameTo(broken)) {
                System.err.println("[DBMB] Broken config kept as " + broken.getName());
            }
            ConfigData defaults = new ConfigData();
            saveConfigFile(file, defaults);
            return defaults;
        }
    }

    public static void save() {
        saveConfigFile(CONFIG_FILE, configData);
    }

    /**
     * Errors are logged and swallowed, so callers such as the edit methods never see a failed
     * write; FileWriter truncates the file before Gson writes.
     */
    private static void saveConfigFile(File file, ConfigData config) {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            GSON.toJson(config, w);
            System.out.println("[DBMB] Config saved: " + file.getName());
        } catch (Exception e) {
            System.err.println("[DBMB] Failed to save config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static ParseResult<ConfigData> parseConfigData(JsonElement element) {
        ConfigData data = new ConfigData();

        // A root that is not a JSON object yields defaults and asks for a rewrite.
        if (element == null || !element.isJsonObject()) {
            return new ParseResult<>(data, true);
        }

        JsonObject root = element.getAsJsonObject();

        // Global settings are read before boss_rules because each rule's enabled default comes
        // from default_enabled.
        if (root.has("global_settings") && root.get("global_settings").isJsonObject()) {
            JsonObject gs = root.getAsJsonObject("global_settings");
            data.globalSettings.defaultEnabled = getBoolean(gs, "default_enabled", true);
            data.globalSettings.autoAddNewBosses = getBoolean(gs, "auto_add_new_bosses", true);
            data.globalSettings.forceUnlockAll = getBoolean(gs, "force_unlock_all", false);
            data.globalSettings.requireBiomeMatch = getBoolean(gs, "require_biome_match", false);
        }

        if (root.has("boss_rules") && root.get("boss_rules").isJsonObject()) {
            JsonObject rules = root.getAsJsonObject("boss_rules");
            for (Map.Entry<String, JsonElement> entry : rules.entrySet()) {
                // Rule keys are stored exactly as written in the file; only aliases are cleaned
                // here.
                SpawnRule rule = parseSpawnRule(entry.getValue(), data.globalSettings.defaultEnabled);
                sanitizeRuleAliases(entry.getKey(), rule);
                data.bossRules.put(entry.getKey(), rule);
            }
        }

        return new ParseResult<>(data, parseLegacyLists(root, data));
    }

    private static SpawnRule parseSpawnRule(JsonElement element, boolean defaultEnabled) {
        SpawnRule rule = new SpawnRule(defaultEnabled);
        // A rule given as a non-object, such as "mod:boss": true, becomes a rule enabled per
        // default_enabled with empty sets and default loot.
        if (element == null || !element.isJsonObject()) {
            return ensureDefaults(rule);
        }
        JsonObject obj = element.getAsJsonObject();
        rule.enabled = getBoolean(obj, "enabled", defaultEnabled);
        rule.blacklistMode = getBoolean(obj, "blacklist_mode", false);
        rule.forceUnlock = getBoolean(obj, "force_unlock", false);
        rule.allowedDimensions = getStringSet(obj, "dimensions");
        rule.allowedBiomes = getStringSet(obj, "biomes");
        rule.aliases = getStringSet(obj, "aliases");

        // Without a loot object the rule keeps an empty table list and append_defaults false,
        // which applyLootOverrides treats as no override.
        if (obj.has("loot") && obj.get("loot").isJsonObject()) {
            JsonObject loot = obj.getAsJsonObject("loot");
            rule.loot.lootTables = getStringList(loot, "loot_tables");
            rule.loot.appendDefaults = getBoolean(loot, "append_defaults", false);
        }
        return ensureDefaults(rule);
    }

    /**
     * Legacy lists never override an existing boss_rules entry: enabled_bosses ["mod:a"] adds an
     * enabled rule only if mod:a has none. Every listed id still marks the result changed, so the
     * file is rewritten in the current layout.
     */
    private static boolean parseLegacyLists(JsonObject root, ConfigData data) {
        boolean changed = false;
        if (root.has("enabled_bosses")) {
            for (String id : getStringList(root, "enabled_bosses")) {
                data.bossRules.computeIfAbsent(id, k -> new SpawnRule(true));
                changed = true;
            }
        }
        // The enabled list runs first, so an id in both lists ends up enabled.
        if (root.has("disabled_bosses")) {
            for (String id : getStringList(root, "disabled_bosses")) {
                data.bossRules.computeIfAbsent(id, k -> new SpawnRule(false));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Only real JSON booleans count; a string such as "true" or a number falls back to the
     * default.
     */
    private static boolean getBoolean(JsonObject obj, String key, boolean defaultValue) {
        if (!obj.has(key)) {
            return defaultValue;
        }
        JsonElement e = obj.get(key);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        return defaultValue;
    }

    private static Set<String> getStringSet(JsonObject obj, String key) {
        if (!obj.has(key)) return new HashSet<>();
        return new HashSet<>(getStringList(obj, key));
    }

    /**
     * Accepts an array or a single string; e.g. ["a", " b ", "", 3] gives ["a", "b"] and "x" alone
     * gives ["x"]. Any other type, or a missing key, yields an empty list.
     */
    private static List<String> getStringList(JsonObject obj, String key) {
        if (!obj.has(key)) {
            return new ArrayList<>();
        }
        JsonElement e = obj.get(key);
        List<String> result = new ArrayList<>();
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) {
                    String value = item.getAsString().trim();
                    if (!value.isEmpty()) {
                        result.add(value);
                    }
                }
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String value = e.getAsString().trim();
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Builds a fresh map, filling null parts of each rule and cleaning its aliases; a null rule
     * becomes a default enabled rule.
     */
    private static Map<String, SpawnRule> sanitizeRules(Map<String, SpawnRule> rules) {
        Map<String, SpawnRule> sanitized = new HashMap<>();
        for (Map.Entry<String, SpawnRule> entry : rules.entrySet()) {
            SpawnRule rule = ensureDefaults(entry.getValue());
            sanitizeRuleAliases(entry.getKey(), rule);
            sanitized.put(entry.getKey(), rule);
        }
        return sanitized;
    }

    /**
     * Each alias goes through BossDatapackScanner.sanitizeBossId, null results are dropped, and an
     * alias equal to the rule's normalized key is removed so an id never aliases itself; the
     * result says whether the set changed.
     */
    private static boolean sanitizeRuleAliases(String bossId, SpawnRule rule) {
        String canonicalId = normalizeBossId(bossId);
        Set<String> sanitized = rule.aliases.stream()
            .map(BossDatapackScanner::sanitizeBossId)
            .filter(Objects::nonNull)
            .filter(alias -> !alias.equals(canonicalId))
            .collect(Collectors.toSet());
        boolean changed = !sanitized.equals(rule.aliases);
        rule.aliases = sanitized;
        return changed;
    }

    /**
     * Fills null collections left by hand edits and returns the same object, or a new enabled rule
     * when given null.
     */
    private static SpawnRule ensureDefaults(SpawnRule rule) {
        if (rule == null) rule = new SpawnRule();
        if (rule.allowedDimensions == null) rule.allowedDimensions = new HashSet<>();
        if (rule.allowedBiomes == null) rule.allowedBiomes = new HashSet<>();
        if (rule.aliases == null) rule.aliases = new HashSet<>();
        if (rule.loot == null) rule.loot = new LootSettings();
        if (rule.loot.lootTables == null) {
            rule.loot.lootTables = new ArrayList<>();
        }
        return rule;
    }

    /**
     * Locale.ROOT keeps lowercasing the same on any system locale; e.g. " Mod:Boss " becomes
     * "mod:boss", and null or blank input gives null.
     */
    private static String normalizeBossId(String bossId) {
        if (bossId == null) {
            return null;
        }
        String trimmed = bossId.trim();
        return trimmed.isEmpty() ? null : trimmed.toLowerCase(Locale.ROOT);
    }

    /**
     * Unknown ids come back normalized, and null or blank input is returned unchanged; the lookup
     * is rebuilt from all rules on each call, so alias edits take effect at once.
     */
    public static String resolveBossId(String bossId) {
        String normalized = normalizeBossId(bossId);
        if (normalized == null) {
            return bossId;
        }
        return buildAliasLookup().getOrDefault(normalized, normalized);
    }

    public static Set<String> getAllKnownBossIds(String bossId) {
        return getAllKnownIdsForBoss(resolveBossId(bossId));
    }

    /**
     * Skips rules with a blank key and aliases equal to their own key; if two rules list the same
     * alias, the one visited last in the HashMap's order wins.
     */
    private static Map<String, String> buildAliasLookup() {
        Map<String, String> lookup = new HashMap<>();
        for (Map.Entry<String, SpawnRule> entry : configData.bossRules.entrySet()) {
            String canonical = normalizeBossId(entry.getKey());
            if (canonical == null) {
                continue;
            }
            for (String alias : entry.getValue().aliases) {
                String sanitized = BossDatapackScanner.sanitizeBossId(alias);
                if (sanitized == null || sanitized.equals(canonical)) {
                    continue;
                }
                lookup.put(sanitized, canonical);
            }
        }
        return lookup;
    }

    /**
     * Aliases are merged before new bosses are added, and the non-short-circuit |= still runs
     * syncConfig when aliases already changed; the file is written once, and only if either step
     * changed something.
     */
    public static void syncWithActiveBosses(Set<String> registeredBosses, Map<String, String> datapackAliases) {
        boolean changed = integrateDatapackAliases(datapackAliases);
        changed |= syncConfig(registeredBosses);
        if (changed) {
            save();
        }
    }

    /**
     * Ids are compared exactly as given, so only absent ids get a rule, enabled per
     * default_enabled; rules for bosses no longer registered stay.
     */
    private static boolean syncConfig(Set<String> bossIds) {
        boolean changed = false;
        if (configData.globalSettings.autoAddNewBosses) {
            for (String bossId : bossIds) {
                if (!configData.bossRules.containsKey(bossId)) {
                    configData.bossRules.put(bossId, new SpawnRule(configData.globalSettings.defaultEnabled));
                    changed = true;
                    System.out.println("[DBMB] Added new boss: " + bossId);
                }
            }
        }
        return changed;
    }

    private static boolean integrateDatapackAliases(Map<String, String> aliases) {
        if (aliases == null || aliases.isEmpty()) {
            return false;
        }
        boolean changed = false;
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            String alias = BossDatapackScanner.sanitizeBossId(entry.getKey());
            String target = BossDatapackScanner.sanitizeBossId(entry.getValue());
            if (alias == null || target == null || alias.equals(target)) {
                continue;
            }
            // The alias is added first and taken back when the target is not a registered entity
            // type, so only aliases of real entities count as changes.
            SpawnRule rule = findOrCreateRule(target);
            boolean added = rule.aliases.add(alias);
            if (!isEntityRegistered(target)) {
                if (added) {
                    rule.aliases.remove(alias);
                }
                continue;
            }
            if (added) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * tryParse returns null for text that is not a valid resource location, such as one with
     * uppercase letters, giving false; an id without a namespace is read in the minecraft
     * namespace.
     */
    private static boolean isEntityRegistered(String bossId) {
        ResourceLocation location = ResourceLocation.tryParse(bossId);
        if (location == null) {
            return false;
        }
        return BuiltInRegistries.ENTITY_TYPE.containsKey(location);
    }

    /**
     * Check if a boss can be considered valid (either as entity or custom handler).
     */
    private static boolean isValidBoss(String bossId) {
        // Check custom spawn handlers first
        if (CustomSpawnRegistry.hasCustomHandler(bossId)) {
            return true;
        }
        
        // Check if it's a registered entity
        return isEntityRegistered(bossId);
    }

    /**
     * The id must be a registered entity type or have a custom handler that skips validation. With
     * no rule the global default decides, and a disabled rule always refuses.
     */
    public static boolean canBossSpawn(String bossId, String dimension, String biome) {
        String canonicalId = resolveBossId(bossId);

        // Allow if it's either an entity OR has a custom spawn handler
        if (!isEntityRegistered(canonicalId) && !CustomSpawnRegistry.skipEntityValidation(canonicalId)) {
            return false;
        }

        SpawnRule rule = configData.bossRules.get(canonicalId);
        if (rule == null) {
            return configData.globalSettings.defaultEnabled;
        }

        if (!rule.enabled) {
            return false;
        }

        boolean dimMatch = checkMatch(rule.allowedDimensions, dimension, rule.blacklistMode);
        boolean biomeMatch = checkMatch(rule.allowedBiomes, biome, rule.blacklistMode);

        // E.g. dimensions {"minecraft:the_nether"}, no biomes, whitelist mode, in the overworld:
        // dimMatch is false and biomeMatch true from the empty set, so both branches return false.
        // With both sets filled and the flag off, matching either is enough.
        if (configData.globalSettings.requireBiomeMatch) {
            return dimMatch && biomeMatch;
        } else {
            if (rule.allowedDimensions.isEmpty() && rule.allowedBiomes.isEmpty()) {
                return true;
            }
            if (rule.allowedDimensions.isEmpty()) return biomeMatch;
            if (rule.allowedBiomes.isEmpty()) return dimMatch;
            return dimMatch || biomeMatch;
        }
    }

    /**
     * An empty set matches every value in both modes, so blacklist mode with no entries blocks
     * nothing.
     */
    private static boolean checkMatch(Set<String> allowed, String value, boolean blacklist) {
        if (allowed.isEmpty()) {
            return true;
        }
        boolean contains = allowed.contains(value);
        return blacklist ? !contains : contains;
    }

    /**
     * Each edit lands on the rule of the resolved id, creating it if needed, and saves
     * immediately.
     */
    public static void enableBoss(String bossId) {
        findOrCreateRule(resolveBossId(bossId)).enabled = true;
        save();
    }

    public static void disableBoss(String bossId) {
        findOrCreateRule(resolveBossId(bossId)).enabled = false;
        save();
    }

    public static void addDimension(String bossId, String dimension) {
        findOrCreateRule(resolveBossId(bossId)).allowedDimensions.add(dimension);
        save();
    }

    /**
     * Nothing happens, and nothing is saved, when the resolved id has no rule.
     */
    public static void removeDimension(String bossId, String dimension) {
        SpawnRule rule = configData.bossRules.get(resolveBossId(bossId));
        if (rule != null) {
            rule.allowedDimensions.remove(dimension);
            save();
        }
    }

    public static void addBiome(String bossId, String biome) {
        findOrCreateRule(resolveBossId(bossId)).allowedBiomes.add(biome);
        save();
    }

    public static void removeBiome(String bossId, String biome) {
        SpawnRule rule = configData.bossRules.get(resolveBossId(bossId));
        if (rule != null) {
            rule.allowedBiomes.remove(biome);
            save();
        }
    }

    /**
     * Removing a rule also drops the aliases it listed, so those ids resolve to themselves
     * afterwards.
     */
    public static void removeBoss(String bossId) {
        if (configData.bossRules.remove(resolveBossId(bossId)) != null) {
            save();
        }
    }

    /**
     * Keys are used as given; the callers above pass resolved, lowercased ids.
     */
    private static SpawnRule findOrCreateRule(String bossId) {
        return configData.bossRules.computeIfAbsent(bossId, k -> ensureDefaults(new SpawnRule()));
    }

    /**
     * The map view cannot be modified, but the rules in it are the live objects.
     */
    public static Map<String, SpawnRule> getAllRules() {
        return Collections.unmodifiableMap(configData.bossRules);
    }

    /**
     * Returns the live object, so changes made through it are kept by the next save.
     */
    public static ConfigData getConfigData() {
        return configData;
    }

    /**
     * For each rule, loot data found under the boss id or any alias is copied to the related ids
     * that lack it, then configured tables replace or extend it under all those ids; the map must
     * be mutable.
     */
    public static void applyLootOverrides(Map<String, BossLootData> lootTableMap) {
        if (lootTableMap == null || lootTableMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, SpawnRule> entry : configData.bossRules.entrySet()) {
            String bossId = resolveBossId(entry.getKey());
            LootSettings loot = entry.getValue().loot;

            // When several related ids already have loot data, the HashSet's iteration order
            // decides which one counts as original.
            Set<String> relatedIds = getAllKnownIdsForBoss(bossId);
            BossLootData original = findExistingLootData(lootTableMap, relatedIds);
            if (original != null) {
                relatedIds.forEach(id -> lootTableMap.putIfAbsent(id, original));
            }

            List<String> tables = loot.sanitizedLootTables();
            // With no configured tables and append_defaults off, the rule has no override and only
            // the sharing above applies.
            if (tables.isEmpty() && !loot.appendDefaults) {
                continue;
            }

            // E.g. original ["a", "b"] and configured ["b", "c"] give ["a", "b", "c"] with
            // append_defaults and ["b", "c"] without it; with no original, only configured tables
            // are used.
            List<String> finalTables = (loot.appendDefaults && original != null)
                ? mergeLootTables(original.lootTables, tables)
                : new ArrayList<>(tables);

            // E.g. append_defaults, no configured tables and original ["a"] merge to ["a"], equal
            // to the original, so nothing is replaced.
            if (finalTables.isEmpty() || (original != null && finalTables.equals(original.lootTables))) {
                continue;
            }

            // The replacement keeps the original's nbt, state, phases and water flag; a boss with
            // no entry gets an AVAILABLE one with empty nbt, no phases and isWater false.
            BossLootData replacement = (original != null)
                ? new BossLootData(finalTables, original.nbt, original.state, original.phases, original.isWater)
                : new BossLootData(finalTables, new JsonObject(), BossLootDataState.AVAILABLE, Collections.emptyList(), false);

            relatedIds.forEach(id -> lootTableMap.put(id, replacement));
            System.out.println("[DBMB] Applied loot override for: " + bossId + " -> " + finalTables);
        }
    }

    /**
     * Keeps the original order and any duplicates in it, then appends each additional table not
     * yet present.
     */
    private static List<String> mergeLootTables(List<String> original, List<String> additional) {
        List<String> merged = new ArrayList<>(original != null ? original : Collections.emptyList());
        for (String table : additional) {
            if (!merged.contains(table)) {
                merged.add(table);
            }
        }
        return merged;
    }

    private static BossLootData findExistingLootData(Map<String, BossLootData> map, Collection<String> ids) {
        return ids.stream()
            .map(map::get)
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
    }

    /**
     * An entry becomes AVAILABLE when force_unlock_all is set or its resolved rule has
     * force_unlock; others are untouched. setValue replaces a value without changing the map's
     * structure, so the entrySet loop stays valid.
     */
    public static void applyStateOverrides(Map<String, BossLootData> lootTableMap) {
        if (lootTableMap == null || lootTableMap.isEmpty()) {
            return;
        }

        boolean globalUnlock = configData.globalSettings.forceUnlockAll;

        for (Map.Entry<String, BossLootData> entry : lootTableMap.entrySet()) {
            String bossId = entry.getKey();
            BossLootData data = entry.getValue();

            // Alias keys resolve to the canonical rule, so one rule's force_unlock covers every id
            // that rule lists.
            String canonicalId = resolveBossId(bossId);
            SpawnRule rule = configData.bossRules.get(canonicalId);
            boolean shouldUnlock = globalUnlock;

            if (rule != null && rule.forceUnlock) {
                shouldUnlock = true;
            }

            if (shouldUnlock && data.state != BossLootDataState.AVAILABLE) {
                BossLootData newData = new BossLootData(
                        data.lootTables,
                        data.nbt,
                        BossLootDataState.AVAILABLE,
                        data.phases,
                        data.isWater
                );
                entry.setValue(newData);
                System.out.println("[DBMB] Forced unlock for boss: " + bossId);
            }
        }
    }

    /**
     * Returns a fresh set: empty for null or blank ids, else the lowercased id plus the rule's
     * aliases after BossDatapackScanner.sanitizeBossId, dropping those it maps to null.
     */
    private static Set<String> getAllKnownIdsForBoss(String canonicalId) {
        Set<String> related = new HashSet<>();
        String normalized = normalizeBossId(canonicalId);
        if (normalized == null) {
            return related;
        }
        related.add(normalized);
        SpawnRule rule = configData.bossRules.get(normalized);
        if (rule != null) {
            rule.aliases.stream()
                .map(BossDatapackScanner::sanitizeBossId)
                .filter(Objects::nonNull)
                .forEach(related::add);
        }
        return related;
    }
}
