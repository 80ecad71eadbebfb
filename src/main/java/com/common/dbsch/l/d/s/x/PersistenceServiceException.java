/*
 * Checked wrapper exception that copies the cause's localized message and keeps the cause.
 */
package com.common.dbsch.l.d.s.x;

public class PersistenceServiceException 
  extends Exception {

  public PersistenceServiceException(final Throwable err) {
    super(err.getLocalizedMessage(), err);
  }
}
