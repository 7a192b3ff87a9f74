/*
 * Binds a list of archive entries to list rows, each showing a remote image and a reshaped title.
 * Tapping a row starts Act_Main with an archive flag and the tapped entry as extras.
 */
package ir.cyvalia.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hadi.basemodule.PersianReshape;
import hadi.basemodule.UIHelper;
import hadi.tools.ValueKeeper;

import ir.cyvalia.models.Cls_ArchiveItem;
import ir.cyvalia.navad.Act_Main;
import ir.cyvalia.navad.R;

import java.util.ArrayList;

public class Ad_ArchivesList extends BaseAdapter {

    ArrayList<Cls_ArchiveItem> lstItems;
    Activity activity;

    public Ad_ArchivesList(ArrayList<Cls_ArchiveItem> lstItems, Activity activity) {
        this.lstItems = lstItems;
        this.activity = activity;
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
        // The entry's own Id field serves as the row id, so adapter-view callbacks receive it
        // directly.
        return lstItems.get(position).Id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so each row gets its own click listener bound to its final
        // position.
        View v = activity.getLayoutInflater().inflate(R.layout.ad_archives_list_item, null);
        TextView lblArchiveName = (TextView) v.findViewById(R.id.lblArchiveName);
        ImageView imgvImage = (ImageView) v.findViewById(R.id.imgvImage);

        // The picture URL is passed through ValueKeeper.NormalizeImageURL before ImageLoader
        // fetches it into the row's image view.
        ImageLoader.getInstance().displayImage(ValueKeeper.NormalizeImageURL(lstItems.get(position).PicUR), imgvImage);
        lblArchiveName.setText(PersianReshape.reshape(lstItems.get(position).Title));

        UIHelper.applyTypefaceToAll(lblArchiveName, UIHelper.getTypeFace(activity));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , Act_Main.class);
                intent.putExtra("isArchive" , true);
                // The whole entry is stored as an extra, so Cls_ArchiveItem must be a type
                // putExtra accepts.
                intent.putExtra("archiveItem" , lstItems.get(position));
                activity.startActivity(intent);
            }
        });
        return v;
    }
}
