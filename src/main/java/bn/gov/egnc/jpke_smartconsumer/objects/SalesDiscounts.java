/*
 * Holds the sales-and-discounts JSON as Gson binds it: categories under "data", each with an icon,
 * a total-sales string and vendors under its own "data", and each vendor with a list of branches.
 * Constructors start the lists empty, so missing levels read as empty lists. Vendor and Branch are
 * inner, non-static classes, so each instance holds a reference to an enclosing SalesDiscounts.
 * That enclosing class is Serializable, as Java serialization of those instances requires.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SalesDiscounts extends Base implements Serializable {

    @SerializedName(value = "data")
    private List<Category> categories;

    public SalesDiscounts() {
        categories = new ArrayList<>();
    }

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category extends Base implements Serializable {

        @SerializedName(value = "category")
        private String name;

        @SerializedName(value = "icon")
        private String iconName;

        /**
         * Kept as the raw JSON string; no numeric parsing happens here.
         */
        @SerializedName(value = "total_sales")
        private String totalSales;

        @SerializedName(value = "data")
        private List<Vendor> vendors;

        /**
         * Has no annotation, so only a JSON "id" key fills it.
         */
        private String id;

        public Category() {
            vendors = new ArrayList<>();
        }

        /**
         * Removes ".png" and resolves the rest to a drawable id, returning 0 when none matches.
         * iconName must be non-null.
         */
        public int getIconDrawable(Context context) {
            return context.getResources().getIdentifier(getIconName(),
                    "drawable",
                    context.getPackageName());
        }

        public String getIconName() {
            return iconName.replace(".png", "");
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTotalSales() {
            return totalSales;
        }

        public List<Vendor> getVendors() {
            return vendors;
        }
    }

    public class Vendor implements Serializable {

        @SerializedName(value = "company_name")
        private String name;

        @SerializedName(value = "company_logo")
        private String logo;

        @SerializedName(value = "business_type")
        private String type;

        @SerializedName(value = "start_date")
        private String startDate;

        @SerializedName(value = "end_date")
        private String endDate;

        /**
         * Bound from a "branches" key by field name; it stays empty if that key is absent.
         */
        private List<Branch> branches;

        public Vendor() {
            branches = new ArrayList<>();
        }

        public List<Branch> getBranches() {
            return branches;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getType() {
            return type;
        }
    }

    public class Branch implements Serializable {

        private String name;

        private String address;

        private String tel;

        public String getAddress() {
            return address;
        }

        /**
         * Returns the name field. JSON keys "name", "address" and "tel" map to this class by field
         * name.
         */
        public String getAreaName() {
            return name;
        }

        public String getTel() {
            return tel;
        }
    }
}
