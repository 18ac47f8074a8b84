/*
 * Parses a text configuration format into a nested hashtable and writes it back out; the format is
 * a sequence of keys, each followed by a plain string, a bracketed "(...)" string, a "[...]" array
 * or a "<<...>>" dictionary. A load shares one BufferedReader and the cursor currentline across
 * all parse methods: skipSpaces moves past blanks and '%' comments, readValue chooses a branch
 * from the first character, and readDictionary pairs keys with values until its end marker.
 * Comments collected in ripComments become keyComments when a key is read, and are stored under
 * KEY_COMMENTS in the next dictionary created, so list can print them again before that
 * dictionary's key. In one-to-one mode a second table, valueToKey, maps each value back to its key
 * and is kept in step by unsafePut, unsafeRemove, unsafeClear and unsafeClone.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.util.HQNhashtable;
import com.solvatro.util.HQNvector;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * This class stores the configuration information of a RIP as a sequence of
 * key/value pairs.  The keys must be strings (since they are identifiers),
 * and the values can be strings, vectors of values, or RIPConfig objects
 * (which contain key/value pairs).
 *
 */
public class RIPConfig extends HQNhashtable
{
    /**
     * Parse cursor holding the unconsumed rest of the current input line, normally starting at a
     * non-blank character after skipSpaces, or null at end of file; every parse method reads and
     * advances it.
     */
    private String currentline = null;
    /**
     * Reader shared by all parse methods while a load runs; opened and closed by the load methods.
     */
    private BufferedReader in = null;
    protected String ripComments = "";  // Comments read since the last value
    /**
     * Set from ripComments when a key is read; readDictionary consumes it, and reading a string or
     * array value clears it, so only comments before a dictionary-valued key are kept.
     */
    protected String keyComments = "";  // Comments just before a key
    private boolean oneToOne = false;  	// Is this maintainged as one-to-one?
    /**
     * Reverse index from the Key of each value's text to its key; created only in one-to-one mode,
     * where values are cast to String when indexed.
     */
    private HQNhashtable valueToKey = null;
    /**
     * Entries under this key hold comment text; list and copy skip them as ordinary keys.
     */
    public static String KEY_COMMENTS = "Migration.RIPConfig.__Comments";  // Name of key used to store comments

    /**
     * Read buffer of 16384 characters, used by load(String).
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     *  Public constructor for class RIPConfig.
     */
    public RIPConfig()
    {
    }

    /**
     *  Constructor for class RIPConfig.
     */
    public RIPConfig(boolean oneToOneValue)
    {
    	// The other constructors leave oneToOne false and valueToKey null, so only this one
    	// enables the reverse index; readDictionary builds nested RIPConfig dictionaries through
    	// the no-argument constructor, so they are never one-to-one.
    	oneToOne = oneToOneValue;
    	if(oneToOne)
    		valueToKey = new HQNhashtable();
    }


    /**
     *  Constructor for class RIPConfig.  This class stores a hierarchically
     *  structured configuration file as a data structure.  See the
     *  documentation for RIP for details on structure of file.  This
     *  constructor loads a RIP from file.
     *
     *  @param filename Name of file containing the RIP data
     */
    public RIPConfig(String filename)
    {
        // Failures are reported as UpgradeGUI warnings, not thrown, so a missing file leaves the
        // table empty.
        load(filename);
    }


    /**
     *  Constructor for class RIPConfig.  This class stores a hierarchically
     *  structured configuration file as a data structure.  See the
     *  documentation for RIP for details on structure of file.  This
     *  constructor loads only the top-level dictionary with the given key.
     *
     *  @param filename Name of file containing the RIP data
     *  @param key key of top level dictionary to be extracted
     */
    public RIPConfig(String filename, String key)
    {
        // Only the entry for key is stored; the rest of the file is parsed and discarded.
        load(filename, key);
    }

