/*
 * Captures the wall-clock time in milliseconds at construction and compares stamps by that value.
 * toString reports age relative to startupTime, which is taken when the class is initialized.
 */
package com.solvatro.util;

/** <code>Timestamp</code> represents a measurement of time use to mark an event.
 *  Note, the <code>Timestamp</code> is immutable and therefore thread-safe.
 */
public class Timestamp
{
	/** milliseconds_past_epoch represents the stamp.
	 */
	private long milliseconds_past_epoch;
	
	
	/** Stamp the current time.
	 */
	public Timestamp()
	{
		this.milliseconds_past_epoch = System.currentTimeMillis();
	}
	
	/** Return the milliseconds past the epoch.
	 */
	public long getMillis() { return milliseconds_past_epoch; }
	
	/** The object <code>equals</code> using the underlying long
	 */
	public boolean equals(Object object)
	{
		if(object instanceof Timestamp)
		{
			Timestamp other = (Timestamp) object;
			return this.milliseconds_past_epoch == other.milliseconds_past_epoch;
		}
		return false;
	}
	
	/** Hash the millisecond count modulo a prime.
	 */
	public int hashCode()
	{
		final long prime = 99991;
		// For the non-negative millisecond counts that System.currentTimeMillis gives, the result
		// lies between 0 and 99990.
		return (int) (milliseconds_past_epoch % prime);
	}
	
	/** Return the number of milliseconds between this and another Timestamp
	 */
	public int difference(Timestamp other)
	{
		// Clamps to the range 0 to Integer.MAX_VALUE: a stamp 5000 ms later than other gives 5000,
		// and an earlier one gives 0.
		long diff = this.milliseconds_past_epoch - other.milliseconds_past_epoch;
		if(diff < 0)
			return 0;
		if(diff > Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		return (int) diff;
	}
	
	public static final Timestamp startupTime = new Timestamp();
	
	public String toString()
	{
		return new StringBuffer()
			.append("<")
			.append(difference(startupTime))
			.append("ms>")
			.toString();
	}
}
