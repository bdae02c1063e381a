/*
 * Describes one map tile by its x, y and zoom, its lon/lat span and north-west corner, and its
 * image or raw bytes. -1 marks unset values, and the constructors fill different subsets of
 * fields. coordinateKey gives a compact string of the three coordinates, while toString gives a
 * readable form.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Tile {
    public int tileX = -1;
    public int tileY = -1;
    public int tileZoom = -1;

    public double lonSpan = -1.0D;
    public double latSpan = -1.0D;
    public double west = -1.0D;
    public double north = -1.0D;
    /**
     * Count of failed downloads for this tile, starting at 0.
     */
    public int failedDownloads = 0;
    public Image image = null;
    /**
     * Raw image bytes, kept apart from the image field.
     */
    public byte[] imageData = null;

    public Tile(Image tileImg, int tilex, int tiley, int tilezoom, double lonSpan, double latSpan, double west, double north) {
        this.tileX = tilex;
        this.tileY = tiley;
        this.tileZoom = tilezoom;
        this.lonSpan = lonSpan;
        this.latSpan = latSpan;
        this.west = west;
        this.north = north;
        this.image = tileImg;
    }

    public Tile(int tilex, int tiley, int tilezoom) {
        this.tileX = tilex;
        this.tileY = tiley;
        this.tileZoom = tilezoom;
    }

    public Tile(Image tileImg) {
        this.image = tileImg;
    }

    public Tile() {
    }

    /**
     * x 3, y 5, zoom 12 gives "x3y5z12"; unset coordinates appear as -1.
     */
    public final String coordinateKey() {
        return new StringBuffer().append("x").append(this.tileX).append("y")
                .append(this.tileY).append("z").append(this.tileZoom).toString();
    }

    public final String toString() {
        return new StringBuffer().append("Tile: x:").append(this.tileX).append("y:")
                .append(this.tileY).append("z:").append(this.tileZoom).toString();
    }
}
