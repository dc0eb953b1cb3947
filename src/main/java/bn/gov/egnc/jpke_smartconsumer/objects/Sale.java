/*
 * Models sales listings with one type for both levels: a wrapper whose "data" list holds Sale
 * entries, each with a company name and start and end dates kept as raw JSON strings. The
 * constructor's empty list means a missing "data" key reads as empty.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sale extends Base implements Serializable {

    @SerializedName(value = "company_name")
    private String companyName;

    @SerializedName(value = "start_date")
    private String startDate;

    @SerializedName(value = "end_date")
    private String endDate;

    @SerializedName(value = "data")
    private List<Sale> sales;

    public Sale() {
        sales = new ArrayList<>();
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<Sale> getSales() {
        return sales;
    }

    public String getStartDate() {
        return startDate;
    }
}
