/*
 * Runs a license check from a properties path and ends the JVM if setup or verification throws.
 */
package com.common.dbsch.l.v;

public  class v {
    public static void  vl() {

        VerifyLicense jCheck = new VerifyLicense();
        try {
            jCheck.setParam("/com/common/dbsch/v.properties");
            jCheck.verify();

        } catch (Exception e) {
            System.exit(0);
        }
    }
}
