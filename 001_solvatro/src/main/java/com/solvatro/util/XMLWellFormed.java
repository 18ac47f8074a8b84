/*
 * Checks that every .xml file in each directory argument parses. A JAXP DocumentBuilder is built
 * entirely by reflection, each file goes to its parse(File) method, and the result is printed per
 * file. Any parse failure or non-directory argument makes the process exit with status 1 once all
 * arguments are processed.
 */
package com.solvatro.util;

import com.solvatro.io.HqnFile;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** This class tests for well-formed-edness.
 */

public final class XMLWellFormed {
	public static void main(String[] args) throws Exception {
		Class factoryClass = StandardUtils.loadClass(
			"javax.xml.parsers.DocumentBuilderFactory");
		Object factory = factoryClass.getMethod(
				"newInstance", StandardUtils.NO_CLASSES
			).invoke(null, StandardUtils.NO_OBJECTS);
		// keep the parser from loading external entities and DTDs
		Method setFeature = factoryClass.getMethod(
				"setFeature", new Class[] { String.class, boolean.class });
		String[] features = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// Each feature is turned off separately. A factory that rejects one raises
		// InvocationTargetException, which is skipped so the other features still apply.
		for(int fi = 0; fi < features.length; fi++) {
			try {
				setFeature.invoke(factory, new Object[] { features[fi], Boolean.FALSE });
			} catch(InvocationTargetException unsupported) {
				// the factory does not know this feature
			}
		}
		Object builder = factoryClass.getMethod(
				"newDocumentBuilder", StandardUtils.NO_CLASSES
			).invoke(factory, StandardUtils.NO_OBJECTS);
		Method parse = StandardUtils.loadClass("javax.xml.parsers.DocumentBuilder").getMethod(
				"parse", new Class[] { fileClass == null ?
						(fileClass = classForName("java.io.File")) :
						fileClass }
			);
		boolean ok = true;
		for(int argi = 0; argi < args.length; argi++) {
			HqnFile hf = new HqnFile(args[argi]);
			if(hf.isDirectory()) {
				HqnFile[] hfa = hf.listHqnFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							boolean accept = false;
							// Compares the text after the last dot, ignoring case: "a.XML" passes,
							// while "xml" and "a." do not.
							int dot = name.lastIndexOf('.');
							if(-1 != dot) {
				        		if("xml".equalsIgnoreCase(name.substring(dot+1))) {
				        			accept = true;
				        		}
							}
							return accept;
						}
					});
				for(int i = 0; i < hfa.length; i++) {
			    	System.out.print("...Checking: "+hfa[i].getPath());
			    	try {
			    		parse.invoke(builder, new Object[] { hfa[i] });
			    		System.out.println(" ... is well-formed");
			    	} catch(InvocationTargetException ite) {
			    		System.out.println(" ... is NOT well-formed");
			    		System.out.println("...... "+ite.getCause().getMessage());
			    		ok = false;
			    	}
				}
			} else {
				System.err.println("XMLWellFormed invocation ERROR. Not a directory: "+args[argi]);
				ok = false;
			}
		}
		if(!ok) {
			System.exit(1);
		}
	}

	static Class fileClass;

	static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    } catch (ClassNotFoundException ex) {
	        throw new NoClassDefFoundError(ex.getMessage());
	    }
	}
}
