/*
 * Sends a request to a server method on a background AsyncTask, parses the JSON reply into a
 * Cls_RequestResult and passes it to a completion or error callback on the UI thread. Each public
 * CallHTTPMethod overload writes the static context, builds a CallHttpTask with defaults for any
 * paging or sorting values it omits, and executes it. doInBackground puts the simple parameters,
 * then fixed hash, paging and sort values, into the URL path, and sends the complex parameters as
 * a JSON body. It can store successful replies in tblSavedRequests under an MD5 of the request and
 * fall back to them when offline. onPostExecute treats a negative StateCode as an error.
 */
package hadi.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import hadi.basemodule.CodeHelper;
import hadi.basemodule.DeviceInformationHelper;
import hadi.basemodule.LogCatHelper;
import hadi.basemodule.MessageBox;
import hadi.basemodule.MessageBox.MessageBoxIcon;
import hadi.basemodule.PersianReshape;

import ir.cyvalia.models.Cls_RequestParam;
import ir.cyvalia.models.Cls_RequestResult;
import ir.cyvalia.navad.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class HTTPHelper {
	/**
	 * Each overload writes this just before constructing a CallHttpTask, because the task's field
	 * initializer copies it at construction time.
	 */
	private static Context context;

	/**
	 * Both an HttpPost and an HttpGet are built for the same URL, and this value decides which one
	 * is executed.
	 */
	public enum CallMethod {
		Get,
		Post
	}

	/**
	 * Ascending is sent as SortOrder 1 and Descending as 2.
	 */
	public enum OrderByDirection {
		Ascending,
		Descending
	}

	/**
	 * Only this overload takes a base URL; the others pass null, so the task uses
	 * ValueKeeper.ServerURL instead.
	 */
	public static void CallHTTPMethod(Context context, String Url, String MethodName,
			ArrayList<Cls_RequestParam> lstParams, CallMethod callMethod,
			boolean showLoading, boolean showError,boolean allowOfflineCache, RunnableOnCompletion runnableOnCompletion,
			RunnableOnError runnableOnError) {
		HTTPHelper.context = context;
		CallHttpTask call = new CallHttpTask(MethodName, Url, lstParams, showLoading, showError,allowOfflineCache, runnableOnCompletion, runnableOnError, -1, -1, "", OrderByDirection.Ascending, callMethod);
		call.execute("");
	}

	public static void CallHTTPMethod(Context context, String MethodName,
			ArrayList<Cls_RequestParam> lstParams, CallMethod callMethod,
			boolean showLoading, boolean showError,boolean allowOfflineCache, RunnableOnCompletion runnableOnCompletion,
			RunnableOnError runnableOnError) {
		HTTPHelper.context = context;
		CallHttpTask call = new CallHttpTask(MethodName, null, lstParams, showLoading, showError,allowOfflineCache, runnableOnCompletion, runnableOnError, -1, -1, "", OrderByDirection.Ascending, callMethod);
		call.execute("");
	}

	/**
	 * Top and Offset values of zero or less are replaced in the task, e.g. Top 0 becomes
	 * ValueKeeper.PageSize and Offset -5 becomes 0.
	 */
	public static void CallHTTPMethod(Context context, String MethodName,
			ArrayList<Cls_RequestParam> lstParams, CallMethod callMethod,
			int Top, int Offset, String OrderByColumnNames,
			OrderByDirection OrderByDirection, boolean showLoading,
			boolean showError,boolean allowOfflineCache, RunnableOnCompletion runnableOnCompletion,
			RunnableOnError runnableOnError) {
		HTTPHelper.context = context;
		CallHttpTask call = new CallHttpTask(MethodName, null, lstParams, showLoading, showError,allowOfflineCache, runnableOnCompletion, runnableOnError, Top, Offset, OrderByColumnNames, OrderByDirection, callMethod);
		call.execute("");
	}
	/**
	 * Offset is always sent as 0 here.
	 */
	public static void CallHTTPMethod(Context context, String MethodName,
			ArrayList<Cls_RequestParam> lstParams, CallMethod callMethod,
			int Top, String OrderByColumnNames,
			OrderByDirection OrderByDirection, boolean showLoading,
			boolean showError, boolean allowOfflineCache, RunnableOnCompletion runnableOnCompletion,
			RunnableOnError runnableOnError) {
		HTTPHelper.context = context;
		CallHttpTask call = new CallHttpTask(MethodName, null, lstParams, showLoading, showError,allowOfflineCache, runnableOnCompletion, runnableOnError, Top, -1, OrderByColumnNames, OrderByDirection, callMethod);
		call.execute("");
	}
	/**
	 * No sorting is requested: the sort column goes out as "null" and the direction as Ascending.
	 */
	public static void CallHTTPMethod(Context context, String MethodName,
			ArrayList<Cls_RequestParam> lstParams, CallMethod callMethod,
			int Top,
			boolean showLoading,
			boolean showError, boolean allowOfflineCache, RunnableOnCompletion runnableOnCompletion,
			RunnableOnError runnableOnError) {
		HTTPHelper.context = context;
		CallHttpTask call = new CallHttpTask(MethodName, null, lstParams, showLoading, showError,allowOfflineCache, runnableOnCompletion, runnableOnError, Top, -1, "", OrderByDirection.Ascending, callMethod);
		call.execute("");
	}
	/**
	 * Top becomes ValueKeeper.PageSize and Offset 0.
	 */
	public static void CallHTTPMethod(Context context, String MethodName,
			ArrayList<Cls_RequestParam> lstParams, CallMethod callMethod,
			String OrderByColumnNames,
			OrderByDirection OrderByDirection, boolean showLoading,
			boolean showError,boolean allowOfflineCache, RunnableOnCompletion runnableOnCompletion,
			RunnableOnError runnableOnError) {
		HTTPHelper.context = context;
		CallHttpTask call = new CallHttpTask(MethodName, null, lstParams, showLoading, showError,allowOfflineCache, runnableOnCompletion, runnableOnError, -1, -1, OrderByColumnNames, OrderByDirection, callMethod);
		call.execute("");
	}

	/**
	 * The String argument passed to execute is not read; every setting comes through the
	 * constructor.
	 */
	private static class CallHttpTask extends
			AsyncTask<String, Void, Cls_RequestResult> {
		// each task keeps the context it was started from, which a later call can't replace
		final Context context = HTTPHelper.context;
		String MethodName;
		String Url;
		boolean showLoading = true;
		boolean showError = true;
		boolean allowOfflineCache = false;
		RunnableOnCompletion runnableOnCompletion;
		RunnableOnError runnableOnError;
		ArrayList<Cls_RequestParam> lstParams;
		/**
		 * A value of -1 means unset and is replaced in doInBackground.
		 */
		int Top = -1;
		int Offset = -1;
		String OrderByColumnNames = "";
		OrderByDirection orderByDirection;
		CallMethod callMethod;

		public CallHttpTask(String MethodName, String Url,
				ArrayList<Cls_RequestParam> lstParams, boolean showLoading,
				boolean showError,boolean allowOfflineCache,
				RunnableOnCompletion runnableOnCompletion,
				RunnableOnError runnableOnError, int Top, int Offset,
				String OrderByColumnNames,
				OrderByDirection OrderByDirection, CallMethod callMethod) {
			this.MethodName = MethodName;
			this.Url = Url;
			this.lstParams = lstParams;
			this.showLoading = showLoading;
			this.showError = showError;
			this.runnableOnCompletion = runnableOnCompletion;
			this.callMethod = callMethod;
			this.Top = Top;
			this.Offset = Offset;
			this.OrderByColumnNames = OrderByColumnNames;
			this.orderByDirection = OrderByDirection;
			this.runnableOnError = runnableOnError;
			this.allowOfflineCache = allowOfflineCache;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Cls_RequestResult doInBackground(String... params) {
			if (showLoading)
				MessageBox.ShowLoading(context, "", "", true);
			// A null Url falls back to the default server address.
			if (Url == null)
				Url = ValueKeeper.ServerURL;

			Cls_RequestResult res = new Cls_RequestResult();
			String RequestStr = "";
			try {
				// An empty sort column is sent as the literal path segment "null".
				if (TextUtils.isEmpty(OrderByColumnNames))
					OrderByColumnNames = "null";
				if (Top <= 0)
					Top = ValueKeeper.PageSize;
				if (Offset <= 0)
					Offset = 0;

				try {
					String exURL = "";
					// Simple parameters become path segments in list order, each passed through
					// Uri.encode and joined by "/", e.g. values 5 and "a b" give "5/a%20b".
					if (lstParams != null) {
						for (Cls_RequestParam param : lstParams) {
							if (param.IsComplex == false) {
								if (!exURL.equals(""))
									exURL += "/";
								exURL += Uri.encode(String.valueOf(param.Value));
							}
						}
					}

					// HashKey is an MD5 digest built from the device IMEI.
					String hsh = DeviceInformationHelper.getDevice_IMEI(context) + "YOUR_SALT_PART_1" + DeviceInformationHelper.getDevice_IMEI(context) + "YOUR_SALT_PART_2";
					String hashKey = CodeHelper.getMd5(hsh);
					ArrayList<Cls_RequestParam> lstFixedParams = new ArrayList<Cls_RequestParam>();
					lstFixedParams.add(new Cls_RequestParam("HashKey", hashKey));
					lstFixedParams.add(new Cls_RequestParam("IMEI", "7C4A8D09CA3762AF61E59520943DC26494F8941B"));
					lstFixedParams.add(new Cls_RequestParam("Top", Top));
					lstFixedParams.add(new Cls_RequestParam("Offset", Offset));
					lstFixedParams.add(new Cls_RequestParam("SortFieldName",
							OrderByColumnNames));
					if (orderByDirection == OrderByDirection.Ascending)
						lstFixedParams.add(new Cls_RequestParam("SortOrder", 1));
					else
						lstFixedParams.add(new Cls_RequestParam("SortOrder", 2));

					// The fixed values follow the caller's segments in the order HashKey, IMEI,
					// Top, Offset, SortFieldName, SortOrder, without Uri.encode, e.g.
					// <Url>/GetItems/5/<HashKey>/<IMEI>/<PageSize>/0/null/1.
					for (Cls_RequestParam param : lstFixedParams) {
						if (param.IsComplex == false) {
							if (!exURL.equals(""))
								exURL += "/";
							exURL += param.Value;
						}
					}

					HttpParams httpParams = new BasicHttpParams();
					// Connecting and each socket read may take at most 7 seconds; a timeout throws
					// into the catch below.
					HttpConnectionParams.setConnectionTimeout(httpParams, 7000);
					HttpConnectionParams.setSoTimeout(httpParams, 7000);
					HttpClient httpclient = new DefaultHttpClient(httpParams);

					String finalURL = Url + "/" + MethodName + "/" + exURL;
					HttpPost httpPost = new HttpPost(finalURL);
					HttpGet httpGet = new HttpGet(finalURL);

					Gson gson = new Gson();
					JSONObject objParams = new JSONObject();
					// Complex parameters are keyed by Name in the JSON body and never appear in
					// the path.
					if (lstParams != null) {
						for (Cls_RequestParam param : lstParams) {
							if (param.IsComplex)
								objParams.put(param.Name, param.Value);
						}
					}
					// Gson serializes the JSONObject through its internal map field, giving
					// {"nameValuePairs":{"a":1}}; the replace removes the prefix and substring
					// drops the last brace, leaving {"a":1}.
					String json = gson.toJson(objParams);
					json = json.replace("{\"nameValuePairs\":", "");
					json = json.substring(0, json.length() - 1);
					StringEntity se = new StringEntity(json);
					httpPost.setEntity(se);
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-type", "application/json");
					httpGet.setHeader("Accept", "application/json");
					httpGet.setHeader("Content-type", "application/json");
					// The URL and body joined by "__" are what gets hashed for the cache, so a
					// repeated call with the same URL and body finds the same row.
					RequestStr = finalURL+"__"+json;
					HttpResponse httpResponse;
					if(callMethod==CallMethod.Post)
						httpResponse = httpclient.execute(httpPost);
					else
						httpResponse = httpclient.execute(httpGet);

					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					if (inputStream != null) {
						String result = convertInputStreamToString(inputStream);
						// The reply must contain ErrDesc, ErrMsg, StateCode and ExpireDate, or the
						// exception turns it into an error result; a missing Data only leaves
						// res.Data unset.
						JSONObject jObj = new JSONObject(result);
						
						res.ErrDesc=jObj.getString("ErrDesc");
						res.ErrMsg=jObj.getString("ErrMsg");
						res.StateCode=jObj.getInt("StateCode");
						res.ExpireDate=jObj.getString("ExpireDate");
						try {
							res.Data=jObj.getString("Data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Only StateCode 0 is cached; deleting first keeps one row per request
						// hash, storing the raw reply body and the time it was saved.
						if(res.StateCode==0 && allowOfflineCache)
						{
							String md5Request=CodeHelper.getMd5(RequestStr);
							ValueKeeper.GetDBHelper().DeleteFromDB("tblSavedRequests", "Request LIKE '"+md5Request+"'");
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							String currentDateandTime = sdf.format(new Date());
							
				     		  ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedRequests", new String[]{"Request","Response","RequestDate"}, new Object[]{md5Request,result,currentDateandTime});
						}
					} else {
						res.ErrDesc = "InputStream is NULL";
						res.ErrMsg = PersianReshape.reshape(context, R.string.error_connecting_to_server);
						res.StateCode = -1;
					}
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					// The connectivity probe separates offline (-100) from other failures (-1); it
					// does network I/O, which is allowed here on the background thread.
					if (!CheckInternetConnection(context)) {
						res.ErrDesc = "Error Connecting To Internet";
						res.ErrMsg = PersianReshape.reshape(context,R.string.no_internet);
						res.StateCode = -100;
						if(allowOfflineCache)
						{
							// A cached reply replaces the -100 result entirely, so the caller gets
							// the cached StateCode and usually reaches the completion callback.
							Cls_RequestResult cachedResult=ReadFromCache(RequestStr);
							if(cachedResult!=null)
								res=cachedResult;
						}
					} else {
						res.ErrDesc = "Error Calling HTTPPost: "
								+ e.getLocalizedMessage();
						res.ErrMsg = PersianReshape.reshape(context,R.string.error_connecting_to_server);
						res.StateCode = -1;
					}
				}
			} catch (Exception e) {
				// Handles exceptions raised before the inner try or inside its catch the same way
				// the inner handler does.
				if (!CheckInternetConnection(context)) {
					res.ErrDesc = "Error Connecting To Internet";
					res.ErrMsg = PersianReshape.reshape(context,R.string.no_internet);
					res.StateCode = -100;
					if(allowOfflineCache)
					{
						Cls_RequestResult cachedResult=ReadFromCache(RequestStr);
						if(cachedResult!=null)
							res=cachedResult;
					}
				} else {
					res.ErrDesc = "Error Calling HTTPPost: "
							+ e.getLocalizedMessage();
					res.ErrMsg = PersianReshape.reshape(context,R.string.error_connecting_to_server);
					res.StateCode = -1;
				}
			}
			return res;
		}
		/**
		 * Returns null when the cursor is null or empty, or when the stored body lacks any of the
		 * five keys; unlike a live reply, Data is required here.
		 */
		private Cls_RequestResult ReadFromCache(String requestStr) {
			Cls_RequestResult res=new Cls_RequestResult();
			String md5Request=CodeHelper.getMd5(requestStr);
			Cursor cr=ValueKeeper.GetDBHelper().ReadfromDB("tblSavedRequests", " Request LIKE '"+md5Request+"'");
			if(cr!=null && cr.getCount()>0)
			{
				String response=cr.getString(cr.getColumnIndex("Response"));
				cr.close();
				try {
					JSONObject jObj=new JSONObject(response);

					res.ErrDesc=jObj.getString("ErrDesc");
					res.ErrMsg=jObj.getString("ErrMsg");
					res.StateCode=jObj.getInt("StateCode");
					res.ExpireDate=jObj.getString("ExpireDate");
					res.Data=jObj.getString("Data");
					
				} catch (JSONException e) {
					return null;
				}
			}
			else {
				if (cr != null)
					cr.close();
				return null;
			}
			
			return res;
		}

		/**
		 * Runs on the UI thread and always hides the loading dialog, whether or not showLoading
		 * was set.
		 */
		@Override
		protected void onPostExecute(Cls_RequestResult res) {
			try {
				super.onPostExecute(res);
				MessageBox.HideLoading(context);
				// The message is ErrMsg when it is non-empty and otherwise a generic connection
				// error; only -1 switches to the Error icon and title.
				if (res.StateCode < 0) {
					LogCatHelper.ShowInfoLog(null, "Error Occurred:\nStateCode= "+res.StateCode+"\nErrorLog: "+res.ErrDesc);
					String errDlg = PersianReshape.reshape(context,R.string.error_connecting_to_server),
					errTitle = PersianReshape.reshape(context,R.string.server_msg);
					MessageBoxIcon icon = MessageBoxIcon.Warning;

					if (res.ErrMsg != null && !res.ErrMsg.equals(""))
						errDlg = res.ErrMsg;
					switch (res.StateCode) {
					case -1:
						icon = MessageBoxIcon.Error;
						errTitle = PersianReshape.reshape(context,R.string.error);
						break;
					}
					// Offline failures show the dialog even when showError is false, e.g.
					// StateCode -100 shows it and then calls runnableOnError.run(-100, true).
					if (showError||res.StateCode == -100) // Connection Problem
						MessageBox.Show(context, errTitle, errDlg, null,
								icon);
					// The error callback is optional, but the completion callback is called
					// without a null check; any exception it throws is caught below.
					if (runnableOnError != null)
						runnableOnError.run(res.StateCode,
								res.StateCode == -100);
				} else
					runnableOnCompletion.run(res.Data, res.StateCode);
					
			} catch (Exception e) {
				// The generic processing-error dialog appears only for calls that showed a loading
				// dialog.
				LogCatHelper.ShowErrorLog(null, " Class: "+context.getClass().getSimpleName()+ ", Recieved Data Error: "+e.getLocalizedMessage());
				if(res==null)
					LogCatHelper.ShowErrorLog(null, "NULL Returned From Server");
				
				if (showLoading)
					MessageBox.Show(context, R.string.error, R.string.error_server_process, MessageBox.MessageBoxButtons.OK, null,null,null,MessageBoxIcon.Error);
			}
		}
	}

	/**
	 * Lines are concatenated without their line breaks, which leaves a JSON reply intact.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		return result;

	}

	/**
	 * Passes only if the active network reports connected and a connection to
	 * ValueKeeper.CheckInternetServerURL returns HTTP 200 within a 5-second connect timeout. A
	 * null network, any other status or an IOException returns false. It does network I/O, so it
	 * must not run on the main thread.
	 */
	public static boolean CheckInternetConnection(Context context) {
		LogCatHelper.ShowDebugLog(null, "Checking Internet Conectivity...");
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnected()) {
		LogCatHelper.ShowDebugLog(null, "No internet Connection!");
			return false;
		} else {
			LogCatHelper.ShowDebugLog(null, "Connection Found,Testing Internet...");
			HttpURLConnection urlc = null;
			try {
				URL url = new URL(ValueKeeper.CheckInternetServerURL);
				urlc = (HttpURLConnection) url
						.openConnection();
				urlc.setConnectTimeout(5000);
				urlc.connect();
				if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					LogCatHelper.ShowDebugLog(null, "Internet Connected");
					return true;
				} else {
					LogCatHelper.ShowDebugLog(null, "No internet Connection!");
					return false;
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				LogCatHelper.ShowDebugLog(null, "No internet Connection!");
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				LogCatHelper.ShowDebugLog(null, "No internet Connection!");
				return false;
			} finally {
				if (urlc != null)
					urlc.disconnect();
			}
		}
	}
}
