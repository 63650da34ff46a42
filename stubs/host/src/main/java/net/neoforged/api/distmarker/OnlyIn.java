// Stand-in for NeoForge's OnlyIn (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.api.distmarker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OnlyIn {
    Dist value();
}
