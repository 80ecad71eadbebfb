/*
 * Checked security exception type with no state beyond GeneralSecurityException.
 */
package com.common.dbsch.l.d.s.x;

import java.security.GeneralSecurityException;

public class GenericCertificateIntegrityException 
  extends GeneralSecurityException {

}
