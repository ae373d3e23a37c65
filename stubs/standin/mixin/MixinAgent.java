// Stand-in for NeoForge's loader starting Mixin: a java agent that adds the mixin configs named by
// the [[mixins]] entries of every META-INF/neoforge.mods.toml on the class path, runs as the client
// (single player: client and integrated server in one JVM) and hands each loaded class to Mixin.
package standin.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class MixinAgent {
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (String config : modsTomlValues("[[mixins]]", "config")) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || className.startsWith("org/spongepowered/")) {
                    return null;
                }
                try {
                    String name = className.replace('/', '.');
                    return StandInMixinService.transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    // The JVM drops what a transformer throws: print it, so a failed mixin shows.
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    /** The values of key in each [[table]] entry of every META-INF/neoforge.mods.toml on the class path. */
    public static List<String> modsTomlValues(String table, String key) throws IOException {
        List<String> values = new ArrayList<>();
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
                String section = "";
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        section = line;
                    } else if (section.equals(table) && line.matches(key + "\\s*=.*")) {
                        // Unlike a TOML parser, this keeps a trailing # comment or escape in the
                        // value and reads no multi-line or inline-table entries.
                        values.add(line.substring(line.indexOf('=') + 1).trim().replaceAll("^[\"']|[\"']$", ""));
                    }
                }
            }
        }
        return values;
    }
}
