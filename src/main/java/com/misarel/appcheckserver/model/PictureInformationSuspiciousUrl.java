/*
 * Picture columns stored in its own table, t_picture_information_suspicious_url, adding nothing.
 */
package com.misarel.appcheckserver.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="t_picture_information_suspicious_url")
public class PictureInformationSuspiciousUrl extends Picture {
}
