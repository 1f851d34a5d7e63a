/*
 * Plain holder for one public startMode string, with no behavior.
 */
package com.welvivan.app.backup;

public class BackupChannelData {
	public String startMode;
}
