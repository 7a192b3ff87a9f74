/*
 * Serializable archive entry that Gson fills from each element of the archive-names response
 * array.
 */
package ir.cyvalia.models;

import java.io.Serializable;

public class Cls_ArchiveItem implements Serializable {



	private static final long serialVersionUID = 5135877736248053528L;
	public int Id;
	public String Title;
	public String PicUR;
	public String PublishDate;

}
