/*
 * Represents how the local host name is obtained: three shared instances (localhost, ip, fqdn)
 * plus per-host custom ones that carry a host string. from(List) turns a policy name and an
 * optional host into an instance, readLocalHostPolicy feeds it the lines of a file and falls back
 * to the ip policy on any failure, and write produces such a file. getApplicationLocalHostPolicy
 * reads the application's networking_choice.txt on first use and caches the result, which
 * HostResolver switches on by id. The static fields rely on textual order, so DEFAULT must stay
 * below IP.
 */
package com.solvatro.net;

import com.solvatro.HQNlogger;
import com.solvatro.application.Application;
import com.solvatro.io.HqnFile;
import com.solvatro.io.StreamUtils;
import com.solvatro.util.CircularArrayList;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Policies for finding an host name. Typically a client would specify which one to use for it's
 * local host.
 *
 */
public final class LocalHostPolicy
{
	/**
	 * Private, so only this class makes instances: the three shared ones, and custom ones from
	 * from(List) and customPolicyForHost.
	 */
	private LocalHostPolicy( String name, int id, String description, String customHost )
	{
		_name= name;
		_id= id;
		_description= description;
		_customHost= customHost;
	}

	/**
	* Returns the description of this LocalPolicy
	* @return LocalPolicy description.
	*/
	public String getDescription()
	{
		return _description;
	}

		/**
		* Returns the name of this LocalPolicy
		* @return LocalPolicy name.
		*/
		public String getName()
		{
			return _name;
		}

		/**
		 * Returns a string representation of this LocalPolicy
		 * @return String representation.
		 */
		public String toString()
		{
			// For example, "LocalHostPolicy[fqdn]".
			return ("LocalHostPolicy[" + _name + ']');
		}

		/**
		* Returns a constant ID for each LocalPolicy.
		* @return LocalPolicy id.
		*/
		public int id()
		{
			return _id;
		}

		/**
		 * Get the host name stored in this policy - only applicable to custom policies
		 * ({@link #_CUSTOM}), for other policies this returns <code>null</code>.
		 *
		 * @return the host name or <code>null</code>.
		 */
		public String getCustomHost()
		{
			return ( _customHost );
		}

		/**
		 * Return true if the name of this policy matches another name. The comparison is case
		 * insensitive.
		 */
		public boolean hasName( String name )
		{
			// A null argument gives false, since equalsIgnoreCase returns false for null.
			return ( _name.equalsIgnoreCase( name ) );
		}

		/**
		 * Get a local host policy with the given name. This just wraps the name in a List, then
		 * calls {@link #from( List)}.
		 */
		public static LocalHostPolicy from( String name )
		{
			// A null name becomes a one-element list holding null, so it fails with "Null policy
			// information given".
			return from( Collections.singletonList( name ));
		}

		/**
		* Constructs a CUSTOM host policy for the given host. The host should
		* be an IP Address or FQDN.
		* @param ipHostName IP Address or FQDN
		* @return LocalHost Instance.
		*/
		public static LocalHostPolicy customPolicyForHost(String ipHostName)
		{
			// The host is stored without checking that it is an IP address or FQDN.
			return (new LocalHostPolicy(CUSTOM_NAME, (int)_CUSTOM, CUSTOM_DESCR, ipHostName));
		}

		/**
		 * Get a local host policy with the given name. The List should contain first the name of
		 * the policy, followed by any further names. The parameter must never be null.
		 *
		 * @return the local host policy with the given name.
		 *
		 * @throws IllegalArgumentException
		 *             if there is no policy with that name, the list is empty, its first element
		 *             is null, or a custom policy is given without a host.
		 */
		public static LocalHostPolicy from( List list ) throws IllegalArgumentException
		{
			final String name;

			// The empty list is checked before get(0), which would otherwise throw
			// IndexOutOfBoundsException.
			if ( list.isEmpty())
			{
				throw new IllegalArgumentException( "No policy information given" );
			}
			else if ( null == ( name= (String) list.get( 0 )))
			{
				throw new IllegalArgumentException( "Null policy information given" );
			}
			else if ( LOCALHOST.hasName( name))
			{
				// Names match case-insensitively, so "IP" or "Fqdn" select the shared instances,
				// and any elements after the first are ignored for them.
				return ( LOCALHOST );
			}
			else if ( IP.hasName( name))
			{
					  return ( IP );
		}
			else if ( FQDN.hasName( name))
			{
				return ( FQDN);
			}
			else if ( CUSTOM_NAME.equalsIgnoreCase( name))
			{
				if ( 2 <= list.size())
				{
					return new LocalHostPolicy( CUSTOM_NAME, _CUSTOM, CUSTOM_DESCR,
												( String ) list.get( 1));
				}
				else
				{
					throw new IllegalArgumentException( "No custom host given for " + name );
				}
			}
			else
			{
				throw new IllegalArgumentException( "Not a local host policy: " + name);
			}
		}

		// Application policy is read once and cached after that.
		private static LocalHostPolicy applicationPolicy;

		// Name of file holding choice
		public static final String NETWORKING_CHOICE_FILE="networking_choice.txt";

