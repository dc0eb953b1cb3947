/*
 * Models a car price response read by Gson: the data array becomes brands, and each brand's
 * subcats become car models carrying agent, type, description, four date strings and road and
 * showroom prices. Brand also maps its icon file name to an Android drawable resource id and holds
 * a transient list that JSON never fills.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarPrices extends Base implements Serializable{

    @SerializedName("data")
    private List<Brand> brands = new ArrayList<>();

    public List<Brand> getBrands() {
        return brands;
    }

    /**
     * Static nested, so Gson and callers can create it without a CarPrices instance; numOfModels
     * stays the raw total_sub string and is not compared with carModels.
     */
    public static class Brand implements Serializable {
        @SerializedName("category")
        private String name;
        @SerializedName("total_sub")
        private String numOfModels;
        @SerializedName("icon")
        private String logoName;
        @SerializedName("subcats")
        private List<CarModel> carModels = new ArrayList<>();
        /**
         * Transient, so Gson and Java serialization both skip it; it is null until
         * setHiddenChildren is called.
         */
        private transient List<CarModel> hiddenChildren;

        public String getName() {
            return name;
        }

        public String getNumOfModels() {
            return numOfModels;
        }

        public String getLogoName() {
            // Strips every ".png" occurrence, so "logo_a.png" becomes "logo_a"; a missing icon
            // gives the empty string.
            if (logoName != null)
                return logoName.replace(".png", "");
            return "";
        }

        public int getIconDrawable(Context context) {
            // getIdentifier looks the name up among this app's drawables and returns 0 when none
            // matches, which includes the empty name from a missing icon.
            return context.getResources().getIdentifier(getLogoName(),
                    "drawable", context.getPackageName());
        }

        public List<CarModel> getCarModels() {
            return carModels;
        }

        public List<CarModel> getHiddenChildren() {
            return hiddenChildren;
        }

        public void setHiddenChildren(List<CarModel> hiddenChildren) {
            this.hiddenChildren = hiddenChildren;
        }
    }

    /**
     * An inner class, so building one outside a CarPrices needs an enclosing instance; it extends
     * Base, so each model can carry response fields too.
     */
    public class CarModel extends Base implements Serializable{
        @SerializedName("brand")
        private String brand;
        @SerializedName("logo")
        private String brandLogo;
        @SerializedName("agent")
        private String agent;
        /**
         * Read from subcat, or from name when subcat is absent.
         */
        @SerializedName(value = "subcat", alternate = "name")
        private String modelName;
        @SerializedName("subcat_id")
        private String id;
        @SerializedName("description")
        private String modelDescription;
        @SerializedName("type")
        private String type;
        /**
         * The four dates are kept as the raw strings received; nothing here parses or checks them.
         */
        @SerializedName("date_issued")
        private String datePriceIssued;
        @SerializedName("date_effective")
        private String datePriceEffective;
        @SerializedName("date_approved")
        private String datePriceApproved;
        @SerializedName("date_expiry")
        private String datePriceExpired;
        /**
         * Primitive, so a missing price reads as 0.
         */
        @SerializedName("road_price")
        private float roadPrice;
        @SerializedName("showroom_price")
        private float showroomPrice;

        public String getAgent() {

            return agent;
        }

        public String getBrandLogo() {
            return brandLogo;
        }

        public String getBrandName() {
            return brand;
        }

        public String getDatePriceApproved() {
            return datePriceApproved;
        }

        public String getDatePriceEffective() {
            return datePriceEffective;
        }

        public String getDatePriceExpired() {
            return datePriceExpired;
        }

        public String getDatePriceIssued() {
            return datePriceIssued;
        }

        public String getId() {
            return id;
        }

        public String getModelDescription() {
            return modelDescription;
        }

        public String getModelName() {
            return modelName;
        }

        public float getRoadPrice() {
            return roadPrice;
        }

        public float getShowroomPrice() {
            return showroomPrice;
        }

        public String getType() {
            return type;
        }
    }
}
