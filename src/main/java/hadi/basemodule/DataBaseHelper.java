/*
 * Wraps one SQLite file at DataBasePath/DataBaseName and opens and closes it around every single
 * operation, so no connection is held between calls. The constructor stores the location and then
 * runs initDB, which creates the directory and file and runs an optional setup statement. The
 * static copyDatabaseFromAssets can seed that file from an asset of the same name beforehand.
 * Inserts and updates build SQL from table and column names, and reads return cursors already
 * moved to their first row. Failures are logged and reported as null, -1 or 0 instead of being
 * thrown.
 */
package hadi.basemodule;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;

public class DataBaseHelper {
/**
 * Directory part only; each method rebuilds the full file path as DataBasePath + "/" +
 * DataBaseName.
 */
String DataBasePath = "";
String DataBaseName = "";

/**
 * The fields are assigned before initDB because initDB builds the file path from them.
 */
public DataBaseHelper(String DBPath, String DBName,String DBScript) {
	this.DataBaseName = DBName;
	this.DataBasePath = DBPath;
	this.initDB(DBScript);
}


/**
 * Returns true when the file already existed or the copy finished. runOnComplete is run on the
 * success, existing-file and failure paths alike, so only the return value tells whether a usable
 * file is on disk.
 */
public static boolean copyDatabaseFromAssets(Context context,String DBasePath,String DB_Name,final Runnable runOnComplete) {
	boolean retValue = false;
	InputStream is = null;
	OutputStream os = null;
	try {
		File dir = new File(DBasePath);
		// The mkdirs result is ignored; it is false when the directory already exists, which is
		// expected on later calls.
		dir.mkdirs();
		is = context.getAssets().open(DB_Name);

		File dataBaseFile = new File(DBasePath + "/" + DB_Name);

		// An existing file is never overwritten, so a copy already on disk is kept even if the
		// asset differs.
		if (dataBaseFile.exists()) {
			LogCatHelper.ShowDebugLog(null, "Copy Database From Assets: DataBase Exists!");
			is.close();
			runOnComplete.run();
			retValue = true;

		} else {
			os = new FileOutputStream(dataBaseFile);

			// Copies in 1024-byte chunks until read reports end of stream; a 2500-byte asset is
			// written as 1024, 1024 and 452 bytes.
			byte[] buff = new byte[1024];
			int length;
			while ((length = is.read(buff)) > 0) {
				os.write(buff, 0, length);
			}

			// Close the streams
			os.flush();
			os.close();
			is.close();
			// Set only after both streams closed without error, so a failure during writing or
			// closing leaves it false for the catch block.
			retValue = true;
			LogCatHelper.ShowDebugLog(null, "Copy Database From Assets Succeed!");
			runOnComplete.run();

		}
	} catch (Exception e) {

		LogCatHelper.ShowErrorLog(null, "Error Copy Database From Assets: " + e.getLocalizedMessage());
		// Closes whichever streams were opened; errors from closing are ignored so the cleanup
		// below still runs.
		try {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		} catch (Exception ex) {
		}
		// a copy that failed midway must not be taken for the database next time
		if (os != null && !retValue)
			new File(DBasePath + "/" + DB_Name).delete();
		runOnComplete.run();
	}
	return retValue;

}
/**
 * openOrCreateDatabase creates the file if it is missing. DBScript is run on every construction,
 * so a statement that fails against an existing database, such as creating a table that already
 * exists, is caught and only logged.
 */
public void initDB(String DBScript) {
	try {
File file= new File(DataBasePath);
LogCatHelper.ShowDebugLog(null, "Creating Directories: "+file.mkdirs());
SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);
if (!TextUtils.isEmpty(DBScript))
{
	db.execSQL(DBScript);
}
db.close();
LogCatHelper.ShowDebugLog(null, "DataBase:"+DataBaseName + " Initialized!");
} catch (Exception e) {
	LogCatHelper.ShowErrorLog(null, "initDB Error: " + e.getMessage());
}
}

/**
 * Positional insert without a column list: Values must supply every column of the table, in table
 * order. Strings become quoted literals and other objects are inserted through their toString, so
 * {"O'Neil", 5} gives 'O''Neil',5. A null element throws on getClass, which is caught, and nothing
 * is inserted.
 */
