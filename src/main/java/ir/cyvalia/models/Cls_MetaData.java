/*
 * Device identity details plus a user name, password and hash key, all held as public strings; the
 * full constructor copies its eight arguments into the same-named fields without checks, and the
 * empty constructor leaves every field null.
 */
package ir.cyvalia.models;

public class Cls_MetaData {
    public Cls_MetaData(){}
    public Cls_MetaData(String DeviceBrand,String DeviceImei,String DeviceMac,String DeviceModel,String DeviceName,String HashKey,String UserName,String Password){
        this.DeviceBrand=DeviceBrand;
        this.DeviceImei=DeviceImei;
        this.DeviceMac=DeviceMac;
        this.DeviceModel=DeviceModel;
        this.DeviceName=DeviceName;
        this.HashKey=HashKey;
        this.UserName=UserName;
        this.Password=Password;
    }
    public String DeviceBrand;
    public String DeviceImei;
    public String DeviceMac;
    public String DeviceModel;
    public String DeviceName;
    public String HashKey;
    public String UserName;
    public String Password;
}
