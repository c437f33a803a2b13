/*
 * Data holder for one video category with id, name, cover and type strings, filled by JsonMananger
 * from the same-named keys; each field has a getter and a setter.
 */
package com.ls.sjdtbz.util.entity;

/**
 * 视频分类
 */
public class VideoCategoryBean {

	private String id;
	private String name;
	private String cover;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
