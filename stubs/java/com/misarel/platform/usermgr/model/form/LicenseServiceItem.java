/*
 * Stand-in for the sign-in and user platform's licence item (not available here). Nothing reads it.
 */
package com.misarel.platform.usermgr.model.form;

public class LicenseServiceItem {
}