public void InsertIntoDB(String tblName, Object[] Values)
{
	SQLiteDatabase db = null;
	try {
		String valueList="";
		for (int i =0;i<Values.length;i++)
		{
			if (valueList!="")
			{
				valueList+=",";
			}
			if (Values[i].getClass()==String.class)
			{
				// quotes inside the value are doubled so they stay part of the literal
				valueList+="'"+Values[i].toString().replace("'", "''")+"'";
			}
			else
			{
				valueList+=Values[i];
			}
		}
		db = SQLiteDatabase.openOrCreateDatabase(DataBasePath+"/"+DataBaseName, null);
		LogCatHelper.ShowDebugLog(null, "inserting Data to DB: "+DataBaseName+" Table: "+tblName);
		db.execSQL("INSERT INTO "+tblName+" VALUES ( "+valueList+");");
		db.close();
		LogCatHelper.ShowDebugLog(null, "Insert Into DB Success!");
	} catch (Exception ex) {
		Log.e(LogCatHelper.tag, "Error Inserting Into DB : " + ex.getMessage());
		if (db!=null)
			db.close();
	}
}
	/**
	 * Builds, for names {"a","b"}, "INSERT INTO t ( a,b )  VALUES ( ?,?);" and binds value i to
	 * placeholder i+1. Returns the row id from executeInsert, or -1 when any step throws.
	 */
	public long InsertIntoDB(String tblName, String[] ParamNames,Object[] ParamValues) {
		long ret;
		SQLiteDatabase db = null;
		try {
			String columns="";
			String placeholders="";
			for (int i =0;i<ParamNames.length;i++)
			{
				if (columns!="")
				{
					columns+=",";
					placeholders+=",";
				}
				columns+=ParamNames[i];
				placeholders+="?";

			}
			db = SQLiteDatabase.openOrCreateDatabase(DataBasePath+"/"+DataBaseName, null);
			LogCatHelper.ShowDebugLog(null, "inserting Data to DB: "+DataBaseName+" Table: "+tblName);
			String sql = "INSERT INTO "+tblName+" ( "+columns+" )  VALUES ( "+placeholders+");";
			SQLiteStatement insertStmt = db.compileStatement(sql);
			insertStmt.clearBindings();
			// A null value is skipped, so its placeholder stays unbound after clearBindings and is
			// stored as NULL. Long and Double bind as numbers and byte[] as a blob. Any other
			// type, Integer included, is bound as text through toString.
			for (int i=0;i<ParamValues.length;i++){
				if (ParamValues[i]!=null) {
					if (ParamValues[i] instanceof Long) {
						insertStmt.bindLong(i+1,Long.parseLong(ParamValues[i].toString()));
					} else if (ParamValues[i] instanceof Double) {
						insertStmt.bindDouble(i+1,Double.parseDouble(ParamValues[i].toString()));
					} else if (ParamValues[i] instanceof Blob||ParamValues[i] instanceof byte[]) {
						insertStmt.bindBlob(i+1,(byte[]) ParamValues[i]);
					} else {
						insertStmt.bindString(i+1,ParamValues[i].toString());
					}
				}
			}
			ret = insertStmt.executeInsert();
			insertStmt.close();
			db.close();
			LogCatHelper.ShowDebugLog(null, "Insert Into DB Success!");
		} catch (Exception ex) {
			Log.e(LogCatHelper.tag, "Error Inserting Into DB : " + ex.getMessage());
			if (db!=null)
				db.close();
			ret = -1;
		}
		return ret;
	}

	/**
	 * Condition is appended verbatim after WHERE, so a null or empty Condition touches every row.
	 * Returns the number of rows updated, or -1 on failure.
	 */
	public long UpdateDB(String tblName, String[] ParamNames,Object[] ParamValues, String Condition) {
		long ret;
		SQLiteDatabase db = null;
		try {
			String whereClause="";
			if (Condition!=null&&!Condition.equals(""))
			{
				whereClause=" WHERE "+Condition;
			}
			String assignments="";
			for (int i =0;i<ParamNames.length;i++)
			{
				if (assignments!="")
				{
					assignments+=",";
				}
				// Names {"name","age"} with Condition "id=3" give "UPDATE t SET name=?,age=? WHERE
				// id=3;", and the values bind in the same order.
				assignments+=ParamNames[i]+"=?";

			}
			db = SQLiteDatabase.openOrCreateDatabase(DataBasePath+"/"+DataBaseName, null);
			LogCatHelper.ShowDebugLog(null, "Updating DB: "+DataBaseName +" Table: "+tblName + " Condition:"+whereClause);
			String sql = "UPDATE "+tblName+" SET "+assignments+whereClause+";";
			SQLiteStatement updateStmt = db.compileStatement(sql);
			updateStmt.clearBindings();
			for (int i=0;i<ParamValues.length;i++){
				if (ParamValues[i]!=null) {
					if (ParamValues[i] instanceof Long) {
						updateStmt.bindLong(i+1,Long.parseLong(ParamValues[i].toString()));
					} else if (ParamValues[i] instanceof Double) {
						updateStmt.bindDouble(i + 1, Double.parseDouble(ParamValues[i].toString()));
					} else if (ParamValues[i] instanceof Blob||ParamValues[i] instanceof byte[]) {
						updateStmt.bindBlob(i+1,(byte[]) ParamValues[i]);
					} else {
						updateStmt.bindString(i+1,ParamValues[i].toString());
					}
				}
			}
			// Reads the first value only for the debug line; with an empty ParamValues this
			// throws, and the method returns -1 before the update runs.
			LogCatHelper.ShowDebugLog(null, ParamValues[0]+"");

			// executeUpdateDelete returns the number of rows changed, which becomes the method's
			// result.
			ret = updateStmt.executeUpdateDelete();
			updateStmt.close();

			db.close();
			LogCatHelper.ShowDebugLog(null, "Update DB Success!  RET: "+ret);
		} catch (Exception ex) {
			Log.e(LogCatHelper.tag, "Error Updating DB : " + ex.getMessage());
			if (db!=null)
				db.close();
			ret = -1;
		}
		return ret;
	}
