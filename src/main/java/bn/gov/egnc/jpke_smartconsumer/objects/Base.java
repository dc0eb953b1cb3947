/*
 * Carries the status fields that Gson reads from the JSON responses by their serialized names, all
 * kept as strings: response code, request id, structure id and total category count. The other
 * response models extend it.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Base implements Serializable{

    @SerializedName("response_code")
    private String responseCode;
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("structure_id")
    private String structureId;
    @SerializedName("total_cat")
    private String totalCategories;

    public String getRequestId() {
        return requestId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getStructureId() {
        return structureId;
    }

    public String getTotalCategories() {
        return totalCategories;
    }
}
