/*
 * Public fields that hold a mobile user registration record, with no behavior; each date is kept
 * as a numeric field paired with a string field.
 */
package hadi.tools.parsenotification;

public class Cls_MobileRegister
{
	public int Id; 
	public String MobileNumber;
	public String UserName;
	public String SimType;
	public int AppId;
	public String PurchaseProductCode;
	public String IMEI;
	public String PhoneModel;
	public String EmailType;
	public String Name;
	public int Age;
	public boolean Sex;
	public String Degree;
	public String City;
	public String WishList;
	public double Version;
	
	public long InstallDateM;
	public String  InstallDateSh ;
	
	public long CreateDateM;
	public String CreateDateSh ;
	public int UpdateDateM;
	public String UpdateDateSh;
	public long LastLoginDateM;
	public String LastLoginDateSh;
}
