package mibeto.srv.br.minimundo.Geo;

/**
 * A position in degrees, as WorldLocations compares and measures it.
 */
public class LatLng {
    /**
     * Both fields are public and mutable, and no degree range is checked.
     */
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
