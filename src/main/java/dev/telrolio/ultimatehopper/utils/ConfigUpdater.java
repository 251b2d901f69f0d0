package dev.telrolio.ultimatehopper.utils;

import dev.telrolio.ultimatehopper.UltimateHopper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * <b>ConfigUpdater</b>
 *
 * <p>Detects missing keys in the server's {@code config.yml} compared to the default config
 * bundled inside the plugin JAR, appends only the missing keys (with inline comments preserved),
 * and keeps a backup before touching the server file.
 *
 * <div>
 * <b>Backups</b>
 * <ul>
 *   <li>Every time {@link #backup()} is called it copies the existing
 *       {@code config.yml} to {@code config.yml.bak} before any modification.</li>
 *   <li>Timestamped copies ({@code config.yml.bak.yyyy-MM-dd_HH-mm-ss}) are also written so
 *       older backups are not overwritten by subsequent saves.</li>
 * </ul>
 *
 * <b>Call order (as used by ReloadManager)</b>
 * <ol>
 *   <li>{@link #backup()} — save the current server file before any changes.</li>
 *   <li>{@link #update()} — append new default keys not present in the server file.</li>
 * </ol>
 * </div>
 *
 * <p>Customised values already present in the server's config are <b>never</b> overwritten.
 */
public class ConfigUpdater {

    /** Timestamp format used to name backup files: config.yml.bak.yyyy-MM-dd_HH-mm-ss */
    private static final DateTimeFormatter TS_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private final UltimateHopper plugin;
    private final Logger log;

    public ConfigUpdater(UltimateHopper plugin) {
        this.plugin = plugin;
        this.log    = plugin.getLogger();
    }

    // -------------------------------------------------------------------------
    // PUBLIC API
    // -------------------------------------------------------------------------

    /**
     * Appends missing keys from the default bundled config to the server's {@code config.yml}.
     * Existing keys are never touched.
     */
    public void update() {
        File serverFile = new File(plugin.getDataFolder(), "config.yml");

        // With no server file, the JAR default is copied as is. No backup or merge happens,
        // because there is nothing to preserve.
        if (!serverFile.exists()) {
            plugin.saveDefaultConfig();
            log.info("[ConfigUpdater] Created config.yml from JAR defaults.");
            return;
        }

        InputStream jarStream = plugin.getResource("config.yml");
        if (jarStream == null) {
            log.warning("[ConfigUpdater] No config.yml found in JAR — skipping.");
            return;
        }

        try {
            // The JAR text is read once and kept as a string because it is needed twice: once
            // parsed as YAML and once scanned line by line for raw key lines.
            String jarContent = readStream(jarStream);
            jarStream.close();

            FileConfiguration serverCfg = YamlConfiguration.loadConfiguration(serverFile);
            FileConfiguration jarCfg = YamlConfiguration.loadConfiguration(
                new InputStreamReader(
                    new ByteArrayInputStream(jarContent.getBytes(StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8
                )
            );

            List<String> missingKeys = collectMissingKeys(jarCfg, serverCfg);
            // When nothing is missing, the server file is neither backed up nor rewritten.
            if (missingKeys.isEmpty()) return;

            // Back up the server file before modifying it
            backup();

            // Raw text approach: appends raw lines from the JAR content
            // to keep their inline comments as-is.
            String existing = new String(Files.readAllBytes(serverFile.toPath()), StandardCharsets.UTF_8);
            StringBuilder out = new StringBuilder(existing);

            // Without a trailing newline, the first appended key would join the file's last line.
            if (!existing.endsWith("\n")) out.append("\n");

            // Shared across all missing keys so each new parent header is written once. For
            // example, with a.b.c and a.b.d both missing, "a:" and "  b:" appear a single time.
            Set<String> newSections = new HashSet<>();

            // New keys go at the end of the file, in the order the default file lists them, or at
            // the end of their parent section when the file already has it.
            for (String fullKey : missingKeys) {
                StringBuilder keyText = new StringBuilder();
                appendKey(keyText, fullKey, jarCfg, serverCfg, jarContent, newSections);
                out.insert(insertionPoint(out.toString(), fullKey.split("\\."), serverCfg), keyText);
                log.info("[ConfigUpdater] Added missing key: " + fullKey);
            }

            // The whole file is rewritten. An error here is only logged, and the reload carries on
            // with whatever is on disk.
            Files.write(serverFile.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
            log.info("[ConfigUpdater] Synced config.yml (" + missingKeys.size() + " key(s) added).");

        } catch (Exception e) {
            log.severe("[ConfigUpdater] Failed to update config.yml: " + e.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // BACKUP
    // -------------------------------------------------------------------------

    /**
     * Copies the current {@code config.yml} to {@code config.yml.bak} (always overwritten)
     * and to a timestamped copy so older backups are preserved.
     *
     * @return {@code true} if the backup was written successfully, {@code false} otherwise.
     */
    public boolean backup() {
        File src = new File(plugin.getDataFolder(), "config.yml");
        // Returns false when config.yml does not exist, so nothing is copied.
        if (!src.exists()) return false;

        try {
            // 1. Overwrite the stable .bak (latest backup always at a fixed path)
            File bak = new File(plugin.getDataFolder(), "config.yml.bak");
            // config.yml.bak always holds the most recent backup, replacing the previous one.
            Files.copy(src.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);

            // 2. Write a timestamped copy (preserves history)
            String ts = LocalDateTime.now().format(TS_FMT);
            // The timestamp has one-second resolution. Two backups within the same second share a
            // name, and the later one replaces the earlier. This can happen on a reload, since
            // update() backs up again when keys are missing.
            File tsBak = new File(plugin.getDataFolder(), "config.yml.bak." + ts);
            Files.copy(src.toPath(), tsBak.toPath(), StandardCopyOption.REPLACE_EXISTING);

            log.info("[ConfigUpdater] Backed up config.yml → " + bak.getName()
              + " & " + tsBak.getName());
            return true;

        } catch (IOException e) {
            log.severe("[ConfigUpdater] Backup failed: " + e.getMessage());
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // INTERNAL HELPERS
    // -------------------------------------------------------------------------

    /**
     * Recursively collects all leaf-key dot-paths present in {@code defaultCfg}
     * but absent from {@code serverCfg}.
     */
    private List<String> collectMissingKeys(FileConfiguration defaultCfg,
                                             FileConfiguration serverCfg) {
        List<String> missing = new ArrayList<>();
        collectMissingKeys(defaultCfg, serverCfg, null, missing);
        return missing;
    }

    private void collectMissingKeys(ConfigurationSection section,
                                     FileConfiguration serverCfg,
                                     String prefix,
                                     List<String> result) {
        // Only direct children are visited here; nested keys are reached through the recursion,
        // building paths such as "a" and then "a.b".
        for (String k : section.getKeys(false)) {
            String full = (prefix == null) ? k : prefix + "." + k;
            Object val  = section.get(k);
            // Sections are descended into but never reported, so only leaf values count as
            // missing. A default section with no leaves adds nothing.
            if (val instanceof ConfigurationSection) {
                collectMissingKeys((ConfigurationSection) val, serverCfg, full, result);
            } else if (!serverCfg.contains(full)) {
                result.add(full);
            }
        }
    }

    /**
     * Appends the correct YAML text for one missing key to the output buffer.
     * Attempts to extract the raw line from the JAR content to preserve its
     * inline comment; falls back to manual serialisation.
     */
    private void appendKey(StringBuilder sb,
                            String fullKey,
                            FileConfiguration jarCfg,
                            FileConfiguration serverCfg,
                            String jarContent,
                            Set<String> emittedSections) {
        // For "a.b.c", depth is 2, indent is four spaces and leaf is "c".
        String[] parts = fullKey.split("\\.");
        int depth      = parts.length - 1;
        String indent  = "  ".repeat(depth);
        String leaf    = parts[parts.length - 1];
        Object val     = jarCfg.get(fullKey);

        // Ensure any missing parent sections are emitted first
        if (depth > 0) {
            // Parent headers must be written before the leaf line, or the leaf would land under
            // whatever section ends the file.
            emitSectionHeaders(sb, parts, depth, serverCfg, emittedSections);
        }

        // Try to grab the raw line from the JAR for comment preservation
        String rawLine = findRawLine(jarContent, parts, depth);
        // A found line is copied exactly as it appears in the JAR, including its own indentation
        // and inline comment. Only that single line is copied, so a list, whose items may follow
        // on later lines, is written by the fallback.
        if (rawLine != null && !(val instanceof List<?>)) {
            sb.append(rawLine).append("\n");
            return;
        }

        // ---- Fallback: manual serialisation ----
        if (val instanceof String) {
            // Embedded double quotes are escaped so the value stays inside the double-quoted
            // scalar.
            String safe = ((String) val).replace("\"", "\\\"");
            sb.append(indent).append(leaf).append(": \"").append(safe).append("\"\n");
        } else if (val instanceof List<?>) {
            sb.append(indent).append(leaf).append(":\n");
            for (Object o : (List<?>) val) {
                // Each list element is written with its toString() form, two spaces deeper than
                // the key.
                sb.append(indent).append("  - ").append(o).append("\n");
            }
        } else {
            sb.append(indent).append(leaf).append(": ").append(val).append("\n");
        }
    }

    /**
     * Emits missing parent section headers preceding the leaf-key line.
     * Tracks already-emitted headers to avoid duplicates across multiple keys.
     */
    private void emitSectionHeaders(StringBuilder sb, String[] parts, int depth,
                                     FileConfiguration serverCfg, Set<String> emittedSections) {
        // Walks the parent prefixes. For "a.b.c" it checks "a" and then "a.b", writing each header
        // at (i - 1) * 2 spaces.
        for (int i = 1; i <= depth; i++) {
            String fp = String.join(".", Arrays.copyOf(parts, i));
            // add() returns false for a header already written during this update, so it is never
            // emitted twice.
            if (!serverCfg.contains(fp) && emittedSections.add(fp)) {
                sb.append("  ".repeat(i - 1)).append(parts[i - 1]).append(":\n");
            }
        }
    }

    /**
     * Returns where the text for a missing key goes: after the last line of its deepest parent
     * section that the server file already has, else at the end. Two spaces per level, as in
     * {@link #findRawLine}.
     */
    private int insertionPoint(String text, String[] parts, FileConfiguration serverCfg) {
        int depth = parts.length - 1;
        while (depth > 0 && !serverCfg.contains(String.join(".", Arrays.copyOf(parts, depth)))) depth--;
        if (depth == 0) return text.length();
        // The parent sections that the scan is inside, and the end of the last line of the section
        int level = 0, offset = 0, end = text.length();
        for (String line : text.split("\n")) {
            offset += line.length() + 1;
            String stripped = line.stripLeading();
            if (stripped.startsWith("#") || stripped.isEmpty()) continue;
            int indent = line.length() - stripped.length();
            if (level == depth) {
                // Each line deeper than the section's header belongs to the section.
                if (indent <= (depth - 1) * 2) break;
                end = offset;
                continue;
            }
            level = Math.min(level, indent / 2);
            if (indent == level * 2 && stripped.startsWith(parts[level] + ":")) {
                level++;
                end = offset;
            }
        }
        return level == depth ? Math.min(end, text.length()) : text.length();
    }

    /**
     * Scans the JAR content for the raw YAML line for the key {@code parts} at the given
     * indentation {@code depth} (2 spaces per level), inside its own parent sections.
     *
     * @return The raw line, or {@code null} if not found.
     */
    private String findRawLine(String content, String[] parts, int depth) {
        // Assumes the JAR default uses two spaces per nesting level.
        int expectedIndent = depth * 2;
        String leafKey = parts[depth];
        // Parent sections of the key that the scan is inside
        int level = 0;
        for (String rawLine : content.split("\n")) {
            // Strip leading whitespace to measure indentation
            String stripped = rawLine.stripLeading();

            // Skip blank lines and comment lines
            if (stripped.startsWith("#") || stripped.isEmpty()) continue;

            int actualIndent = rawLine.length() - stripped.length();
            // A line no deeper than a parent's header leaves that parent's section.
            level = Math.min(level, actualIndent / 2);
            if (level < depth && actualIndent == level * 2
                    && (stripped.startsWith(parts[level] + ":") || stripped.startsWith(parts[level] + " :"))) {
                level++;
                continue;
            }
            if (level == depth && actualIndent == expectedIndent
                    && (stripped.startsWith(leafKey + ":") || stripped.startsWith(leafKey + " :"))) {
                // Trailing whitespace, including a carriage return from CRLF line endings, is
                // removed.
                return rawLine.stripTrailing();
            }
        }
        return null;
    }

    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int len;
        // Reads in 4 KiB chunks until read() returns -1 at end of stream.
        while ((len = is.read(chunk)) != -1) {
            buf.write(chunk, 0, len);
        }
        return buf.toString(StandardCharsets.UTF_8.name());
    }
}
