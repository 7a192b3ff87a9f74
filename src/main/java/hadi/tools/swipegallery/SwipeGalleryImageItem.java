/*
 * Holds a caption and an image URL; it is Serializable so lists of it can be passed through intent
 * extras to the gallery activity.
 */
package hadi.tools.swipegallery;

import java.io.Serializable;

public class SwipeGalleryImageItem implements Serializable {
	private static final long serialVersionUID = 5132547736113583528L;
	public String Text;
	public String URL;
	
	public SwipeGalleryImageItem(String pText, String pURL) {
		Text = pText;
		URL = pURL;
	}
}
