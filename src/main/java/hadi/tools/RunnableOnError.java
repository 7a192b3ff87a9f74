/*
 * Callback for a failed call; it receives the negative StateCode and whether that code is -100.
 */
package hadi.tools;

public interface RunnableOnError
{
	public void run(int StateCode, boolean isConnectionProblem);
}
