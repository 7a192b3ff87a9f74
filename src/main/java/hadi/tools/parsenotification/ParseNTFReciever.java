/*
 * Receives Parse push broadcasts and turns the JSON payload into a local notification.
 * onPushReceive resets the instance fields and fills them from the payload. It then downloads the
 * icon and sound files that are present into DataBasePath + "/NTF/", running the downloads one
 * after another through completion callbacks. ShowNotification runs last, reads those fields, and
 * picks the click target from OpenType: the main activity, Dialog_Notification, or a VIEW intent
 * for a URL.
 */
package hadi.tools.parsenotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.parse.ParsePushBroadcastReceiver;

import hadi.basemodule.DownloadHelper;
import hadi.basemodule.LogCatHelper;
import hadi.basemodule.NotificationHelper;
import hadi.tools.ValueKeeper;

import ir.cyvalia.navad.Act_Main;
import ir.cyvalia.navad.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseNTFReciever extends ParsePushBroadcastReceiver
{
	String Title="", NTFIconURL,NTFSoundURL;
	boolean PlayNTFSound=true, Cancelable=true, Vibrate=true;

	String NTFSubTitle = "", OpenType = "GoToApp";

	String DialogText = "", DialogImageURL = "";
	boolean OpenAppBtnInDialog = false, CloseBtnInDialog = true;

	String GoToAddressURL = "";
	String GoToAppURI = "";

	@Override
	protected void onPushReceive(final Context context, Intent intent) 
	{
		intent.getStringExtra("alert");
		// If this extra is null, replaceAll throws, and the outer catch logs the error, so no
		// notification is shown.
		String dataExtra 		= intent.getStringExtra("com.parse.Data");
		try {
			// Rewrites JSON null values as empty strings, so {"NTFIconURL": null} becomes
			// {"NTFIconURL":""}; TextUtils.isEmpty then treats the field as absent.
			dataExtra=dataExtra.replaceAll(":\\s*null(?=\\s*[,}])", ":\"\"");
			JSONObject objData =	new JSONObject(dataExtra);
			// Resets every field to its default before parsing, so values from an earlier push do
			// not carry over into this one.
			Title = "";
			PlayNTFSound = true; Cancelable = true;
			Vibrate = true;
			NTFSubTitle = ""; NTFIconURL="";NTFSoundURL="";
			OpenType = "GoToApp";
			DialogText = ""; DialogImageURL = "";
			OpenAppBtnInDialog = false; CloseBtnInDialog = true;
			GoToAddressURL = ""; GoToAppURI = "";

			// Each key is read in its own try block, so a missing or wrongly typed key keeps only
			// its own default and the other keys are still read.
			try
			{
				Title= objData.getString("Title");	
			}catch(JSONException ex){}
			try
			{
				NTFSubTitle= objData.getString("NTFSubTitle");	
			}catch(JSONException ex){}
			try
			{
				PlayNTFSound= objData.getBoolean("PlayNTFSound");	
			}catch(JSONException ex){}
			try
			{
				Cancelable= objData.getBoolean("Cancelable");	
			}catch(JSONException ex){}
			try
			{
				Vibrate= objData.getBoolean("Vibrate");	
			}catch(JSONException ex){}
			
			try
			{
				NTFIconURL= objData.getString("NTFIconURL");	
			}catch(JSONException ex){}
			try
			{
				NTFSoundURL= objData.getString("NTFSoundURL");	
			}catch(JSONException ex){}
			
			//Open Type
			try
			{
				OpenType= objData.getString("OpenType");	
			}catch(JSONException ex){}
			
			//Dialog Values
			try
			{
				DialogText= objData.getString("DialogText");	
			}catch(JSONException ex){}
			try
			{
				DialogImageURL= objData.getString("DialogImageURL");	
			}catch(JSONException ex){}
			try
			{
				OpenAppBtnInDialog= objData.getBoolean("OpenAppBtnInDialog");	
			}catch(JSONException ex){}
			try
			{
				CloseBtnInDialog= objData.getBoolean("CloseBtnInDialog");	
			}catch(JSONException ex){}
			
			try
			{
				GoToAddressURL= objData.getString("GoToAddressURL");	
			}catch(JSONException ex){}
			try
			{
				GoToAppURI= objData.getString("GoToAppURI");	
			}catch(JSONException ex){}
			
			
			// Icon and sound files are saved under the same folder that ValueKeeper uses for the
			// database path.
			final String FilePath=ValueKeeper.DataBasePath + "/NTF/";
			if(!TextUtils.isEmpty(NTFIconURL))
			{
				final String fileName_Icon=NTFIconURL.substring(NTFIconURL.lastIndexOf("/")+1);
				// Once the icon download finishes, its callback starts the sound download, so
				// ShowNotification runs only after both files are in place.
				DownloadHelper iconDownloadHelper =new DownloadHelper(NTFIconURL, context,FilePath , fileName_Icon,false, new Runnable(){
					@Override
					public void run() {
						if(!TextUtils.isEmpty(NTFSoundURL))
						{
							final String fileName_Sound=NTFSoundURL.substring(NTFSoundURL.lastIndexOf("/")+1);
							DownloadHelper soundDownloadHelper =new DownloadHelper(NTFSoundURL, context,FilePath , fileName_Sound,false, new Runnable(){
								@Override
								public void run() {
									ShowNotification(context, FilePath+fileName_Icon, FilePath+fileName_Sound);
								}
							});
							soundDownloadHelper.StartDownload();
						}
						else
							ShowNotification(context, FilePath+fileName_Icon, null);
					}					
				});
				iconDownloadHelper.StartDownload();
			}
			else
			{
				if(!TextUtils.isEmpty(NTFSoundURL))
				{
					final String fileName_Sound=NTFSoundURL.substring(NTFSoundURL.lastIndexOf("/")+1);
					DownloadHelper soundDownloadHelper =new DownloadHelper(NTFSoundURL, context,FilePath , fileName_Sound,false, new Runnable(){
						@Override
						public void run() {
							ShowNotification(context, null, FilePath+fileName_Sound);
						}
					});
					soundDownloadHelper.StartDownload();
				}
				else
					ShowNotification(context, null, null);
			}



		}
		catch(Exception e)
		{
			LogCatHelper.ShowErrorLog(null, "Error Parsing NTF: " + e.getLocalizedMessage());
		}
	}

	/**
	 * If OpenType matches none of the three values, onClickIntent stays null and is passed as null
	 * to NotificationHelper.
	 */
	private void ShowNotification(Context context, String NTFIconPath, String NTFSoundPath)
	{
		//onClickIntent
		Intent onClickIntent = null;
		if(OpenType.equalsIgnoreCase("GoToApp"))
		{
			onClickIntent = new Intent(context, Act_Main.class);
			// The URI is passed to Act_Main as an extra.
			onClickIntent.putExtra("GoToAppURI", GoToAppURI);
		}
		else if(OpenType.equalsIgnoreCase("Dialog"))
		{
			onClickIntent = new Intent(context, Dialog_Notification.class);
			onClickIntent.putExtra("title",Title );
			onClickIntent.putExtra("text", DialogText);
			onClickIntent.putExtra("ImageURL", DialogImageURL);
			onClickIntent.putExtra("ShowCloseBtn", CloseBtnInDialog);
			onClickIntent.putExtra("ShowOpenAppBtn", OpenAppBtnInDialog);
		}
		else if(OpenType.equalsIgnoreCase("GoToAddress"))
		{
			onClickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GoToAddressURL));
		}



		// The launcher icon is always used as the resource icon; any downloaded icon is passed
		// separately as NTFIconPath.
		int NTFIconID = R.drawable.ic_launcher;

		NotificationHelper.ShowNotification(context, Title+"\n"+NTFSubTitle ,
				Title, 
				NTFSubTitle, 
				NTFIconID,//ico_id
				0,//app_number
				-1,//Image_id
				onClickIntent,//onClickIntent
				true,//autoCancel
				Cancelable,//performSelfCancel
				Vibrate,//vibrate
				NTFSoundPath,//soundPath
				NTFIconPath,//NTFIconPath
				PlayNTFSound//PlayNTFSound
				);
	}



	@Override
	protected void onPushOpen(Context context, Intent intent) 
	{
		// Only shows a short toast when the notification is opened.
		Toast.makeText(context, "push open", Toast.LENGTH_SHORT).show();
	}
}
