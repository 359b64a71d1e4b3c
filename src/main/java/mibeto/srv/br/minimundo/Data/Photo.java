/*
 * Plain data holder for one panorama photo and its hotspots, filled by PhotoParser from fotos.xml.
 */
package mibeto.srv.br.minimundo.Data;

import java.util.ArrayList;

public class Photo {
    public int identifier;
    public String origem;
    public int cameraPositionVertical;
    public int cameraPositionHorizontal;
    public double latitude;
    public double longitude;
    public ArrayList<Hotspot> hotspots;
}
