// Stand-in for Curios API's CuriosApi (the host, not shipped with the mod): only what Warring Nations calls.
package top.theillusivec4.curios.api;

public class CuriosApi {
}
