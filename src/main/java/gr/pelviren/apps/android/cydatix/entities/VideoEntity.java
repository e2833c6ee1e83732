/*
 * Adds a video's title, URL, thumbnail path, caption and image name to the shared Entity fields.
 * It also keeps an image file and an image id. Getters and setters cover four of the text fields.
 */
package gr.pelviren.apps.android.cydatix.entities;

import java.io.File;

public class VideoEntity extends Entity {
	
	public String videoThumbPath, videoImageName, videoTitle, videoThumbCaption,videoUrl;
	public File videoImage;
	public int videoImageID;

	
	public VideoEntity (){
		super();
	}
	
	/**
	 * Sets the inherited id and the five text fields. videoImage stays null and videoImageID stays
	 * 0 until they are assigned directly.
	 */
	public VideoEntity (String id, String videoTitle, String videoUrl, String videoThumbPath, String videoThumbCaption, String videoImageName){
		this.id = id;
		this.videoTitle = videoTitle;
		this.videoUrl = videoUrl;
		this.videoThumbPath = videoThumbPath;
		this.videoThumbCaption = videoThumbCaption;
		this.videoImageName = videoImageName;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoThumbPath() {
		return videoThumbPath;
	}

	public void setVideoThumbPath(String videoThumbPath) {
		this.videoThumbPath = videoThumbPath;
	}

	public String getVideoThumbCaption() {
		return videoThumbCaption;
	}

	public void setVideoThumbCaption(String videoThumbCaption) {
		this.videoThumbCaption = videoThumbCaption;
	}

}
