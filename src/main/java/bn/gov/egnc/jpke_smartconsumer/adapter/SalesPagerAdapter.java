/*
 * Supplies ViewPager pages for a list of sales. Each page shows the company name and a whole-day
 * count: days until the start for a sale that has not begun, otherwise days until the end. Start
 * and end dates are parsed from strings in yyyy-MM-dd HH:mm:ss form. A tap on any page calls the
 * listener with no arguments.
 */
package bn.gov.egnc.jpke_smartconsumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.objects.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SalesPagerAdapter extends PagerAdapter
{
  private LayoutInflater inflater;
  private List<Sale> sales;
  private OnSaleClickListener listener;
  
  public interface OnSaleClickListener
  {
    void onSaleClick();
  }
  
  public SalesPagerAdapter(Context context, List<Sale> sales)
  {
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.sales = sales;
  }
  
  public void setOnSaleClickListener(OnSaleClickListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // The page key is the inflated view cast to LinearLayout, here and in isViewFromObject, so the
    // pager_sales root must be a LinearLayout.
    container.removeView((LinearLayout) object);
  }
  
  @Override
  public int getCount()
  {
    return sales.size();
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    View itemView = inflater.inflate(R.layout.pager_sales, container, false);
    Sale sale = sales.get(position);
    
    LinearLayout pageContainer = itemView.findViewById(R.id.container);
    TextView title = itemView.findViewById(R.id.tv_sales_title);
    TextView companyName = itemView.findViewById(R.id.tv_company_name);
    TextView daysLeft = itemView.findViewById(R.id.tv_days_left);
    TextView daysLeftSuffix = itemView.findViewById(R.id.tv_days_suffix);
    
    // Stays 0 when a date fails to parse, because the ParseException is caught and nothing
    // follows. In that case the title and suffix are not set here either.
    long daysLeftCount = 0;
    
    // Compare the days between now and the sale period
    try
    {
      // What the date is right now
      Calendar calendarNow = Calendar.getInstance();
      // The sale's start date, then its end date
      Calendar calendarSale = Calendar.getInstance();
      
      calendarSale.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sale.getStartDate()));
      // The sale counts as upcoming only when its start lies strictly after now. A start at or
      // before now moves on to the end date.
      if (calendarSale.after(calendarNow))
      {
        // The millisecond gap is divided by 86,400,000, the number of milliseconds in a day, and
        // integer division truncates, so a start 36 hours away shows 1.
        daysLeftCount = (calendarSale.getTimeInMillis() - calendarNow.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        title.setText(R.string.upcoming_sales);
        daysLeftSuffix.setText(R.string.suffix_more_days);
      }
      else
      {
        calendarSale.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sale.getEndDate()));
        // Once the end has passed, the difference is negative: 30 hours ago gives -1, while 12
        // hours ago truncates to 0.
        daysLeftCount = (calendarSale.getTimeInMillis() - calendarNow.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        title.setText(R.string.sales_happening);
        daysLeftSuffix.setText(R.string.suffix_days_left);
      }
    }
    catch (ParseException e) {}
    
    companyName.setText(sale.getCompanyName());
    daysLeft.setText(Long.toString(daysLeftCount));
    
    pageContainer.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The listener is read at tap time, so it must be set before any page is tapped.
        listener.onSaleClick();
      }
    });
    
    // The page must be added to the container here, as the PagerAdapter contract requires, before
    // it is returned as the key.
    container.addView(itemView);
    return itemView;
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == ((LinearLayout) object);
  }
}
