/*
 * Callback for a successful call; it receives the reply's Data and its non-negative StateCode.
 */
package hadi.tools;

import org.json.JSONException;

public interface RunnableOnCompletion
{
	public void run(Object Data,int StateCode) throws JSONException;
}
