/*
 * Loads panorama photos and their hotspots from the bundled xml/fotos.xml asset. getPhotos sets up
 * a pull parser over the asset, and parseXML makes one pass over its events while keeping the
 * photo and hotspot being built as state. A foto start tag begins a Photo, hotspots gives it a
 * list, and each hotspot start tag begins a Hotspot. The end tags then add the hotspot to the
 * current photo and the photo to the result.
 */
package mibeto.srv.br.minimundo.Parser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import mibeto.srv.br.minimundo.Data.Hotspot;
import mibeto.srv.br.minimundo.Data.Photo;

public class PhotoParser {
    /**
     * Errors from the XML or the asset give an empty list.
     */
    public static ArrayList<Photo> getPhotos( Context context ){
        // Stays empty unless parseXML returns. Runtime errors are not caught and reach the caller,
        // such as NumberFormatException from a non-numeric field or NullPointerException from
        // misplaced hotspot tags.
        ArrayList<Photo> r = new ArrayList<>();
        InputStream stream = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            stream = context.getAssets().open("xml/fotos.xml");

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);

            r = parseXML(parser);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return r;
    }

    /**
     * Tag names are compared ignoring case. nextText leaves the parser on the element's end tag,
     * so only container elements such as foto and hotspot show up in the END_TAG case.
     */
    private static ArrayList<Photo> parseXML(XmlPullParser parser ) throws XmlPullParserException, IOException
    {
        ArrayList<Photo> array = null;
        int eventType = parser.getEventType();
        Photo currentPhoto = null;
        Hotspot currentHotspot = null;

        while (eventType != XmlPullParser.END_DOCUMENT){
            String name = null;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    array = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    // ilha is recognised but carries nothing to store.
                    if (name.equalsIgnoreCase("ilha")){

                    }else if (name.equalsIgnoreCase("foto")){
                        currentPhoto = new Photo();
                    }

                    // Elements before the first foto are skipped because currentPhoto is still
                    // null.
                    if( currentPhoto != null ){

                        if( name.equalsIgnoreCase("id")){
                            currentPhoto.identifier = Integer.parseInt( parser.nextText() );
                        }else if( name.equalsIgnoreCase("imagem")){
                            currentPhoto.origem = parser.nextText();
                        }else if( name.equalsIgnoreCase("anguloVertical")){
                            currentPhoto.cameraPositionVertical = Integer.parseInt( parser.nextText() );
                        } else if( name.equalsIgnoreCase("anguloHorizontal")){
                            currentPhoto.cameraPositionHorizontal = Integer.parseInt( parser.nextText() );
                        } else if( name.equalsIgnoreCase("latitude")){
                            // An empty latitude or longitude leaves the default 0.0 instead of
                            // failing in Double.parseDouble.
                            String lat = parser.nextText();
                            if( lat.length() > 0 )
                                currentPhoto.latitude = Double.parseDouble( lat );
                        } else if( name.equalsIgnoreCase("longitude")){
                            String lng = parser.nextText();
                            if( lng.length() > 0 )
                                currentPhoto.longitude = Double.parseDouble( lng );
                        }else if ( name.equalsIgnoreCase("hotspots") ){
                            // A photo with no hotspots element keeps hotspots as null, and a
                            // hotspot end tag reached before this element would hit a null list.
                            currentPhoto.hotspots = new ArrayList<>();
                        }else if ( name.equalsIgnoreCase("hotspot") ){
                            currentHotspot = new Hotspot();
                        }else if ( name.equalsIgnoreCase("posicaoVertical") ){
                            currentHotspot.verticalPosition = Integer.parseInt(parser.nextText());
                        }else if ( name.equalsIgnoreCase("posicaoHorizontal") ){
                            currentHotspot.horizontalPosition = Integer.parseInt(parser.nextText());
                        }else if ( name.equalsIgnoreCase("target") ){
                            currentHotspot.target = Integer.parseInt(parser.nextText());
                        }else if ( name.equalsIgnoreCase("type") ){
                            currentHotspot.spotType = Integer.parseInt(parser.nextText());
                        }else if ( name.equalsIgnoreCase("forceLookAt") ){
                            currentHotspot.forceLookAt = Integer.parseInt(parser.nextText());
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if( name.equalsIgnoreCase("foto") && currentPhoto != null) {
                        array.add(currentPhoto);
                    }else if ( name.equalsIgnoreCase("hotspot") ){
                        if( currentHotspot != null )
                            currentPhoto.hotspots.add(currentHotspot);
                    }
            }

            eventType = parser.next();
        }

        return array;
    }
}
