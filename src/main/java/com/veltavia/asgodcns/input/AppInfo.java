package com.veltavia.asgodcns.input;

import android.graphics.Bitmap;

/**
 * Mutable holder for one app listing: name, author, version, rating, texts, image URLs,
 * screenshots, and file data such as size, name, paths and checksum, plus progress, status and two
 * bitmaps. Every setter is protected, so only this package or subclasses can fill it. Only listing
 * getters such as name, description, icon, download URL and screenshots are public. String fields
 * start empty rather than null and numbers start at 0, while screenshots and both bitmaps start
 * null. Setters store references as given, so the screenshots array stays shared with the caller.
 */
public class AppInfo {
	private String name = "";
	private String author = "";
	private String version = "";
	private int rating = 0;
	private String description = "";
	private String summary = "";
	private String thumbnailUrl = "";
	private String downloadUrl = "";
	private String[] screenshots = null;
	private String releaseDate = "";
	private String action = "";

	private Bitmap icon = null;

	private String fileSize = "";
	private String filePath = "";
	private String fileName = "";
	private String localPath = "";
	private String checksum = "";
	private String notes = "";
	private String tag = "";
	private String genre = "";
	private String sourceUrl = "";
	private String coverUrl = "";
	private int progress = 0;
	
	private int status = 0; 
	private Bitmap cover = null;
	private String savePath = "";
	
	protected String getFilePath() {
		return filePath;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	
	protected void setRating(int rating) {
		this.rating = rating;
	}

	
	protected void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setScreenshots(String[] screenshots) {
		this.screenshots = screenshots;
	}

	protected String getFileName() {
		return fileName;
	}

	protected void setProgress(int progress) {
		this.progress = progress;
	}

	protected void setCover(Bitmap cover) {
		this.cover = cover;
	}

	protected void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	protected String getLocalPath() {
		return localPath;
	}

	protected void setStatus(int status) {
		this.status = status;
	}

	protected void setVersion(String version) {
		this.version = version;
	}

	protected String getChecksum() {
		return checksum;
	}

	protected void setFileName(String fileName) {
		this.fileName = fileName;
	}

	protected String getFileSize() {
		return fileSize;
	}

	protected void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	protected String getCoverUrl() {
		return coverUrl;
	}

	
	protected void setReleaseDate(String date) {
		this.releaseDate = date;
	}

	protected int getProgress() {
		return progress;
	}

	protected void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getAction() {
		return action;
	}

	protected int getStatus() {
		return status;
	}

	protected void setAuthor(String author) {
		this.author = author;
	}

	protected Bitmap getCover() {
		return cover;
	}

	
	protected void setDescription(String description) {
		this.description = description;
	}

	protected String getSavePath() {
		return savePath;
	}

	
	protected void setSummary(String summary) {
		this.summary = summary;
	}

	
	protected void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	protected void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	protected void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	protected void setAction(String action) {
		this.action = action;
	}

	protected void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	protected void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	protected void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String[] getScreenshots() {
		return screenshots;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getVersion() {
		return version;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public int getRating() {
		return rating;
	}

	public String getDescription() {
		return description;
	}

	public String getSummary() {
		return summary;
	}
}
