/*
 * Reads a text configuration format of keys followed by values into a hashtable of nested tables,
 * and writes it back out in the same shape. A value is a bare token, a parenthesized string that
 * may span lines, a bracketed array, or a dictionary between << and >>. Text from % to the end of
 * a line is a comment. Parsing shares the open reader and the lookahead line across
 * readDictionary, readKey, readValue and skipSpaces, so each step must leave currentline at the
 * next token, or null at end of input. An optional one-to-one mode keeps a reverse map from each
 * string value to its key and refuses duplicate values.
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
 * Entries map Key objects to String, HQNvector or nested RIPConfig values, and a dictionary's
 * collected comment text is stored under KEY_COMMENTS.
 */
public class RIPConfig extends HQNhashtable
{

    /**
     * Parses the whole file as one top-level dictionary, reading to end of input since no closing
     * marker is given, then merges it in: keys already present keep their values and the clash
     * list from merge is dropped. A missing or unreadable file only raises a warning.
     */
    public void load( String fileName )
    {
        try
        {
            in = new BufferedReader( new FileReader( fileName ), BUFFER_SIZE );
            // Primes the lookahead by skipping blank and comment lines; comments seen here go to
            // ripComments and the first readKey passes them on.
            currentline = skipSpaces( in.readLine(), true );
            merge( readDictionary( null ) );
            in.close();
        }
        catch( FileNotFoundException notFound )
        {
            UpgradeGUI.displayWarning( "File " + fileName + " does not exist." );
            return;
        }
        catch( IOException readError )
        {
            UpgradeGUI.displayWarning( "Error reading file " + fileName );
        }
        finally
        {
            try
            {
                if( in != null )
                    in.close();
            }
            catch( IOException ignored )
            {
            }
        }
    }

    /**
     * Scans tokens for the first name equal to dictionaryName that is directly followed by <<,
     * reads only that dictionary and stores it under dictionaryName. If no such name exists the
     * table is left unchanged.
     */
    public void load( String fileName, String dictionaryName )
    {
        try
        {
            in = new BufferedReader( new FileReader( fileName ) );
            currentline = skipSpaces( in.readLine(), true );
            Object token;
            // readValue consumes whole arrays and dictionaries, so a matching name nested inside
            // another dictionary is swallowed with it and never tested here.
            while( currentline != null && ( token = readValue( true ) ) != null )
                if( ( token instanceof String ) && dictionaryName.equals( (String)token ) && currentline != null && currentline.startsWith( "<<" ) )
                {
                    // Steps past the << so readDictionary starts at the first key and stops at the
                    // matching >>.
                    currentline = skipSpaces( currentline.substring( 2 ), true );
                    put( dictionaryName, readDictionary( ">>" ) );
                    break;
                }
            in.close();
        }
        catch( FileNotFoundException notFound )
        {
            UpgradeGUI.displayWarning( "File " + fileName + " does not exist." );
            return;
        }
        catch( IOException readError )
        {
            UpgradeGUI.displayWarning( "Error reading file " + fileName );
        }
        finally
        {
            try
            {
                if( in != null )
                    in.close();
            }
            catch( IOException ignored )
            {
            }
        }
    }

    public void dump()
    {
        PrintWriter writer = new PrintWriter( System.out, true );
        list( writer );
        writer.flush();
    }

    /**
     * Writes the same text as dump() to the named file, replacing its contents; an empty name goes
     * to standard output instead.
     */
    public void dump( String fileName )
    {
        if( fileName.length() == 0 )
        {
            dump();
            return;
        }
        try
        {
            PrintWriter writer = new PrintWriter( new FileWriter( fileName ), true );
            list( writer );
            writer.close();
        }
        catch( IOException writeError )
        {
            UpgradeGUI.displayWarning( "Error writing to file " + fileName );
        }
    }

    /**
     * At the top level the size check is off, so this only tests that every entry of other is also
     * here with an equal value, and this table may hold extra keys.
     */
    protected boolean unsafeEquals( Object other )
    {
        return exactlyequals( other, false );
    }

