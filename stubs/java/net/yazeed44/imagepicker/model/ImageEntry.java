/*
 * Holds one path, unchecked.
 */
package net.yazeed44.imagepicker.model;

/**
 * Stand-in for the image picker's result entry: the local file path of one picked image.
 */
public class ImageEntry {
    public final String path;

    public ImageEntry(String path) {
        this.path = path;
    }
}
