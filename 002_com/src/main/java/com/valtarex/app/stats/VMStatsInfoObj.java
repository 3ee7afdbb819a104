/*
 * Holds the display strings for one virtual media drive row: target drive, mapped file, read-only
 * status, duration and bytes read or written, plus the full mapped file path. VMStatsTableModel
 * reads these getters for columns 0 to 5, with the path going into the last, unnamed column that
 * the table shows as a tooltip over the mapped file column.
 */
package com.valtarex.app.stats;

public class VMStatsInfoObj
{

	private String strTargetDriveName;
	private String strMappedFile;
	private String strReadOnlyStatus;
	private String strDuration;
	private String strReadWriteBytes;
	private String strMappedFilePath;
	

	public String getTargetDriveName() {
		return strTargetDriveName;
	}
	public void setTargetDriveName(String strTargetDriveName) {
		this.strTargetDriveName = strTargetDriveName;
	}
	public String getMappedFile() {
		return strMappedFile;
	}
	public void setMappedFile(String strMappedFile) {
		this.strMappedFile = strMappedFile;
	}
	public String getReadOnlyStatus() {
		return strReadOnlyStatus;
	}
	public void setReadOnlyStatus(String strReadOnlyStatus) {
		this.strReadOnlyStatus = strReadOnlyStatus;
	}
	public String getDuration() {
		return strDuration;
	}
	public void setDuration(String strDuration) {
		this.strDuration = strDuration;
	}
	public String getReadWriteBytes() {
		return strReadWriteBytes;
	}
	public void setReadWriteBytes(String strReadWriteBytes) {
		this.strReadWriteBytes = strReadWriteBytes;
	}
	public String getMappedFilePath() {
		return strMappedFilePath;
	}
	public void setMappedFilePath(String strMappedFilePath) {
		this.strMappedFilePath = strMappedFilePath;
	}
	
}
