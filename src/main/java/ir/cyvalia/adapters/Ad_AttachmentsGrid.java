/*
 * Shows each attachment as a grid cell whose icon and click action are chosen from the file
 * extension at the end of its URL. Images open in a one-image swipe gallery, while mp4 and audio
 * URLs go straight to an external viewer. Every other extension is downloaded by DownloadHelper
 * into a folder on external storage and, once the download's callback runs, opened with an app
 * matched by MIME type. The onClickHandled flag links the switch to the fallback: only branches
 * that install their own listener set it, and all others receive the download listener.
 */
package ir.cyvalia.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import hadi.basemodule.DownloadHelper;
import hadi.basemodule.MessageBox;
import hadi.basemodule.PersianReshape;
import hadi.tools.swipegallery.Act_SwipeGalleryView;
import hadi.tools.swipegallery.SwipeGalleryImageItem;

import ir.cyvalia.models.Cls_AttachmentItem;
import ir.cyvalia.navad.R;

import java.io.File;
import java.util.ArrayList;

public class Ad_AttachmentsGrid extends BaseAdapter {

    Activity activity;
    ArrayList<Cls_AttachmentItem> lstItems;

    public Ad_AttachmentsGrid(Activity activity, ArrayList<Cls_AttachmentItem> lstItems) {
        this.activity = activity;
        this.lstItems = lstItems;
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
        // Takes the text after the last dot, e.g. ".../report.PDF" gives "PDF", lowercased below
        // to "pdf". With no dot, lastIndexOf returns -1, so substring(0) keeps the whole URL,
        // which matches no case and ends in default.
        String ext = lstItems.get(position).Url.substring(lstItems.get(position).Url.lastIndexOf('.') + 1);
        ext = ext.toLowerCase();
        View v = activity.getLayoutInflater().inflate(R.layout.attachment_imagevw_item, null);
        ImageView imgv = (ImageView) v.findViewById(R.id.imgvAttachmentImage);
        // Stays false for the office, pdf, archive and unknown branches, which only set an icon,
        // so those get the download listener below.
        boolean onClickHandled = false;
        switch (ext) {
            case "jpg":
            case "png":
            case "gif": {
                ImageLoader.getInstance().displayImage(lstItems.get(position).Url, imgv);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<SwipeGalleryImageItem> lstNewsPaperImages = new ArrayList<>();
                        // The gallery receives a one-element list holding this attachment's URL
                        // and is told to start at index 0.
                        lstNewsPaperImages.add(new SwipeGalleryImageItem("", lstItems.get(position).Url));
                        Intent intentSwipeGallery = new Intent(activity, Act_SwipeGalleryView.class);
                        intentSwipeGallery.putExtra("position", 0);
                        intentSwipeGallery.putExtra("images", lstNewsPaperImages);
                        activity.startActivity(intentSwipeGallery);
                    }
                });
                onClickHandled = true;
                break;
            }
            case "mp4": {
                ImageLoader.getInstance().displayImage(lstItems.get(position).Url, imgv);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(lstItems.get(position).Url), "video/*");
                        activity.startActivity(intent);
                    }
                });
                onClickHandled = true;
                break;
            }
            case "xlsx":
            case "xls": {
                // These branches only replace the cell's image with a file-type icon and leave the
                // click behaviour to the download fallback.
                imgv.setImageResource(R.drawable.ic_file_excel);
                break;
            }

            case "doc":
            case "docx": {
                imgv.setImageResource(R.drawable.ic_file_excel);
                break;
            }

            case "pdf": {
                imgv.setImageResource(R.drawable.ic_file_pdf);
                break;
            }

            case "ppt":
            case "pptx": {
                imgv.setImageResource(R.drawable.ic_file_ppt);
                break;
            }

            case "rar": {
                imgv.setImageResource(R.drawable.ic_file_rar);
                break;
            }

            case "zip": {
                imgv.setImageResource(R.drawable.ic_file_zip);
                break;
            }

            case "mp3":
            case "wav": {
                imgv.setImageResource(R.drawable.ic_file_audio);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        // Like mp4, audio is opened from its remote URL with a wildcard type so
                        // any audio-capable app can be offered.
                        intent.setDataAndType(Uri.parse(lstItems.get(position).Url), "audio/*");
                        activity.startActivity(intent);
                    }
                });
                onClickHandled = true;
                break;
            }
            // An unrecognised extension keeps the layout's own image and also falls through to the
            // download listener.
            default:
                break;
        }
        // Other attachments are downloaded first and then opened with an external app
        if (!onClickHandled) {
            // ext is reassigned after its declaration, so this effectively final copy is needed
            // for the anonymous classes to capture it.
            final String finalExt = ext;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved file is named after the last path segment, e.g. ".../files/a.pdf"
                    // becomes "a.pdf".
                    final String fileName = lstItems.get(position).Url.substring(lstItems.get(position).Url.lastIndexOf('/') + 1);
                    final String destDirPath = Environment.getExternalStorageDirectory() + "/90 Attachments";
                    final File dir = new File(destDirPath);
                    // mkdirs returns false when the folder already exists; the result is ignored,
                    // so repeated taps reuse the same folder.
                    dir.mkdirs();
                    DownloadHelper downloadHelper = new DownloadHelper(lstItems.get(position).Url, activity, destDirPath, fileName, true, new Runnable() {
                        @Override
                        public void run() {
                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            // The extension picks the MIME type; an extension the map does not
                            // know yields null.
                            String mimeType = myMime.getMimeTypeFromExtension(finalExt);
                            File fl = new File(destDirPath + "/" + fileName);
                            newIntent.setDataAndType(Uri.fromFile(fl), mimeType);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                activity.startActivity(newIntent);
                            } catch (ActivityNotFoundException e) {
                                MessageBox.ShowToast(activity, PersianReshape.reshape(activity,R.string.no_app_to_handle_this_file_type), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    downloadHelper.StartDownload();
                }
            });
        }
        return v;
    }
}
