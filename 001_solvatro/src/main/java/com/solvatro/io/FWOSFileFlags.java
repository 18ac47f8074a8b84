/*
 * Says which parts of a file a copy through FWOSFileOperations takes. HqnFile only ever asks for
 * the default, which is the data and the attributes.
 */
package com.solvatro.io;

/**
 * Copy flags for HqnFile.copy and HqnFile.copyTree; a new instance means the
 * default: copy the data and the attributes.
 */
public class FWOSFileFlags {
}
