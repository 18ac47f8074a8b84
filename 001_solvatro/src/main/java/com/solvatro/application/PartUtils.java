/*
 * Works out every part an application needs from the parts it was given, in an order where each
 * part comes after all the parts it depends on. A dependency cycle is rejected.
 */
package com.solvatro.application;

import com.solvatro.util.CircularArrayList;
import com.solvatro.util.ClosedHashSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** PartUtils.java: static helpers for Parts.
 * @see Part
 */
public final class PartUtils {
  private PartUtils() {
  }

  /** dependencyClosure: the given parts and, recursively, their dependencies,
   * each once, dependencies before dependents.
   * @param parts the parts to start; may be empty.
   * @return the closure in start-up order.
   * @throws IllegalArgumentException if the dependencies form a cycle.
   */
  public static Collection dependencyClosure(Collection parts) {
    List closure = new CircularArrayList();
    Set visiting = new ClosedHashSet();
    for (Iterator i = parts.iterator(); i.hasNext();) {
      addWithDependencies((Part) i.next(), closure, visiting);
    }
    return closure;
  }

  /**
   * Depth first: a part goes into the closure after its dependencies. A part met again while its
   * own dependencies are still being added closes a cycle.
   */
  private static void addWithDependencies(Part part, List closure, Set visiting) {
    if (closure.contains(part)) return;
    if (!visiting.add(part)) {
      throw new IllegalArgumentException("Dependency cycle through part " + part.getName());
    }
    for (Iterator i = part.getDependencies().iterator(); i.hasNext();) {
      addWithDependencies((Part) i.next(), closure, visiting);
    }
    visiting.remove(part);
    closure.add(part);
  }
}
