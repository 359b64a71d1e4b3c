/*
 * Plain data holder for one attraction, filled field by field from attractions.xml by
 * AttractionParser.
 */
package mibeto.srv.br.minimundo.Data;

public class Attraction {
    public int identifier;
    public String name;
    public int posX;
    public int posY;
    public int initialPhoto;
    public String details;
    public String island;
    public String name_en;
    public String show360;
}
