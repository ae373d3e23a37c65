package com.briletra.dbmbcneo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pla.pladailyboss.data.BossEntry;
import com.pla.pladailyboss.data.DailyBossLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Scans enabled datapacks for boss entity definitions.
 * Looks for JSON files in pladailyboss/dailyboss/ and dailyboss/ folders.
 *
 * <p>Extracts boss entity IDs from JSON files and validates them before
 * injection into DailyBoss's registry.</p>
 */
public class BossDatapackScanner {

    // Reusable Gson instance (thread-safe, immutable)
    private static final Gson GSON = new Gson();

    // Comprehensive ASCII-only regex for boss IDs:
    // - Namespace: [a-z0-9_.-]+ (lowercase alphanumeric, dots, hyphens, underscores)
    // - Path: [a-z0-9_./-]+ (same characters plus forward slashes)
    // - Format: namespace:path (e.g., "cobblemon:pdb/extra/umbreon", "myplacat:mega_mewtwo")
    private static final Pattern VALID_BOSS_ID = Pattern.compile("^[a-z0-9_.-]+:[a-z0-9_./-]+$");
    /**
     * Used only for IDs with no colon; a bare path that passes gets the "minecraft:" namespace in
     * sanitizeBossId.
     */
    private static final Pattern VALID_BOSS_PATH = Pattern.compile("^[a-z0-9_./-]+$");

    /**
     * Small container for results gathered during datapack scanning.
     */
    public static class DatapackScanResult {
        /**
         * Set, so the same ID found in several files or under both base paths is kept once.
         */
        public final Set<String> bossIds = new HashSet<>();
        /**
         * Alias to canonical ID; a later mapping for the same alias overwrites an earlier one, so
         * the last file read wins.
         */
        public final Map<String, String> aliases = new HashMap<>();
    }

    /**
     * Scans datapacks for boss entity definitions.
     *
     * <p>Process:</p>
     * <ol>
     *   <li>Searches for JSON files in pladailyboss/dailyboss/ and dailyboss/ directories across all namespaces</li>
     *   <li>Extracts boss entity IDs from each JSON file</li>
     *   <li>Validates IDs match Minecraft namespace format: ^[a-z0-9_.-]+:[a-z0-9/._-]+$</li>
     *   <li>Returns the valid entity IDs together with any declared aliases</li>
     * </ol>
     *
     * @param server The Minecraft server instance
     * @return Scan result holding the boss entity IDs and aliases found in datapacks
     */
    public static DatapackScanResult scanDatapacks(MinecraftServer server) {
        DatapackScanResult result = new DatapackScanResult();
        ResourceManager resourceManager = server.getResourceManager();

        System.out.println("[DBMB] Scanning datapacks for boss definitions...");

        // Try both possible paths
        String[] possiblePaths = {"pladailyboss/dailyboss", "dailyboss"};

        // Each base path is tried on its own, so a failure on the first still lets the second run.
        for (String basePath : possiblePaths) {
            try {
                scanPath(resourceManager, basePath, result);
            } catch (Exception e) {
                // Path might not exist, that's okay
                System.out.println("[DBMB] Could not scan path '" + basePath + "': " + e.getMessage());
            }
        }

        System.out.println("[DBMB] Datapack scan found " + result.bossIds.size() + " boss definitions");
        if (!result.aliases.isEmpty()) {
            System.out.println("[DBMB] Datapack aliases discovered: " + result.aliases);
        }
        return result;
    }

