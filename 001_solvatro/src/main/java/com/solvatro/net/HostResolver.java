/*
 * Static helpers that find a name or address for the local machine through InetAddress lookups,
 * and that classify host name strings. getLocalHostUsingApplicationPolicy picks one of the lookups,
 * or a custom policy's own host, from the application's LocalHostPolicy. The lookups fall back to a
 * reverse lookup of the machine's address, or to scanning every network interface, when the first
 * answer is a loopback address, a bare IP or "localhost". isIPaddress underlies isFQDN,
 * dequalifyHostName and the name lookups, so its rules shape all of them; the class holds no state.
 */
package com.solvatro.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Group static host name lookup calls into one class.
 */
public final class HostResolver
{
	private HostResolver() {}

	/**
	 * Get the IP address of this machine. The address is in dotted notation like 192.168.1.1.
	 * A loopback address is avoided where possible.
	 * @return The host address.
	 * @throws UnknownHostException If no non-loopback address can be found.
	 */
	public static String getLocalHostAddress() throws UnknownHostException
	{
		// Returns the textual form of whichever address getLocalHostForAddress picks.
		return getLocalHostForAddress().getHostAddress();
	}

	/**
	 * Get the FQDN (Fully Qualified Domain Name) of this machine.
	 * @return The fully quaified domain name.
	 * @throws UnknownHostException If the fully qualified domain name
	 * or address cannot be determined.
	 */
	public static String getLocalHostFQDN() throws UnknownHostException
	{
		InetAddress tmpInetAddress = InetAddress.getLocalHost();
		String hostname = tmpInetAddress.getHostName();

		// Is this a FQDN?
		if (isFQDN(hostname))
		{
			return hostname;
		}
		else
		{
			// Try looking up the hostname form the ip address
			String tmpaddr = tmpInetAddress.getHostAddress();
			// InetAddress.getByName on an address literal gives an object with no name, so
			// getHostName then does a reverse lookup. If the result still lacks a dot or is itself
			// an address, no FQDN is available.
			tmpInetAddress = InetAddress.getByName(tmpaddr);
			hostname = tmpInetAddress.getHostName();
			if (isFQDN(hostname))
			{
				return hostname;
			}
			else
			{
				throw new UnknownHostException();
			}
		}
	}


	
	/**
	 * Get the name of the local host using the application-specific policy for finding the host
	 * name.
	 * 
	 * @throws UnknownHostException
	 *             if the current policy allows no name or address, or the name or address cannot be
	 *             determined.
	 * 
	 * @see LocalHostPolicy#getApplicationLocalHostPolicy
	 */
	public static String getLocalHostUsingApplicationPolicy() throws UnknownHostException
	{
		final LocalHostPolicy policy= LocalHostPolicy.getApplicationLocalHostPolicy();

		// Matches policies by id; a custom policy gives the host it stores.
		switch ( policy.id())
		{
			case LocalHostPolicy._LOCALHOST:
				return getLocalHostName();

			case LocalHostPolicy._IP:
				return getLocalHostAddress();

			case LocalHostPolicy._FQDN:
				return getLocalHostFQDN();

			case LocalHostPolicy._CUSTOM:
				return policy.getCustomHost();

			default:
				throw new UnknownHostException();
		}
	}
		
	/**
	 * Get the local host name of the machine. If the local host name is actually the IP address
	 * or just localhost then use the IP address to find the name. If that doesn't work
	 * or the name is still localhost or an IP address then throw an UnknownHostException exception.
	 * 
	 * @return the name of the local host without its domain qualifier.
	 * @throws UnknownHostException
	 *             If host resolver cannot find the local host name.
	 */
	public static String getLocalHostName() throws UnknownHostException
	{
		final InetAddress local= InetAddress.getLocalHost();
		String hostname= local.getHostName();

		// The comparison is case-sensitive, so only the exact string "localhost" triggers the
		// reverse lookup.
		if ( hostname.equals( "localhost") || isIPaddress( hostname) )
		{
			final String address= local.getHostAddress();
			final InetAddress byAddress= InetAddress.getByName( address );
			hostname= byAddress.getHostName();

			if ( hostname.equals( "localhost") || isIPaddress( hostname) )
			{
				throw new UnknownHostException();
			}
		}

		// For example, "build7.example.org" becomes "build7".
		return dequalifyHostName( hostname );
	}

	/**
	 * Return host name stripped of domain qualifier. IP addresses are returned unchanged.
	 * 
	 * @param hostname
	 *            the host name to be stripped down.
	 * 
	 * @return the de-qualified host name.
	 */
	public static String dequalifyHostName( final String hostname)
	{
		if ( isIPaddress( hostname) )
		{
			return hostname;
		}

		final int dot= hostname.indexOf( '.' );
		// A dot at index 0 leaves the name unchanged, so ".local" comes back whole rather than
		// empty.
		return ( 1 <= dot ? hostname.substring( 0, dot ) : hostname);
	}

