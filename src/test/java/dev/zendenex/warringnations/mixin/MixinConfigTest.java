/*
 * Cross-checks the two mixin JSON configs against the mixin sources. read puts the entries of each
 * config's mixins array into common and those of its client array into client, each prefixed by
 * the config's package, and fails on a duplicate within one side. The test then compares the union
 * of both sides with every .java file under the mixin source package. It also demands that no
 * class sits on both sides, that common equals the fixed server list, and that each listed class
 * file carries the Mixin annotation descriptor.
 */
package dev.zendenex.warringnations.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The mixin configs name every mixin class of the mod once, server hooks as common, the rest client-only. */
class MixinConfigTest {

    /**
     * Simple names of the mixins that must be common; every other mixin has to be listed under
     * client.
     */
    private static final Set<String> SERVER_MIXINS = Set.of("ChunkTeamDataLimitMixin", "ClaimSyncBatchMixin",
            "WarClaimProtectionMixin", "WarExplosionProtectionMixin", "WarPistonProtectionMixin",
            "WnClaimPermissionMixin", "WnExplosionContextMixin", "WnInvitePermissionMixin");

    /**
     * Sorted sets make assertEquals print both sides in a stable order when they differ.
     */
    private final Set<String> common = new TreeSet<>();
    private final Set<String> client = new TreeSet<>();

    private void read(String resource) throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            assertNotNull(in, resource);
            // JsonObject.get returns null when package is missing, so such a config fails with an
            // exception here.
            JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = config.get("package").getAsString();
            for (String side : new String[] {"mixins", "client"}) {
                // A config may lack either array, and a missing side simply adds nothing.
                if (!config.has(side)) continue;
                for (JsonElement name : config.getAsJsonArray(side)) {
                    // add returns false for a name already on that side, so a duplicate fails with
                    // the entry in the message.
                    assertTrue((side.equals("mixins") ? common : client).add(pkg + "." + name.getAsString()), name.toString());
                }
            }
        }
    }

    @Test
    void configsListExactlyTheMixinClasses() throws Exception {
        read("warringnations.mixins.json");
        read("warringnations.compat.mixins.json");
        // This is a relative path, so the test must run with the project root as its working
        // directory.
        Path root = Path.of("src/main/java");
        Set<String> onDisk;
        try (Stream<Path> files = Files.walk(root.resolve("dev/zendenex/warringnations/mixin"))) {
            onDisk = files.filter(f -> f.toString().endsWith(".java"))
                    .map(f -> root.relativize(f).toString().replace(".java", "").replace('/', '.'))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
        Set<String> listed = new TreeSet<>(common);
        listed.addAll(client);
        assertEquals(onDisk, listed);
        // The union merges a class named on both sides, so its size would fall below the sum of
        // the two.
        assertEquals(common.size() + client.size(), listed.size(), "a class listed on both sides");
        assertEquals(SERVER_MIXINS.stream().map(n -> "dev.zendenex.warringnations.mixin." + n)
                .collect(Collectors.toCollection(TreeSet::new)), common);

        for (String name : listed) {
            // Passing false loads each class without running its static initializers.
            Class<?> type = Class.forName(name, false, getClass().getClassLoader());
            try (InputStream in = type.getResourceAsStream(type.getSimpleName() + ".class")) {
                // ISO-8859-1 maps each byte to one char, so the raw class file can be searched for
                // the annotation's type descriptor.
                String bytes = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                assertTrue(bytes.contains("Lorg/spongepowered/asm/mixin/Mixin;"), name + " has no @Mixin");
            }
        }
    }
}
