/*
 * Feeds a RecyclerView from one list of mixed model objects, choosing a row layout and holder for
 * each object's class. getItemViewType maps each object's class to a number from 0 to 7, and
 * onCreateViewHolder inflates the layout and holder for that number. onBindViewHolder then tests
 * the class again, casts the holder and fills its views. Product, vendor, category,
 * discount-vendor and hotline rows pass their bound object to one shared click listener; branch,
 * controlled-price and complaint rows register no click handler. The context, list and listener
 * fields are read by all three steps.
 */
package bn.gov.egnc.jpke_smartconsumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.objects.Complaint;
import bn.gov.egnc.jpke_smartconsumer.objects.Hotline;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceComparison;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceControlledItems;
import bn.gov.egnc.jpke_smartconsumer.objects.SalesDiscounts;
import bn.gov.egnc.jpke_smartconsumer.ui.OrdinalDateFormatter;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The numbers from getItemViewType and the branches of onCreateViewHolder must stay in step,
 * because onBindViewHolder casts the holder to the class it expects for the item; a new model type
 * needs a new number in both and a new bind branch.
 */
public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, hand to Picasso for icon loading, resolve vendor and category icon
     * resources, and read the complaint date prefix string.
     */
    private Context context;
    /**
     * Read inside each click handler when the click happens, not when the row is bound, so a
     * listener set after binding still receives clicks on rows already on screen; it stays null
     * until setListener is called.
     */
    private OnItemClickListener listener;
    /**
     * Adapter positions index straight into this list; it is stored as passed in, so changes the
     * caller makes to it change what the adapter reports.
     */
    private List<Object> items;



    /**
     * Receives the model object bound to the clicked row, typed only as Object, so the receiver
     * tells row kinds apart by checking its class.
     */
    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    /**
     * Row for a product: title and price range, with the whole container as the click target.
     */
    private static class ProductViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container; // Container
        public TextView titleText; // Title
        public TextView priceRangeText; // Price_Range

        public ProductViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            titleText = itemView.findViewById(R.id.tv_product_title);
            priceRangeText = itemView.findViewById(R.id.tv_price_range);

        }
    }

    /**
     * Row for a vendor's price; logoImage and iconText share the icon spot, and bind shows the
     * letter text only when the vendor has no icon resource.
     */
    private static class VendorViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container; // Container
        public CircleImageView logoImage; // Image
        public TextView iconText; // Text_Icon
        public TextView titleText; // Title
        public TextView lastUpdatedText; // Last_Updated
        public TextView priceText; // Price

        public VendorViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            logoImage = itemView.findViewById(R.id.iv_vendor_logo);
            iconText = itemView.findViewById(R.id.tv_vendor_icon);
            titleText = itemView.findViewById(R.id.tv_vendor_title);
            lastUpdatedText = itemView.findViewById(R.id.tv_last_updated);
            priceText = itemView.findViewById(R.id.tv_product_price);
        }

    }

    /**
     * Row for a discount category, with two icon modes: the plain iconImage, or the circular
     * container holding a coloured circle and a letter; bind shows exactly one of them.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container; // Container
        public RelativeLayout circularIconContainer; // Circular Container
        public CircleImageView circularIconImage; // Circular Image
        public ImageView iconImage; // Image
        public TextView iconText; // Text_Icon
        public TextView titleText; // Title
        public TextView countText; // Number of items

        public CategoryViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            circularIconContainer = itemView.findViewById(R.id.circular_group_icon_container);
            circularIconImage = itemView.findViewById(R.id.iv_group_icon_circular);
            iconImage = itemView.findViewById(R.id.iv_group_icon);
            iconText = itemView.findViewById(R.id.tv_group_icon);
            titleText = itemView.findViewById(R.id.tv_group_title);
            countText = itemView.findViewById(R.id.tv_group_count);

        }

    }

    /**
     * Row for a discount vendor: name, type and the start-to-end date range, clickable through its
     * container.
     */
    private static class VendorDiscountViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container; // Container
        public TextView titleText; // Title
        public TextView typeText; // Type
        public TextView dateRangeText; // Date Range

        public VendorDiscountViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            titleText = itemView.findViewById(R.id.tv_vendor_title);
            typeText = itemView.findViewById(R.id.tv_vendor_type);
            dateRangeText = itemView.findViewById(R.id.tv_date_range);

        }

    }

    /**
     * Display-only row for a branch; it keeps no container reference and bind attaches no click
     * handler.
     */
    private static class BranchViewHolder extends RecyclerView.ViewHolder {

        public TextView areaText; // Area
        public TextView addressText; // Address
        public TextView telText; // Tel

        public BranchViewHolder(View itemView) {
            super(itemView);

            areaText = itemView.findViewById(R.id.tv_area);
            addressText = itemView.findViewById(R.id.tv_address);
            telText = itemView.findViewById(R.id.tv_phone);

        }

    }

    /**
     * Row for one price of a price-controlled item; it has no container field and takes no clicks.
     */
    private static class PriceItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText; // Title
        public TextView lastUpdatedText; // LastUpdated
        public TextView priceText; // Price

        public PriceItemViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_item_title);
            lastUpdatedText = itemView.findViewById(R.id.tv_last_updated);
            priceText = itemView.findViewById(R.id.tv_item_price);

        }

    }

    /**
     * Row for a complaint, filled from the Complaint's fields with no click handler.
     */
    private static class ComplaintViewHolder extends RecyclerView.ViewHolder {

        public TextView categoryText; // Category
        public TextView natureTypeText; // Nature > Type
        public TextView itemText; // Item
        public TextView referenceIdText; // ReferenceID
        public TextView dateText; // Date & Time

        public ComplaintViewHolder(View itemView) {
            super(itemView);

            categoryText = itemView.findViewById(R.id.tv_complaint_category);
            natureTypeText = itemView.findViewById(R.id.tv_complaint_nature_type);
            itemText = itemView.findViewById(R.id.tv_complaint_item);
            referenceIdText = itemView.findViewById(R.id.tv_reference_id);
            dateText = itemView.findViewById(R.id.tv_complaint_date);

        }

    }

    /**
     * Row for a hotline; callButton is the only view given a click handler.
     */
    private static class HotlineViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText; // Title
        public TextView subtitleText; // Subtitle
        public ImageView callButton; // Call Button

        public HotlineViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_title);
            subtitleText = itemView.findViewById(R.id.tv_subtitle);
            callButton = itemView.findViewById(R.id.btn_call);

        }

    }

    /**
     * Replaces any earlier listener; the one listener serves every clickable row type.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * items must not be null, since getItemCount calls size on it directly.
     */
    public MixedListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Tests classes in a fixed order and returns the first match's number; any object matching
     * none, SalesDiscounts.Vendor included, gets 3. A Hotline yields 7, so onCreateViewHolder
     * builds a HotlineViewHolder from list_hotline.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof PriceComparison.Product) {
            return 0;
        } else if (item instanceof PriceComparison.Vendor) {
            return 1;
        } else if (item instanceof SalesDiscounts.Category) {
            return 2;
        } else if (item instanceof PriceControlledItems.Item) {
            return 4;
        } else if (item instanceof Complaint) {
            return 5;
        } else if (item instanceof SalesDiscounts.Branch) {
            return 6;
        } else if (item instanceof Hotline) {
            return 7;
        } else {
            return 3; // SalesDiscounts.Vendor objects
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View.OnClickListener onClickListener;

        if (item instanceof PriceComparison.Product) {
            final PriceComparison.Product product = (PriceComparison.Product) item;
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;

            // Both ends use %.2f, so a lowest price of 3.5 and a highest of 12 give "$3.50 -
            // $12.00".
            String priceRange
                    = "$" + String.format("%.2f", product.getLowestPrice()) + " - $" + String.format("%.2f", product.getHighestPrice());

            // Name and weight are joined by one space.
            productViewHolder.titleText.setText(product.getProductName() + " " + product.getItemWeight());
            productViewHolder.priceRangeText.setText(priceRange);

            // Made fresh on every bind and capturing the final product, so a click reports the
            // object this row holds now; rebinding the row replaces the handler.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product);
                }
            };

            productViewHolder.container.setOnClickListener(onClickListener);
        } else if (item instanceof PriceComparison.Vendor) {
            final PriceComparison.Vendor vendor = (PriceComparison.Vendor) item;
            VendorViewHolder vendorViewHolder = (VendorViewHolder) holder;

            // The ordinal flag is set right before formatting, so this row's date does not depend
            // on what an earlier bind left on the object getInstance returns.
            OrdinalDateFormatter ordinalDateFormatter = OrdinalDateFormatter.getInstance();
            ordinalDateFormatter.setWithOrdinal(false);

            // Parses the effective date as yyyy-MM-dd HH:mm:ss and shows only the day, month and
            // year as dd/MM/yyyy.
            final String effectiveDate = ordinalDateFormatter.formatDate(vendor.getEffectiveDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");

            // A resource id of 0 means no icon, which selects the letter fallback below;
            // getIconDrawable is called once for the test and again for the load.
            if (vendor.getIconDrawable(context) != 0) {
                Picasso.with(context)
                        .load(vendor.getIconDrawable(context))
                        .into(vendorViewHolder.logoImage);

                // Visibility is set in both branches because holders are recycled; a holder last
                // used for a vendor without an icon would otherwise keep showing its letter.
                vendorViewHolder.iconText.setVisibility(View.GONE);
            } else {
                // Fallback look: the circle is filled with the accent colour and the vendor's
                // first letter sits on top.
                vendorViewHolder.logoImage.setImageResource(R.color.colorAccent);

                // substring(0, 1) throws on an empty name and getName returning null throws too;
                // the catch lets binding carry on.
                try {
                    vendorViewHolder.iconText.setText(vendor.getName().substring(0, 1));
                } catch (Exception e) {

                }

                vendorViewHolder.iconText.setVisibility(View.VISIBLE);
            }

            // An exception from any of these three calls skips the rest of the block, but the
            // click handler below is still attached.
            try {
                vendorViewHolder.titleText.setText(vendor.getName());
                vendorViewHolder.lastUpdatedText.setText("Last updated " + effectiveDate);
                // The price gets a dollar sign and two decimals, so 4.5 shows as "$4.50".
                vendorViewHolder.priceText.setText("$" + String.format("%.2f", vendor.getPrice()));
            } catch (Exception e) {

            }

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(vendor);
                }
            };

            vendorViewHolder.container.setOnClickListener(onClickListener);

        } else if (item instanceof SalesDiscounts.Category) {
            final SalesDiscounts.Category category = (SalesDiscounts.Category) item;
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

            // Resets the row to plain-image mode before choosing, since a recycled holder may
            // still be in letter mode from another category.
            categoryViewHolder.iconImage.setVisibility(View.VISIBLE);
            categoryViewHolder.circularIconContainer.setVisibility(View.GONE);

            if (category.getIconDrawable(context) != 0) {
                Picasso.with(context)
                        .load(category.getIconDrawable(context))
                        .into(categoryViewHolder.iconImage);
            } else {
                categoryViewHolder.iconImage.setVisibility(View.GONE);
                categoryViewHolder.circularIconContainer.setVisibility(View.VISIBLE);

                categoryViewHolder.circularIconImage.setImageResource(R.color.colorAccent);
                categoryViewHolder.iconText.setText(category.getName().substring(0, 1));
            }

            categoryViewHolder.titleText.setText(category.getName());

            // A missing total is shown as "0" rather than left blank or carried over from a
            // recycled row.
            if (category.getTotalSales() == null) {
                categoryViewHolder.countText.setText("0");
            } else {
                categoryViewHolder.countText.setText(category.getTotalSales());
            }

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(category);
                }
            };

            categoryViewHolder.container.setOnClickListener(onClickListener);

        } else if (item instanceof SalesDiscounts.Vendor) {
            final SalesDiscounts.Vendor discountVendor = (SalesDiscounts.Vendor) item;
            VendorDiscountViewHolder discountVendorViewHolder = (VendorDiscountViewHolder) holder;

            OrdinalDateFormatter ordinalDateFormatter = OrdinalDateFormatter.getInstance();
            // Ordinals are on here, unlike the vendor-price and controlled-price rows, which turn
            // them off.
            ordinalDateFormatter.setWithOrdinal(true);

            // Both dates are parsed as yyyy-MM-dd HH:mm:ss and written with an output pattern of a
            // leading space and the full month name.
            String startDate = ordinalDateFormatter.formatDate(discountVendor.getStartDate(), "yyyy-MM-dd HH:mm:ss", " MMMM");
            String endDate = ordinalDateFormatter.formatDate(discountVendor.getEndDate(), "yyyy-MM-dd HH:mm:ss", " MMMM");

            discountVendorViewHolder.titleText.setText(discountVendor.getName());
            discountVendorViewHolder.typeText.setText(discountVendor.getType());
            // The two formatted dates are joined with " to ".
            discountVendorViewHolder.dateRangeText.setText(startDate + " to " + endDate);

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(discountVendor);
                }
            };

            discountVendorViewHolder.container.setOnClickListener(onClickListener);

        } else if (item instanceof SalesDiscounts.Branch) {
            SalesDiscounts.Branch branch = (SalesDiscounts.Branch) item;
            BranchViewHolder branchViewHolder = (BranchViewHolder) holder;

            // Area, address and phone are copied as they are, and no click handler is set.
            branchViewHolder.areaText.setText(branch.getAreaName());
            branchViewHolder.addressText.setText(branch.getAddress());
            branchViewHolder.telText.setText(branch.getTel());

        } else if (item instanceof PriceControlledItems.Item) {
            PriceControlledItems.Item controlledItem = (PriceControlledItems.Item) item;
            PriceItemViewHolder priceItemViewHolder = (PriceItemViewHolder) holder;

            OrdinalDateFormatter ordinalDateFormatter = OrdinalDateFormatter.getInstance();
            // Ordinals are turned off because the approval date below is shown as dd/MM/yyyy.
            ordinalDateFormatter.setWithOrdinal(false);

            // Prices are tried in a fixed order: unit price, then retail per kg (on an item's first
            // row only), then wholesale, then retail per 10 kg. A zero price counts as absent, and
            // a row with none of them shows no title or price.
            if (controlledItem.getPrice() != 0) {

                priceItemViewHolder.titleText.setText(controlledItem.getWeight() + " " + controlledItem.getUnit());
                priceItemViewHolder.priceText.setText("$" + String.format("%.2f", controlledItem.getPrice()));

            } else if (controlledItem.getRetailPrice1kg() != 0 && items.indexOf(item) == position) {

                // indexOf finds the first element equal to this item, so two distinct but equal
                // objects also count as one item here.
                priceItemViewHolder.titleText.setText("Retail/kg");
                priceItemViewHolder.priceText.setText("$" + String.format("%.2f", controlledItem.getRetailPrice1kg()));
                // An item listed twice shows Retail/kg on its first row; the second row falls
                // through to the wholesale or 10 kg price.
            } else if (controlledItem.getWholesalePrice() != 0) {

                // The wholesale title carries the item's unit, such as "Wholesale" followed by the
                // unit text.
                priceItemViewHolder.titleText.setText("Wholesale " + controlledItem.getUnit());
                priceItemViewHolder.priceText.setText("$" + String.format("%.2f", controlledItem.getWholesalePrice()));
            } else if (controlledItem.getRetailPrice10kg() != 0) {

                priceItemViewHolder.titleText.setText("Retail/10kg");
                priceItemViewHolder.priceText.setText("$" + String.format("%.2f", controlledItem.getRetailPrice10kg()));
            } else {

                // Cleared explicitly so a recycled row does not keep an earlier item's title and
                // price.
                priceItemViewHolder.titleText.setText("");
                priceItemViewHolder.priceText.setText("");
            }

            // Visibility is set on both paths so a recycled holder cannot keep a stale date line.
            if (controlledItem.getApprovedDate() == null) {
                priceItemViewHolder.lastUpdatedText.setVisibility(View.GONE);
            } else {
                String date = ordinalDateFormatter.formatDate(controlledItem.getApprovedDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                // Shown as "Last updated ", the dd/MM/yyyy date, " by " and the setter's name.
                priceItemViewHolder.lastUpdatedText.setText("Last updated " + date + " by " + controlledItem.getSetBy());
                priceItemViewHolder.lastUpdatedText.setVisibility(View.VISIBLE);
            }

        } else if (item instanceof Complaint) {

            Complaint complaint = (Complaint) item;
            ComplaintViewHolder complaintViewHolder = (ComplaintViewHolder) holder;

            // The reference id is shown with a leading "#".
            complaintViewHolder.referenceIdText.setText("#" + complaint.getReferenceId());
            complaintViewHolder.categoryText.setText(complaint.getCategory());
            complaintViewHolder.natureTypeText.setText(complaint.getNature() + " > " + complaint.getType());
            complaintViewHolder.itemText.setText(complaint.getItem());
            // The prefix comes from a string resource, and the complaint's date-time text is
            // appended without reparsing.
            complaintViewHolder.dateText.setText(context.getString(R.string.complaint_date_prefix) + complaint.getDateTime());

        } else if (item instanceof Hotline) {

            final Hotline hotline = (Hotline) item;
            HotlineViewHolder hotlineViewHolder = (HotlineViewHolder) holder;

            hotlineViewHolder.titleText.setText(hotline.getTitle());
            hotlineViewHolder.subtitleText.setText(hotline.getSubtitle());

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(hotline);
                }
            };

            // Only the call button takes the click, so tapping elsewhere on a hotline row does
            // nothing.
            hotlineViewHolder.callButton.setOnClickListener(onClickListener);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_price_comparison, viewGroup, false);
            viewHolder = new ProductViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_vendor_price, viewGroup, false);
            viewHolder = new VendorViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_sales_discounts, viewGroup, false);
            viewHolder = new CategoryViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_sales_discounts_vendor, viewGroup, false);
            viewHolder = new VendorDiscountViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_price_controlled_item, viewGroup, false);
            viewHolder = new PriceItemViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_complaint, viewGroup, false);
            viewHolder = new ComplaintViewHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_branch, viewGroup, false);
            viewHolder = new BranchViewHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_hotline, viewGroup, false);
            viewHolder = new HotlineViewHolder(view);
        }


        return viewHolder;
    }


}
