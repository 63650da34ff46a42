// Stand-in for Curios API's ICurioItem (the host, not shipped with the mod): only what Warring Nations calls.
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {
}
