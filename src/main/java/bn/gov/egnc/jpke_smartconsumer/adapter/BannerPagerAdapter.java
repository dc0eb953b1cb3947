/*
 * Supplies ViewPager pages for a list of banners. Each page inflates a layout and loads the banner
 * image with Picasso while a progress wheel shows. When a banner has a URL, a tap on its image
 * passes the banner's title, URL and in-app value to a listener. The adapter adds pages to the
 * pager container and removes them itself, and the inflated view serves as each page's key.
 */
package bn.gov.egnc.jpke_smartconsumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.objects.Banner;

import com.pnikosis.materialishprogress.ProgressWheel;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter
{
  private Context context;
  private LayoutInflater inflater;
  private List<Banner> banners;
  private OnBannerClickListener listener;
  
  public interface OnBannerClickListener
  {
    void onBannerClick(String title, String url, String inApp);
  }
  
  public BannerPagerAdapter(Context context, List<Banner> banners)
  {
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    this.banners = banners;
  }
  
  public void setOnBannerClickListener(OnBannerClickListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // The page key is the inflated view cast to RelativeLayout, here and in isViewFromObject, so
    // the pager_item root must be a RelativeLayout.
    container.removeView((RelativeLayout) object);
  }
  
  @Override
  public int getCount()
  {
    return banners.size();
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    View itemView = inflater.inflate(R.layout.pager_item, container, false);
    final Banner banner = banners.get(position);
  
    ImageView imageView = itemView.findViewById(R.id.iv_pager_item);
    final ProgressWheel progressWheel = itemView.findViewById(R.id.progress_wheel);
  
    // Load the image
    Picasso.with(context)
              .load(banner.getImageURL())
              .into(imageView, new Callback()
              {
                @Override
                public void onSuccess()
                {
                  // The wheel hides on success and on failure alike, so a bad image URL leaves an
                  // empty image instead of an endless spinner.
                  progressWheel.setVisibility(View.GONE);
                }
    
                @Override
                public void onError()
                {
                  progressWheel.setVisibility(View.GONE);
                }
              });
  
    // If there is no URL, do not make the image clickable
    if (banner.getUrl() != null)
    {
      imageView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The listener field is read at tap time, so it can be set after pages exist, but it
          // must be set before a banner is tapped.
          listener.onBannerClick(banner.getTitle(), banner.getUrl(), banner.getInApp());
        }
      });
    }
  
    // Under the PagerAdapter contract, instantiateItem must add the page to the container itself
    // before returning it as the key.
    container.addView(itemView);
    return itemView;
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == ((RelativeLayout) object);
  }
}
