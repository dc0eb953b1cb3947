/*
 * Models price comparison responses parsed by Gson as a four-level tree: the data array holds
 * categories, each with product categories, each with products, each with vendors and their
 * prices. Several fields accept alternate JSON keys, so the same classes can read responses whose
 * nesting or naming differ, such as a list under subcats or under data. Icon and logo file names
 * are turned into drawable resource ids, and price strings are parsed to doubles on each read.
 * Vendor adds four comparators for sorting by price or by upper-cased name.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PriceComparison extends Base implements Serializable{

    @SerializedName("data")
    private List<Category> categories = new ArrayList<>();

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category extends Base implements Serializable {
        @SerializedName("category")
        private String category;
        @SerializedName("total_sub")
        private String numCategories;
        @SerializedName("icon")
        private String iconName;
        /**
         * Gson fills this from subcats or, failing that, data; if a response has both keys, the
         * one later in the JSON wins.
         */
        @SerializedName(value = "subcats", alternate = "data")
        private List<ProductCategory> productCategories = new ArrayList<>();
        /**
         * Transient, so JSON never fills it; null until setHiddenChildren.
         */
        private transient List<ProductCategory> hiddenChildren;

        public String getCategoryName() {
            return category;
        }

        public List<ProductCategory> getHiddenChildren() {
            return hiddenChildren;
        }

        public String getIconName() {
            // Expects the icon key to have been present, since a null iconName throws
            // NullPointerException here; "cat_a.png" gives "cat_a".
            return iconName.replace(".png", "");
        }

        public int getIconDrawable(Context context) {
            // Returns 0 when no drawable of that name exists in the app package.
            return context.getResources().getIdentifier(getIconName(),
                    "drawable", context.getPackageName());
        }

        public List<ProductCategory> getProductCategories() {
            return productCategories;
        }

        public void setHiddenChildren(List<ProductCategory> hiddenChildren) {
            this.hiddenChildren = hiddenChildren;
        }
    }

    public static class ProductCategory extends Base implements Serializable {
        /**
         * Alternate keys let one class read both subcat-shaped and category-shaped objects: the
         * name comes from subcat or category, the count from total_sub or total_items.
         */
        @SerializedName(value = "subcat", alternate = "category")
        private String category;
        @SerializedName(value = "total_sub", alternate = "total_items")
        private String numOfProducts;
        @SerializedName("subcat_id")
        private String id;
        @SerializedName(value = "subcats", alternate = "data")
        private List<Product> products = new ArrayList<>();
        private transient List<Product> hiddenChildren;
        /**
         * Transient and never set from JSON; false until setSearch(true).
         */
        private transient boolean isSearch = false;

        public String getCategoryName() {
            return category;
        }

        public List<Product> getHiddenChildren() {
            return hiddenChildren;
        }

        public String getId() {
            return id;
        }

        public List<Product> getProducts() {
            return products;
        }

        public boolean isSearch() {
            return isSearch;
        }

        public void setHiddenChildren(List<Product> hiddenChildren) {
            this.hiddenChildren = hiddenChildren;
        }

        public void setSearch(boolean search) {
            isSearch = search;
        }
    }

    public static class Product extends Base implements Serializable {
        /**
         * Alternate keys let a product also be read from an object shaped like a subcategory,
         * taking subcat and subcat_id as name and id.
         */
        @SerializedName(value = "item_name", alternate = "subcat")
        private String productName;
        @SerializedName(value = "item_id", alternate = "subcat_id")
        private String id;
        @SerializedName(value = "weight", alternate = "item_weight")
        private String itemWeight;
        @SerializedName("item_icon")
        private String iconName;
        @SerializedName("lowest_price")
        private String lowestPrice;
        @SerializedName("highest_price")
        private String highestPrice;
        @SerializedName("total_vendors")
        private String totalVendors;
        @SerializedName("data")
        private List<Vendor> vendors = new ArrayList<>();

        public double getHighestPrice() {
            // Parses the stored string on every call, so "1.50" gives 1.5; a null value throws
            // NullPointerException and text that is not a number throws NumberFormatException.
            return Double.parseDouble(highestPrice);
        }

        public String getIconName() {
            return iconName.replace(".png", "");
        }

        public int getIconDrawable(Context context) {
            return context.getResources().getIdentifier(getIconName(),
                    "drawable", context.getPackageName());
        }

        public String getId() {
            return id;
        }

        public String getItemWeight() {
            return itemWeight;
        }

        public double getLowestPrice() {
            // Same parsing and failure cases as getHighestPrice.
            return Double.parseDouble(lowestPrice);
        }

        public String getProductName() {
            return productName;
        }

        public List<Vendor> getVendors() {
            return vendors;
        }
    }

    public static class Vendor implements Serializable {
        @SerializedName("vendor_name")
        private String name;
        @SerializedName("place_id")
        private String placeId;
        @SerializedName("logo")
        private String logoName;
        /**
         * No annotation, so Gson reads the key price; it stays a string until getPrice parses it,
         * with the same failures as Product.getHighestPrice.
         */
        private String price;
        @SerializedName("effective_date")
        private String effectiveDate;

        public String getEffectiveDate() {
            return effectiveDate;
        }

        public int getIconDrawable(Context context) {
            return context.getResources().getIdentifier(getLogoName(),
                    "drawable", context.getPackageName());
        }

        public String getLogoName() {
            // Requires the logo key; a null logoName throws here, and so does getIconDrawable,
            // which calls this.
            return logoName.replace(".png", "");
        }

        public String getName() {
            return name;
        }

        public String getPlaceId() {
            return placeId;
        }

        public double getPrice() {
            return Double.parseDouble(price);
        }

        /**
         * Compares parsed prices as Double, so 2.5 sorts before 10.0, which a string comparison
         * would reverse since "10.0" starts with 1.
         */
        public static Comparator<Vendor> SortPriceAscending = new Comparator<Vendor>() {
            @Override
            public int compare(Vendor o1, Vendor o2) {
                Double price1 = o1.getPrice() ;
                Double price2 = o2.getPrice();

                //ascending order
                return price1.compareTo(price2);
            }
        };

        /**
         * Same as SortPriceAscending with the operands swapped.
         */
        public static Comparator<Vendor> SortPriceDescending = new Comparator<Vendor>() {

            public int compare(Vendor o1, Vendor o2) {

                Double price1 = o1.getPrice();
                Double price2 = o2.getPrice();

                //descending order
                return price2.compareTo(price1);

            }};

        public static Comparator<Vendor> SortNameAscending = new Comparator<Vendor>() {

            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {

                Log.e("TAG", "compare: " + vendor1.getName() + "," + vendor2.getName());

                // Upper-casing both names makes "apple" sort before "Banana"; compared raw,
                // "Banana" would come first because capital letters precede lowercase ones. A null
                // name throws.
                String name1 = vendor1.getName().toUpperCase();
                String name2 = vendor2.getName().toUpperCase();

                //ascending order
                return name1.compareTo(name2);
            }
        };

        public static Comparator<Vendor> SortNameDescending = new Comparator<Vendor>() {

            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {

                // Mirror of SortNameAscending with the operands swapped.
                String name1 = vendor1.getName().toUpperCase();
                String name2 = vendor2.getName().toUpperCase();

                //descending order
                return name2.compareTo(name1);
            }
        };
    }
}
