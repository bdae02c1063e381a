package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Fields start at -1, so a value the chosen constructor did not set reads as -1.
 */
public final class Tile {
    public int tileX = -1;
    public int tileY = -1;
    public int tileZoom = -1;

    public double latitude = -1.0D;
    public double longitude = -1.0D;
    public double altitude = -1.0D;
    public double accuracy = -1.0D;
    public int state = 0;
    public Image image = null;
    public byte[] imageData = null;

    public Tile(Image tileImg, int tilex, int tiley, int tilezoom, double latitude, double longitude, double altitude, double accuracy) {
        this.tileX = tilex;
        this.tileY = tiley;
        this.tileZoom = tilezoom;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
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
     * Builds a key such as "x3y5z12" for tile 3,5 at zoom 12; tiles with equal coordinates and
     * zoom give equal keys.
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
