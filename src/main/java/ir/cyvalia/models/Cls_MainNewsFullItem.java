/*
 * Serializable full news record with content, photo, favorite flag and attachment list, kept in
 * public fields that are set directly with no checks.
 */
package ir.cyvalia.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Cls_MainNewsFullItem implements Serializable {



	private static final long serialVersionUID = 5132547736248053528L;
	public int Id;
	public String Title;
	public String Content;
	public String Photo;
    public boolean IsFavorited;
    public ArrayList<Cls_AttachmentItem> AttachmentList;



}
