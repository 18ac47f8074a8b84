/*
 * Keeps an int->Object map and an Object->int map in step, so a pair can be looked up from either
 * side. put writes the pair into both maps and throws if either side already held a mapping. Both
 * maps are transient: writeObject saves only the int-keyed table's pairs, and readObject rebuilds
 * both maps from them.
 */
package com.solvatro.util;

import com.solvatro.HQNlogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

/**
 *	A two-way map for ints and (any type of) Objects.
 *
 *	@see	IntKeyedMap
 *	@see	IntValuedMap
 */
public final class IntTwoWayMap
	implements	Serializable
{
	/**	To allow Serializable comparisons between different JVMs: */
	static final long serialVersionUID = 7660679424232768991L;
	

	///////// NON-STATIC DATA:

	private transient IntKeyedMap		intKeyedMap;	//	The int->Object map
	/**
	 * Holds the reverse of intKeyedMap, with the same pairs, so get(Object) and objectSet() can
	 * read it directly.
	 */
	private transient IntValuedMap		intValuedMap;	//	The Object->int map


	///////// CONSTANTS:

	/**	The int used to mean "no key": */
	public static final int NO_KEY = -1;

	

	///////// PUBLIC METHODS:

	/**	Make a map of the given capacity.
	 *
	 *	@param	capacity	The initial capacity.
	 */
	public IntTwoWayMap( int	capacity		)
		{
		// Both maps get the same capacity and a 0.75 load factor; readObject builds them the same
		// way.
		intKeyedMap		= new IntKeyedMap	( capacity, 0.75F );
		intValuedMap	= new IntValuedMap	( capacity, 0.75F );
		}


	/**	Make a map with a capacity suitable for the given size.
	 *	@param	size	The expected number of elements.
	 *	@return			The new map instance.
	 */
	public static final IntTwoWayMap forSize( int	size	)
		{ return new IntTwoWayMap( StandardUtils.capacityFor( size ) ); }


	/**	Get the capacity of this map.
	 *	@return	The capacity of the int->Object map.
	 */
	public int capacity()
		{ return intKeyedMap.capacity(); }


	/**	Get the current size of this map.
	 *	@return	The current size of the map.
	 */
	public int size()
		{ return intKeyedMap.size(); }

		
	/**	Put a value into this map.
	 *
	 *	@param	key				The int key.
	 *	@param	value			The value.
	 *
	 *	@exception	IllegalStateException	If the user attempts to remap using {@code key} or {@code value}.
	 */
	public void put(
		int			key,
		Object		value
		)
		throws IllegalStateException
		{
		//	Check that neither side is already mapped, then put the value in both maps...
		
		// A non-null old value or a value already in the Object->int map means key or value was
		// already mapped; neither map is changed in that case.
		if (intKeyedMap.get(key) != null || intValuedMap.keySet().contains(value))
			throw (IllegalStateException) HQNlogger.logFailException(this.getClass().getName(),1,"Attempt to re-map in a two-way map: {"+key+","+value+'}',IllegalStateException.class);
		intKeyedMap.put(key,value);
		intValuedMap.put(value,key);
		}
	

	/**	Get the key for a value.
	 *	@param	value	The value.
	 *	@return			The key for the given value, as held in the Object->int map.
	 */
	public int get(
		Object		value	)
		{ return intValuedMap.getInt( value ); }


	/**	Get a value by key.
	 *	@param	key		The int key.
	 *	@return			The value for the given key, as held in the int->Object map.
	 */
	public Object get(
		int			key		)
		{ return intKeyedMap.get( key ); }


	/**	Get a {@link Set} of the {@link Object}s in this map.
	 *	@return	The key set of the Object->int map.
	 */
	public Set objectSet()
		{ return intValuedMap.keySet(); }


	/**	Get a {@link Set} of the int keys in this map.
	 *	@return	The key set of the int->Object map.
	 */
	public Set intSet()
	{ return intKeyedMap.keySet(); }

	

	///////// PRIVATE METHODS:

	private void writeObject(
		ObjectOutputStream	out
		)
		throws IOException
		{
		IntKeyedMap	org	= intKeyedMap;
		int []		ks	= org.getKeyTable();
		Object []	vs	= org.getValueTable();
		// n is the full table length, not the entry count; readObject uses it as the capacity.
		int			n	= ks.length;
		int			i	= org.size();
		out.writeInt( n );
		// The size tells readObject how many key/value pairs follow. For example, a table of 16
		// slots holding 3 pairs writes 16, 3, then 3 pairs.
		out.writeInt( i );
		for( int j = 0; j < n; ++j )
			/* A key of MIN_VALUE marks an empty slot:	*/
			if( Integer.MIN_VALUE != ks[j] )
				{
				out.writeInt( ks[j] );
				// Values go through writeObject, so each stored value must itself be serializable.
				out.writeObject( vs[j] );
				}
		}
	

	private void readObject(
		ObjectInputStream	in
		)
		throws IOException, ClassNotFoundException
		{
		//	Read the stored table length (used as the capacity) and the size:
		int	cap	= in.readInt();
		int	i	= in.readInt();
		intKeyedMap = new IntKeyedMap( cap, 0.75F );
		intValuedMap= new IntValuedMap( cap, 0.75F );
		
		//	Insert into hashes.
		for
		(   int j = 0
		;   j < i
		;   ++j
		)
			{
			int		key	= in.readInt();
			Object	val	= in.readObject();
			// Pairs go straight into both maps rather than through put, so the re-mapping check is
			// not run here.
			intKeyedMap.put( key, val );
			intValuedMap.put( val, key );
			}
		}
	}
