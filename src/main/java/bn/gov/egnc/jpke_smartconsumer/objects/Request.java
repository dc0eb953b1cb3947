/*
 * Carries the query parameters for an API call. The constructor loads api_key from the app's
 * string resources, and the other fields stay null until their setters are called.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import bn.gov.egnc.jpke_smartconsumer.MyApplication;
import bn.gov.egnc.jpke_smartconsumer.R;

import java.io.Serializable;

public class Request implements Serializable {
    private String api_key, item_id, search, subcat_id;

    public Request() {
        api_key = MyApplication.getInstance().getString(R.string.api_key);
    }

    public void setItemId(String item_id) {
        this.item_id = item_id;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setSubcatId(String subcat_id) {
        this.subcat_id = subcat_id;
    }
}
