/*
 * Plain data holder for one hotspot of a photo, filled by PhotoParser.
 */
package mibeto.srv.br.minimundo.Data;

public class Hotspot {
    public int verticalPosition;
    public int horizontalPosition;
    public int target;
    public int spotType;
    public int forceLookAt;
}
