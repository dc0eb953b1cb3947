/*
 * Models a place-details answer as nested serializable classes, so a caller reaches the
 * coordinates through getResult(), then getGeometry(), then getLocation(). Nothing here assigns a
 * field, so each level holds only what a deserializer or other code filled in, and any level may
 * be null.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import java.io.Serializable;

/**
 * Place-details answer, of which only the location of the place is read.
 */
public class Place implements Serializable {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry implements Serializable {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location implements Serializable {
        /**
         * These are primitive doubles, so a coordinate that was never filled in reads as 0.0, not
         * null.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
