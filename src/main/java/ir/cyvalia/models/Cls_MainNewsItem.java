/*
 * Serializable news summary; the favorites screen builds these with Gson, which matches JSON keys
 * to these field names, so renaming a field stops it being filled.
 */
package ir.cyvalia.models;

import java.io.Serializable;

public class Cls_MainNewsItem implements Serializable {



	private static final long serialVersionUID = 5132547736248053528L;
	public int Id;
	public String Title;
	public String Brefidescription;
	public String Icon;
    public boolean IsFree;

    public Cls_MainNewsItem(){}
    /**
     * Sets every field in one call; the argument order differs from the declaration order, so
     * callers must follow this signature.
     */
    public Cls_MainNewsItem(int Id,String Title,String Brefidescription,String Icon,boolean IsFree){
        this.Brefidescription=Brefidescription;
        this.Id=Id;
        this.IsFree=IsFree;
        this.Title=Title;
        this.Icon=Icon;
    }

}
