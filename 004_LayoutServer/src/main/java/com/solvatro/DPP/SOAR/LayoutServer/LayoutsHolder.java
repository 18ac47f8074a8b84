/*
 * Holds a Layout[] for out and inout parameters, delegating _read, _write and _type to
 * LayoutsHelper; _read replaces the array rather than filling the old one.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public final class LayoutsHolder
  implements org.omg.CORBA.portable.Streamable
{
  public Layout value[];

  public LayoutsHolder ()
  {
    value = null;
  }

  public LayoutsHolder (Layout[] value)
  {
    this.value = value;
  }

  public void _read(org.omg.CORBA.portable.InputStream input)
  {
    value = LayoutsHelper.read (input);
  }

  public void _write(org.omg.CORBA.portable.OutputStream output)
  {
    LayoutsHelper.write (output, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return LayoutsHelper.type ();
  }

}
