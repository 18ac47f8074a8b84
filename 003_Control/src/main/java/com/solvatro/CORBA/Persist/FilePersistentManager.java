/*
 * Persistent state kept in a directory of files. The product that wrote the state is recorded in
 * its file ProductVersion.properties, with the keys description, version and buildDate.
 */
package com.solvatro.CORBA.Persist;

import com.solvatro.io.HqnFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Manager of the persistent state in one directory.
 */
public class FilePersistentManager {

   /**
    * Leaf name of the product version record in the state directory.
    */
   public static final String PRODUCT_VERSION_FILE = "ProductVersion.properties";

   private final HqnFile _dir;

   public FilePersistentManager(HqnFile dir) {
      _dir = dir;
   }

   /**
    * Reads the product version recorded with the state.
    * @return the version, or null if none is recorded.
    */
   public PersistentProductVersion readProductVersion() throws IOException {
      HqnFile file = new HqnFile(_dir, PRODUCT_VERSION_FILE);
      if (!file.isFile()) {
         return null;
      }
      Properties props = new Properties();
      InputStream in = new FileInputStream(file);
      try {
         props.load(in);
      } finally {
         in.close();
      }
      return new PersistentProductVersion(props.getProperty("description"),
                                          props.getProperty("version"),
                                          props.getProperty("buildDate"));
   }
}