    /**
     * Scans a specific path for boss JSON files.
     *
     * @param resourceManager The resource manager to scan
     * @param basePath The base path to search (e.g., "pladailyboss/dailyboss" or "dailyboss")
     * @param collector Collector for boss IDs and aliases
     */
    private static void scanPath(ResourceManager resourceManager, String basePath, DatapackScanResult collector) {
        try {
            // Find all JSON files in the path recursively
            Map<ResourceLocation, Resource> foundResources = resourceManager.listResources(basePath, resourceLocation -> {
                String path = resourceLocation.getPath();
                if (!path.endsWith(".json")) {
                    return false;
                }

                // Because of this check, a file directly under "pladailyboss/" without a
                // "dailyboss/" folder is not picked up.
                if (!path.contains("dailyboss/")) {
                    return false;
                }

                // Any path with a "cobblemon/" segment is dropped, even when it sits under a
                // dailyboss folder.
                if (path.contains("cobblemon/")) {
                    return false;
                }

                // Files whose path contains "_comment" are skipped, so such files can sit beside
                // real boss files.
                return !path.contains("_comment");
            });

            System.out.println("[DBMB] Scanning path '" + basePath + "' found " + foundResources.size() + " JSON files");

            // Process each found resource
            for (Map.Entry<ResourceLocation, Resource> entry : foundResources.entrySet()) {
                ResourceLocation resourceLocation = entry.getKey();
                Resource resource = entry.getValue();

                // Each file has its own try, so one bad or unreadable JSON is logged and the rest
                // of the folder is still scanned.
                try {
                    // Read JSON content - open the InputStream first
                    JsonObject jsonObject;
                    try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(resource.open(), StandardCharsets.UTF_8)
                    )) {
                        // Null for an empty file, which is then skipped. A top-level array or
                        // primitive throws and is caught below, after the reader is closed.
                        jsonObject = GSON.fromJson(reader, JsonObject.class);
                    }

                    if (jsonObject != null) {
                        // Try to extract boss entity ID
                        String bossId = extractBossId(resourceLocation, jsonObject);
                        if (bossId != null && !bossId.isEmpty()) {
                            collector.bossIds.add(bossId);
                            // Aliases are read only after a boss ID is accepted, so a file without
                            // a usable ID adds no aliases.
                            parseAliasesForBoss(bossId, jsonObject, collector.aliases);
                            System.out.println("[DBMB] ✓ Found boss: " + bossId + " from " + resourceLocation);
                        }
                    }
                } catch (Exception e) {
                    System.err.println("[DBMB] ✗ Error reading boss file " + resourceLocation + ": " + e.getMessage());
                }
            }
        } catch (Exception e) {
            System.err.println("[DBMB] Error scanning path " + basePath + ": " + e.getMessage());
        }
    }

    /**
     * Extracts boss entity ID from a JSON resource.
     *
     * <p>Tries multiple common field names where boss entity ID might be stored:</p>
     * <ul>
     *   <li>"id" - Direct ID field</li>
     *   <li>"entity" - Entity ID field</li>
     *   <li>"mob" - Mob ID field</li>
     *   <li>"boss_entity" - Boss entity ID field</li>
     *   <li>Derived from resource location (e.g., dailyboss/generic/infernal_terror -> generic:infernal_terror)</li>
     *   <li>"name" - Name field, as last resort</li>
     * </ul>
     *
     * @param resourceLocation Where the JSON was found
     * @param jsonObject The parsed JSON object
     * @return Boss entity ID in format "namespace:name", or null if not found
     */
    private static String extractBossId(ResourceLocation resourceLocation, JsonObject jsonObject) {
        // Try common field names
        String bossId = null;

        // Try "id" field
        if (jsonObject.has("id")) {
            JsonElement idElement = jsonObject.get("id");
            if (idElement.isJsonPrimitive()) {
                // getAsString also turns numbers and booleans into text, so a value like 5 becomes
                // "minecraft:5".
                String rawId = idElement.getAsString();
                System.out.println("[DBMB]   Trying 'id' field: '" + rawId + "'");
                // If this value fails validation, bossId stays null and the next field is tried.
                bossId = sanitizeBossId(rawId);
            }
        }

        // Try "entity" field
        if (bossId == null && jsonObject.has("entity")) {
            JsonElement entityElement = jsonObject.get("entity");
            if (entityElement.isJsonPrimitive()) {
                String rawEntity = entityElement.getAsString();
                System.out.println("[DBMB]   Trying 'entity' field: '" + rawEntity + "'");
                bossId = sanitizeBossId(rawEntity);
            }
        }

        // Try "mob" field
        if (bossId == null && jsonObject.has("mob")) {
            JsonElement mobElement = jsonObject.get("mob");
            if (mobElement.isJsonPrimitive()) {
                String rawMob = mobElement.getAsString();
                System.out.println("[DBMB]   Trying 'mob' field: '" + rawMob + "'");
                bossId = sanitizeBossId(rawMob);
            }
        }

        // Try "boss_entity" field
        if (bossId == null && jsonObject.has("boss_entity")) {
            JsonElement bossElement = jsonObject.get("boss_entity");
            if (bossElement.isJsonPrimitive()) {
                String rawBoss = bossElement.getAsString();
                System.out.println("[DBMB]   Trying 'boss_entity' field: '" + rawBoss + "'");
                bossId = sanitizeBossId(rawBoss);
            }
        }

        // Fallback: derive from resource location
        if (bossId == null) {
            String namespace = resourceLocation.getNamespace();
            String path = resourceLocation.getPath();

            System.out.println("[DBMB]   Trying filename method - namespace: '" + namespace + "', path: '" + path + "'");

            // Remove .json extension
            path = path.replace(".json", "");

            // Path structure variations:
            // - "pladailyboss/dailyboss/yourboss.json" -> "yourboss"
            // - "dailyboss/boss1.json" -> "boss1"

            // First, remove common DBM folder prefixes using regex
            path = path.replaceAll("^(pladailyboss/dailyboss/|dailyboss/|bosses/|pladailyboss/)", "");

            // If we have subfolders (like "generic/"), include them
            if (path.contains("/")) {
                // We have subfolder paths, split into namespace and path properly
                String[] pathParts = path.split("/", 2);
                // split with limit 2 on a string containing "/" always gives two parts; the else
                // branch does not run.
                if (pathParts.length == 2) {
                    // Use first folder as namespace (might differ from jar namespace like "myplacat")
                    String constructedId = pathParts[0] + ":" + pathParts[1];
                    System.out.println("[DBMB]   Constructed from path: '" + constructedId + "'");
                    bossId = sanitizeBossId(constructedId);
                } else {
                    // Single level path, use namespace and path
                    String constructedId = namespace + ":" + path.replace("/", "_");
                    System.out.println("[DBMB]   Constructed with underscore: '" + constructedId + "'");
                    bossId = sanitizeBossId(constructedId);
                }
            } else {
                // No subfolders, just use filename
                String constructedId = namespace + ":" + path;
                System.out.println("[DBMB]   Constructed simple: '" + constructedId + "'");
                bossId = sanitizeBossId(constructedId);
            }
        }

        // Try "name" field as last resort
        if (bossId == null && jsonObject.has("name")) {
            JsonElement nameElement = jsonObject.get("name");
            if (nameElement.isJsonPrimitive()) {
                String rawName = nameElement.getAsString();
                System.out.println("[DBMB]   Trying 'name' field: '" + rawName + "'");
                bossId = sanitizeBossId(rawName);
            }
        }

        if (bossId != null) {
            System.out.println("[DBMB]   ✓ Final boss ID: '" + bossId + "'");
        } else {
            System.out.println("[DBMB]   ✗ Could not extract valid boss ID from: " + resourceLocation);
        }

        return bossId;
    }

    /**
     * Accepts a JSON array of alias strings, each mapped to canonicalId, or an object mapping
     * alias to target.
     */
    private static void parseAliasesForBoss(String canonicalId, JsonObject jsonObject, Map<String, String> aliasCollector) {
        if (canonicalId == null || jsonObject == null || aliasCollector == null) {
            return;
        }

        JsonElement aliasesElement = jsonObject.get("aliases");
        // Any other shape for "aliases", such as a single string, is ignored.
        if (aliasesElement != null && aliasesElement.isJsonArray()) {
            System.out.println("[DBMB]   Processing aliases array for: " + canonicalId);
            for (JsonElement aliasElement : aliasesElement.getAsJsonArray()) {
                // Non-string entries in the array are skipped without a log line.
                if (aliasElement.isJsonPrimitive()) {
                    String alias = sanitizeBossId(aliasElement.getAsString());
                    if (alias != null) {
                        addAliasMapping(alias, canonicalId, aliasCollector);
                        System.out.println("[DBMB]     - Added alias: " + alias + " -> " + canonicalId);
                    }
                }
            }
        } else if (aliasesElement != null && aliasesElement.isJsonObject()) {
            System.out.println("[DBMB]   Processing aliases object for: " + canonicalId);
            JsonObject aliasObject = aliasesElement.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : aliasObject.entrySet()) {
                // Can be null for an invalid key; addAliasMapping then drops the pair.
                String alias = sanitizeBossId(entry.getKey());
                String target = canonicalId;
                // A non-primitive value, such as an object or array, makes the alias point at
                // canonicalId.
                if (entry.getValue().isJsonPrimitive()) {
                    target = sanitizeBossId(entry.getValue().getAsString());
                    // A target that fails validation also falls back to canonicalId.
                    if (target == null) {
                        target = canonicalId;
                    }
                }
                addAliasMapping(alias, target, aliasCollector);
                System.out.println("[DBMB]     - Added alias: " + alias + " -> " + target);
            }
        }
    }

    @SuppressWarnings("unused")
    private static List<String> extractPhaseIds(JsonObject jsonObject) {
        List<String> phases = new ArrayList<>();
        if (jsonObject == null || !jsonObject.has("phases")) {
            return phases;
        }
        JsonElement phasesElement = jsonObject.get("phases");
        if (!phasesElement.isJsonArray()) {
            return phases;
        }
        for (JsonElement phaseElement : phasesElement.getAsJsonArray()) {
            if (!phaseElement.isJsonPrimitive()) {
                continue;
            }
            String phaseId = sanitizeBossId(phaseElement.getAsString());
            if (phaseId != null) {
                phases.add(phaseId);
            }
        }
        return phases;
    }

    /**
     * Inputs are sanitized again here, so a null alias or target from either parse branch is
     * handled here.
     */
    private static void addAliasMapping(String alias, String target, Map<String, String> aliasCollector) {
        String sanitizedAlias = sanitizeBossId(alias);
        String sanitizedTarget = sanitizeBossId(target);
        if (sanitizedAlias == null || sanitizedTarget == null) {
            return;
        }
        // A self-mapping would add nothing, so it is not stored.
        if (sanitizedAlias.equals(sanitizedTarget)) {
            return;
        }
        aliasCollector.put(sanitizedAlias, sanitizedTarget);
    }

    /**
     * Collects additional boss entity IDs from DailyBoss's config entries.
     *
     * <p><b>Note:</b> If DailyBoss doesn't expose a method for this, we rely solely on datapack scanning.</p>
     *
     * @param server The Minecraft server instance
     * @return Set of additional boss entity IDs found in configs
     */
    public static Set<String> scanDailyBossConfigs(MinecraftServer server) {
        Set<String> bossIds = new HashSet<>();

        try {
            // Look up DailyBossLoader.getAllBossesFromConfigs() via reflection, since it may be absent or non-public
            Method getAllMethod = DailyBossLoader.class.getDeclaredMethod("getAllBossesFromConfigs");
            // Needed when the method is not public.
            getAllMethod.setAccessible(true);
            
            @SuppressWarnings("unchecked")
            List<BossEntry> bossEntries = (List<BossEntry>) getAllMethod.invoke(null);
            
            if (bossEntries != null) {
                for (BossEntry entry : bossEntries) {
                    // Blank names are skipped quietly. Names that fail validation are logged as
                    // rejected.
                    if (entry.name != null && !entry.name.isEmpty()) {
                        System.out.println("[DBMB] Config entry raw name: '" + entry.name + "'");
                        String sanitized = sanitizeBossId(entry.name);
                        if (sanitized != null) {
                            bossIds.add(sanitized);
                            System.out.println("[DBMB] ✓ Config boss: " + sanitized);
                        } else {
                            System.out.println("[DBMB] ✗ Config boss rejected: '" + entry.name + "'");
                        }
                    }
                }
            }
            
        } catch (NoSuchMethodException e) {
            // DailyBoss doesn't expose this method, that's okay
            System.out.println("[DBMB] DailyBoss configs method not found (this is normal in some versions).");
        } catch (Exception e) {
            System.err.println("[DBMB] Error scanning DailyBoss configs: " + e.getMessage());
        }

        return bossIds;
    }

    /**
     * Sanitizes and validates a boss entity ID.
     *
     * @param id Raw ID string
     * @return Sanitized ID if valid, null otherwise
     */
    static String sanitizeBossId(String id) {
        if (id == null) {
            System.out.println("[DBMB]     sanitize: NULL input");
            return null;
        }

        String trimmed = id.trim();
        if (trimmed.isEmpty()) {
            System.out.println("[DBMB]     sanitize: EMPTY after trim");
            return null;
        }

        // Normalize to lowercase BEFORE regex validation
        String normalized = trimmed.toLowerCase(Locale.ROOT);
        System.out.println("[DBMB]     sanitize: '" + id + "' -> normalized: '" + normalized + "'");

        // Check if it matches ASCII-only Minecraft namespace format
        if (VALID_BOSS_ID.matcher(normalized).matches()) {
            System.out.println("[DBMB]     sanitize: ✓ ACCEPTED -> '" + normalized + "'");
            return normalized;
        }

        // If no namespace, assume "minecraft:"
        if (!normalized.contains(":") && VALID_BOSS_PATH.matcher(normalized).matches()) {
            String namespaced = "minecraft:" + normalized;
            System.out.println("[DBMB]     sanitize: ✓ ACCEPTED (default namespace) -> '" + namespaced + "'");
            return namespaced;
        }

        // Invalid format
        System.out.println("[DBMB]     sanitize: REJECTED by regex pattern (expected format: namespace:path)");
        return null;
    }
}
