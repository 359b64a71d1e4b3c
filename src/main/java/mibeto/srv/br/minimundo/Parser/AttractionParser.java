/*
 * Loads attractions from the bundled xml/attractions.xml asset. getAttractions opens the asset and
 * sets up a pull parser. parseXML then walks the parser's events once, starting an Attraction at
 * each attraction start tag, filling its fields from the child elements and adding it to the list
 * at the matching end tag.
 */
package mibeto.srv.br.minimundo.Parser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import mibeto.srv.br.minimundo.Data.Attraction;

public class AttractionParser {
    /**
     * On XmlPullParserException or IOException the stack trace is printed and the empty list
     * created here is returned, since the assignment from parseXML is never reached.
     */
    public static ArrayList<Attraction> getAttractions( Context context ){
        ArrayList<Attraction> r = new ArrayList<>();
        InputStream stream = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            stream = context.getAssets().open("xml/attractions.xml");

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);

            // A non-numeric id, posX, posY or initialPhoto throws NumberFormatException, which is
            // not caught here and reaches the caller.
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
     * The list is created on START_DOCUMENT, the first event after setInput, so it exists before
     * any attraction is added.
     */
    private static ArrayList<Attraction> parseXML( XmlPullParser parser ) throws XmlPullParserException, IOException
    {
        ArrayList<Attraction> array = null;
        int eventType = parser.getEventType();
        Attraction current = null;
        System.out.println("Início do Parse");

        while (eventType != XmlPullParser.END_DOCUMENT){
            String name = null;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    System.out.println( "Comecou" );
                    array = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    System.out.println("Name:" + name);
                    // Tag names match ignoring case; the park root is only logged.
                    if (name.equalsIgnoreCase("park")){
                        System.out.println("Achou Root");
                    }else if (name.equalsIgnoreCase("attraction")){
                        System.out.println("Criou item");
                        current = new Attraction();
                    }

                    // Elements before the first attraction are ignored because current is still
                    // null. nextText returns the element's text and leaves the parser on its end
                    // tag, so <id>7</id> sets identifier to 7 and that end tag never reaches the
                    // END_TAG case.
                    if( current != null ){
                        if( name.equalsIgnoreCase("id")){
                            current.identifier = Integer.parseInt(parser.nextText());
                        }else if( name.equalsIgnoreCase("name")){
                            current.name = parser.nextText();
                        }else if( name.equalsIgnoreCase("posX")){
                            current.posX = Integer.parseInt(parser.nextText());
                        }else if( name.equalsIgnoreCase("posY")){
                            current.posY = Integer.parseInt(parser.nextText());
                        }else if( name.equalsIgnoreCase("initialPhoto")){
                            current.initialPhoto = Integer.parseInt(parser.nextText());
                        }else if( name.equalsIgnoreCase("details")){
                            current.details = parser.nextText();
                        }else if( name.equalsIgnoreCase("island")){
                            current.island = parser.nextText();
                        }else if( name.equalsIgnoreCase("show360")){
                            current.show360 = parser.nextText();
                        }else if( name.equalsIgnoreCase("name_en")){
                            current.name_en = parser.nextText();
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Whitespace text and other event types match no case and are skipped.
                    if (name.equalsIgnoreCase("attraction") && current != null){
                        array.add(current);
                    }
            }

            eventType = parser.next();
        }

        return array;
    }
}
