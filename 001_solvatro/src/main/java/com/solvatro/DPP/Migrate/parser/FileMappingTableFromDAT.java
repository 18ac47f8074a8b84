/*
 * Reads and writes the filemap.dat format, in which each record is two parenthesized names
 * followed by a one-letter tag. load() walks the file with a small tokenizer. currentline holds
 * the unread rest of the current line, getString() cuts one name or tag off its front, and
 * skipSpaces() strips leading blanks and reads further lines as needed, so one record may span
 * lines. list() writes the mapped table, then the canonical table, back out in the same record
 * layout.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.DPP.Migrate.gui.UpgradeGUI;
import com.solvatro.util.HashEntry;
import com.solvatro.util.Key;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Subclass of  <code>FileMappingTable</code>, for manipulating in-memory
 * representation of filemap.dat. Is used by FileMapping to manipulate
 * the mapped and canonical names tables from .dat
 * (as opposed to those from .ps).<br>
 * Each record has the form <code>(value)(key)TAG</code>, where TAG is
 * <code>M</code> for mapped names or <code>C</code> for canonical names.
 */
class FileMappingTableFromDAT extends FileMappingTable
{
	/**
	 * currentline and in are shared by load(), getString() and skipSpaces(), and in is open only
	 * during load(). A null currentline means the input is used up.
	 */
	private String currentline = null;
	private BufferedReader in = null;
	// token identifiers
	private final static int NAME = 1;
	private final static int TAG = 2;
	private final static String TAG_M = "M";
	private final static String TAG_C = "C";

	// constant
	private final static int BUFFER_SIZE = 16 * 1024;

	/** Default constructor as specified from parent. */
	protected FileMappingTableFromDAT() { }

	/** Augmented constructor for parent, loading in contents. */
	protected FileMappingTableFromDAT(String filename) { super(filename); }

	/*
	 *	IO method
	 */