    /**
     * Strings compare with equals. Vectors need the same length and equal elements, and a vector
     * holding a vector never matches. Any other value is cast to RIPConfig and compared
     * recursively with the size check on, so nested dictionaries must match both ways.
     */
    private boolean exactlyequals( Object other, boolean checkSize )
    {
        if( !( other instanceof RIPConfig ) )
            return false;
        RIPConfig otherConfig = (RIPConfig)other;
        Enumeration enumeration = otherConfig.keysElements();
        if( checkSize && size() != otherConfig.size() )
            return false;
        for( ; enumeration.hasMoreElements(); )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( !containsKey( hashentry.key ) )
                return false;
            Object ownValue = get( hashentry.key );
            if( hashentry.value instanceof String )
            {
                if( ( ownValue instanceof String ) && ( (String)hashentry.value ).equals( (String)ownValue ) )
                    continue;
                return false;
            }
            if( hashentry.value instanceof HQNvector )
            {
                if( !( ownValue instanceof HQNvector ) || ( (HQNvector)hashentry.value ).size() != ( (HQNvector)ownValue ).size() )
                    return false;
                for( int i = 0; i < ( (HQNvector)hashentry.value ).size(); i++ )
                {
                    Object element = ( (HQNvector)hashentry.value ).elementAt( i );
                    if( element instanceof HQNvector )
                        return false;
                    if( !element.equals( ( (HQNvector)ownValue ).elementAt( i ) ) )
                        return false;
                }

            }
            else
            if( !( (RIPConfig)hashentry.value ).exactlyequals( ownValue, true ) )
                return false;
        }

