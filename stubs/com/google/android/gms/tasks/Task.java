// Stand-in for Google Play services' task (the sign-in service is not rebuilt): always already complete,
// with a result or an exception, so a listener is called at once.
package com.google.android.gms.tasks;

public class Task<TResult>
{
	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception)
	{
		this.result = result;
		this.exception = exception;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
	{
		// Calls the listener here, at once; the real task posts it to the main thread.
		listener.onComplete(this);
		return this;
	}

	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X
	{
		if (exception != null)
			throw exceptionType.cast(exception);
		return result;
	}
}
