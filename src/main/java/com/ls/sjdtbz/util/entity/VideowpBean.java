/*
 * Data holder for one video wallpaper, filled field by field by JsonMananger from same-named or
 * underscore keys. duration, favnum and user have only setters, yet they are still set and are
 * emitted by beanToJson, since it reads the fields directly.
 */
package com.ls.sjdtbz.util.entity;

/**
 * 视频壁纸（videowp 接口的一项；user 为其 JSON 文本，nickname 为 name）
 */
public class VideowpBean {

	private String id;
	private String tag;
	private String video;
	private String duration;
	/**
	 * Has no capital letters, so its underscore fallback key is the same and only favnum is looked
	 * up.
	 */
	private String favnum;
	private String category;
	private String img;
	private String user;
	private String viewVideo;
	private String nickname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setFavnum(String favnum) {
		this.favnum = favnum;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getViewVideo() {
		return viewVideo;
	}

	public void setViewVideo(String viewVideo) {
		this.viewVideo = viewVideo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