        return true;
    }

    /**
     * Overwrites only keys this table already has; keys found only in source are ignored and
     * the comments entry is never copied. In one-to-one mode a value already held here is skipped,
     * which keeps values unique.
     */
    public void copy( RIPConfig source )
    {
        Enumeration enumeration = keysElements();
        for( ; enumeration.hasMoreElements(); )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( source.containsKey( hashentry.key ) && !( (Key)hashentry.key ).getName().equals( KEY_COMMENTS ) && ( !isOneToOne() || !contains( source.get( hashentry.key ) ) ) )
                put( hashentry.key, source.get( hashentry.key ) );
        }

    }

    /**
     * Works like copy but replaces only entries whose current value is the string "0". Every value
     * in this table must be a String, because each one is cast before the test.
     */
    public void copyifzero( RIPConfig source )
    {
        Enumeration enumeration = keysElements();
        for( ; enumeration.hasMoreElements(); )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( ( (String)get( hashentry.key ) ).equals( "0" ) && source.containsKey( hashentry.key ) && !( (Key)hashentry.key ).getName().equals( KEY_COMMENTS ) && ( !isOneToOne() || !contains( source.get( hashentry.key ) ) ) )
                put( hashentry.key, source.get( hashentry.key ) );
        }

    }

    /**
     * Tries the whole string as a key first. Otherwise a name starting with / is followed as a
     * path: "/A/B/C" looks up "/A", and if that is a RIPConfig it is asked for "/B/C", repeating
     * until a lookup succeeds or fails. Stored keys therefore carry their leading slash.
     */
    public Object get( String name )
    {
        Object value = super.get( Key.lookup( name ) );
        if( value != null )
            return value;
        // Fall back to a slash-separated path into nested dictionaries
        int length = name.length();
        char chars[] = name.toCharArray();
        if( length < 2 || chars[ 0 ] != '/' )
            return null;
        int end;
        for( end = 1 ; end < length && chars[ end ] != '/' ; end++ );
        // When end equals length there is no second slash, so a direct miss like "/A" returns
        // null.
        if( end != length )
        {
            Object head = get( name.substring( 0, end ) );
            if( head instanceof RIPConfig )
            {
                String rest = name.substring( end );
                return ( (RIPConfig)head ).get( rest );
            }
        }
        return value;
    }

    /**
     * In one-to-one mode the reverse map answers, so value must be a String. Otherwise entries are
     * scanned and the first key in enumeration order whose stored value equals value is returned,
     * or null.
     */
    public String getKeyWithValue( Object value )
    {
        if( isOneToOne() )
        {
            Key key = (Key)valueToKey.get( Key.lookup( (String)value ) );
            if( key == null )
                return null;
            else
                return key.getName();
        }
        else
        {
            Enumeration enumeration = keysElements();
            for( ; enumeration.hasMoreElements(); )
            {
                HashEntry hashentry = (HashEntry)enumeration.nextElement();
                if( value.equals( hashentry.value ) )
                    return ( (Key)hashentry.key ).getName();
            }

            return null;
        }
    }

    /**
     * In one-to-one mode this also records the value-to-key pair, so values must be Strings there.
     */
    @Override
    public Object unsafePut( Object key, Object value )
    {
        if( isOneToOne() )
        {
            Object old = get( key );
            if( old != null )
                valueToKey.remove( Key.lookup( (String)old ) );
            valueToKey.put( Key.lookup( (String)value ), key );
        }
        return super.unsafePut( key, value );
    }

    /**
     * Goes through unsafePut so the reverse map stays in step.
     */
    public Object put( String name, Object value )
    {
        return unsafePut( Key.lookup( name ), value );
    }

    @Override
    public Object unsafeRemove( Object key )
    {
        ( (Key)key ).getName();
        // The value has to be read before super.unsafeRemove drops it, because it is what locates
        // the reverse-map entry.
        if( isOneToOne() )
        {
            Object value = get( key );
            valueToKey.remove( Key.lookup( (String)value ) );
        }
        return super.unsafeRemove( key );
    }

    public Object remove( String name )
    {
        return remove( Key.lookup( name ) );
    }

    @Override
    public void unsafeClear()
    {
        // Empties the reverse map along with the entries, so stale values cannot block later puts.
        if( isOneToOne() )
            valueToKey.unsafeClear();
        super.unsafeClear();
    }

    /**
     * Writes one value in file syntax with indent as the current indent. A string, or null
     * printed as null, ends the key's line. Arrays and dictionaries open on a new line at that
     * indent, indent their contents one tab deeper and end with a blank line.
     */
    private void printValue( PrintWriter writer, String indent, Object value )
    {
        if( ( value instanceof String ) || value == null )
            writer.print( value + "\n" );
        else if( value instanceof HQNvector )
        {
            HQNvector array = (HQNvector)value;
            writer.print( "\n" + indent + "[\n" );
            writer.flush();
            for( int i = 0; i < array.size(); i++ )
            {
                writer.print( indent + "\t" );
                writer.flush();
                printValue( writer, indent + "\t", array.elementAt( i ) );
            }

            writer.print( indent + "]\n\n" );
        }
        else
        {
            RIPConfig dictionary = (RIPConfig)value;
            writer.print( "\n" + indent + "<<\n" );
            writer.flush();
            dictionary.list( writer, indent + "\t" );
            writer.print( indent + ">>\n\n" );
        }
    }

    private void list( PrintWriter writer )
    {
        list( writer, "" );
    }

    /**
     * Writes each entry as indent, key name, a space and the value. For a dictionary value its
     * stored comments are printed first, unindented and exactly as collected, with each line
     * starting with % and ending in a newline, so a reload attaches them to the same key.
     */
    private void list( PrintWriter writer, String indent )
    {
        Enumeration enumeration = keysElements();
        for( ; enumeration.hasMoreElements(); )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( hashentry.value instanceof RIPConfig )
            {
                String comments = (String)( (RIPConfig)hashentry.value ).get( KEY_COMMENTS );
                if( comments != null && comments.length() > 0 )
                {
                    writer.print( comments );
                    writer.flush();
                }
            }
            if( ( (Key)hashentry.key ).getName().equals( KEY_COMMENTS ) )
                continue;
            writer.print( indent + ( (Key)hashentry.key ).getName() + " " );
            writer.flush();
            printValue( writer, indent, hashentry.value );
        }

    }

    /**
     * Adds other's keys that are missing here and returns clashes instead of overwriting. Each
     * clash is [key here, its value, key there, its value]. A shared key counts as a clash unless
     * both values are equal Strings, so identical nested dictionaries are still reported. Example:
     * {A:1} merged with {A:2, B:3} returns [[A,1,A,2]] and leaves {A:1, B:3}.
     */
    protected HQNvector merge( RIPConfig other )
    {
        Enumeration enumeration = other.keysElements();
        HQNvector clashes = new HQNvector();
        while( enumeration.hasMoreElements() )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( containsKey( hashentry.key ) && ( ( ! ( hashentry.value instanceof String )
                 || ! ( get( (Key)hashentry.key ) instanceof String ) || !( (String)hashentry.value ).equals( (String)get( hashentry.key ) ) ) ))
            {
                HQNvector clash = new HQNvector( 4 );
                clash.addElement( ( (Key)hashentry.key ).getName() );
                clash.addElement( get( hashentry.key ) );
                clash.addElement( ( (Key)hashentry.key ).getName() );
                clash.addElement( hashentry.value );
                clashes.addElement( clash );
            } else
            if( isOneToOne() )
            {
                // In one-to-one mode, a value already held under a different key is also a clash:
                // X holding v while other has Y:v gives [X, v, Y, v], and Y is not added.
                String ownKey = getKeyWithValue( hashentry.value );
                if( ownKey != null && !ownKey.equals( ( (Key)hashentry.key ).getName() ) )
                {
                    HQNvector clash = new HQNvector( 4 );
                    clash.addElement( ownKey );
                    clash.addElement( hashentry.value );
                    clash.addElement( ( (Key)hashentry.key ).getName() );
                    clash.addElement( hashentry.value );
                    clashes.addElement( clash );
                }
            }
            // An existing value never changes here. In one-to-one mode a value already present
            // also blocks the add.
            if( !containsKey( hashentry.key ) && ( !isOneToOne() || !contains( hashentry.value ) ) )
            {
                put( (Key)hashentry.key, hashentry.value );
                if( isOneToOne() )
                    valueToKey.put( Key.lookup( (String)hashentry.value ), hashentry.key );
            }
        }
        return clashes;
    }

    protected boolean isOneToOne()
    {
        return oneToOne;
    }

    @Override
    public Object unsafeClone()
    {
        // Gives the clone a clone of the reverse map in place of this table's map.
        RIPConfig cloned = (RIPConfig)super.unsafeClone();
        if( isOneToOne() )
            cloned.valueToKey = (HQNhashtable)valueToKey.unsafeClone();
        return cloned;
    }

    /**
     * Returns line from its first character that is not a space or tab. It reads further lines
     * while a line is blank or starts with %, and returns null at end of input or on a read error.
     * The result is therefore never empty and never starts with whitespace or %, which lets
     * callers use charAt(0) directly. With keepComments set, each skipped comment is appended to
     * ripComments from the % onward.
     */
    private String skipSpaces( String line, boolean keepComments )
    {
        String text = line;
        if( text != null )
        {
            int length = text.length();
            char chars[] = text.toCharArray();
            for( int start = 0; start < length ; start++ )
            {
                if( chars[ start ] != ' ' && chars[ start ] != '\t' )
                {
                    if( chars[ start ] == '%' )
                    {
                        if( keepComments )
                            ripComments = ripComments + text.substring( start ) + "\n";
                        break;
                    }
                    return text.substring( start );
                }
            }
        }
        try
        {
            String next;
            // Recurses once for each blank or comment line in a row.
            if( ( next = in.readLine() ) == null )
                return null;
            else
                return skipSpaces( next, keepComments );
        }
        catch( IOException readError )
        {
            UpgradeGUI.displayWarning( "Error reading input file." );
        }
        return null;
    }

    /**
     * Reads pairs into a new table until currentline starts with endMarker, or to end of input
     * when endMarker is null or empty, and leaves currentline at that terminator. Building the
     * table by reflection gives nested tables this object's runtime class and needs an accessible
     * no-argument constructor; if that fails, null is returned.
     */
    private RIPConfig readDictionary( String endMarker )
    {
        RIPConfig dictionary ;
        try
        {
            dictionary = (RIPConfig)getClass().newInstance();
        }
        catch( InstantiationException notInstantiable )
        {
            return null;
        }
        catch( IllegalAccessException notAccessible )
        {
            return null;
        }
        if( keyComments.length() > 0 )
        {
            dictionary.put( KEY_COMMENTS, keyComments );
            keyComments = "";
        }
        Key key = null;
        // A later duplicate key replaces the earlier value. A refused key or an unparsable value
        // ends the dictionary early after a warning.
        for( ; currentline != null && ( endMarker == null || endMarker.length() == 0 || !currentline.startsWith( endMarker ) ) && ( key = readKey() ) != null ;)
        {
            if( currentline == null )
            {
                UpgradeGUI.displayWarning( "Error: Key " + key.getName() + " has an invalid value." );
                break;
            }
            Object value = readValue( false );
            if( value == null )
            {
                UpgradeGUI.displayWarning( "Error: Key " + key.getName() + " has an invalid value." );
                break;
            }
            // In one-to-one mode a value already stored under another key is dropped, so the first
            // key keeps it.
            if( !isOneToOne() || !dictionary.contains( value ) )
                if( dictionary.put( key, value ) != null );
        }

        return dictionary;
    }

    /**
     * Passes true so comments gathered before the key stay in keyComments. A token starting with [
     * or < is refused, which ends the enclosing dictionary.
     */
    private Key readKey()
    {
        if( currentline == null )
            return null;
        Object token = readValue( true );
        if( token == null )
            return null;
        if( !( token instanceof String ) )
        {
            UpgradeGUI.displayWarning( "Error: key is not a string." );
            return null;
        }
        String name = (String)token;
        if( name.charAt( 0 ) == '[' || name.charAt( 0 ) == '<' )
        {
            UpgradeGUI.displayWarning( "Error: key " + name + " is not a string." );
            return null;
        }
        else
            return Key.lookup( name );
    }

    /**
     * currentline must be non-null and start at a token. Comments survive only for a key whose
     * value is a dictionary. The key read copies ripComments into keyComments, and comments
     * between key and value are discarded by the clear below. An array or string value then resets
     * keyComments, while << hands them to readDictionary.
     */
    private Object readValue( boolean keepComments )
    {
        if( keepComments && ripComments.length() > 0 )
            keyComments = ripComments;
        ripComments = "";
        if( currentline.charAt( 0 ) == '[' )
        {
            keyComments = "";
            HQNvector array = new HQNvector();
            currentline = skipSpaces( currentline.substring( 1 ), true );
            // Elements are read with keepComments false, so comments inside an array are lost; a
            // failed element is stored as null.
            for( ; currentline != null && currentline.charAt( 0 ) != ']'; currentline = skipSpaces( currentline, true ) )
                array.addElement( readValue( false ) );

            if( currentline == null )
            {
                UpgradeGUI.displayWarning( "Error: unmatched \"]\" for array in file." );
                return null;
            }
            else
            {
                currentline = skipSpaces( currentline.substring( 1 ), true );
                return array;
            }
        }
        if( currentline.startsWith( "<<" ) )
        {
            currentline = skipSpaces( currentline.substring( 2 ), true );
            RIPConfig dictionary = readDictionary( ">>" );
            // Skips the two characters of the >> where readDictionary stopped.
            if( currentline != null && currentline.startsWith( ">>" ) )
                currentline = skipSpaces( currentline.substring( 2 ), true );
            return dictionary;
        }
        // The string is kept whole, brackets included, and its lines are joined with newlines.
        // The depth is carried across lines and ignores a bracket preceded by a backslash unless
        // that backslash is itself escaped. For "(a \) b) rest" the escaped ) is skipped, the last
        // ) brings depth to 0, the value is "(a \) b)" and currentline becomes "rest".
        if( currentline.charAt( 0 ) == '(' )
        {
            int end = 0;
            int closed = 0;
            int depth = 0;
            String text = "";
            // Collect lines until the parentheses balance, ignoring escaped ones
            while( closed == 0 )
            {
                int length = currentline.length();
                char chars[] = currentline.toCharArray();
                for( end = 0 ; end < length ; end++ )
                {
                    if( chars[ end ] == '(' && ( end == 0 || end > 0 && chars[ end - 1 ] != '\\' || end > 1 && chars[ end - 2 ] == '\\' ) )
                        depth++;
                    if( chars[ end ] == ')' && ( end == 0 || end > 0 && chars[ end - 1 ] != '\\' || end > 1 && chars[ end - 2 ] == '\\' ) && --depth <= 0 )
                    {
                        closed = 1;
                        break;
                    }
                }

                if( closed == 0 )
                {
                    text = text + currentline + "\n";
                    try
                    {
                        // Continuation lines are read raw, so comment and blank-line skipping does
                        // not apply to them.
                        if( ( currentline = in.readLine() ) == null )
                        {
                            UpgradeGUI.displayWarning( "Error: unmatched brackets in file." );
                            return null;
                        }
                    }
                    catch( IOException readError )
                    {
                        UpgradeGUI.displayWarning( "Error reading input file." );
                        return null;
                    }
                }
            }
            String value = text + currentline.substring( 0, end + 1 );
            if( !keepComments )
                keyComments = "";
            else
            if( keyComments.length() > 0 );
            currentline = skipSpaces( currentline.substring( end + 1 ), true );
            return value;
        }
        // A plain token always takes its first character, then runs up to a space, tab, %, (, [,
        // ], << or >>. "/Name(x)" gives "/Name" and leaves "(x)"; "abc>>" gives "abc" and leaves
        // >> to close the dictionary.
        int length = currentline.length();
        char chars[] = currentline.toCharArray();
        int end;
        for( end = 1; end < length && chars[ end ] != ' ' && chars[ end ] != '\t' && chars[ end ] != '%' && chars[ end ] != '(' && chars[ end ] != '[' && chars[ end ] != ']' && ( end >= length - 1 || chars[ end ] != '<' || chars[ end + 1 ] != '<' ) && ( end >= length - 1 || chars[ end ] != '>' || chars[ end + 1 ] != '>' ) ; end++);
        String token = currentline.substring( 0, end );
        if( !keepComments )
            keyComments = "";
        else
        if( keyComments.length() > 0 );
        currentline = skipSpaces( currentline.substring( end ), true );
        return token;
    }

    /**
     * Creates an empty table that is not one-to-one; this is the constructor readDictionary relies
     * on.
     */
    public RIPConfig()
    {
        currentline = null;
        in = null;
        ripComments = "";
        keyComments = "";
        oneToOne = false;
        valueToKey = null;
    }

    /**
     * With uniqueValues true the table keeps values unique and tracks them in valueToKey.
     */
    public RIPConfig( boolean uniqueValues )
    {
        currentline = null;
        in = null;
        ripComments = "";
        keyComments = "";
        oneToOne = false;
        valueToKey = null;
        oneToOne = uniqueValues;
        if( uniqueValues )
            valueToKey = new HQNhashtable();
    }

    public RIPConfig( String fileName )
    {
        currentline = null;
        in = null;
        ripComments = "";
        keyComments = "";
        oneToOne = false;
        valueToKey = null;
        // A failed load leaves an empty table after a warning.
        load( fileName );
    }

    public RIPConfig( String fileName, String dictionaryName )
    {
        currentline = null;
        in = null;
        ripComments = "";
        keyComments = "";
        oneToOne = false;
        valueToKey = null;
        load( fileName, dictionaryName );
    }

    /**
     * Unread remainder of the current line, always starting at a token, or null at end of input.
     */
    private String currentline;
    private BufferedReader in;
    /**
     * Comments gathered by skipSpaces since the last token, each with its % and a trailing
     * newline.
     */
    protected String ripComments;
    /**
     * Comments held for the key just read, waiting to be stored in that key's dictionary value.
     */
    protected String keyComments;
    private boolean oneToOne;
    /**
     * Reverse map from each value, as a Key, to the key holding it; it exists only in one-to-one
     * mode.
     */
    private HQNhashtable valueToKey;
    /**
     * Reserved key under which a dictionary's comments live; copy, copyifzero and list skip it.
     */
    public static String KEY_COMMENTS = "Migration.RIPConfig.__Comments";
    private static final int BUFFER_SIZE = 16384;

}
