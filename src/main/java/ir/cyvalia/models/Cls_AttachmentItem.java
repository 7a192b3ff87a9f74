/*
 * Attachment record that pairs an id with a URL, both set directly or through the two-argument
 * constructor.
 */
package ir.cyvalia.models;

public class Cls_AttachmentItem {
    public Cls_AttachmentItem(){}
    public Cls_AttachmentItem(int Id,String Url){
        this.Id=Id;
        this.Url=Url;
    }

    public int Id;
    public String Url;
}
