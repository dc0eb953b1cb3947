/*
 * Holds one consumer complaint as a mutable bean: the complaint text, the party complained
 * against, the complainant's name, contact, address and IC, up to five attachment strings, and
 * category, item, nature, type, reference id, date-time and id fields. Each getter returns its
 * field as last set and each setter stores its argument without checks or conversion, so unset
 * strings read back as null. Being Serializable with only string and int fields, a filled instance
 * can be passed around whole.
 */
package bn.gov.egnc.jpke_smartconsumer.objects;

import java.io.Serializable;

public class Complaint implements Serializable{

    /**
     * Free text of the complaint itself; the next three fields describe the party complained
     * against, the four after them the complainant.
     */
    private String complaint;
    private String complaineeName;
    private String complaineeAddress;
    private String complaineeContact;
    private String complainantName;
    private String complainantContact;
    private String complainantAddress;
    /**
     * Kept exactly as set, as a string; no format is checked.
     */
    private String complainantIc;
    /**
     * Five fixed attachment slots rather than a list; each setter is independent, so slots can be
     * filled in any order and any may stay null.
     */
    private String attachment1;
    private String attachment2;
    private String attachment3;
    private String attachment4;
    private String attachment5;
    private String category;
    /**
     * Primitive, so it reads 0 until setId is called, which cannot be told apart from an explicit
     * id of 0.
     */
    private int id;
    /**
     * Stored as text; no date parsing or format check happens here.
     */
    private String dateTime;
    private String item;
    private String nature;
    /**
     * A separate string reference, unrelated in code to the int id.
     */
    private String referenceId;
    private String type;

    public String getAttachment1() {
        return attachment1;
    }

    public String getAttachment2() {
        return attachment2;
    }

    public String getAttachment3() {
        return attachment3;
    }

    public String getAttachment4() {
        return attachment4;
    }

    public String getAttachment5() {
        return attachment5;
    }

    public String getCategory() {
        return category;
    }

    public String getComplainantAddress() {
        return complainantAddress;
    }

    public String getComplainantContact() {
        return complainantContact;
    }

    public String getComplainantIc() {
        return complainantIc;
    }

    public String getComplainantName() {
        return complainantName;
    }

    public String getComplaineeAddress() {
        return complaineeAddress;
    }

    public String getComplaineeContact() {
        return complaineeContact;
    }

    public String getComplaineeName() {
        return complaineeName;
    }

    public String getComplaint() {
        return complaint;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public String getNature() {
        return nature;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getType() {
        return type;
    }

    public void setAttachment1(String attachment1) {
        this.attachment1 = attachment1;
    }

    public void setAttachment2(String attachment2) {
        this.attachment2 = attachment2;
    }

    public void setAttachment3(String attachment3) {
        this.attachment3 = attachment3;
    }

    public void setAttachment4(String attachment4) {
        this.attachment4 = attachment4;
    }

    public void setAttachment5(String attachment5) {
        this.attachment5 = attachment5;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setComplainantAddress(String complainantAddress) {
        this.complainantAddress = complainantAddress;
    }

    public void setComplainantContact(String complainantContact) {
        this.complainantContact = complainantContact;
    }

    public void setComplainantIc(String complainantIc) {
        this.complainantIc = complainantIc;
    }

    public void setComplainantName(String complainantName) {
        this.complainantName = complainantName;
    }

    public void setComplaineeAddress(String complaineeAddress) {
        this.complaineeAddress = complaineeAddress;
    }

    public void setComplaineeContact(String complaineeContact) {
        this.complaineeContact = complaineeContact;
    }

    public void setComplaineeName(String complaineeName) {
        this.complaineeName = complaineeName;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
