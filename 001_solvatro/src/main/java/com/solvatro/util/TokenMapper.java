/*
 * Assigns short tokens to serialized class descriptors and to Symbols, and maps tokens back,
 * keeping both directions in one IntTwoWayMap persisted to the backing HqnFile. The map is held by
 * a SoftReference and reread from the file once collected. Every new token is written out with the
 * next free token before it is returned, so a reload restores the same state. A file must be set
 * through the constructor or setFile before the first lookup. Strings are interned as Symbols, so
 * equal strings share a token.
 */
package com.solvatro.util;

import com.solvatro.HQNlogger;
import com.solvatro.io.ByteOutputStreamRecycler;
import com.solvatro.io.DirectByteOutputStream;
import com.solvatro.io.HqnFile;
import com.solvatro.io.ObjectStreamClassMapper;
import com.solvatro.io.RepairableFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.lang.ref.SoftReference;

/** <p>
 * <b>Limitations:</b> The implementation is not capable of expanding the token
 * space after all short values have been used.
 */
public final class TokenMapper implements ObjectStreamClassMapper
{
	private HqnFile file;
	private SoftReference mapRef;
	private short nextToken;

	public TokenMapper()
	{
	}

	public TokenMapper(HqnFile the)
	{
		file = the;
	}
	
	private static final class HashableClassVersion implements Serializable
	{
		private final ObjectStreamClass osc;

		public HashableClassVersion(ObjectStreamClass the)
		{
			osc = the;
		}

		public ObjectStreamClass getObjectStreamClass()
		{
			return osc;
		}

		/**
		 * Doubles the name hash and adds the serial version UID, truncated to int. Equal
		 * descriptors always agree, since equals requires the same name and UID.
		 */
		public int hashCode()
		{
			int hashCode = osc.getName().hashCode();
			hashCode	+= osc.getSerialVersionUID() + hashCode;
			return hashCode;
		}

		/**
		 * Two descriptors count as the same version when their UID, name and number of fields
		 * match.
		 */
		public boolean equals(Object the)
		{
			if (this == the)
				return true;
			ObjectStreamClass osc0 = this.osc;
			ObjectStreamClass osc1 = ((HashableClassVersion) the).osc;
			if (osc0.getSerialVersionUID() != osc1.getSerialVersionUID())
				return false;
			boolean idSame = osc0.getName().equals(osc1.getName());
			if (!idSame)
				return false;
			ObjectStreamField[] osfa0 = osc0.getFields();
			ObjectStreamField[] osfa1 = osc1.getFields();
			if (osfa0.length != osfa1.length)
				return false;
			return true;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Set the backing file
	//
	// ///////////////////////////////////////////////////////////////////////////

	public void setFile(HqnFile the)
	{
		file = the;
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Implement ObjectStreamClassMapper
	//
	// ///////////////////////////////////////////////////////////////////////////

	public short tokenForClass(ObjectStreamClass the) throws IOException
	{
		return tokenForObject(new HashableClassVersion(the));
	}

	public ObjectStreamClass classForToken(short the) throws UnmappedTokenException, ClassNotFoundException, IOException
	{
		HashableClassVersion hcv = (HashableClassVersion) objectForToken(the);
		return hcv.getObjectStreamClass();
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Symbol and String tokens
	//
	// ///////////////////////////////////////////////////////////////////////////

	public short tokenForSymbol(Symbol the) throws IOException
	{
		return tokenForObject(the);
	}

	public Symbol symbolForToken(short the) throws UnmappedTokenException, IOException
	{
		return (Symbol) objectForToken(the);
	}

	public short tokenForString(String the) throws IOException
	{
		return tokenForObject(Symbol.intern(the));
	}
	
	public String stringForToken(short the) throws UnmappedTokenException, IOException
	{
		return ((Symbol) objectForToken(the)).getString();
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Private API
	//
	// ///////////////////////////////////////////////////////////////////////////

	private synchronized short tokenForObject(Object object)
		throws IOException
	{
		// An existing token is returned at once, and map.get signals an unmapped object with -1.
		// Otherwise nextToken is taken, stored and the file rewritten. Tokens start at 1, and
		// after 32767 is issued the increment wraps nextToken negative, so the next new object
		// raises IllegalStateException.
		IntTwoWayMap map = getMap();
		int token = map.get(object);
		if (-1 == token)
		{
			if (0 < nextToken)
			{
				token = nextToken++;
				map.put(token, object);
				writeMap(map);
			}
			else
			{
				throw (IllegalStateException) HQNlogger.logFailException(
					getClass().getName(),
					1,
					"tokenForObject invalid token (overflow?): "
						+ nextToken
						+ ", file="
						+ file,
					java.lang.IllegalStateException.class);
			}
		}
		// Issued tokens are 1 to 32767, so masking and narrowing leave the value unchanged.
		return (short) (token & 0xffff);
	}

	private synchronized Object objectForToken(short token) throws UnmappedTokenException, IOException
	{
		IntTwoWayMap map = getMap();
		Object object = map.get(token);
		if (null == object)
			throw new UnmappedTokenException(token);

		return object;
	}

	private IntTwoWayMap getMap() throws IOException
	{
		IntTwoWayMap map = null;
		if (null != mapRef)
			map = (IntTwoWayMap) mapRef.get();
		// Either never read or cleared by the garbage collector; in both cases the file holds the
		// current state.
		if (null == map)
		{
			map = readMap();
			mapRef = new SoftReference(map);
		}
		return map;
	}

	/**
	 * A file with content supplies the map and then nextToken, in the order writeMap stored them.
	 * A missing or empty file starts a fresh map at token 1.
	 */
	private IntTwoWayMap readMap() throws IOException
	{
		if (file.exists())
		{
			RepairableFile repair = new RepairableFile(file);
			try
			{
				int length = repair.contentLength();
				if (0 < length)
				{
					byte[] array = ByteArrayRecycler.recycler.get(length);
					repair.readContent(array);
					// Bounds the stream to length, so only content bytes are read even if the
					// recycled buffer is longer.
					ByteArrayInputStream bais = new ByteArrayInputStream(array, 0, length);
					ObjectInputStream ois = new ObjectInputStream(bais);
					IntTwoWayMap map = (IntTwoWayMap) ois.readObject();
					nextToken = ois.readShort();
					ois.close();
					bais.close();
					ByteArrayRecycler.recycler.put(array);
					return map;
				}
			}
			catch (ClassNotFoundException cnf)
			{
				throw HQNlogger.logFailError(
					TokenMapper.class.getName(),
					1,
					"readMap unexpected: " + cnf);
			}
			finally
			{
				repair.close();
			}
		}
		// nothing stored yet: start a fresh map with the first valid token
		nextToken = 1;
		return new IntTwoWayMap(7);
	}

	private void writeMap(IntTwoWayMap the) throws IOException
	{
		RepairableFile repair = new RepairableFile(file);
		try
		{
            // The map and then nextToken go into one buffer and out through a single writeContent
            // call.
            DirectByteOutputStream content = ByteOutputStreamRecycler.recycler.get();
            ObjectOutputStream oos = new ObjectOutputStream(content);
            oos.writeObject(the);
		    oos.writeShort(nextToken);
		    oos.flush();
            repair.writeContent(content.toByteArray(), content.size());
            ByteOutputStreamRecycler.recycler.put(content,true);
		}
		finally
		{
			repair.close();
		}
	}
}
