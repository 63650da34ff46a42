// Stand-in for Minecraft's ModelLayerLocation (the host, not shipped with the mod): a model layer and the parts it bakes to.
package net.minecraft.client.model.geom;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class ModelLayerLocation {
    private final ResourceLocation model;
    private final List<String> parts;

    public ModelLayerLocation(ResourceLocation model, List<String> parts) {
        this.model = model;
        this.parts = parts;
    }

    /** A model with one (undrawn) child per named part. */
    public ModelPart bake() {
        return new ModelPart(parts);
    }

    @Override
    public String toString() {
        return model.toString();
    }
}
