/*
 * Holds a list of news items together with the values PId and PTitle.
 */
package ir.cyvalia.models;

import java.util.ArrayList;

public class Cls_MainNewsData {
    public int PId;
    public String PTitle;
    public ArrayList<Cls_MainNewsItem> lst;
}
