/*
 * Request outcome: error message and description, expiry date, state code and untyped payload.
 */
package ir.cyvalia.models;

public class Cls_RequestResult {

	public String ErrMsg;
	public String ErrDesc;
	public String ExpireDate;
	public int StateCode;
	public Object Data;

}
