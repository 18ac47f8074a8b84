/*
 * Carries a LayoutServerRoot reference as an out or inout parameter, with _read, _write and _type
 * all delegating to LayoutServerRootHelper so that holder and helper marshal identically.
 */
package com.solvatro.DPP.SOAR.LayoutServer;

public final class LayoutServerRootHolder
  implements org.omg.CORBA.portable.Streamable
{
  public LayoutServerRoot value;

  public LayoutServerRootHolder ()
  {
    value = null;
  }

  public LayoutServerRootHolder (LayoutServerRoot value)
  {
    this.value = value;
  }

  public void _read(org.omg.CORBA.portable.InputStream input)
  {
    value = LayoutServerRootHelper.read (input);
  }

  public void _write(org.omg.CORBA.portable.OutputStream output)
  {
    LayoutServerRootHelper.write (output, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return LayoutServerRootHelper.type ();
  }

}
