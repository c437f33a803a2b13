/*
 * Serializable data holder for one picture wallpaper, so it can be put in a Bundle or Intent
 * extra. JsonMananger fills its fields directly by reflection, so fields with only a setter are
 * still populated and serialized.
 */
package com.ls.sjdtbz.util.entity;

import java.io.Serializable;

/**
 * 图片壁纸（vertical 接口的一项；cid 为其 JSON 数组文本）
 */
public class PicassoImageBean implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after compatible field changes; being static,
	 * JsonMananger skips it.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String img;
	private String thumb;
	private String views;
	private String ncos;
	private String rank;
	/**
	 * Filled from the key sourceType or, when that is absent, from source_type.
	 */
	private String sourceType;
	private String wp;
	private String favs;
	private String atime;
	private String cid;
	private String rule;
	private String preview;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public void setNcos(String ncos) {
		this.ncos = ncos;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setWp(String wp) {
		this.wp = wp;
	}

	public void setFavs(String favs) {
		this.favs = favs;
	}

	public void setAtime(String atime) {
		this.atime = atime;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}
}
