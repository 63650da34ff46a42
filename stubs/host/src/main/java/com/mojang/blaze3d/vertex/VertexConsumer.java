// Stand-in for Mojang's blaze3d VertexConsumer (the host, not shipped with the mod): vertices are not drawn here.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