/**
 * The shorter overloads pass an empty order and a Limit of 0, which means no LIMIT clause.
 */
public Cursor ReadfromDB(String tblName, String Condition,String OrderBy)
{
	return ReadfromDB(tblName, Condition ,OrderBy, 0, 0);
}

	public Cursor ReadfromDB(String tblName, String Condition)
	{
		return ReadfromDB(tblName, Condition, "", 0, 0);
	}
	public Cursor ReadfromDB(String tblName, String Condition, int Limit, int Offset)
	{
		return ReadfromDB(tblName, Condition, "", Limit, Offset);
	}
	/**
	 * Builds SELECT * FROM t [WHERE c][ORDER BY o][LIMIT l OFFSET f]. Offset is used only when
	 * Limit is above 0, so Limit 20 with Offset 40 yields rows 41 to 60. Returns a cursor at its
	 * first row, or null on error; the caller closes it.
	 */
	public Cursor ReadfromDB(String tblName, String Condition, String OrderBy, int Limit, int Offset)
	{
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			String whereClause="";
			String orderByClause="";
			if (Condition!=null&&!Condition.equals(""))
			{
				whereClause=" WHERE "+Condition;
			}
			if (OrderBy!=null&&!OrderBy.equals(""))
			{
				orderByClause=" ORDER BY "+OrderBy;
			}
			LogCatHelper.ShowDebugLog(null, "Reading DB:"+DataBaseName+" Table:"+ tblName+" Condition:"+whereClause);
			db = SQLiteDatabase.openOrCreateDatabase(DataBasePath+"/"+DataBaseName, null);
			String strLimitOffset="";
			if (Limit>0)
				strLimitOffset=" LIMIT "+Limit+" OFFSET "+ Offset;
			String strQuery="SELECT * FROM "+tblName+whereClause+orderByClause+strLimitOffset;
			cur = db.rawQuery(strQuery, null);
			// moveToFirst makes the query run and load its first rows before the database is
			// closed on the next line.
			cur.moveToFirst();
			db.close();
			LogCatHelper.ShowDebugLog(null,"Read From Table "+tblName+" Success! RowCount:"+ cur.getCount());

		} catch (Exception e) {
			Log.e(LogCatHelper.tag,"Error Reading From DB: "+e.getMessage());
			if (db!=null)
				db.close();
			cur = null;
		}
		return cur;
	}
	/**
	 * Runs the whole SQL text passed in; a query with no rows still returns an empty cursor rather
	 * than null.
	 */
	public Cursor ReadFromDBSelect(String condition)
	{
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {

			db = SQLiteDatabase.openOrCreateDatabase(DataBasePath+"/"+DataBaseName, null);
			cur = db.rawQuery(condition, null);
			cur.moveToFirst();
			db.close();

		} catch (Exception e) {
			Log.e(LogCatHelper.tag,"Error Reading From DB: "+e.getMessage());
			if (db!=null)
				db.close();
			cur = null;
		}
		return cur;
	}
	public Cursor JoinReadFromDB(String condition)
	{
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {

			db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);
			cur = db.rawQuery(condition, null);
			cur.moveToFirst();
			db.close();
			// An empty result is closed and turned into null, so null here means either no rows or
			// an error.
			if(cur.getCount()==0)
			{
				cur.close();
				cur=null;
			}

		} catch (Exception e) {
			Log.e(LogCatHelper.tag, "Error Reading From DB: " + e.getMessage());
			if (db!=null)
				db.close();
			cur = null;
		}
		return cur;
	}

	public int GetTableCount(String tblName, String condition)
	{
		Cursor mCount = null;
		SQLiteDatabase db = null;

		int rowNum=0;
		try {

			String whereClause="";
			if (condition!=null&&!condition.equals(""))
			{
				whereClause=" WHERE "+condition;
			}
			LogCatHelper.ShowDebugLog(null,"Geting tblCount DB:"+ this.DataBaseName+" Table:"+ tblName+" Condition:"+whereClause);
			db = SQLiteDatabase.openOrCreateDatabase(DataBasePath+"/"+DataBaseName, null);

			mCount=null;

			try
			{
				// A failing query is caught here and leaves mCount null, so the method returns 0,
				// the same as a genuinely empty table.
				mCount= db.rawQuery("SELECT COUNT(*) FROM "+tblName+whereClause, null);
			}

			catch (Exception exc)
			{
				exc.printStackTrace();
			}


			if (mCount!=null)
			{
			
					mCount.moveToFirst();
					db.close();
					// COUNT(*) yields one row with one column, so column 0 of the first row is the
					// count.
					rowNum = mCount.getInt(0);
				mCount.close();
				LogCatHelper.ShowDebugLog(null, "GetTblCount Table: "+tblName+" Condition:"+whereClause+ "Count is: "+rowNum);
			}
			else
			{
				db.close();
			}
		}

		catch (Exception e) {
			Log.e(LogCatHelper.tag,"Error GetTableCount From DB: "+e.getMessage());
			if (db!=null)
				db.close();
			rowNum=0;
		}
		return rowNum;
	}

	/**
	 * condition must be a complete query whose first column in the first row is the count, for
	 * example a SELECT COUNT(*) over a join; errors also return 0.
	 */
	public int GetTableJoinCount(String condition)
	{
		Cursor mCount = null;
		SQLiteDatabase db = null;

		int rowNum=0;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(DataBasePath+"/"+DataBaseName, null);

			mCount=null;

			try
			{
				mCount= db.rawQuery(condition, null);
			}

			catch (Exception exc)
			{
				exc.printStackTrace();
			}


			if (mCount!=null)
			{

				mCount.moveToFirst();
				db.close();
				rowNum = mCount.getInt(0);
				mCount.close();
			}
			else
			{
				db.close();
			}
		}

		catch (Exception e) {
			Log.e(LogCatHelper.tag,"Error GetTableCount From DB: "+e.getMessage());
			if (db!=null)
				db.close();
			rowNum=0;
		}
		return rowNum;
	}
	/**
	 * Condition is passed to the platform delete as the WHERE text, so an empty Condition deletes
	 * every row. Returns the affected row count, or -1 on failure.
	 */
	public int DeleteFromDB(String tblName, String Condition)
	{
		SQLiteDatabase db=null;
		int ret;
		try {
			if (Condition==null||Condition=="")
			{
				Condition="";
			}
			LogCatHelper.ShowDebugLog(null, "Deleting From DB:"+DataBaseName+" Table:"+ tblName+" Condition:"+Condition);
			db = SQLiteDatabase.openOrCreateDatabase(DataBasePath+"/"+DataBaseName, null);
			ret=db.delete(tblName,Condition,null);
			db.close();
			LogCatHelper.ShowDebugLog(null,"Delete From Table "+tblName+" Success! Affected Rows:"+ ret);
		} catch (Exception e) {
			Log.e(LogCatHelper.tag,"Error Deleting From DB: "+e.getMessage());
			if (db!=null)
				db.close();
			ret=-1;
		}
		return ret;
	}
}
