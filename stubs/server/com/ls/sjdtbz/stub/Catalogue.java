// Stand-in for the app's servers (content services and backend), for tests and local runs:
// the content catalogue (images, videos, categories, VIP tiers, pay ways), generated
// deterministically from the words in stubs/data/standin/catalogue.txt.
package com.ls.sjdtbz.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;

final class Catalogue {
	static final int IMAGES_PER_CATEGORY = 400;
	static final int VIDEOS = 5000;
	static final int HORIZONTAL = 400;
	static final int VIP_VIDEOS = 24;
	private static final long T0 = 1700000000L;

	/** One image or video: index-derived fields, hash-derived counters. */
	static final class Item {
		final int index;
		final String id, cat;
		final long atime;
		final int views, favs, rank, duration;
		String name = "", tag = "";

		Item(String kind, int index, String cat, long step) {
			this.index = index;
			this.cat = cat;
			long h = crc(kind + index);
			this.id = id(kind, index);
			this.atime = T0 - index * step;
			this.views = (int) (h % 50000);
			this.favs = (int) ((h >>> 8) % 5000);
			this.rank = (int) ((h >>> 16) % 1000);
			this.duration = 8 + (int) (h % 23);
		}
	}

	final List<String[]> imgCats = new ArrayList<>(), vidCats = new ArrayList<>(), specs = new ArrayList<>(), pays = new ArrayList<>();
	String[] vipCat;
	final List<Item> images = new ArrayList<>(), videos = new ArrayList<>();
	final List<Item> videosFeatured, videosHot;

	Catalogue() throws IOException {
		List<String> first = new ArrayList<>(), second = new ArrayList<>();
		try (InputStream in = Catalogue.class.getResourceAsStream("/standin/catalogue.txt")) {
			if (in == null) throw new IOException("standin/catalogue.txt not on the classpath (stubs/data)");
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null; ) {
				String[] f = line.trim().split("\\s+");
				if (f[0].isEmpty() || f[0].startsWith("#")) continue;
				String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
				switch (f[0]) {
					case "imgcat": imgCats.add(rest); break;
					case "vidcat": vidCats.add(rest); break;
					case "vipcat": vipCat = rest; break;
					case "first": first.addAll(List.of(rest)); break;
					case "second": second.addAll(List.of(rest)); break;
					case "spec": specs.add(rest); break;
					case "pay": pays.add(rest); break;
					default: throw new IOException("catalogue.txt: unknown line " + line);
				}
			}
		}
		int n = IMAGES_PER_CATEGORY * imgCats.size();
		for (int i = 0; i < n; i++) {
			images.add(new Item("img", i, imgCats.get(i % imgCats.size())[0], 3600));
		}
		for (int i = 0; i < VIDEOS; i++) {
			String[] c = vidCats.get(i % vidCats.size());
			Item v = new Item("vid", i, c[0], 600);
			v.name = first.get(i % first.size()) + second.get((i / first.size()) % second.size());
			v.tag = c[2];
			videos.add(v);
		}
		videosFeatured = sorted(videos, Comparator.comparingInt((Item v) -> -v.rank));
		videosHot = sorted(videos, Comparator.comparingInt((Item v) -> -v.favs));
	}

	private static List<Item> sorted(List<Item> list, Comparator<Item> order) {
		List<Item> copy = new ArrayList<>(list);
		copy.sort(order.thenComparingInt(v -> v.index));
		return copy;
	}

	/** Items of category cid (all when null), newest first or by favourites for "hot". */
	List<Item> filter(List<Item> all, String cid, String order) {
		List<Item> out = new ArrayList<>();
		for (Item it : all) {
			if (cid == null || cid.equals(it.cat)) out.add(it);
		}
		return "hot".equals(order) ? sorted(out, Comparator.comparingInt((Item v) -> -v.favs)) : out;
	}

	List<Item> search(String key) {
		List<Item> out = new ArrayList<>();
		for (Item v : videos) {
			if (v.name.contains(key) || v.tag.contains(key)) out.add(v);
		}
		return out;
	}

	static <T> List<T> page(List<T> list, int skip, int limit) {
		int from = Math.min(Math.max(skip, 0), list.size());
		return list.subList(from, Math.min(list.size(), from + Math.max(limit, 0)));
	}

	static String img(String base, String id) {
		return base + "/files/img/" + id + ".png";
	}

	static String video(String base, String id) {
		return base + "/files/video/" + id + ".mp4";
	}

	Json imageJson(Item it, String base) {
		String url = img(base, it.id);
		return Json.obj("views", it.views, "ncos", it.rank % 50, "rank", it.rank, "source_type", "vertical",
				"wp", url, "favs", it.favs, "atime", it.atime, "id", it.id, "thumb", url, "img", url,
				"cid", List.of(it.cat), "rule", "", "preview", url);
	}

	Json videoJson(Item v, String base) {
		String url = video(base, v.id);
		Json user = Json.obj("id", id("usr", v.index % 97), "name", "用户" + (1000 + v.index % 97),
				"avatar", img(base, id("usr", v.index % 97)));
		return Json.obj("tag", v.tag, "video", url, "duration", v.duration, "favnum", v.favs, "category", v.cat,
				"img", img(base, v.id), "user", user, "id", v.id, "view_video", url, "name", v.name);
	}

	Json imageCategoryJson(String[] c, String base) {
		String cover = img(base, id("imgcat", imgCats.indexOf(c)));
		return Json.obj("count", IMAGES_PER_CATEGORY, "ename", c[2], "rname", c[1], "cover_temp", cover,
				"name", c[1], "cover", cover, "rank", imgCats.size() - imgCats.indexOf(c), "icover", cover,
				"atime", T0, "type", 1, "id", c[0], "picasso_cover", cover);
	}

	Json videoCategoryJson(String[] c, String base) {
		String cover = img(base, id("vidcat", c[0].hashCode()));
		return Json.obj("name", c[1], "img", cover, "clickurl", "", "cover", cover, "type", 1, "id", c[0]);
	}

	static long crc(String s) {
		CRC32 c = new CRC32();
		c.update(s.getBytes(StandardCharsets.UTF_8));
		return c.getValue();
	}

	/** A 24-hex id: a hash of kind+index, then the index, so ids are stable and unique. */
	static String id(String kind, int index) {
		return String.format("%08x%016x", crc(kind + index), index & 0xffffffffL);
	}
}
