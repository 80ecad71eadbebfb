/*
 * Unchecked illegal-state exception type with no members of its own.
 */
package com.common.dbsch.l.d.s.x;

public class GenericCertificateNotLockedException 
  extends java.lang.IllegalStateException {
}
