/*
 * Holds one hotline entry as a mutable bean: a title, a subtitle and a telephone number, each a
 * plain string set and read without checks, so unset fields read as null.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import java.io.Serializable;

public class Hotline implements Serializable {

    private String subtitle;
    private String telNo;
    private String title;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTelNo() {
        return telNo;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
