/*
 * Holds the price-controlled goods JSON as Gson binds it: a root with categories under "data",
 * each category with products under "subcats", each product with brands under "data", and each
 * brand with items under "subcats" or "data". Constructors create empty lists, so a level missing
 * from the JSON reads as an empty list, though an explicit JSON null still replaces it. Fields
 * without @SerializedName are matched by their own names, and some, such as category and
 * categoryIcon, also have setters for the caller to fill. Transient hiddenChildren lists on
 * Category and Brand are skipped by both Gson and Java serialization.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PriceControlledItems extends Base implements Serializable {

    @SerializedName(value = "data")
    private List<Category> categories;

    public PriceControlledItems() {
        categories = new ArrayList<>();
    }

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category implements Serializable {

        @SerializedName(value = "category")
        private String name;

        @SerializedName(value = "icon")
        private String iconName;

        @SerializedName(value = "subcats")
        private ArrayList<Product> products;

        /**
         * Neither Gson nor Java serialization fills this field. After Java deserialization it is
         * null, because a Serializable class's own constructor is not run, until setHiddenChildren
         * is called.
         */
        private transient List<Product> hiddenChildren;

        public Category() {
            products = new ArrayList<>();
            hiddenChildren = new ArrayList<>();
        }

        public List<Product> getHiddenChildren() {
            return hiddenChildren;
        }

        /**
         * Resolves the icon file name to a drawable id in this app's package. For example,
         * "rice.png" becomes "rice" and then the id of that drawable. getIdentifier returns 0 when
         * no such drawable exists.
         */
        public int getIconDrawable(Context context) {
            return context.getResources().getIdentifier(getIconName(),
                    "drawable",
                    context.getPackageName());
        }

        /**
         * Removes every ".png" occurrence, not only a trailing one, and needs iconName to be set,
         * since a null value throws NullPointerException.
         */
        public String getIconName() {
            return iconName.replace(".png", "");
        }

        public String getName() {
            return name;
        }

        public ArrayList<Product> getProducts() {
            return products;
        }

        /**
         * Stores the given list reference without copying it, so later changes to that list show
         * through getHiddenChildren.
         */
        public void setHiddenChildren(List<Product> hiddenChildren) {
            this.hiddenChildren = hiddenChildren;
        }
    }

    public static class Product extends Base implements Serializable {

        @SerializedName(value = "subcat_id")
        private String id;

        @SerializedName(value = "subcat")
        private String name;

        /**
         * Uses the same "data" key as the root, but at this level it holds brands.
         */
        @SerializedName(value = "data")
        private List<Brand> brands;

        /**
         * With no annotation, Gson binds a JSON "category" key by field name, and setCategory can
         * overwrite it afterwards.
         */
        private String category;

        /**
         * Holds an Android drawable resource id, not a file name, and stays 0 until set.
         */
        private int categoryIcon;

        public Product() {
            brands = new ArrayList<>();
        }

        public List<Brand> getBrands() {
            return brands;
        }

        public String getCategory() {
            return category;
        }

        public int getCategoryIcon() {
            return categoryIcon;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCategoryIcon(int categoryIcon) {
            this.categoryIcon = categoryIcon;
        }
    }

    public static class Brand extends Base implements Serializable {

        /**
         * The brand's own label arrives under "category" and its parent's label under
         * "parent_category", so getName and getCategory read those two keys.
         */
        @SerializedName(value = "category")
        private String name;

        @SerializedName(value = "parent_category")
        private String category;

        private String icon;

        /**
         * Items may arrive under either "subcats" or "data"; both fill this one list.
         */
        @SerializedName(value = "subcats", alternate = {"data"})
        private List<Item> items;

        private transient List<Item> hiddenChildren;

        public Brand() {
            items = new ArrayList<>();
            hiddenChildren = new ArrayList<>();
        }

        public String getCategory() {
            return category;
        }

        public List<Item> getHiddenChildren() {
            return hiddenChildren;
        }

        /**
         * Unlike Category, this reads icon directly, so icon must be non-null. It returns 0 when
         * no drawable matches the stripped name.
         */
        public int getIconDrawable(Context context) {
            return context.getResources().getIdentifier(icon.replace(".png", ""),
                    "drawable",
                    context.getPackageName());
        }

        public List<Item> getItems() {
            return items;
        }

        public String getName() {
            return name;
        }

        public void setHiddenChildren(List<Item> hiddenChildren) {
            this.hiddenChildren = hiddenChildren;
        }
    }

    public static class Item implements Serializable {

        /**
         * Either "subcat_id" or "item_id" fills this field, and likewise for name below, so both
         * key sets produce the same Item.
         */
        @SerializedName(
                value = "subcat_id",
                alternate = {"item_id"}
        )
        private String id;

        @SerializedName(
                value = "subcat",
                alternate = {"item_name"}
        )
        private String name;

        @SerializedName(value = "wholesale_price")
        private String wholesalePrice;

        @SerializedName(value = "retail_price")
        private String retailPrice;

        @SerializedName(value = "retail_1kg_price")
        private String retailPrice1kg;

        @SerializedName(value = "retail_10kg_price")
        private String retailPrice10kg;

        @SerializedName(value = "wholesale_effective_date")
        private String wholesaleEffectiveDate;

        @SerializedName(value = "retail_effective_data")
        private String retailEffectiveDate;

        @SerializedName(value = "set_by")
        private String setBy;

        @SerializedName(value = "approved_date")
        private String approvedDate;

        private String product;

        private String brand;

        private String category;

        private String unit;

        private String weight;

        private String price;

        private int categoryIcon;

        private String iconName;

        /* Getters */

        public String getApprovedDate() {
            return approvedDate;
        }

        public String getBrand() {
            return brand;
        }

        public String getCategory() {
            return category;
        }

        public int getCategoryIcon() {
            return categoryIcon;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Prices arrive as strings and are parsed on each call, so "2.50" gives 2.5. A null string
         * gives 0, and a non-numeric one throws NumberFormatException. The other price getters
         * follow the same rule.
         */
        public double getPrice() {
            if (price != null) {
                return Double.parseDouble(price);
            }
            return 0;
        }

        public String getProduct() {
            return product;
        }

        public String getRetailEffectiveDate() {
            return retailEffectiveDate;
        }

        public double getRetailPrice() {
            if (retailPrice != null) {
                return Double.parseDouble(retailPrice);
            }
            return 0;
        }

        public double getRetailPrice10kg() {
            if (retailPrice10kg != null) {
                return Double.parseDouble(retailPrice10kg);
            }
            return 0;
        }

        public double getRetailPrice1kg() {
            if (retailPrice1kg != null) {
                return Double.parseDouble(retailPrice1kg);
            }
            return 0;
        }

        public String getSetBy() {
            return setBy;
        }

        public String getUnit() {
            return unit;
        }

        public String getWeight() {
            return weight;
        }

        public String getWholesaleEffectiveDate() {
            return wholesaleEffectiveDate;
        }

        public double getWholesalePrice() {
            if (wholesalePrice != null) {
                return Double.parseDouble(wholesalePrice);
            }
            return 0;
        }

        /* Setters */

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCategoryIcon(int categoryIcon) {
            this.categoryIcon = categoryIcon;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        /**
         * This is the only price with a setter. It takes the raw string that getRetailPrice10kg
         * later parses.
         */
        public void setRetailPrice10kg(String retailPrice10kg) {
            this.retailPrice10kg = retailPrice10kg;
        }
    }
}
