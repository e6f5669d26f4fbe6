// Stand-in for Google Maps' Marker (the map renderer is not served here): a marker on the map, made
// from its MarkerOptions; remove() takes it off the map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.function.Consumer;

public class Marker {
    private final String id;
    private final MarkerOptions options;
    private final Consumer<Marker> remover;
    private Object tag;

    public Marker(String id, MarkerOptions options, Consumer<Marker> remover) {
        this.id = id;
        this.options = options;
        this.remover = remover;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /**
     * The real Marker has no icon getter; this one reads the bitmap of the options' descriptor.
     */
    public Bitmap getIcon() {
        return options.icon.bitmap;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        remover.accept(this);
    }
}
