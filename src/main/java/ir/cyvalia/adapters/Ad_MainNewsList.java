/*
 * Binds news items to recycled list rows using a view holder, inflating one of two row layouts
 * depending on the device's API level. Each bind loads the item's icon, sets the reshaped title
 * and justified short description, and colours the description by whether the item is free.
 * Tapping a free item starts Act_NewsDetail with the item plus the date string and archive flag
 * given to the constructor, while other items only show a toast.
 */
package ir.cyvalia.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import hadi.basemodule.PersianReshape;
import hadi.basemodule.TextJustifyUtils;
import hadi.basemodule.UIHelper;
import hadi.tools.ValueKeeper;

import ir.cyvalia.models.Cls_MainNewsItem;
import ir.cyvalia.navad.Act_NewsDetail;
import ir.cyvalia.navad.R;

import java.util.ArrayList;

public class Ad_MainNewsList extends BaseAdapter

{
    ArrayList<Cls_MainNewsItem> lstItems;
    Activity activity;
    /**
     * DateStr and isArchive play no part in drawing rows; they are only forwarded as extras when a
     * row is tapped.
     */
    String DateStr;
    boolean isArchive;

    public Ad_MainNewsList(Activity activity, ArrayList<Cls_MainNewsItem> lstItems, String dateStr, boolean isArchive) {
        this.activity = activity;
        this.lstItems = lstItems;
        DateStr = dateStr;
        this.isArchive = isArchive;
    }

    @Override
    public int getCount() {
        return lstItems.size();
    }

    @Override
    public Object getItem(int position) {
        return lstItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return lstItems.get(position).Id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are built only when no recycled view is offered; the holder is stored as the
        // view's tag so recycled rows skip findViewById and typeface setup.
        if (convertView == null) {
            holder = new ViewHolder();
            // Devices at JELLY_BEAN (API 16) or newer use the regular layout, older ones the
            // low-API layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                convertView = activity.getLayoutInflater().inflate(R.layout.main_news_list_item, null);
            } else {
                convertView = activity.getLayoutInflater().inflate(R.layout.main_news_list_item_low_api, null);
            }
            holder.imgvNewsImage = (ImageView) convertView.findViewById(R.id.imgvNewsImage);
            holder.lblNewsDesc = (TextView) convertView.findViewById(R.id.lblNewsDesc);
            holder.lblNewsTitle = (TextView) convertView.findViewById(R.id.lblNewsTitle);
            UIHelper.applyTypefaceToAll(convertView, UIHelper.getTypeFace(activity));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The normalized URL is written back into the model, so it is computed once per item;
        // empty or null icons are passed to the loader unchanged.
        if (!TextUtils.isEmpty(lstItems.get(position).Icon)) {
            lstItems.get(position).Icon = ValueKeeper.NormalizeImageURL(lstItems.get(position).Icon);
        }
        ImageLoader.getInstance().displayImage(lstItems.get(position).Icon, holder.imgvNewsImage);
        holder.lblNewsTitle.setText(PersianReshape.reshape(lstItems.get(position).Title));
        holder.lblNewsDesc.setText(PersianReshape.reshape(lstItems.get(position).Brefidescription));
        TextJustifyUtils.Simplejustify(holder.lblNewsDesc);

        // Both branches set a colour because a recycled row would otherwise keep the colour from
        // the item it showed before.
        if (!lstItems.get(position).IsFree) {
            holder.lblNewsDesc.setTextColor(Color.parseColor("#c0bfbf"));
        } else {
            holder.lblNewsDesc.setTextColor(Color.DKGRAY);
        }

        // The listener is replaced on every bind so a recycled row reacts for its current position
        // rather than a previous one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the item is free is read again at tap time, so the detail screen opens
                // only for free items.
                if (lstItems.get(position).IsFree) {
                    Intent intent = new Intent(activity, Act_NewsDetail.class);
                    intent.putExtra("item", lstItems.get(position));
                    intent.putExtra("date", DateStr);
                    intent.putExtra("isArchive", isArchive);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "Not Free!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views of one row between binds.
     */
    class ViewHolder {
        ImageView imgvNewsImage;
        TextView lblNewsTitle;
        TextView lblNewsDesc;
    }
}
