/*
 * Veto exception that uses the rejected change event's property name as its message and keeps the
 * event.
 */
package com.common.dbsch.l.d.s.x;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

public class GenericCertificateIsLockedException 
  extends PropertyVetoException {

  public GenericCertificateIsLockedException(final PropertyChangeEvent ev) {
    super(ev.getPropertyName(), ev);
  }
}
