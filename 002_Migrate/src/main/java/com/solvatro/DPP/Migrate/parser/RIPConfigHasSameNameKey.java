/*
 * Predicate matching RIPConfig objects whose values for one or more name keys equal those of a
 * reference RIPConfig. The constructor accepts a String key or an HQNvector of keys and records
 * the reference's values, which evaluate then compares against.
 */
package com.solvatro.DPP.Migrate.parser;

import com.solvatro.lang.Predicate;
import com.solvatro.util.HQNvector;

public class RIPConfigHasSameNameKey implements Predicate {

	HQNvector nameKeys = null;
	HQNvector nameValues = null;
	
	public RIPConfigHasSameNameKey(RIPConfig object, Object nameKey)
	{
		if(nameKey instanceof HQNvector ) {
			nameKeys = (HQNvector) nameKey;
			nameValues = new HQNvector(nameKeys.size() );
		} else if (nameKey instanceof String) {
			nameKeys = new HQNvector(1);
			nameKeys.addElement(nameKey);
			nameValues = new HQNvector(1);
		}
		for(int i = 0; i < nameKeys.size(); i++) {
			nameValues.addElement((String) object.get((String) nameKeys.elementAt(i) )); 
		}
	}
	public boolean evaluate(Object object)
	{
		for (int i = 0; i < nameKeys.size(); i++) {
			String name = (String) ((RIPConfig) object).get
				((String) nameKeys.elementAt(i));

			// A missing value in the candidate never matches, even when the reference also lacks
			// that key.
			if((name == null) ||
				(!name.equals((String) nameValues.elementAt(i)))) {
					return(false);
			}
		}
		return(true);
	}
}
