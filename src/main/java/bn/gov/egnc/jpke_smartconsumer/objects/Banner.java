/*
 * Holds a Gson-parsed banner response: the Base status fields plus a banners list whose entries
 * are themselves Banner objects, each carrying an image, in-app, title and url value.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Banner extends Base implements Serializable{

    /**
     * Stays an empty list when the JSON has no banners key.
     */
    @SerializedName("banners")
    private List<Banner> banners = new ArrayList<>();
    @SerializedName("image")
    private String imageURL;
    @SerializedName("in-app")
    private String inApp;
    private String title;
    private String url;

    public List<Banner> getBanners() {
        return banners;
    }

    public String getImageURL() {

        return imageURL;
    }

    public String getInApp() {
        return inApp;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