	/**
	 * Test if host name is a Fully Qualified Domain Name. A Fully Qualified Name is one that
	 * contains a domain qualifier and isn't an IP address.
	 * 
	 * @return a flag indicating if the hostname is a FQDN or not.
	 */
	public static boolean isFQDN( String hostname)
	{
		if (hostname.indexOf('.') == -1)
		{
			return false;
		}
		if ( isIPaddress( hostname ) )
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Test if a host name is a valid host name. It is if it starts and ends with a character or
	 * digit, digits, characters or hyphens may be embedded inside it. The name must not be the
	 * alias "localhost".
	 * 
	 * @param hostname
	 *            the host name to be checked.
	 * 
	 * @return a flag indicating if this is a valid host name.
	 */
	public static boolean isHostName( String hostname)
	{
		// Case-sensitive, so "LOCALHOST" passes this check.
		if ( hostname.equals( "localhost") )
		{
			return false;
		}

		final int len= hostname.length();

		if ( 0 == len)
		{
			return false;
		}

		final int lastCh= len - 1;
		for ( int ii= 0; ii < len; ++ii)
		{
			final char ch= hostname.charAt( ii );
			// && binds tighter than ||, so a hyphen is allowed only strictly inside the name:
			// "a-b" passes, while "-ab" and "ab-" fail. Dots are rejected, so only a single label
			// passes, and Character.isLetterOrDigit also admits non-ASCII letters and digits.
			if ( Character.isLetterOrDigit( ch ) || 0 < ii && ii < lastCh && '-' == ch)
			{
			}
			else
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Test if a string is an IP address. An IP address is a character string of the form
	 * "xxx.xxx.xxx.xxx". Each part of the address is limited to the range 0..255.
	 * @param hostname The hostname in string representation.
	 * @return True if this is an IP address, false otherwise.
	 */
	public static boolean isIPaddress( String hostname)
	{
		int nCorners= 0;
		// charAt(0) throws StringIndexOutOfBoundsException on an empty string.
		final char first= hostname.charAt( 0 );

		if ( first < '0' || first > '9')
		{
			return false;
		}

		final int len= hostname.length();

		if ( len > 15)
		{
			return false;
		}

		final char [] chars= hostname.toCharArray();
		for ( int ii= 0; ii < len; ++ii)
		{
			// Each outer pass starts at the first character of a part, so a dot here means an
			// empty part, as in "1..2.3".
			if ( chars[ ii ] < '0' || chars[ ii ] > '9')
			{
				return false;
			}

			// Accumulate the digits up to the next dot or the end of the string.
			int digit= 0;
			do
			{
				final char ch= chars[ ii ];
				if ( ch == '.')
				{
					break;
				}
				else if ( ch < '0' || ch > '9')
				{
					return false;
				}

				// With at most 15 characters, digit cannot overflow an int. Leading zeros are
				// accepted: "001" gives 1.
				digit= 10 * digit + ch - '0';
			}
			while ( ++ii < chars.length);

			if ( digit > 255)
			{
				return false;
			}

			if ( ++nCorners > 4)
			{
				return false;
			}
		}

		// A trailing dot still yields four parts, as in "1.2.3.4.", so it is rejected explicitly;
		// "1.2.3" fails with only three parts.
		if ( 4 != nCorners || chars[ len - 1 ] == '.')
		{
			return false;
		}

		return true;
	}

	/***
     * Get an address of the local host that is not a loopback address.
	 * The trick for the address is not to find pick an adapter that's a loopback one,
	 * so first get the local host and go from there.
     * @throws UnknownHostException If no non-loopback address can be found.
     */
	private static InetAddress getLocalHostForAddress() throws UnknownHostException
	{
		// First call it the easiest way possible,
		InetAddress local = InetAddress.getLocalHost();

		// If the resolver's own answer is not a loopback address, it is used without scanning the
		// interfaces.
		if (!local.isLoopbackAddress())
		{
			return local;
		}

		// There may be more than one, so get all alternatives, do NOT miss any of them.
		InetAddress[] allLocal = getAllLocalUsingNetworkInterface();
		int thisLength = allLocal.length;
		// Returns the first non-loopback address in interface enumeration order, whichever address
		// family it belongs to.
		for (int i=0; i < thisLength; i++)
		{
			if (!allLocal[i].isLoopbackAddress())
			{
				return allLocal[i];
			}
		}
		
		// Nothing available.
		throw new UnknownHostException();	
	}
	
		
	/***
     * Get an array of all the addresses on the loopback and NON loopback
     * addresses available to the host.
     * @throws UnknownHostException If the network interfaces cannot be listed.
     */
	static InetAddress[] getAllLocalUsingNetworkInterface()
		throws UnknownHostException
	{
		ArrayList list = new ArrayList();

		Enumeration en = null;
		try
		{
			en = NetworkInterface.getNetworkInterfaces();
		}
		catch (SocketException se)
		{
			// The SocketException is reported as an UnknownHostException with the loopback literal
			// as its message, matching the callers' throws clauses.
			throw new UnknownHostException("127.0.0.1");
		}	

		// Collects every address of every interface, loopback ones included, and leaves the
		// filtering to callers.
		while (en.hasMoreElements())
		{
			NetworkInterface nif =  (NetworkInterface) en.nextElement();
			Enumeration nif_u = nif.getInetAddresses();
			while (nif_u.hasMoreElements())
			{
				list.add(nif_u.nextElement());
			}
		}

		InetAddress[] addresses = new InetAddress[list.size()];
		// toArray fills the presized array, so its length equals the number of addresses found;
		// finding none gives an empty array.
		addresses = (InetAddress[]) list.toArray(addresses);
		return addresses;
	}

}
