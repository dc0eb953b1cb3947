/*
 * Shows one flat RecyclerView list that mixes price-comparison, car-price and price-controlled
 * objects, where group rows can collapse and expand the child rows beneath them. getItemViewType
 * maps each object's class to a group, child or product layout, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it and sets its click behaviour. The items list
 * passed in is changed in place: collapsing a group removes the run of child objects after it and
 * stores them on the group through setHiddenChildren, and expanding reinserts them. Taps on leaf
 * rows go to the OnItemClickListener.
 */
package bn.gov.egnc.jpke_smartconsumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.objects.CarPrices;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceComparison;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceControlledItems;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter
{
  private Context context;
  /**
   * Positions in this list are adapter positions. Group clicks insert and remove entries in it
   * directly, so the caller's list object changes as well.
   */
  private List<Object> items;
  
  /**
   * View type codes returned by getItemViewType and checked in onCreateViewHolder; any value other
   * than group or product gets the child layout.
   */
  private static final int TYPE_GROUP = 0;
  private static final int TYPE_CHILD = 1;
  private static final int TYPE_PRODUCT = 2;
  
  /**
   * Receives taps on leaf rows and on the motor vehicles category, and must be set before any such
   * row is tapped.
   */
  private OnItemClickListener itemClickListener;
  public interface OnItemClickListener
  {
    void onItemClick(Object item);
  }
  
  /**
   * The list is stored by reference, so the expand and collapse edits below act on the caller's
   * own list.
   */
  public ProductListAdapter(Context context, List<Object> items)
  {
    this.context = context;
    this.items = items;
  }
  
  public void setOnItemClickListener(OnItemClickListener listener)
  {
    itemClickListener = listener;
  }
  
  /**
   * Holder for the list_group layout, shared by every kind of collapsible row. Each bind decides
   * which of the square icon, circular icon and letter are visible.
   */
  private static class GroupViewHolder extends RecyclerView.ViewHolder
  {
    /**
     * The object bound last to this holder. Click handlers find its current position from this
     * object, because the position given at bind time goes stale once rows above it are inserted
     * or removed.
     */
    public Object item;
    
    public LinearLayout container;
    public CircleImageView circleIcon;
    public ImageView icon;
    public TextView title;
    public ImageView toggle;
    public TextView iconLetter;
    
    public GroupViewHolder(View itemView)
    {
      super(itemView);
      container = itemView.findViewById(R.id.container);
      circleIcon = itemView.findViewById(R.id.iv_group_icon_circular);
      icon = itemView.findViewById(R.id.iv_group_icon);
      title = itemView.findViewById(R.id.tv_group_title);
      iconLetter = itemView.findViewById(R.id.tv_group_icon);
      toggle = itemView.findViewById(R.id.iv_group_toggle);
    }
  }
  
  /**
   * Holder for list_child rows, which hold a title inside a tappable container.
   */
  private static class ChildViewHolder extends RecyclerView.ViewHolder
  {
    public LinearLayout container;
    public TextView title;
    
    public ChildViewHolder(View itemView)
    {
      super(itemView);
      container = itemView.findViewById(R.id.container);
      title = itemView.findViewById(R.id.tv_child_title);
    }
  }
  
  /**
   * Holder for list_price_comparison rows, which show a product title and its price range.
   */
  private static class ProductViewHolder extends RecyclerView.ViewHolder
  {
    public LinearLayout container;
    public TextView title;
    public TextView priceRange;
    
    public ProductViewHolder(View itemView)
    {
      super(itemView);
      container = itemView.findViewById(R.id.container);
      title = itemView.findViewById(R.id.tv_product_title);
      priceRange = itemView.findViewById(R.id.tv_price_range);
    }
  }
  
  @Override
  public int getItemViewType(int position)
  {
    // ProductCategory is checked first: when isSearch() is true it gets the group layout and can
    // collapse the Product rows after it; otherwise it is a plain tappable child row. Unknown
    // classes fall through to the child type.
    Object item = items.get(position);
    
    if (item instanceof PriceComparison.ProductCategory)
      return ((PriceComparison.ProductCategory) item).isSearch() ? TYPE_GROUP : TYPE_CHILD;
    else if (item instanceof CarPrices.Brand || item instanceof PriceComparison.Category ||
             item instanceof PriceControlledItems.Category || item instanceof PriceControlledItems.Brand)
      return TYPE_GROUP;
    else if (item instanceof PriceComparison.Product)
      return TYPE_PRODUCT;
    else
      return TYPE_CHILD;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
  {
    RecyclerView.ViewHolder holder = null;
    
    // Each layout here must match the holder cast that onBindViewHolder uses for the same class,
    // or binding throws a ClassCastException.
    if (viewType == TYPE_GROUP)
    {
      View view = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
      holder = new GroupViewHolder(view);
    }
    else if (viewType == TYPE_PRODUCT)
    {
      View view = LayoutInflater.from(context).inflate(R.layout.list_price_comparison, parent, false);
      holder = new ProductViewHolder(view);
    }
    else
    {
      View view = LayoutInflater.from(context).inflate(R.layout.list_child, parent, false);
      holder = new ChildViewHolder(view);
    }
    
    return holder;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
  {
    // Each branch below casts the holder to the type that getItemViewType chose for the same
    // class. It then sets the texts and icons and a new click listener, which replaces any
    // listener left from an earlier row on a recycled holder.
    final Object item = items.get(position);
    
    if (item instanceof PriceComparison.Category)
    {
      final PriceComparison.Category category = (PriceComparison.Category) item;
      final GroupViewHolder groupHolder = (GroupViewHolder) holder;
      
      groupHolder.item = item;
      // A null hidden-children list means the group is expanded, so the toggle shows the collapse
      // arrow; a non-null list, even an empty one, means the group is collapsed.
      if (category.getHiddenChildren() == null)
        groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
      else
        groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
      
      // The icon views and the letter are reset because a recycled holder may have shown a row
      // with the other kind of icon.
      groupHolder.icon.setVisibility(View.VISIBLE);
      groupHolder.circleIcon.setVisibility(View.GONE);
      groupHolder.iconLetter.setVisibility(View.GONE);
      
      // Checks if the category has an image
      if (category.getIconDrawable(context) != 0)
        Picasso.with(context).load(category.getIconDrawable(context)).into(groupHolder.icon);
      else
      {
        groupHolder.icon.setVisibility(View.GONE);
        
        groupHolder.circleIcon.setVisibility(View.VISIBLE);
        
        // Show a circled placeholder and the first letter of the category
        groupHolder.circleIcon.setImageResource(R.color.colorAccent);
        // The category name needs at least one character here; substring(0, 1) keeps only the
        // first, so "Rice" shows "R".
        String firstCharacter = category.getCategoryName().substring(0, 1);
        groupHolder.iconLetter.setText(firstCharacter);
        groupHolder.iconLetter.setVisibility(View.VISIBLE);
      }
      
      groupHolder.title.setText(category.getCategoryName());
      groupHolder.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The position is looked up at click time because earlier groups may have toggled since
          // the bind; indexOf returns the first entry equal to the stored object.
          int itemPosition = items.indexOf(groupHolder.item);
          
          if (category.getHiddenChildren() == null)
          {
            // Hide all of its children
            List<PriceComparison.ProductCategory> hiddenChildren = new ArrayList<>();
            int numHidden = 0;
            // i never advances, because each remove(i) shifts the next entry into slot i. The loop
            // therefore takes the consecutive ProductCategory entries right after the group, up to
            // another class or the list end. Example: a group at 3 with children at 4, 5 and 6 and
            // a Category at 7 removes three entries, and the notice below reports 3 rows removed
            // from position 4.
            int i = itemPosition + 1;
            while (items.size() > i && items.get(i) instanceof PriceComparison.ProductCategory)
            {
              hiddenChildren.add((PriceComparison.ProductCategory) items.remove(i));
              numHidden++;
            }
            
            // Save the hidden children to the category
            category.setHiddenChildren(hiddenChildren);
            
            // Update the adapter
            notifyItemRangeRemoved(i, numHidden);
            groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
          }
          else
          {
            // Show all of its children
            int showPosition = itemPosition + 1;
            // Children go back in their saved order right after the group, and showPosition ends
            // one past the last inserted row. Example: a group at 3 with three saved children
            // inserts at 4, 5 and 6, showPosition ends at 7, and 7 - 3 - 1 = 3 rows are reported.
            for (PriceComparison.ProductCategory child : category.getHiddenChildren())
            {
              items.add(showPosition++, child);
            }
            
            notifyItemRangeInserted(itemPosition + 1, showPosition - itemPosition - 1);
            groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
            // Clearing the saved list marks the group as expanded for the next click and the next
            // bind.
            category.setHiddenChildren(null);
          }
        }
      });
    }
    else if (item instanceof PriceComparison.ProductCategory)
    {
      final PriceComparison.ProductCategory category = (PriceComparison.ProductCategory) item;
      // Search-mode categories reuse the group row with Product entries as their children, and
      // collapse and expand by the same steps as PriceComparison.Category.
      if (category.isSearch())
      {
        final GroupViewHolder groupHolder = (GroupViewHolder) holder;
        
        groupHolder.item = item;
        if (category.getHiddenChildren() == null)
          groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
        else
          groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
        
        // Not shown
        groupHolder.circleIcon.setVisibility(View.GONE);
        
        groupHolder.title.setText(category.getCategoryName());
        groupHolder.container.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            int itemPosition = items.indexOf(groupHolder.item);
            
            if (category.getHiddenChildren() == null)
            {
              // Hide all of its children
              List<PriceComparison.Product> hiddenChildren = new ArrayList<>();
              int numHidden = 0;
              int i = itemPosition + 1;
              // Collapsing stops at the first entry that is not a Product, so the next search
              // category heading and everything after it stay in place.
              while (items.size() > i && items.get(i) instanceof PriceComparison.Product)
              {
                hiddenChildren.add((PriceComparison.Product) items.remove(i));
                numHidden++;
              }
              
              // Save the hidden children to the category
              category.setHiddenChildren(hiddenChildren);
              
              // Update the adapter
              notifyItemRangeRemoved(i, numHidden);
              groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
            }
            else
            {
              // Show all of its children
              int showPosition = itemPosition + 1;
              for (PriceComparison.Product product : category.getHiddenChildren())
              {
                items.add(showPosition++, product);
              }
              
              notifyItemRangeInserted(itemPosition + 1, showPosition - itemPosition - 1);
              groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
              category.setHiddenChildren(null);
            }
          }
        });
      }
      else
      {
        // Non-search categories are leaves: a tap passes the category itself to the listener.
        ChildViewHolder childHolder = (ChildViewHolder) holder;
        childHolder.title.setText(category.getCategoryName());
        childHolder.container.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            itemClickListener.onItemClick(category);
          }
        });
      }
    }
    else if (item instanceof PriceComparison.Product)
    {
      final PriceComparison.Product product = (PriceComparison.Product) item;
      ProductViewHolder productHolder = (ProductViewHolder) holder;
      
      // Both prices get two decimals in the default locale, so 1.5 and 12 give "$1.50 - $12.00".
      String priceRange = "$" + String.format("%.2f", product.getLowestPrice()) + " - " +
                          "$" + String.format("%.2f", product.getHighestPrice());
      
      // The row title is the product name and the item weight joined by one space.
      productHolder.title.setText(product.getProductName() + " " + product.getItemWeight());
      productHolder.priceRange.setText(priceRange);
      productHolder.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          itemClickListener.onItemClick(product);
        }
      });
    }
    else if (item instanceof CarPrices.Brand)
    {
      final CarPrices.Brand brand = (CarPrices.Brand) item;
      final GroupViewHolder groupHolder = (GroupViewHolder) holder;
      
      groupHolder.item = item;
      if (brand.getHiddenChildren() == null)
        groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
      else
        groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
      
      // Checks if the brand has an image
      if (brand.getIconDrawable(context) != 0)
      {
        // Brand icons go into the circular view, whereas category icons use the square one. The
        // letter is hidden so it does not overlay the logo.
        Picasso.with(context).load(brand.getIconDrawable(context)).into(groupHolder.circleIcon);
        groupHolder.iconLetter.setVisibility(View.GONE);
      }
      else
      {
        // Show a circled placeholder and the first letter of the brand
        groupHolder.circleIcon.setImageResource(R.color.colorAccent);
        // The brand name needs at least one character, and only its first character is shown over
        // the placeholder colour.
        String firstCharacter = brand.getName().substring(0, 1);
        groupHolder.iconLetter.setText(firstCharacter);
        groupHolder.iconLetter.setVisibility(View.VISIBLE);
      }
      
      groupHolder.title.setText(brand.getName());
      groupHolder.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // As with categories, the position comes from the stored object at click time and not
          // from the bind position.
          int itemPosition = items.indexOf(groupHolder.item);
          
          if (brand.getHiddenChildren() == null)
          {
            // Hide all of its children
            ArrayList<CarPrices.CarModel> hiddenChildren = new ArrayList<>();
            int numHidden = 0;
            int i = itemPosition + 1;
            // Car brands collapse the consecutive CarModel entries that follow them, stopping at
            // the next brand or at the list end.
            while (items.size() > i && items.get(i) instanceof CarPrices.CarModel)
            {
              hiddenChildren.add((CarPrices.CarModel) items.remove(i));
              numHidden++;
            }
            
            // Save the hidden children to the brand
            brand.setHiddenChildren(hiddenChildren);
            
            // Update the adapter
            notifyItemRangeRemoved(i, numHidden);
            groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
          }
          else
          {
            // Show all of its children
            int showPosition = itemPosition + 1;
            for (CarPrices.CarModel carModel : brand.getHiddenChildren())
            {
              items.add(showPosition++, carModel);
            }
            
            notifyItemRangeInserted(itemPosition + 1, showPosition - itemPosition - 1);
            groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
            brand.setHiddenChildren(null);
          }
        }
      });
    }
    else if (item instanceof CarPrices.CarModel)
    {
      // Car models are leaves; a tap passes the model to the listener.
      final CarPrices.CarModel carModel = (CarPrices.CarModel) item;
      ChildViewHolder childHolder = (ChildViewHolder) holder;
      childHolder.title.setText(carModel.getModelName());
      childHolder.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          itemClickListener.onItemClick(carModel);
        }
      });
    }
    else if (item instanceof PriceControlledItems.Category)
    {
      final PriceControlledItems.Category category = (PriceControlledItems.Category) item;
      final GroupViewHolder groupHolder = (GroupViewHolder) holder;
      
      groupHolder.item = item;
      if (category.getHiddenChildren() == null)
        groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
      else
        groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
      
      // Visibility is reset before the icon is chosen, for the same recycled-holder reason as in
      // the PriceComparison.Category branch.
      groupHolder.icon.setVisibility(View.VISIBLE);
      groupHolder.circleIcon.setVisibility(View.GONE);
      groupHolder.iconLetter.setVisibility(View.GONE);
      
      // Checks if the category has an image
      if (category.getIconDrawable(context) != 0)
        Picasso.with(context).load(category.getIconDrawable(context)).into(groupHolder.icon);
      else
      {
        groupHolder.icon.setVisibility(View.GONE);
        
        groupHolder.circleIcon.setVisibility(View.VISIBLE);
        
        // Show a circled placeholder and the first letter of the category
        groupHolder.circleIcon.setImageResource(R.color.colorAccent);
        // The name must have at least one character; its first character stands in for a missing
        // icon.
        String firstCharacter = category.getName().substring(0, 1);
        groupHolder.iconLetter.setText(firstCharacter);
        groupHolder.iconLetter.setVisibility(View.VISIBLE);
      }
      
      groupHolder.title.setText(category.getName());
      
      // The "motor vehicles" category, matched in any letter case, never expands: its toggle is
      // hidden and a click goes to the listener. Other categories show it again on a reused holder.
      groupHolder.toggle.setVisibility(View.VISIBLE);
      if (category.getName().equalsIgnoreCase("motor vehicles"))
      {
        groupHolder.toggle.setVisibility(View.GONE);
        groupHolder.container.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            itemClickListener.onItemClick(category);
          }
        });
      }
      else
        groupHolder.container.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            int itemPosition = items.indexOf(groupHolder.item);
            
            if (category.getHiddenChildren() == null)
            {
              // Hide all of its children
              ArrayList<PriceControlledItems.Product> hiddenChildren = new ArrayList<>();
              int numHidden = 0;
              int i = itemPosition + 1;
              // A price-controlled category collapses the run of PriceControlledItems.Product
              // entries that follows it.
              while (items.size() > i && items.get(i) instanceof PriceControlledItems.Product)
              {
                hiddenChildren.add((PriceControlledItems.Product) items.remove(i));
                numHidden++;
              }
              
              // Save the hidden children to the category
              category.setHiddenChildren(hiddenChildren);
              
              // Update the adapter
              notifyItemRangeRemoved(i, numHidden);
              groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
            }
            else
            {
              // Show all of its children
              int showPosition = itemPosition + 1;
              for (PriceControlledItems.Product product : category.getHiddenChildren())
              {
                items.add(showPosition++, product);
              }
              
              // The count of inserted rows equals the number of saved products, worked out from
              // how far showPosition moved.
              notifyItemRangeInserted(itemPosition + 1, showPosition - itemPosition - 1);
              groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
              category.setHiddenChildren(null);
            }
          }
        });
    }
    else if (item instanceof PriceControlledItems.Product)
    {
      final PriceControlledItems.Product product = (PriceControlledItems.Product) item;
      ChildViewHolder childHolder = (ChildViewHolder) holder;
      childHolder.title.setText(product.getName());
      childHolder.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          itemClickListener.onItemClick(product);
        }
      });
    }
    else if (item instanceof PriceControlledItems.Brand)
    {
      final PriceControlledItems.Brand brand = (PriceControlledItems.Brand) item;
      final GroupViewHolder groupHolder = (GroupViewHolder) holder;
      
      groupHolder.item = item;
      if (brand.getHiddenChildren() == null)
        groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
      else
        groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
      
      // Price-controlled brands hide the circular icon, so only the title and toggle identify the
      // row.
      groupHolder.circleIcon.setVisibility(View.GONE);
      
      groupHolder.title.setText(brand.getName());
      groupHolder.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          int itemPosition = items.indexOf(groupHolder.item);
          
          if (brand.getHiddenChildren() == null)
          {
            // Hide all of its children
            ArrayList<PriceControlledItems.Item> hiddenChildren = new ArrayList<>();
            int numHidden = 0;
            int i = itemPosition + 1;
            // A brand's children are PriceControlledItems.Item entries, and collapsing stops at
            // the first entry of any other class.
            while (items.size() > i && items.get(i) instanceof PriceControlledItems.Item)
            {
              hiddenChildren.add((PriceControlledItems.Item) items.remove(i));
              numHidden++;
            }
            
            // Save the hidden children to the brand
            brand.setHiddenChildren(hiddenChildren);
            
            // Update the adapter
            notifyItemRangeRemoved(i, numHidden);
            groupHolder.toggle.setImageResource(R.drawable.ic_expand_more_black_36dp);
          }
          else
          {
            // Show all of its children
            int showPosition = itemPosition + 1;
            for (PriceControlledItems.Item priceControlledItem : brand.getHiddenChildren())
            {
              items.add(showPosition++, priceControlledItem);
            }
            
            notifyItemRangeInserted(itemPosition + 1, showPosition - itemPosition - 1);
            groupHolder.toggle.setImageResource(R.drawable.ic_expand_less_black_36dp);
            brand.setHiddenChildren(null);
          }
        }
      });
    }
    else if (item instanceof PriceControlledItems.Item)
    {
      // Price-controlled items are leaves; a tap passes the item to the listener.
      final PriceControlledItems.Item priceControlledItem = (PriceControlledItems.Item) item;
      ChildViewHolder childHolder = (ChildViewHolder) holder;
      childHolder.title.setText(priceControlledItem.getName());
      childHolder.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          itemClickListener.onItemClick(priceControlledItem);
        }
      });
    }
  }
  
  @Override
  public int getItemCount()
  {
    // The count follows the list, so it falls and rises as groups collapse and expand.
    return items.size();
  }
}