		/**
		 * Get the local host policy that is specific to the running application. A file called
		 * {@value #NETWORKING_CHOICE_FILE} in the application's configuration directory is read
		 * for a policy, and if it cannot be read or holds no valid policy, the default is used.
		 *
		 * @return an application-specific policy.
		 */
		public static LocalHostPolicy getApplicationLocalHostPolicy()
		{
			// The first call reads the file and every later call returns the cached policy, so
			// edits to the file afterwards have no effect in this run.
			if ( null == applicationPolicy)
			{
				applicationPolicy= readLocalHostPolicy( Application.getConfigFile( NETWORKING_CHOICE_FILE) );
			}

			return applicationPolicy;
		}

		/**
		 * Write this policy to a file. The file is overwritten.
		 *
		 * @param file
		 *            the file to update.
		 * @throws IOException
		 *             if the file can t be written.
		 */
		public void write( HqnFile file ) throws IOException
		{
			write( file, null );
		}

		/**
		 * Write this policy to a file. The file is overwritten.
		 *
		 * @param file
		 *            the file to update.
		 * @param comment
		 *            an optional comment line.
		 * @throws IOException
		 *             if the file can t be written.
		 */
		public void write( HqnFile file, String comment ) throws IOException
		{
			// FileWriter truncates an existing file, so earlier content is replaced.
			final BufferedWriter writer= new BufferedWriter( new FileWriter( file ));

			try
			{
				// Lines written in order: this header, an optional "# " comment, the policy name,
				// the custom host if any, then a closing marker line.
				writer.write( "# ORB Local Host Policy");
				writer.newLine();

				if ( null != comment)
				{
					writer.write( "# ");
					writer.write( comment);
					writer.newLine();
				}

				writer.write( getName());
				writer.newLine();

				// Non-null only for custom policies, so only they get a host line.
				final String customHost= getCustomHost();
				if ( null != customHost)
				{
					writer.write( customHost);
					writer.newLine();
				}
				writer.write("# End of Local Host Policy. Content below this line is ignored");
				writer.newLine();
			}
			finally
			{
				// Flushed and closed in finally, so the file is released even when a write throws.
				writer.flush();
				writer.close();
			}
		}

		/**
		 * Try to read the lines of a configuration file as a policy.
		 *
		 * @return the default policy if reading lines fails for any reason or the file contains
		 *         some junk.
		 */
		public static LocalHostPolicy readLocalHostPolicy( HqnFile file )
		{
			LocalHostPolicy policy;
			// A missing or unreadable file gives DEFAULT without logging; only bad content and I/O
			// errors are logged.
			if ( null == file || ! file.canRead())
			{
				policy = DEFAULT;
			}
			else
			{
				try
				{
					final FileInputStream stream = new FileInputStream( file );
					// Each line read becomes one list element passed to from(List), so the first
					// element must name the policy and, for a custom policy, the second gives the
					// host.
					final CircularArrayList lines = StreamUtils.getLines( stream );
					try
					{
						policy = from( lines);
					}
					catch ( IllegalArgumentException e)
					{
						policy = DEFAULT;
						HQNlogger.log( HostResolver.class.getName(), 1, "networking_choice.txt bad value. Using " + policy.getName() );
					}
				}
				catch ( IOException e )
				{
					policy = DEFAULT;
					HQNlogger.log ( HostResolver.class.getName(), 1, "networking_choice.txt error: " + e + ". Using " + policy.getName());
				}
			}
			return policy;
		}
		
		/**
		* A predefined policy giving the local host name without its domain qualifier.
		* Instances other than those predefined in this class are not supported.
		*/
		public static final int _LOCALHOST = 1;
		/**
		 * The shared instance that HostResolver maps to the unqualified local host name.
		 */
		public static final LocalHostPolicy LOCALHOST =
			new LocalHostPolicy( "localhost", ( int ) _LOCALHOST, "\"localhost\"", null );

			/**
				* A predefined policy giving the IP address of the local host.
				* This is the default policy if the local host policy is unspecified.
				* Instances other than those predefined in this class are not supported.
				*/
			public static final int _IP = 2;
			/**
			 * DEFAULT is initialised from this field, so it must stay declared after it; static
			 * initialisers run in textual order and DEFAULT would otherwise be null.
			 */
			public static final LocalHostPolicy IP =
			new LocalHostPolicy( "ip", ( int ) _IP, "IP address", null);

			/**
				* A predefined policy giving the fully qualified domain name of the local host.
				* Instances other than those predefined in this class are not supported.
				*/
			public static final int _FQDN = 3;
			public static final LocalHostPolicy FQDN =
			new LocalHostPolicy( "fqdn", ( int ) _FQDN, "Fully-qualified domain name", null);

			/**
				* The id of a policy that specifies a custom host name. In a policy file the word
				* 'custom' selects this policy and the next line gives the name or IP address of
				* the host.
			*/
			public static final int _CUSTOM = 4;
			private static final String CUSTOM_NAME = "custom";
			private static final String CUSTOM_DESCR = "Custom host name";

		// Policy used when none can be read.
			private static final LocalHostPolicy DEFAULT = IP;

			private final String _name;

			/**
			 * Compared with _LOCALHOST, _IP, _FQDN and _CUSTOM by HostResolver's switch.
			 */
			private final int _id;

			private final String _description;

			/**
			 * Null for the three shared policies and set only for custom ones.
			 */
			private final String _customHost;
}
