/*
 * The product that wrote a persistent state: its description, version and build date, as
 * FilePersistentManager reads them from the state directory.
 */
package com.solvatro.CORBA.Persist;

/**
 * Product version recorded with a persistent state.
 */
public final class PersistentProductVersion {

   private final String _productDescription;
   private final String _productVersion;
   private final String _buildDate;

   public PersistentProductVersion(String productDescription, String productVersion, String buildDate) {
      _productDescription = productDescription;
      _productVersion = productVersion;
      _buildDate = buildDate;
   }

   public String getProductDescription() {
      return _productDescription;
   }

   public String getProductVersion() {
      return _productVersion;
   }

   public String getBuildDate() {
      return _buildDate;
   }
}
