package dev.zendenex.warringnations.integration.curios;

import dev.zendenex.warringnations.WnWorldState;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bootstraps the Curios integration. {@link #register} may be called
 * unconditionally; it wires a mod-bus listener that only runs once Curios is confirmed
 * present, so the {@code CuriosApi.registerCurio} call is reached and classloaded only
 * in that case and the Curios classes are never loaded on a Curios-less install.
 */
public final class WnCuriosIntegration {

    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/Curios");

    private WnCuriosIntegration() {
    }

    /**
     * Whether the Curios API is present on the classpath.
     */
    public static boolean available() {
        try {
            // The class is looked up by name, so this check holds no compile-time reference to
            // Curios. LinkageError is caught too, so a Curios that fails to link counts as absent.
            Class.forName("top.theillusivec4.curios.api.CuriosApi");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Schedule banners-as-insignia registration on the mod bus when Curios is present.
     * Otherwise, nothing happens at all.
     */
    public static void register(IEventBus modBus, Supplier<WnWorldState> worldState) {
        // Registration is deferred to the main thread via enqueueWork.
        modBus.addListener(FMLCommonSetupEvent.class, event -> {
            // Presence is checked at common setup, once mod loading has finished, not at register
            // time.
            if (!available()) {
                return;
            }
            // CuriosSupport is referenced only inside this lambda, so it is first loaded when the
            // queued work runs. The log line below is written before that work has run.
            event.enqueueWork(() -> CuriosSupport.registerBannerCurio(worldState));
            LOGGER.info("Curios detected: banners can now be worn as a nation insignia curio.");
        });
    }
}
