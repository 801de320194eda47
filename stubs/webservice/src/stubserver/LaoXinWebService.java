/*
 * Stand-in for the app's web service (the PHP methods under LaoXinApp.LAOXIN_WS_ENDPOINT that
 * LaoXinDBServiceTask.getRequestURL names, all but postLike and getMoreFBFriend): a JDK HTTP server
 * answering in the shapes LaoXinJSONParser reads. State lives in memory over the seed
 * stubserver/seed.json; it also serves stubserver/img, stubserver/page and users' profile images.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request goes through handle, which is synchronized, so requests are answered one at a time.
 * For a path ending in .php, the query and the form body are merged into one map, and the body
 * wins on a repeated name. The key parameter is dropped, vote is renamed voteUp, the call is
 * logged in requests, and answer replies with JSON, or with 404 for an unknown method. Other paths
 * serve profile images or bundled resources. Any exception becomes a 500 carrying its text. Tests
 * can read and change the state through the public fields and addNews.
 */
public class LaoXinWebService {

	public static class StubUser {
		public int userID;
		public String email;
		public String password;
		public String displayName;
		public String homeTown;
		public String createAt;
		public byte[] profileImage;
		public int imageVersion;
	}

	public static class StubComment {
		public int commentID;
		public int userID;
		public String commentDateTime;
		public String commentDetail;
	}

	public static class StubNews {
		public int newsID;
		public int category;
		public String newsTitle;
		public String newsDescription;
		public String publish;
		public String mainImageURL;
		public String mainImageURLLink;
		public String newsSource;
		public String reportBy;
		public String reportorImage;
		public int isBreakingNews;
		public int isChatEnable;
		public int isVoteEnable;
		public int newsViewCount;
		public int shareCount;
		public Set<Integer> voters = new LinkedHashSet<Integer>();
		public List<JSONObject> contents = new ArrayList<JSONObject>();
		public List<StubComment> comments = new ArrayList<StubComment>();
	}

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[][] INFO_PAGES = {{"about us", "page/aboutus.html"}, {"customer", "page/customer.html"},
			{"advertise", "page/advertise.html"}, {"career", "page/career.html"}, {"policy", "page/policy.html"}};

	/** "method decodedParams", e.g. "getNewsFeed pageNo=1&pageSize=10&categoryNo=0&userID=0"; "key" is left out. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final List<JSONObject> categories = new CopyOnWriteArrayList<JSONObject>();
	public final List<StubNews> news = new CopyOnWriteArrayList<StubNews>();
	public final Map<Integer, StubUser> users = new ConcurrentHashMap<Integer, StubUser>();
	public final Map<Integer, String> deviceTokens = new ConcurrentHashMap<Integer, String>();
	public final Map<Integer, Set<Integer>> subscriptions = new ConcurrentHashMap<Integer, Set<Integer>>();
	public final Map<Integer, List<Integer>> favourites = new ConcurrentHashMap<Integer, List<Integer>>();
	public final List<Map<String, String>> abuseReports = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> invites = new CopyOnWriteArrayList<Map<String, String>>();
	public volatile String categoryUpdateDate;

	private HttpServer server;
	private int nextCommentID = 1;

	public static LaoXinWebService start(int port) {
		try {
			LaoXinWebService service = new LaoXinWebService();
			service.load();
			service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			service.server.createContext("/", service::handle);
			service.server.start();
			return service;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String endpoint() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a news item published after all others and returns its id. */
	public synchronized int addNews(String title, int categoryID) {
		StubNews latest = sortedNews(0).get(0);
		StubNews n = new StubNews();
		n.newsID = news.stream().mapToInt(x -> x.newsID).max().getAsInt() + 1;
		n.category = categoryID;
		n.newsTitle = title;
		n.newsDescription = title;
		n.publish = LocalDateTime.parse(latest.publish, DATE).plusMinutes(1).format(DATE);
		n.mainImageURL = "img/news" + ((n.newsID - 1) % 6 + 1) + ".png";
		n.mainImageURLLink = "";
		n.newsSource = latest.newsSource;
		n.reportBy = latest.reportBy;
		n.reportorImage = latest.reportorImage;
		n.isChatEnable = 1;
		n.isVoteEnable = 1;
		n.contents.add(new JSONObject(Map.of("type", 3, "detail", title)));
		news.add(n);
		return n.newsID;
	}

