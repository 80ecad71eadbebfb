/*
 * Package-private constants for a UTF-8 charset name and a 10240-byte default buffer size.
 */
package com.common.dbsch.l.d.s.x;

interface XMLConstants {

  String XML_CHARSET = "UTF-8";

  int DEFAULT_BUFSIZE = 10240;

}
