/*
 * Holds the three values of the `VerticalPosition` enumeration as singletons, one per ordinal 0 to
 * 2. `from_int` maps an ordinal back to its singleton, and `readResolve` keeps that mapping after
 * Java deserialization so the values can be compared with `==`.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

import java.io.ObjectStreamException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

//############################################################################
//                               ENUMERATIONS
//############################################################################

//
// VerticalPosition
//

final public class VerticalPosition implements IDLEntity {
  private int __value;
  /**
   * `__size` and `__array` must be declared before the constants, because each constructor call
   * stores itself in `__array`; moved below, the array would still be null and class
   * initialisation would fail.
   */
  private static int __size = 3;
  private static VerticalPosition[] __array = new VerticalPosition [__size];

  public static final int _VP_Top_1 = 0;
  public static final VerticalPosition VP_Top_1 = new VerticalPosition(_VP_Top_1);
  public static final int _VP_Center_1 = 1;
  public static final VerticalPosition VP_Center_1 = new VerticalPosition(_VP_Center_1);
  public static final int _VP_Bottom_1 = 2;
  public static final VerticalPosition VP_Bottom_1 = new VerticalPosition(_VP_Bottom_1);

  public int value () {
    return __value;
  }

  /**
   * For example, 1 returns `VP_Center_1`, while -1 or 3 raises the out-of-bounds exception that
   * becomes `BAD_PARAM`.
   */
  public static VerticalPosition from_int (int value) {
    try {
      return __array[value];
    } catch (IndexOutOfBoundsException e) {
      throw new BAD_PARAM();
    }
  }

  private VerticalPosition (int value) {
    __value = value;
    __array[__value] = this;
  }

  /**
   * Replaces a deserialized copy with the existing singleton of the same ordinal, so no second
   * `VP_Top_1` ever exists.
   */
  public Object readResolve() throws ObjectStreamException {
    return from_int(value());
  }

}
