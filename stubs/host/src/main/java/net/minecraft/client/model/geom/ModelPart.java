// Stand-in for Minecraft's ModelPart (the host, not shipped with the mod): named children, pose values and a
// visibility flag; rendering draws nothing here.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ModelPart {
    public float y;
    public float xRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children = new HashMap<>();

    public ModelPart(List<String> childNames) {
        for (String name : childNames) children.put(name, new ModelPart(List.of()));
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
    }
}