	protected void load(String filename)
	{
		try
		{
			in = new BufferedReader(new FileReader(filename),BUFFER_SIZE);
			currentline = skipSpaces(in.readLine()); // assume already in trimmed format
			while (currentline != null)
			{
				String key, value, s = null;
				String tag = null;	/* records are ordered 'value' 'key' 'tag' */
				value = getString(NAME);
				// A null from getString() means the token was bad and the reader has already moved
				// to the next line. The continue therefore restarts the record there, and the rest
				// of the bad line is dropped.
				if (value == null)
					continue;
				key = getString(NAME);
				if (key == null)
					continue;
				s = getString(TAG);
				if (s == null)
					continue;
				// getString(TAG) only returns C or M, so everything that is not C is a mapped
				// name.
				if (s.equals(TAG_C))
					tag = FileMapping.CPREFIX;
				else
					tag = FileMapping.MPREFIX;
				// put the key value pair into the proper hashtable with the given type
				value = value.substring(1,value.length()-1);
				key   = key.substring(1,key.length()-1);
				put(key, value, tag);
			}
		}
		catch (FileNotFoundException fne)
		{
			UpgradeGUI.displayWarning("File "+filename+" does not exist.");
		}
		catch (IOException ioe)
		{
			UpgradeGUI.displayWarning("IOException happened when reading file "+filename);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	protected void list(PrintWriter out)
	{
		// Pass 0 writes the mapped table with tag M and pass 1 the canonical table with tag C.
		// Each entry is written as (key)(value) followed by the tag, the same order load() reads.
		for (int i = 0; i < 2; i++)
		{
			Enumeration e = null;
			String s = null;
			if (i == 0 && mPStoGUI != null)
			{
				e = mPStoGUI.keysElements();
				s = "M";
			}
			else if (i == 1 && cPStoGUI != null)
			{
				e = cPStoGUI.keysElements();
				s = "C";
			}
			if (e == null)
				continue;
			while (e.hasMoreElements())
			{
				HashEntry h = (HashEntry)(e.nextElement());
				out.print("("+((Key)h.key).getName()+")("+
					((String)h.value)+")"+s+"\n");
				out.flush();
			}
		}
	}

	/*
	 * IO methods
	 */

	// returns the line without leading blanks; blank or missing lines
	// are skipped by reading on. Returns null at end of input.
	private String skipSpaces(String line)
	{
		// Returns the line from its first character that is not a space or tab, keeping any
		// trailing blanks. A null, empty or all-blank line causes the next line to be read and
		// checked in turn.
		if (line != null)
		{
			int length = line.length();
			char [] s = line.toCharArray();
			for (int i = 0; i < length; i++)
			{
				if (s[i] == ' ' || s[i] == '\t')
					continue;
				else
					return new String(s,i,length-i);
			}
		}
		String result = null;
		try
		{
			result = in.readLine();
			if (result == null)
				return null;
		}
		catch (IOException e)
		{
			UpgradeGUI.displayWarning("IO exception happened when reading input file.");
			return null;
		}
		return skipSpaces(result);
	}

	/*
	 * private string tokenizer
	 */

	// getString(): return the next 'valuable' string
	// if 'valuable' string not found, return null
	private String getString(int type)
	{
		String result = null;
		char [] s;

		if (currentline == null)
			return null;
		s = currentline.toCharArray();
		// Expects currentline to start at a non-blank character, which is how skipSpaces() leaves
		// it.
		if (type == NAME)
		{
			// [assume currentline has been properly trimmed]
			// we're looking for an open-bracket
			if (s[0] != '(')
			{
				try
				{
					currentline = skipSpaces(in.readLine());
				}
				catch (IOException e)
				{
					UpgradeGUI.displayWarning("IO exception happened when reading input file.");
				}
				return null;
			}
			// cannot assume only ONE name per line.
			// find the matching close-bracket.
			int i = 0;
			int depth = 1;
			int length = currentline.length();
			// Scans for the close parenthesis that brings depth back to 0, counting nested pairs.
			// A parenthesis preceded by a backslash is not counted unless that backslash is itself
			// preceded by another. Example: in (a\)b) the ')' at index 3 follows a single
			// backslash and is skipped, so the name ends at index 5.
			for (i = 1; i < length; i++)
			{
				// counting of open/close brackets skips escaped ones
				if (s[i] == ')' &&
					(i == 0 ||
					i > 0 && s[i-1] != '\\' ||
					i >  1 && s[i-2] == '\\'))
				{
					depth--;
					if (depth == 0)
						break;
				}
				else if (s[i] == '(' &&
					(i == 0 ||
					i > 0 && s[i-1] != '\\' ||
					i >  1 && s[i-2] == '\\'))
					depth++;
			}
			// if there were no close parens, then a string cannot be extracted.
			if (i == length)
			{
				try
				{
					currentline = skipSpaces(in.readLine());
				}
				catch (IOException e)
				{
					UpgradeGUI.displayWarning("IO exception happened when reading input file.");
				}
				return null;
			}
			// The returned name keeps both parentheses. The rest of the line, with its leading
			// blanks removed, stays in currentline for the next token.
			result = currentline.substring(0,i+1);
			currentline = skipSpaces(currentline.substring(i+1));
			return result;

		}
		else if (type == TAG)
		{
			// Only the first character is taken, so any text directly after the tag stays in
			// currentline and is read as the start of the next record.
			if (!(currentline.startsWith(TAG_C)) && !(currentline.startsWith(TAG_M)))
			{
				try
				{
					currentline = skipSpaces(in.readLine());
				}
				catch (IOException e)
				{
					UpgradeGUI.displayWarning("IO exception happened when reading input file.");
				}
				return null;
			}
			result = currentline.substring(0,1);
			currentline = skipSpaces(currentline.substring(1));
			return result;
		}
		// This point is reached only for an unknown type; the line is skipped.
		try
		{
			currentline = skipSpaces(in.readLine());
		}
		catch (IOException e)
		{
			UpgradeGUI.displayWarning("IO exception happened when reading input file.");
		}
		return null;
	}

} // end FileMappingTableFromDAT
