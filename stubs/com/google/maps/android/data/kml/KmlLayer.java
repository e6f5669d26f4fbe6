// Stand-in for android-maps-utils' KmlLayer (not served here): reads a KML document with the
// platform's XmlPullParser (a malformed one throws XmlPullParserException) and draws its Point
// placemarks as markers titled with their name and its LineStrings as lines.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KmlLayer {
    private final GoogleMap map;
    private final List<MarkerOptions> points = new ArrayList<>();
    private final List<PolylineOptions> lines = new ArrayList<>();

    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        Deque<String> open = new ArrayDeque<>();
        String name = null;
        for (int event = parser.nextTag(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                open.pop();
            } else if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("name")) {
                    name = parser.nextText();
                } else if (tag.equals("coordinates")) {
                    add(open.peek(), name, parser.nextText(), parser);
                } else {
                    if (tag.equals("Placemark")) {
                        name = null;
                    }
                    open.push(tag);
                }
            }
        }
        if (!open.isEmpty()) {
            throw new XmlPullParserException("The document ends inside <" + open.peek() + ">", parser, null);
        }
    }

    // Coordinates are "longitude,latitude[,altitude]" tuples separated by white space.
    private void add(String geometry, String name, String coordinates, XmlPullParser parser)
            throws XmlPullParserException {
        List<LatLng> path = new ArrayList<>();
        for (String tuple : coordinates.trim().split("\\s+")) {
            String[] values = tuple.split(",");
            try {
                path.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
            } catch (NumberFormatException e) {
                throw new XmlPullParserException("Bad coordinates: " + tuple, parser, e);
            }
        }
        // Only a Point's first tuple and a LineString are kept, and coordinates under other
        // geometries, such as a Polygon's LinearRing, are dropped, unlike the real layer, which
        // draws polygons.
        if ("Point".equals(geometry)) {
            points.add(new MarkerOptions().position(path.get(0)).title(name));
        } else if ("LineString".equals(geometry)) {
            lines.add(new PolylineOptions().addAll(path));
        }
    }

    public void addLayerToMap() {
        points.forEach(map::addMarker);
        lines.forEach(map::addPolyline);
    }
}
