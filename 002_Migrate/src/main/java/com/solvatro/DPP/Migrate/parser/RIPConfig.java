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
    public void load( String s )
    {
        try
        {
            in = new BufferedReader( new FileReader( s ), 16384 );
            // Primes the lookahead by skipping blank and comment lines; comments seen here go to
            // ripComments and the first readKey passes them on.
            currentline = skipSpaces( in.readLine(), true );
            merge( readDictionary( null ) );
            in.close();
        }
        catch( FileNotFoundException _ex )
        {
            UpgradeGUI.displayWarning( "File " + s + " does not exist." );
            return;
        }
        catch( IOException _ex )
        {
            UpgradeGUI.displayWarning( "Error reading file " + s );
        }
        finally
        {
            try
            {
                if( in != null )
                    in.close();
            }
            catch( IOException _ex )
            {
            }
        }
    }

    /**
     * Scans tokens for the first name equal to s1 that is directly followed by <<, reads only that
     * dictionary and stores it under s1. If no such name exists the table is left unchanged.
     */
    public void load( String s, String s1 )
    {
        try
        {
            in = new BufferedReader( new FileReader( s ) );
            currentline = skipSpaces( in.readLine(), true );
            Object obj1;
            // readValue consumes whole arrays and dictionaries, so a matching name nested inside
            // another dictionary is swallowed with it and never tested here.
            while( currentline != null && ( obj1 = readValue( true ) ) != null )
                if( ( obj1 instanceof String ) && s1.equals( (String)obj1 ) && currentline != null && currentline.startsWith( "<<" ) )
                {
                    // Steps past the << so readDictionary starts at the first key and stops at the
                    // matching >>.
                    currentline = skipSpaces( currentline.substring( 2 ), true );
                    put( s1, readDictionary( ">>" ) );
                    break;
                }
            in.close();
        }
        catch( FileNotFoundException _ex )
        {
            UpgradeGUI.displayWarning( "File " + s + " does not exist." );
            return;
        }
        catch( IOException _ex )
        {
            UpgradeGUI.displayWarning( "Error reading file " + s );
        }
        finally
        {
            try
            {
                if( in != null )
                    in.close();
            }
            catch( IOException _ex )
            {
            }
        }
    }

    public void dump()
    {
        PrintWriter printwriter = new PrintWriter( System.out, true );
        list( printwriter );
        printwriter.flush();
    }

    /**
     * Writes the same text as dump() to the named file, replacing its contents; an empty name goes
     * to standard output instead.
     */
    public void dump( String s )
    {
        if( s.length() == 0 )
        {
            dump();
            return;
        }
        try
        {
            PrintWriter printwriter = new PrintWriter( new FileWriter( s ), true );
            list( printwriter );
            printwriter.close();
        }
        catch( IOException _ex )
        {
            UpgradeGUI.displayWarning( "Error writing to file " + s );
        }
    }

    /**
     * At the top level the size check is off, so this only tests that every entry of obj is also
     * here with an equal value, and this table may hold extra keys.
     */
    protected boolean unsafeEquals( Object obj )
    {
        return exactlyequals( obj, false );
    }

    /**
     * Strings compare with equals. Vectors need the same length and equal elements, and a vector
     * holding a vector never matches. Any other value is cast to RIPConfig and compared
     * recursively with the size check on, so nested dictionaries must match both ways.
     */
    private boolean exactlyequals( Object obj, boolean flag )
    {
        if( !( obj instanceof RIPConfig ) )
            return false;
        RIPConfig ripconfig = (RIPConfig)obj;
        Enumeration enumeration = ripconfig.keysElements();
        if( flag && size() != ripconfig.size() )
            return false;
        for( ; enumeration.hasMoreElements(); )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( !containsKey( hashentry.key ) )
                return false;
            Object obj1 = get( (Object)hashentry.key );
            if( hashentry.value instanceof String )
            {
                if( ( obj1 instanceof String ) && ( (String)hashentry.value ).equals( (String)obj1 ) )
                    continue;
                return false;
            }
            if( hashentry.value instanceof HQNvector )
            {
                if( !( obj1 instanceof HQNvector ) || ( (HQNvector)hashentry.value ).size() != ( (HQNvector)obj1 ).size() )
                    return false;
                for( int i = 0; i < ( (HQNvector)hashentry.value ).size(); i++ )
                {
                    Object obj2 = ( (HQNvector)hashentry.value ).elementAt( i );
                    if( obj2 instanceof HQNvector )
                        return false;
                    if( !obj2.equals( ( (HQNvector)obj1 ).elementAt( i ) ) )
                        return false;
                }

            }
            else
            if( !( (RIPConfig)hashentry.value ).exactlyequals( obj1, true ) )
                return false;
        }

        return true;
    }

    /**
     * Overwrites only keys this table already has; keys found only in ripconfig are ignored and
     * the comments entry is never copied. In one-to-one mode a value already held here is skipped,
     * which keeps values unique.
     */
    public void copy( RIPConfig ripconfig )
    {
        Enumeration enumeration = keysElements();
        for( ; enumeration.hasMoreElements(); )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( ripconfig.containsKey( hashentry.key ) && !( (Key)hashentry.key ).getName().equals( KEY_COMMENTS ) && ( !isOneToOne() || !contains( ripconfig.get( (Object)hashentry.key ) ) ) )
                put( (Object)hashentry.key, (Object)ripconfig.get( (Object)hashentry.key ) );
        }

    }

    /**
     * Works like copy but replaces only entries whose current value is the string "0". Every value
     * in this table must be a String, because each one is cast before the test.
     */
    public void copyifzero( RIPConfig ripconfig )
    {
        Enumeration enumeration = keysElements();
        for( ; enumeration.hasMoreElements(); )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( ( (String)get( (Object)hashentry.key ) ).equals( "0" ) && ripconfig.containsKey( hashentry.key ) && !( (Key)hashentry.key ).getName().equals( KEY_COMMENTS ) && ( !isOneToOne() || !contains( ripconfig.get( (Object)hashentry.key ) ) ) )
                put( (Object)hashentry.key, (Object)ripconfig.get( (Object)hashentry.key ) );
        }

    }

    /**
     * Tries the whole string as a key first. Otherwise a name starting with / is followed as a
     * path: "/A/B/C" looks up "/A", and if that is a RIPConfig it is asked for "/B/C", repeating
     * until a lookup succeeds or fails. Stored keys therefore carry their leading slash.
     */
    public Object get( String s )
    {
        Object obj = super.get( Key.lookup( s ) );
        if( obj != null )
            return obj;
        // Fall back to a slash-separated path into nested dictionaries
        int i = s.length();
        char ac[] = s.toCharArray();
        if( i < 2 || ac[ 0 ] != '/' )
            return null;
        int j;
        for( j = 1 ; j < i && ac[ j ] != '/' ; j++ );
        // When j equals i there is no second slash, so a direct miss like "/A" returns null.
        if( j != i )
        {
            Object obj1 = get( s.substring( 0, j ) );
            if( obj1 instanceof RIPConfig )
            {
                String s1 = s.substring( j );
                return ( (RIPConfig)obj1 ).get( s1 );
            }
        }
        return obj;
    }

    /**
     * In one-to-one mode the reverse map answers, so obj must be a String. Otherwise entries are
     * scanned and the first key in enumeration order whose value equals obj is returned, or null.
     */
    public String getKeyWithValue( Object obj )
    {
        if( isOneToOne() )
        {
            Key key = (Key)valueToKey.get( Key.lookup( (String)obj ) );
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
                if( obj.equals( hashentry.value ) )
                    return ( (Key)hashentry.key ).getName();
            }

            return null;
        }
    }

    /**
     * In one-to-one mode this also records the value-to-key pair, so values must be Strings there.
     */
    @Override
    public Object unsafePut( Object obj, Object obj1 )
    {
        if( isOneToOne() )
        {
            Object old = get( obj );
            if( old != null )
                valueToKey.remove( Key.lookup( (String)old ) );
            valueToKey.put( Key.lookup( (String)obj1 ), obj );
        }
        return super.unsafePut( obj, obj1 );
    }

    /**
     * Goes through unsafePut so the reverse map stays in step.
     */
    public Object put( String s, Object obj )
    {
        return unsafePut( Key.lookup( s ), obj );
    }

    @Override
    public Object unsafeRemove( Object obj )
    {
        ( (Key)obj ).getName();
        // The value has to be read before super.unsafeRemove drops it, because it is what locates
        // the reverse-map entry.
        if( isOneToOne() )
        {
            Object obj1 = get( obj );
            valueToKey.remove( Key.lookup( (String)obj1 ) );
        }
        return super.unsafeRemove( obj );
    }

    public Object remove( String s )
    {
        return remove( Key.lookup( s ) );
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
     * Writes one value in file syntax with s as the current indent. A string, or null printed as
     * null, ends the key's line. Arrays and dictionaries open on a new line at indent s, indent
     * their contents one tab deeper and end with a blank line.
     */
    private void printValue( PrintWriter printwriter, String s, Object obj )
    {
        if( ( obj instanceof String ) || obj == null )
            printwriter.print( obj + "\n" );
        else if( obj instanceof HQNvector )
        {
            HQNvector hqnvector = (HQNvector)obj;
            printwriter.print( "\n" + s + "[\n" );
            printwriter.flush();
            for( int i = 0; i < hqnvector.size(); i++ )
            {
                printwriter.print( s + "\t" );
                printwriter.flush();
                printValue( printwriter, s + "\t", hqnvector.elementAt( i ) );
            }

            printwriter.print( s + "]\n\n" );
        }
        else
        {
            RIPConfig ripconfig = (RIPConfig)obj;
            printwriter.print( "\n" + s + "<<\n" );
            printwriter.flush();
            ripconfig.list( printwriter, s + "\t" );
            printwriter.print( s + ">>\n\n" );
        }
    }

    private void list( PrintWriter printwriter )
    {
        list( printwriter, "" );
    }

    /**
     * Writes each entry as indent, key name, a space and the value. For a dictionary value its
     * stored comments are printed first, unindented and exactly as collected, with each line
     * starting with % and ending in a newline, so a reload attaches them to the same key.
     */
    private void list( PrintWriter printwriter, String s )
    {
        Enumeration enumeration = keysElements();
        for( ; enumeration.hasMoreElements(); )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( hashentry.value instanceof RIPConfig )
            {
                String s1 = (String)( (RIPConfig)hashentry.value ).get( KEY_COMMENTS );
                if( s1 != null && s1.length() > 0 )
                {
                    printwriter.print( s1 );
                    printwriter.flush();
                }
            }
            if( ( (Key)hashentry.key ).getName().equals( KEY_COMMENTS ) )
                continue;
            printwriter.print( s + ( (Key)hashentry.key ).getName() + " " );
            printwriter.flush();
            printValue( printwriter, s, hashentry.value );
        }

    }

    /**
     * Adds ripconfig's keys that are missing here and returns clashes instead of overwriting. Each
     * clash is [key here, its value, key there, its value]. A shared key counts as a clash unless
     * both values are equal Strings, so identical nested dictionaries are still reported. Example:
     * {A:1} merged with {A:2, B:3} returns [[A,1,A,2]] and leaves {A:1, B:3}.
     */
    protected HQNvector merge( RIPConfig ripconfig )
    {
        Enumeration enumeration = ripconfig.keysElements();
        HQNvector hqnvector = new HQNvector();
        while( enumeration.hasMoreElements() )
        {
            HashEntry hashentry = (HashEntry)enumeration.nextElement();
            if( containsKey( hashentry.key ) && ( ( ! ( hashentry.value instanceof String )
                 || ! ( get( (Key)hashentry.key ) instanceof String ) || !( (String)hashentry.value ).equals( (String)get( (Object)hashentry.key ) ) ) ))
            {
                HQNvector hqnvector1 = new HQNvector( 4 );
                hqnvector1.addElement( ( (Key)hashentry.key ).getName() );
                hqnvector1.addElement( get( (Object)hashentry.key ) );
                hqnvector1.addElement( ( (Key)hashentry.key ).getName() );
                hqnvector1.addElement( hashentry.value );
                hqnvector.addElement( hqnvector1 );
            } else
            if( isOneToOne() )
            {
                // In one-to-one mode, a value already held under a different key is also a clash:
                // X holding v while ripconfig has Y:v gives [X, v, Y, v], and Y is not added.
                String s = getKeyWithValue( hashentry.value );
                if( s != null && !s.equals( ( (Key)hashentry.key ).getName() ) )
                {
                    HQNvector hqnvector2 = new HQNvector( 4 );
                    hqnvector2.addElement( s );
                    hqnvector2.addElement( hashentry.value );
                    hqnvector2.addElement( ( (Key)hashentry.key ).getName() );
                    hqnvector2.addElement( hashentry.value );
                    hqnvector.addElement( hqnvector2 );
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
        return hqnvector;
    }

    protected boolean isOneToOne()
    {
        return oneToOne;
    }

    @Override
    public Object unsafeClone()
    {
        // Gives the clone a clone of the reverse map in place of this table's map.
        RIPConfig ripconfig = (RIPConfig)super.unsafeClone();
        if( isOneToOne() )
            ripconfig.valueToKey = (HQNhashtable)valueToKey.unsafeClone();
        return ripconfig;
    }

    /**
     * Returns s from its first character that is not a space or tab. It reads further lines while
     * a line is blank or starts with %, and returns null at end of input or on a read error. The
     * result is therefore never empty and never starts with whitespace or %, which lets callers
     * use charAt(0) directly. With flag set, each skipped comment is appended to ripComments from
     * the % onward.
     */
    private String skipSpaces( String s, boolean flag )
    {
        String s1 = s;
        if( s1 != null )
        {
            int i = s1.length();
            char ac[] = s1.toCharArray();
            for( int j = 0; j < i ; j++ )
            {
                if( ac[ j ] != ' ' && ac[ j ] != '\t' )
                {
                    if( ac[ j ] == '%' )
                    {
                        if( flag )
                            ripComments = ripComments + s1.substring( j ) + "\n";
                        break;
                    }
                    return s1.substring( j );
                }
            }
        }
        try
        {
            String s2;
            // Recurses once for each blank or comment line in a row.
            if( ( s2 = in.readLine() ) == null )
                return null;
            else
                return skipSpaces( s2, flag );
        }
        catch( IOException _ex )
        {
            UpgradeGUI.displayWarning( "Error reading input file." );
        }
        return null;
    }

    /**
     * Reads pairs into a new table until currentline starts with s, or to end of input when s is
     * null or empty, and leaves currentline at that terminator. Building the table by reflection
     * gives nested tables this object's runtime class and needs an accessible no-argument
     * constructor; if that fails, null is returned.
     */
    private RIPConfig readDictionary( String s )
    {
        RIPConfig ripconfig ;
        try
        {
            ripconfig = (RIPConfig)getClass().newInstance();
        }
        catch( InstantiationException _ex )
        {
            return null;
        }
        catch( IllegalAccessException _ex )
        {
            return null;
        }
        if( keyComments.length() > 0 )
        {
            ripconfig.put( KEY_COMMENTS, keyComments );
            keyComments = "";
        }
        Key key = null;
        // A later duplicate key replaces the earlier value. A refused key or an unparsable value
        // ends the dictionary early after a warning.
        for( ; currentline != null && ( s == null || s.length() == 0 || !currentline.startsWith( s ) ) && ( key = readKey() ) != null ;)
        {
            if( currentline == null )
            {
                UpgradeGUI.displayWarning( "Error: Key " + key.getName() + " has an invalid value." );
                break;
            }
            Object obj = readValue( false );
            if( obj == null )
            {
                UpgradeGUI.displayWarning( "Error: Key " + key.getName() + " has an invalid value." );
                break;
            }
            // In one-to-one mode a value already stored under another key is dropped, so the first
            // key keeps it.
            if( !isOneToOne() || !ripconfig.contains( obj ) )
                if( ripconfig.put( key, obj ) != null );
        }

        return ripconfig;
    }

    /**
     * Passes true so comments gathered before the key stay in keyComments. A token starting with [
     * or < is refused, which ends the enclosing dictionary.
     */
    private Key readKey()
    {
        if( currentline == null )
            return null;
        Object obj = readValue( true );
        if( obj == null )
            return null;
        if( !( obj instanceof String ) )
        {
            UpgradeGUI.displayWarning( "Error: key is not a string." );
            return null;
        }
        String s = (String)obj;
        if( s.charAt( 0 ) == '[' || s.charAt( 0 ) == '<' )
        {
            UpgradeGUI.displayWarning( "Error: key " + s + " is not a string." );
            return null;
        }
        else
            return Key.lookup( s );
    }

    /**
     * currentline must be non-null and start at a token. Comments survive only for a key whose
     * value is a dictionary. The key read copies ripComments into keyComments, and comments
     * between key and value are discarded by the clear below. An array or string value then resets
     * keyComments, while << hands them to readDictionary.
     */
    private Object readValue( boolean flag )
    {
        if( flag && ripComments.length() > 0 )
            keyComments = ripComments;
        ripComments = "";
        if( currentline.charAt( 0 ) == '[' )
        {
            keyComments = "";
            HQNvector hqnvector = new HQNvector();
            currentline = skipSpaces( currentline.substring( 1 ), true );
            // Elements are read with flag false, so comments inside an array are lost; a failed
            // element is stored as null.
            for( ; currentline != null && currentline.charAt( 0 ) != ']'; currentline = skipSpaces( currentline, true ) )
                hqnvector.addElement( readValue( false ) );

            if( currentline == null )
            {
                UpgradeGUI.displayWarning( "Error: unmatched \"]\" for array in file." );
                return null;
            }
            else
            {
                currentline = skipSpaces( currentline.substring( 1 ), true );
                return (Object)hqnvector;
            }
        }
        if( currentline.startsWith( "<<" ) )
        {
            currentline = skipSpaces( currentline.substring( 2 ), true );
            RIPConfig ripconfig = readDictionary( ">>" );
            // Skips the two characters of the >> where readDictionary stopped.
            if( currentline != null && currentline.startsWith( ">>" ) )
                currentline = skipSpaces( currentline.substring( 2 ), true );
            return (Object)ripconfig;
        }
        // The string is kept whole, brackets included, and its lines are joined with newlines.
        // Depth i1 is carried across lines and ignores a bracket preceded by a backslash unless
        // that backslash is itself escaped. For "(a \) b) rest" the escaped ) is skipped, the last
        // ) brings depth to 0, the value is "(a \) b)" and currentline becomes "rest".
        if( currentline.charAt( 0 ) == '(' )
        {
            int l = 0;
            int k = 0;
            int i1 = 0;
            String s = "";
            // Collect lines until the parentheses balance, ignoring escaped ones
            while( k == 0 )
            {
                int j = currentline.length();
                char ac[] = currentline.toCharArray();
                for( l = 0 ; l < j ; l++ )
                {
                    if( ac[ l ] == '(' && ( l == 0 || l > 0 && ac[ l - 1 ] != '\\' || l > 1 && ac[ l - 2 ] == '\\' ) )
                        i1++;
                    if( ac[ l ] == ')' && ( l == 0 || l > 0 && ac[ l - 1 ] != '\\' || l > 1 && ac[ l - 2 ] == '\\' ) && --i1 <= 0 )
                    {
                        k = 1;
                        break;
                    }
                }

                if( k == 0 )
                {
                    s = s + currentline + "\n";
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
                    catch( IOException _ex )
                    {
                        UpgradeGUI.displayWarning( "Error reading input file." );
                        return null;
                    }
                }
            }
            String s1 = s + currentline.substring( 0, l + 1 );
            if( !flag )
                keyComments = "";
            else
            if( keyComments.length() > 0 );
            currentline = skipSpaces( currentline.substring( l + 1 ), true );
            return (Object)s1;
        }
        // A plain token always takes its first character, then runs up to a space, tab, %, (, [,
        // ], << or >>. "/Name(x)" gives "/Name" and leaves "(x)"; "abc>>" gives "abc" and leaves
        // >> to close the dictionary.
        int k = 1;
        int j1 = currentline.length();
        char ac1[] = currentline.toCharArray();
        int k1;
        for( k1 = 1; k1 < j1 && ac1[ k1 ] != ' ' && ac1[ k1 ] != '\t' && ac1[ k1 ] != '%' && ac1[ k1 ] != '(' && ac1[ k1 ] != '[' && ac1[ k1 ] != ']' && ( k1 >= j1 - 1 || ac1[ k1 ] != '<' || ac1[ k1 + 1 ] != '<' ) && ( k1 >= j1 - 1 || ac1[ k1 ] != '>' || ac1[ k1 + 1 ] != '>' ) ; k1++);
        String s2 = currentline.substring( 0, k1 );
        if( !flag )
            keyComments = "";
        else
        if( keyComments.length() > 0 );
        currentline = skipSpaces( currentline.substring( k1 ), true );
        return (Object)s2;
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
     * With flag true the table keeps values unique and tracks them in valueToKey.
     */
    public RIPConfig( boolean flag )
    {
        currentline = null;
        in = null;
        ripComments = "";
        keyComments = "";
        oneToOne = false;
        valueToKey = null;
        oneToOne = flag;
        if( flag )
            valueToKey = new HQNhashtable();
    }

    public RIPConfig( String s )
    {
        currentline = null;
        in = null;
        ripComments = "";
        keyComments = "";
        oneToOne = false;
        valueToKey = null;
        // A failed load leaves an empty table after a warning.
        load( s );
    }

    public RIPConfig( String s, String s1 )
    {
        currentline = null;
        in = null;
        ripComments = "";
        keyComments = "";
        oneToOne = false;
        valueToKey = null;
        load( s, s1 );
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