	public static void main(String[] args) {
		LaoXinWebService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(service.endpoint());
	}

	private void load() throws Exception {
		InputStream in = LaoXinWebService.class.getResourceAsStream("/stubserver/seed.json");
		JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		categoryUpdateDate = seed.getString("categoryUpdateDate");
		JSONArray a = seed.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++)
			categories.add(a.getJSONObject(i));
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			StubUser u = new StubUser();
			u.userID = o.getInt("userID");
			u.email = o.getString("email");
			u.password = o.getString("password");
			u.displayName = o.getString("displayName");
			u.homeTown = o.getString("homeTown");
			u.createAt = o.getString("createAt");
			users.put(u.userID, u);
			subscriptions.put(u.userID, ConcurrentHashMap.newKeySet());
			favourites.put(u.userID, new CopyOnWriteArrayList<Integer>());
			for (int j = 0; j < o.getJSONArray("subscriptions").length(); j++)
				subscriptions.get(u.userID).add(o.getJSONArray("subscriptions").getInt(j));
			for (int j = 0; j < o.getJSONArray("favourites").length(); j++)
				favourites.get(u.userID).add(o.getJSONArray("favourites").getInt(j));
		}
		a = seed.getJSONArray("news");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			StubNews n = new StubNews();
			n.newsID = o.getInt("newsID");
			n.category = o.getInt("category");
			n.newsTitle = o.getString("title");
			n.newsDescription = o.getString("description");
			n.publish = o.getString("publish");
			n.mainImageURL = o.getString("image");
			n.mainImageURLLink = o.getString("link");
			n.newsSource = o.getString("source");
			n.reportBy = o.getString("reportBy");
			n.reportorImage = o.getString("reportorImage");
			n.isBreakingNews = o.getInt("breaking");
			n.isChatEnable = o.optInt("chatEnable", 1);
			n.isVoteEnable = o.optInt("voteEnable", 1);
			n.newsViewCount = o.getInt("views");
			n.shareCount = o.getInt("shares");
			for (int j = 0; j < o.getJSONArray("votes").length(); j++)
				n.voters.add(o.getJSONArray("votes").getInt(j));
			for (int j = 0; j < o.getJSONArray("contents").length(); j++)
				n.contents.add(o.getJSONArray("contents").getJSONObject(j));
			JSONArray c = o.getJSONArray("comments");
			for (int j = 0; j < c.length(); j++) {
				StubComment sc = new StubComment();
				sc.commentID = c.getJSONObject(j).getInt("commentID");
				sc.userID = c.getJSONObject(j).getInt("userID");
				sc.commentDateTime = c.getJSONObject(j).getString("commentDateTime");
				sc.commentDetail = c.getJSONObject(j).getString("commentDetail");
				n.comments.add(sc);
				nextCommentID = Math.max(nextCommentID, sc.commentID + 1);
			}
			news.add(n);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.endsWith(".php")) {
				Map<String, String> p = new LinkedHashMap<String, String>();
				parseForm(ex.getRequestURI().getRawQuery(), p);
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				p.remove("key");
				String method = path.substring(0, path.length() - 4);
				if (method.equals("vote"))
					method = "voteUp";
				StringBuilder log = new StringBuilder();
				for (Map.Entry<String, String> e : p.entrySet())
					log.append(log.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
				requests.add(method + " " + log);
				JSONObject answer = answer(method, p);
				if (answer == null)
					send(ex, 404, "text/plain", new byte[0]);
				else
					send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("profile/")) {
				StubUser u = users.get(Integer.parseInt(path.substring(8)));
				if (u != null && u.profileImage != null)
					send(ex, 200, u.profileImage[0] == (byte) 0x89 ? "image/png" : "image/jpeg", u.profileImage);
				else
					sendResource(ex, "img/profile_default.png");
			} else if (path.startsWith("img/") || path.startsWith("page/")) {
				sendResource(ex, path);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String method, Map<String, String> p) throws Exception {
		int userID = num(p, "userID", 0);
		StubUser user = users.get(userID);
		StubNews n = findNews(num(p, "newsID", 0));
		String result;
		switch (method) {
			case "getNewsFeed":
				return newsPage(sortedNews(num(p, "categoryNo", 0)), p, userID);
			case "getFavFeed": {
				List<StubNews> list = new ArrayList<StubNews>();
				if (favourites.containsKey(userID))
					for (int id : favourites.get(userID))
						list.add(findNews(id));
				return newsPage(list, p, userID);
			}
			case "getNewsDetail": {
				if (n == null)
					return obj("posts", arr(obj("result", "News not found")));
				n.newsViewCount++;
				JSONArray posts = arr(obj("mainNews", header(n, userID)));
				for (int i = 0; i < n.contents.size(); i++) {
					JSONObject c = n.contents.get(i);
					posts.put(obj("newsID", obj("newsID", n.newsID, "contentID", n.newsID * 100 + i + 1, "contentNo", i + 1,
							"contentType", c.getInt("type"), "contentDetail", enc(c.getString("detail")),
							"contentReference", absolute(c.optString("reference")))));
				}
				return obj("posts", posts);
			}
			case "register": {
				String email = p.getOrDefault("email", "");
				if (email.isEmpty() || p.getOrDefault("password", "").isEmpty())
					result = "Email and password are required";
				else if (findUser(email) != null)
					result = "This Email already registered";
				else {
					StubUser u = new StubUser();
					u.userID = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
					u.email = email;
					u.password = p.get("password");
					u.displayName = p.getOrDefault("displayName", "");
					u.homeTown = p.getOrDefault("homeTown", "");
					u.createAt = now();
					users.put(u.userID, u);
					subscriptions.put(u.userID, ConcurrentHashMap.newKeySet());
					favourites.put(u.userID, new CopyOnWriteArrayList<Integer>());
					result = "success";
				}
				return obj("posts", arr(obj("result", result)));
			}
			case "login": {
				StubUser u = findUser(p.getOrDefault("email", ""));
				if (u == null || !u.password.equals(p.get("password")))
					return obj("posts", arr(obj("result", "Invalid email or password")));
				return obj("posts", arr(obj("result", "success"), obj("userID", u.userID), obj("userEmail", u.email),
						obj("profileImage", profileURL(u)), obj("createAt", u.createAt),
						obj("userDisplayName", enc(u.displayName)), obj("userHomeTown", enc(u.homeTown))));
			}
			case "voteUp": {
				if (n == null || user == null)
					result = "Invalid news or user";
				else if (num(p, "result", 1) == 1 ? n.voters.add(userID) : n.voters.remove(userID))
					result = "success";
				else
					result = "Duplicate vote";
				String count = n == null ? "0" : String.valueOf(n.voters.size());
				return obj("post", arr(obj("result", result), obj("voteCount", obj("voteUpCount", count, "easyVoteUpCount", count))));
			}
			case "comment": {
				String detail = p.getOrDefault("commentDetail", "");
				if (n == null || user == null || detail.isEmpty())
					return obj("posts", arr(obj("posts", "Invalid news, user or comment")));
				StubComment c = new StubComment();
				c.commentID = nextCommentID++;
				c.userID = userID;
				c.commentDateTime = now();
				c.commentDetail = detail;
				n.comments.add(c);
				JSONArray posts = commentPage(n, p);
				JSONArray withStatus = arr(obj("posts", "success"));
				for (int i = 0; i < posts.length(); i++)
					withStatus.put(posts.get(i));
				return obj("posts", withStatus);
			}
			case "commentList":
				return obj("posts", n == null ? new JSONArray() : commentPage(n, p));
			case "saveProfileImage":
				if (user == null)
					return obj("posts", "User not found");
				try {
					user.profileImage = Base64.getMimeDecoder().decode(p.getOrDefault("FILE_mainPic", ""));
				} catch (IllegalArgumentException e) {
					return obj("posts", "Invalid image");
				}
				if (user.profileImage.length == 0)
					return obj("posts", "Invalid image");
				user.imageVersion++;
				return obj("posts", "success");
			case "emailCheck": {
				JSONObject posts = new JSONObject();
				for (String email : p.getOrDefault("email", "").split(","))
					if (!email.trim().isEmpty())
						posts.put(email.trim(), findUser(email.trim()) == null ? "This Email available" : "This Email already registered");
				return obj("posts", posts);
			}
			case "addDeviceToken": {
				String token = p.getOrDefault("deviceToken", "");
				if (token.isEmpty())
					return obj("post", arr(obj("result", "Device token required")));
				deviceTokens.put(userID, token);
				JSONArray urlList = new JSONArray();
				for (String[] page : INFO_PAGES)
					urlList.put(obj("url", obj("url", absolute(page[1]), "urlName", page[0])));
				return obj("post", arr(obj("result", "success"), obj("userID", userID), obj("deviceToken", token),
						obj("createAt", now()), obj("subscriptList", subscriptList(userID)),
						obj("leastUpdate", obj("updateDate", categoryUpdateDate)), obj("newsCount", news.size()),
						obj("urlList", urlList)));
			}
			case "favUpdate":
				if (n == null || user == null)
					return obj("posts", "Invalid news or user");
				favourites.get(userID).remove(Integer.valueOf(n.newsID));
				if (num(p, "favStatus", 1) != -1)
					favourites.get(userID).add(0, n.newsID);
				return obj("posts", "success");
			case "updateProfile": {
				JSONObject answer = new JSONObject();
				String[][] fields = {{"d", "updateDisplayName"}, {"h", "updateHometown"}, {"p", "updatePassword"}};
				for (String[] f : fields) {
					String value = p.get(f[0]);
					if (value == null)
						continue;
					if (user == null || value.isEmpty()) {
						answer.put(f[1], user == null ? "User not found" : "Empty value");
						continue;
					}
					if (f[0].equals("d"))
						user.displayName = URLDecoder.decode(value, "UTF-8");
					else if (f[0].equals("h"))
						user.homeTown = URLDecoder.decode(value, "UTF-8");
					else
						user.password = value;
					answer.put(f[1], "success");
				}
				return answer;
			}
			case "resetPass":
				return obj("posts", arr(obj("result", findUser(p.getOrDefault("email", "")) != null ? "success" : "Email not registered")));
			case "subscribeCategory": {
				int categoryID = num(p, "categoryID", 0);
				if (user == null || categories.stream().noneMatch(c -> c.optInt("categoryID") == categoryID))
					return obj("post", arr(obj("result", "Invalid category or user")));
				if (num(p, "result", 1) == 1)
					subscriptions.get(userID).add(categoryID);
				else
					subscriptions.get(userID).remove(categoryID);
				return obj("post", arr(obj("result", "success"), obj("subscriptList", subscriptList(userID))));
			}
			case "subscribeList":
				return obj("post", subscriptList(userID));
			case "abuse":
				abuseReports.add(new LinkedHashMap<String, String>(p));
				return obj("posts", arr(obj("result", "success")));
			case "getCategoryList": {
				JSONArray list = new JSONArray();
				for (JSONObject c : categories)
					list.put(obj("category", obj("categoryID", c.getInt("categoryID"), "categoryNameChinese", enc(c.getString("name")),
							"activeImageURL", absolute(c.getString("activeImage")), "inactiveImageURL", absolute(c.getString("inactiveImage")))));
				return obj("post", arr(obj("leastUpdate", obj("updateDate", categoryUpdateDate)), obj("categoryList", list)));
			}
			case "sendEmailInvite":
				if (p.getOrDefault("email", "").isEmpty())
					return obj("posts", arr(obj("result", "Email required")));
				invites.add(new LinkedHashMap<String, String>(p));
				return obj("posts", arr(obj("result", "success")));
			default:
				return null;
		}
	}

	private List<StubNews> sortedNews(int categoryID) {
		List<StubNews> list = new ArrayList<StubNews>();
		for (StubNews n : news)
			if (categoryID == 0 || n.category == categoryID)
				list.add(n);
		list.sort(Comparator.comparing((StubNews n) -> n.publish).thenComparingInt(n -> n.newsID).reversed());
		return list;
	}

	private JSONObject newsPage(List<StubNews> list, Map<String, String> p, int userID) throws JSONException {
		int size = num(p, "pageSize", 10);
		JSONArray posts = arr(obj("result", "success"));
		for (int i = (num(p, "pageNo", 1) - 1) * size; i >= 0 && i < list.size() && posts.length() <= size; i++)
			posts.put(obj("newsID", header(list.get(i), userID)));
		return obj("posts", posts);
	}

	private JSONObject header(StubNews n, int userID) throws JSONException {
		String votes = String.valueOf(n.voters.size());
		String comments = String.valueOf(n.comments.size());
		String views = String.valueOf(n.newsViewCount);
		return obj("newsID", n.newsID, "newsTitle", enc(n.newsTitle), "newsDescription", enc(n.newsDescription),
				"publish", n.publish, "isChatEnable", n.isChatEnable, "isVoteEnable", n.isVoteEnable,
				"isBreakingNews", n.isBreakingNews, "newsViewCount", views, "voteUpCount", votes, "voteDownCount", "0",
				"category", n.category, "voted", n.voters.contains(userID) ? 1 : 0, "commentCount", comments,
				"shareCount", n.shareCount, "mainImageURL", absolute(n.mainImageURL), "mainImageURLThumbnail", absolute(n.mainImageURL),
				"mainImageURLLink", n.mainImageURLLink, "mainContent", enc(n.newsDescription), "newsSource", enc(n.newsSource),
				"reportBy", enc(n.reportBy), "reportorImage", absolute(n.reportorImage),
				"publishEasyDate", enc(n.publish.substring(0, 16)), "easyNewsViewCount", views,
				"easyVoteUpCount", votes, "easyVoteDownCount", "0", "easyCommentCount", comments);
	}

	private JSONArray commentPage(StubNews n, Map<String, String> p) throws JSONException {
		List<StubComment> list = new ArrayList<StubComment>(n.comments);
		list.sort(Comparator.comparingInt((StubComment c) -> c.commentID).reversed());
		int size = num(p, "pageSize", 10);
		JSONArray posts = new JSONArray();
		for (int i = (num(p, "pageNo", 1) - 1) * size; i >= 0 && i < list.size() && posts.length() < size; i++) {
			StubComment c = list.get(i);
			StubUser u = users.get(c.userID);
			posts.put(obj("comment", obj("userID", c.userID, "commentID", c.commentID, "commentDateTime", enc(c.commentDateTime),
					"commentDetail", enc(c.commentDetail), "displayName", enc(u.displayName), "profileImage", profileURL(u),
					"homeTown", enc(u.homeTown))));
		}
		return posts;
	}

	private JSONObject subscriptList(int userID) throws JSONException {
		JSONObject list = new JSONObject();
		Set<Integer> subscribed = subscriptions.get(userID);
		for (JSONObject c : categories)
			list.put(String.valueOf(c.getInt("categoryID")), subscribed != null && subscribed.contains(c.getInt("categoryID")) ? 1 : 0);
		return list;
	}

	public StubNews findNews(int newsID) {
		for (StubNews n : news)
			if (n.newsID == newsID)
				return n;
		return null;
	}

	private StubUser findUser(String email) {
		for (StubUser u : users.values())
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	private String profileURL(StubUser u) {
		return endpoint() + "profile/" + u.userID + "?v=" + u.imageVersion;
	}

	private String absolute(String url) {
		return url.isEmpty() || url.startsWith("http") ? url : endpoint() + url;
	}

	private void sendResource(HttpExchange ex, String path) throws IOException {
		InputStream in = LaoXinWebService.class.getResourceAsStream("/stubserver/" + path);
		if (in == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] body = in.readAllBytes();
		in.close();
		send(ex, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static int num(Map<String, String> p, String name, int fallback) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static String now() {
		return LocalDateTime.now().format(DATE);
	}

	private static JSONObject obj(Object... nameValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < nameValues.length; i += 2)
			o.put((String) nameValues[i], nameValues[i + 1]);
		return o;
	}

	private static JSONArray arr(Object... items) {
		JSONArray a = new JSONArray();
		for (Object item : items)
			a.put(item);
		return a;
	}
}