    protected boolean isOneToOne
    	()
    {
    	return(oneToOne);
    }
	public Object unsafeClone() {
		// The reverse index is cloned as well, so the copy gets its own valueToKey table.
		RIPConfig result = (RIPConfig) super.unsafeClone();
		if(isOneToOne()) {
			result.valueToKey = (HQNhashtable) valueToKey.unsafeClone();
		}
		return(result);
	}
    /**
     *  Loads configuration file for class RIPConfig.
     */
    public void load(String filename)
    {
        try
        {
            // Reads the first line of the file in as current line to be processed.
            // If it reads the line successfully, calls readDictionary to read the file.
            in = new BufferedReader(new FileReader(filename), BUFFER_SIZE );
            // Primes the cursor with the first non-blank text; '%' lines before it are gathered
            // into ripComments.
            currentline = skipSpaces(in.readLine(), true);
            // The top-level dictionary has no end marker and runs to end of file; merge adds its
            // entries without replacing existing keys, and the conflict list it returns is not
            // used here.
            merge(readDictionary(null));
            in.close();
        }
        catch(FileNotFoundException e)
        {
            UpgradeGUI.displayWarning("File " + filename + " does not exist.");
        }
        catch(IOException e)
        {
            UpgradeGUI.displayWarning("Error reading file " + filename);
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                }
            }
        }
    }

    /**
     *  Loads configuration file for class RIPConfig, but only the dictionary with the
     *  specified key.  Note that not all files allow you to extract out the
     *  value safely (either ASCII format files or those with more than one
     *  top level dictionary break), so this should only be used if you really
     *  know what you're doing.
     *
     *  @param filename name of file containing the RIP data
     *  @param key key of top level dictionary to be extracted
     */
    public void load(String filename,
                     String key)
    {
        try
        {
            // Reads the first line of the file in as current line to be processed.
            // If it reads the line successfully, calls readDictionary to read the file.
            in = new BufferedReader(new FileReader(filename));
            currentline = skipSpaces(in.readLine(), true);

            Object value;
            // Every top-level token, key or value, is read with readValue(true) and discarded
            // unless it is a string equal to key that is immediately followed by "<<".
            while (currentline != null && (value = readValue(true)) != null)
            {
                if (value instanceof String &&
                    key.equals((String) value) &&
                    currentline != null &&
                    (currentline.startsWith("<<")))
                {
                    // Consumes the "<<" and parses up to ">>"; that closing marker is left in
                    // currentline because reading stops here.
                    currentline = skipSpaces(currentline.substring(2), true);
                    put(key, readDictionary(">>"));
                    break;
                }
            }
            in.close();
        }
        catch(FileNotFoundException e)
        {
            UpgradeGUI.displayWarning("File " + filename + " does not exist.");
        }
        catch(IOException e)
        {
            UpgradeGUI.displayWarning("Error reading file " + filename);
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                }
            }
        }
    }

    /**
     *  Writes the contents of the data structure to standard output
     */
    public void dump()
    {
        // The writer wraps System.out and is flushed rather than closed, so standard output stays
        // open.
        PrintWriter out = new PrintWriter(System.out, true);
        list(out);
        out.flush();
    }

    /**
     *  Writes the contents of the data structure to the specified filename.
     *  If the empty string is specified, then it is written to standard
     *  output.
     *
     *  @param filename Name of file to write contents of data structure to
     */
    public void dump(String filename)
    {
        // An empty name selects standard output; a null name throws NullPointerException.
        if(filename.length() == 0)
        {
            dump();
        }
        else
        {
            PrintWriter out = null;
            try
            {
                out = new PrintWriter(new FileWriter(filename), true);
                list(out);
                out.close();
            }
            catch(IOException e)
            {
                // PrintWriter does not throw on write errors, so this catch only reports a failure
                // to open the file.
                UpgradeGUI.displayWarning("Error writing to file " + filename);
            }
        }
    }

    protected boolean unsafeEquals
    	(Object obj)
    {
    	// Non-strict at the top level: every key of obj must be present here with an equal value,
    	// but this table may hold extra keys; nested dictionaries are compared strictly.
    	return(exactlyequals(obj, false /* not strict */));
    }

	/**
	 * Walks obj's entries and looks each one up here: strings must be equal, vectors must match in
	 * size and element by element, and any other value is treated as a RIPConfig and compared with
	 * sizes required to match. Example: this {A:x, B:y} against obj {A:x} gives true when
	 * sizeMatters is false and false when it is true.
	 */
	private boolean exactlyequals
		(Object obj, boolean sizeMatters)
	{
		if (!(obj instanceof RIPConfig)) {
			return(false);
		}

		RIPConfig ripobj = (RIPConfig) obj;
		Enumeration en = ripobj.keysElements();

		// Sizes count KEY_COMMENTS entries too, so in strict mode two dictionaries that differ
		// only in stored comments are unequal.
		if (sizeMatters && (size() != ripobj.size())) {
			return false;
		}
		while (en.hasMoreElements()) {
			HashEntry entry = (HashEntry) en.nextElement();

			if (!containsKey(entry.key)) {
			    return false;
			}

			Object value = get(entry.key);

			if (entry.value instanceof String) {
				if (!((value instanceof String) &&
				      ((String) entry.value).equals((String) value))) {
					return false;
				}
			}
			else if (entry.value instanceof HQNvector)
			{
				if (!((value instanceof HQNvector) &&
				      (((HQNvector) entry.value).size() ==
				          ((HQNvector) value).size()))) {
					return false;
				}
				for (int i = 0; i < ((HQNvector) entry.value).size(); i++)
				{
					Object vectorvalue = ((HQNvector) entry.value).elementAt(i);
					// A vector nested inside a vector always makes the comparison fail, even when
					// the two are identical.
					if (vectorvalue instanceof HQNvector)
						return(false);
					else
					if (!(vectorvalue.equals(((HQNvector) value).elementAt(i))))
					{
						return(false);
					}
				}
			}
			else if (!((RIPConfig) entry.value).exactlyequals(value, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the values of the keys present in both RIPConfigs into the
	 * current RIPConfig, overwriting the current values.
	 *
	 * @param	ripconfig	the RIPConfig which contains the values to
	 *				copy over the keys
	 */
	public void copy(RIPConfig ripconfig)
	{
		// Iterates this table's own keys, so keys found only in ripconfig are never added.
		Enumeration e = keysElements();
		while (e.hasMoreElements())
		{
			HashEntry entry = (HashEntry) e.nextElement();

			// We don't need to copy comments because we keep the ones in
			// this RIPConfig, so we filter them out.
			if (ripconfig.containsKey(entry.key) &&
				!(((Key) entry.key).getName().equals(KEY_COMMENTS)))
				if((!isOneToOne()) || (!contains ( ripconfig.get(entry.key) )) ) {
					put(entry.key, ripconfig.get(entry.key));
				}
		}
	}


    /**
     *  Gets the value associated with the specified key.  Works
     *  with hierarchical keys, e.g., /HSystem/Server would work.
     *  In general keys should always have one leading "/" (and only one).
     *
     *  @param key The key whose value you want to look up
     *  @return The value associated with the key, or null
     */
    public Object get(String key)
    {
        // The whole string is tried as one key first, so a stored key that itself contains '/' is
        // found before any path splitting.
        Object  tempvalue = super.get(Key.lookup(key));
        int     i;
        String  s;
        if(tempvalue == null)
        {
            i = key.length();
            char[] chararray = key.toCharArray();

	    // Example: "/HSystem/Server" is not found whole; the scan stops at the second '/' with i =
	    // 8, get("/HSystem") is looked up and, if it is a RIPConfig, it is asked for "/Server",
	    // recursing for deeper paths.
	    if((i >= 2) && (chararray[0] == '/') ) {
		    // Checks to see if this is a hierarchical identifier
		    for(i = 1; (i < key.length()) &&
			(chararray[i] != '/'); i++)
		        ;

		    // A key with no second '/', or a prefix whose value is not a dictionary, falls through
		    // and returns null.
		    if (i != key.length()) {
			Object tempobj = get(key.substring(0, i));
			if (tempobj instanceof RIPConfig) {
			    s = key.substring(i);
			    return(((RIPConfig) tempobj).get(s));
			}
		    }
	    }
        }
        return(tempvalue);
    }


    /**
     *  Gets the key with the specified value.  Note that this may not be
     *  unique.  Unless the RIPConfig is one-to-one, uses a very inefficient
     *  search algorithm, so it should only be used sparingly.  Returns the
     *  first key whose value matches the specified value.
     *
     *  @param value the value to search (using brute force) for
     *  @return the name associated with the first key which matches
     *  the given value
     */
    public String getKeyWithValue(Object value)
    {
    	// One-to-one lookup is a single hash lookup that casts value to String; otherwise a linear
    	// scan returns the name of the first matching entry in enumeration order.
    	if(isOneToOne()) {
    		Key newkey = (Key)valueToKey.get(Key.lookup((String) value) );
    		if(newkey == null)
    			return(null);
    		else
    	    		return(newkey.getName());
    	} else {
		    Key key;
		    Enumeration en = keysElements();
	
		    while(en.hasMoreElements())
		    {
			HashEntry entry = (HashEntry) en.nextElement();
			if(value.equals(entry.value))
			{
			    key = (Key) entry.key;
			    return(key.getName());
			}
		    }
		    return(null);
    	}
    }

	public Object unsafePut(Object key, Object value)
	{
		if(isOneToOne()) {
			// Indexes the value's text to its key before the entry is stored; the cast means only
			// String values can be stored in one-to-one mode.
			// The previous value's reverse mapping is dropped first.
			Object oldValue = get(key);
			if(oldValue != null)
				valueToKey.remove(Key.lookup((String) oldValue));
			valueToKey.put(Key.lookup((String) value), key);
		}
		return(super.unsafePut(key, value));
	}
    /**
     *  Adds a key/value pair to the data structure.  If there is an existing
     *  key with the same name, it is overwritten.
     *
     *  @param key A String that specifies the key to be added or modified
     *  @param obj An Object that is the new value associated with key
     */
    public Object put(String key, Object obj)
    {
        // Keys are stored as Key objects from Key.lookup, the same conversion that get, remove and
        // list rely on.
        return(unsafePut(Key.lookup(key), obj));
    }


	public Object unsafeRemove(Object key) {
		((Key)key).getName();
		if(isOneToOne()) {
			// The value is fetched before removal so that its reverse mapping can be dropped.
			Object value = get(key);
			valueToKey.remove(Key.lookup((String) value));
		}
		return(super.unsafeRemove(key));
	}

    /**
     *  Removes the entry with the specified key.
     *
     *  @param key A String that specifies the key to be removed
     */
    public Object remove(String key) {
        return(remove(Key.lookup(key)));
	}


	public void unsafeClear() {
		if(isOneToOne()) {
			// The reverse index is cleared together with the main table so the two stay in step.
			valueToKey.unsafeClear();
		}
		super.unsafeClear();
	}
    /**
     *  Prints a specified value to the specified printwriter stream.
     *
     *  @param out The PrintWriter stream to use
     *  @param indent String which indentation level is printed at
     *  @param value Object which contains the value
     */
    private void printValue(PrintWriter out, String indent,
                            Object value)
    {
        // A null value is printed as the text "null"; each string ends its line.
        if(value instanceof String || value == null)
        {
            out.print(value + "\n");
        }
        else if(value instanceof HQNvector)
        {
            // Example at indent "" for ["a","b"]: prints "\n[\n\ta\n\tb\n]\n\n", with elements one
            // tab deeper and nested values recursing.
            HQNvector array = (HQNvector) value;
            out.print("\n" + indent + "[\n");
            out.flush();
            for(int j = 0; j < array.size(); j++)
            {
                out.print(indent + "\t");
                out.flush();
                printValue(out, indent + "\t", array.elementAt(j));
            }
            out.print(indent + "]\n\n");
        }
        else //must be a RIPConfig object
        {
            // Any value that is neither a String, null nor a vector is cast to RIPConfig; its
            // entries are listed one tab deeper between "<<" and ">>".
            RIPConfig config = (RIPConfig) value;
            out.print("\n" + indent +  "<<\n");
            out.flush();
            config.list(out, indent + "\t");
            out.print(indent + ">>\n\n");
        }
    }


    private void list(PrintWriter out)
    {
        list(out, "");
    }

    /**
     *  Outputs the contents of the data structure to the output stream
     *  specified by out.
     *
     *  @param out The PrintWriter stream to use
     *  @param indent String which indentation level is printed at
     */
    private void list(PrintWriter out, String indent)
    {
	HashEntry entry;
	String comments;
        Enumeration en = keysElements();

        while(en.hasMoreElements())
        {
            entry = (HashEntry) en.nextElement();
	    // Comments stored inside a child dictionary are printed before the key that owns it,
	    // because they were read from just before that key.
	    if (entry.value instanceof RIPConfig)
	    {
		// Output commments associated with dictionary entry.
		comments = (String) ((RIPConfig) entry.value).get(KEY_COMMENTS);
		if ((comments != null) && (comments.length() > 0))
		{
		    out.print(comments);
		    out.flush();
		}
	    }
            // The comments entry is never printed as a key of its own.
            if(!(((Key) entry.key).getName().equals(KEY_COMMENTS)))
            {
                out.print(indent + ((Key) entry.key).getName() + " ");
                out.flush();
                printValue(out, indent, entry.value);
            }
        }
    }

    /**
     *  This method merges the entries of RIPConfig r into this RIPConfig.
     *  Keys that are not yet present are added.  If both hashtables have the
     *  same key with different values, the existing value is kept and the
     *  two definitions are reported as a conflict.
     *
     *  @param r A RIPConfig object
     *  @return A vector containing any duplicate definitions of resources
     *          that differ from one another
     */
    protected HQNvector merge(RIPConfig r)
    {
        Enumeration en = r.keysElements();
	HQNvector   mergeconflicts = new HQNvector();

        while(en.hasMoreElements())
        {
            HashEntry entry = (HashEntry) en.nextElement();

            // Checks configuration files to determine if any of the same resources
            // are defined in different configuration files and if they are defined
            // with two different values.  If the same value is defined, it is
            // skipped in the processing.
            if(containsKey(entry.key) &&
               (!(entry.value instanceof String) ||
                (!(get((Key) entry.key) instanceof String)) ||
                (!((String) entry.value).equals((String) (get(entry.key))))))
            {
                HQNvector conflict = new HQNvector(4);

                conflict.addElement(((Key) entry.key).getName());
                conflict.addElement(get(entry.key));
                conflict.addElement(((Key) entry.key).getName());
                conflict.addElement(entry.value);
                mergeconflicts.addElement(conflict);
            }
            else if(isOneToOne())
            {
		String keyName = getKeyWithValue(entry.value);
            	if((keyName != null) &&
            	    (!keyName.equals( ((Key) entry.key).getName() )) )
	            {
		        HQNvector conflict = new HQNvector(4);

		        conflict.addElement(keyName);
		        conflict.addElement(entry.value);
		        conflict.addElement(((Key) entry.key).getName());
		        conflict.addElement(entry.value);
		        mergeconflicts.addElement(conflict);
            	}
            }

	    // Only absent keys are added, so existing values always win; in one-to-one mode a value
	    // that is already present is also left out.
	    if(!containsKey(entry.key) &&
	    	(!isOneToOne() || !contains(entry.value)))
	    {
	            put((Key) entry.key, entry.value);
		    if(isOneToOne())
	    	    	valueToKey.put(Key.lookup((String) entry.value), entry.key);
	    }
        }

        return(mergeconflicts);
    }

    /**
     *  This methods skips spaces in the input until it encouters a non-space
     *  character to return.  If a "%" is encountered, then the rest of the line
     *  is skipped over (and kept as a comment if readComments is set) and the
     *  next line is read.  If the end of file is encountered, null is returned.
     *
     *  @return The rest of the input line starting at the first character
     *          which is not a space, or null at the end of the file
     */
    private String skipSpaces(String s,
                              boolean readComments)
    {
        // The untouched line is kept so that the result can be taken from the first non-blank
        // character.
        final String s1 = s;
        int i;
        int length;
        char[] charArray;

        // If EOF, returns null.
        if(s != null)
        {
            length = s.length();
            charArray = s.toCharArray();

            // Skips spaces until a no-space character is encountered.
            for(i = 0; i < length; i++)
            {
                // Only spaces and tabs count as blanks.
                if(charArray[i] == ' ' || charArray[i] == '\t')
                    continue;
                else if(charArray[i] == '%')
                {
                    // A '%' starts a comment that runs to the end of the line; its text and a
                    // newline are appended to ripComments when readComments is set.
                    if(readComments)
                        ripComments += s.substring(i) + "\n";
                    break;
                }
                else
                {
                    return(s1.substring(i));
                }
            }
        }

        // If it is EOL, then it reads in the next line and makes a recursive call to
        // itself.
        try
        {
            // Blank, comment-only and empty lines cause the next line to be read, with one
            // recursive call per skipped line.
            if((s = in.readLine()) == null)
            {
                return(null);
            }
            else
            {
                return(skipSpaces(s, readComments));
            }
        }
        catch(IOException e)
        {
            // A read error ends parsing as if end of file had been reached.
            UpgradeGUI.displayWarning("Error reading input file.");
            return(null);
        }
    }


    /**
     * This method is a recursive descent parser for a grammar for the partsfiles.
     *
     * file  ::=		dictionary | EOF
     * dictionary  ::=	KEY VALUE* ">>"
     * hashtable  ::=  	"<<" dictionary ">>"
     * array  ::=		"[" VALUE* "]"
     * value  ::=		hashtable | STRING | array
     *
     * For the dictionary definition, after the last field is defined, the
     * ending ">>" is encountered.
     *
     *  @param endMarker String that specifies what marks the end of
     *         this dictionary.
     *  @return A dictionary in the data structure
     */
    private RIPConfig readDictionary(String endMarker)
    {
    	
	Key key;
	RIPConfig resource;

	// Need to return the same type object so subclassing works
	try {
		// The runtime class must have an accessible no-argument constructor; otherwise null is
		// returned.
		resource = (RIPConfig) this.getClass().newInstance();
	} catch (InstantiationException ex) {
		return(null);
	} catch (IllegalAccessException ex) {
		return(null);
	}
	
	// Save any comments at the beginning of the dictionary with a special key
	if (keyComments.length() > 0)
	{
		// Comments read just before this dictionary's key are stored under KEY_COMMENTS inside the
		// new dictionary.
		resource.put(KEY_COMMENTS, keyComments);
		keyComments = "";
	}

	// Indicates that the file's EOF or EOL has not been reached
	while(currentline != null &&
	      ((endMarker == null) || (endMarker.length() == 0) || (!currentline.startsWith(endMarker))))
	{
		// readKey returns null at end of file or when the token is rejected as a key.
		if ((key = readKey()) == null)
		{
			break;
		}
		Object obj;
		// A key at end of file has no value.
		if (currentline == null)
		{
			UpgradeGUI.displayWarning("Error: Key " + key.getName() + " has an invalid value.");
			break;
		}
		else
			if ((obj = readValue(false)) == null)
		{
			UpgradeGUI.displayWarning("Error: Key " + key.getName() + " has an invalid value.");
			break;
		}
		// In one-to-one mode values already present are skipped; otherwise
		// the pair is stored, replacing any previous value of the key.
		if(isOneToOne() && resource.contains(obj))
		{
		}
		else if(resource.put(key, obj) == null)
		{
		}
	}
	// After a break, the dictionary built so far is still returned.
	return(resource);

    }

    /**
     *  This method is for getting the current key/name.
     *
     *  @return String Name of key
     */
    private Key readKey()
    {
        // If EOF, return null.
        if(currentline == null)
        {
            return(null);
        }
        // Get the key and the first line of the value.
        Object value = readValue(true);
        if(value == null)
        {
            return(null);
        }
        if(!(value instanceof String))
        {
            UpgradeGUI.displayWarning("Error: key " + value + " is not a string.");
            return(null);
        }
        String key = (String) value;
        // A key must not be an array or a dictionary.
        if((key.charAt(0) == '[') || (key.charAt(0) == '<'))
        {
            UpgradeGUI.displayWarning("Error: key " + key + " is not a string.");
            return(null);
        }
        // creates the key/name as a object.

        return(Key.lookup(key));
    }

    /**
     * Returns an object that corresponds to the next value in the stream
     * @param onkey True indicates that the value to be returned corresponds to a
     *        key, False indicates not.
     *
     * @return the value as an Object
     */
	private Object readValue(boolean onkey)
	{
		// Counts open brackets in a "(...)" string, carried across lines.
		int paren = 0; ;
		String returnstr = "";

		// Might have just finish reading value for the previous key
		if(onkey && ripComments.length() > 0) {
			keyComments = ripComments;
		}
		ripComments = "";

		// If its an array, then return a vector
		if(currentline.charAt(0) == '[') {
			// Each element is read with readValue(false), so elements may be strings, arrays or
			// dictionaries.
			keyComments = "";	// Only retain comments for keys
			HQNvector array = new HQNvector();

			// Read past the '['
			currentline = skipSpaces(currentline.substring(1), true);

			while ((currentline != null) && (currentline.charAt(0) != ']'))
			{
				array.addElement(readValue(false));
				currentline = skipSpaces(currentline, true);
			}
			if(currentline == null) {
			    UpgradeGUI.displayWarning(
				"Error: unmatched \"]\" for array in file.");
			    return(null);
			}
			// Consumes the ']' before skipping to the next token.
			currentline = skipSpaces(currentline.substring(1), true);
			return(array);
		}
		// If its a dicitonary
		else if(currentline.startsWith("<<"))
		{
		    // Read past the "<<"
		    currentline = skipSpaces(currentline.substring(2), true);
		    // readDictionary stops at ">>" without consuming it; those two characters are then
		    // removed.
		    RIPConfig dictionary = readDictionary(">>");
		    if(currentline == null) {
			UpgradeGUI.displayWarning(
			    "Error: unmatched \">>\" for dictionary in file.");
			return(null);
		    }
		    currentline = skipSpaces(currentline.substring(2), true);
		    return((Object) dictionary);
		}
		// Bracketed string, which may span several lines
		else if(currentline.charAt(0) == '(')
		{
			int i = 0;
			boolean pars = false;
			while(!pars)
			{
				int length = currentline.length();
				char[] charArray = currentline.toCharArray();

				// Loop through the current line looking for the closing bracket;
				// brackets preceded by a single '\' are escaped
				for(i = 0; i < length; i++) {
					// A bracket counts unless a single backslash precedes it; with two backslashes
					// before it, it counts again. Example: "(a\)b)" opens at index 0, skips the
					// escaped ')' at index 3 and closes at index 5, so paren goes 1 to 0.
					if(charArray[i] == '(' &&
						(i == 0 || (i > 0 && charArray[i-1] != '\\')
						|| (i > 1 && charArray[i-2] == '\\')))
						paren++;
					if(charArray[i] == ')' &&
						(i == 0 || (i > 0 && charArray[i-1] != '\\')
						|| (i > 1 && charArray[i-2] == '\\'))
						&& --paren <= 0) {
						pars = true;
						break;
					}
				}

				// Read in the next line if there was no ) yet
				if(!pars) {
					// A line without the closing bracket is appended with a newline, and the scan
					// restarts at index 0 of the next line.
					returnstr = returnstr + currentline + "\n";
        		                try {
                		        if((currentline = in.readLine()) == null)
                        		{
                        		    UpgradeGUI.displayWarning(
                        		    	"Error: unmatched brackets in file.");
		                            return(null);
		                        }
                		        else
                		        {
                        		    continue;
                        		}
                        	    }
		                    catch(IOException e)
		                    {
                        		UpgradeGUI.displayWarning(
                        			"Error reading input file.");
                        	        return(null);
				    }
				}
			}
			// The result keeps the brackets and any escapes; text after the closing ')' stays in
			// the cursor.
			returnstr += currentline.substring(0, i + 1);
			// Comments are kept after reading a key so that the following value can still use
			// them, and cleared after reading a value.
			if(!onkey) {
				keyComments = "";
			}

			currentline = skipSpaces(currentline.substring(i + 1), true);
			return(returnstr);
		}
		else {
			// Parse strings
			int length;
			int j;
			int k;

			// The scan starts at index 1, so the first character never ends a token; the token
			// then ends at a blank, '%', '(', '[', ']', "<<" or ">>". Example: "abc>>" yields
			// "abc" and leaves ">>" to close the dictionary; "Name(x)" yields "Name".
			j = 1;
			length = currentline.length();
			char[] charArray = currentline.toCharArray();

			for(k = j; (k < length); k++)
            		{
                		if((charArray[k] == ' ') || (charArray[k] == '\t') ||
				   (charArray[k] == '%') || (charArray[k] == '(') ||
				   (charArray[k] == '[') || (charArray[k] == ']') ||
				   ((k < length - 1) && (charArray[k] == '<') &&
				    (charArray[k + 1] == '<')) ||
				   ((k < length - 1) && (charArray[k] == '>') &&
				    (charArray[k + 1] == '>')))
				{
				    break;
				}
        		}

			Object resource = currentline.substring(0, k);
			if(!onkey) {
				keyComments = "";
			}

			// Delimiters other than blanks stay in the cursor for the next token.
			currentline = skipSpaces(currentline.substring(k), true);
			return(resource);
		}
	}
}
