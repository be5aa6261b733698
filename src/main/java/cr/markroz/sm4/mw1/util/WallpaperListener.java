/*
 * Marker interface with no members to implement.
 */
package cr.markroz.sm4.mw1.util;

public interface WallpaperListener {
}
