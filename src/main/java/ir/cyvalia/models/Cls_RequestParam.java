/*
 * Name and value of one request parameter; Value is untyped, and IsComplex stays false unless the
 * three-argument constructor sets it.
 */
package ir.cyvalia.models;

public class Cls_RequestParam {

    public Cls_RequestParam(){

    }
    public Cls_RequestParam(String Param,Object Value){
        this.Name=Param;
        this.Value=Value;
    }
    public Cls_RequestParam(String Param,Object Value,boolean IsComplex){
        this.Name=Param;
        this.Value=Value;
        this.IsComplex=IsComplex;
    }

    public String Name;
    public Object Value;
    public boolean IsComplex=false;

}
