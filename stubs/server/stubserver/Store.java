/*
 * Part of the stand-in for the app's web service, which cannot be had here (see ReplacementServer).
 * This file holds the data and the rules; the HTTP side lives in ReplacementServer.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The replacement server's state: users, sessions, posts with their images or video, votes, advisor
 * links and requests, reports, recorded pushes and positions, and the rules every call runs on them.
 * A refused call throws Refusal with the code and message the answer carries. Every public method is
 * synchronized, so tests may seed and read it while the server answers calls.
 */
public class Store {

	/** The nine switches of a user's settings, in the order the app sends them. */
	public static final String[] SETTINGS = { "showProfileInPublicSearch", "showMyLiveLocation",
			"sentAdviceAlert", "votesColletedTimeUp", "friendsUploadNewPost", "facebook", "twitter",
			"pinterest", "instagram" };

	/** Advisors within this distance of a position are "near" it. */
	public static final double NEARBY_KM = 50;

	/** The server's own advertisement: a page and its image, both written into the files folder. */
	public static final String AD_PAGE = "ad.html";
	public static final String AD_IMAGE = "ad.png";

	/** A refused call: the code and message of the answer. */
	public static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** An account. avatar is a file name in the files folder, or a full URL (Facebook picture). */
	public static class User {
		public int id;
		public String name, email, password, countryCode, phone, avatar, fbID;
		public String deviceToken, deviceType;
		public boolean premium, facebook;
		public Map<String, String> settings = new LinkedHashMap<String, String>();
		/** Last recorded position, null until the user sends one. */
		public Double latitude, longitude;
	}

	/** An uploaded image of a post; ids are unique over all posts, as a vote names only its image. */
	public static class Image {
		public int id;
		public String file;
	}

	/** A post: one or two images, or a video with its image; votes are taken from start for votingTime seconds. */
	public static class Post {
		public int id, userID;
		public String caption, location, video;
		public List<Image> images = new ArrayList<Image>();
		public long votingTime, start;
		public boolean confirmed;
		public String chose = "", confirmImageID = "0";
	}

	/** A vote ("1" yes, "0" no) on one image of a post. */
	public static class Vote {
		public int id, postID, userID;
		public String voteType, imageID, message;
		public long time;
	}

	/** userID asks advisorUserID to advise them; accepted once answered, active while userID keeps it on. */
	public static class AdvisorLink {
		public int id, userID, advisorUserID;
		public boolean accepted, active;
	}

	/** A report on a user or post. */
	public static class Report {
		public int reporterID, userID, postID;
		public String message;
		public long time;
	}

	/** A push that would go to a device; here it is only recorded. */
	public static class Push {
		public int toUserID;
		public String deviceToken, type, message, id, hasVideo;
		public long time;
	}

	private final File mFilesDir;
	private final List<User> mUsers = new ArrayList<User>();
	private final Map<String, Integer> mSessions = new HashMap<String, Integer>();
	private final List<Post> mPosts = new ArrayList<Post>();
	private final List<Vote> mVotes = new ArrayList<Vote>();
	private final List<AdvisorLink> mLinks = new ArrayList<AdvisorLink>();
	private final List<Report> mReports = new ArrayList<Report>();
	private final List<Push> mPushes = new ArrayList<Push>();
	private final List<String> mPasswordResets = new ArrayList<String>();
	private int mNextUser = 1, mNextPost = 1, mNextImage = 1, mNextVote = 1, mNextLink = 1, mNextFile = 1;

	/** Keeps uploads in filesDir and writes the advertisement's page and image there. */
	public Store(File filesDir) throws IOException {
		mFilesDir = filesDir;
		mFilesDir.mkdirs();
		write(new File(mFilesDir, AD_IMAGE), png(120, 40, 0xE0, 0x40, 0x60));
		write(new File(mFilesDir, AD_PAGE), ("<html><body><h1>Advertisement</h1>"
				+ "<img src=\"" + AD_IMAGE + "\"></body></html>").getBytes("UTF-8"));
	}

	public File getFilesDir() {
		return mFilesDir;
	}

	/** Stores an uploaded file under a new name (keeping its extension) and answers that name. */
	public synchronized String saveFile(String originalName, byte[] data) throws IOException {
		String ext = "";
		int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
		if (dot >= 0) {
			ext = originalName.substring(dot).replaceAll("[^A-Za-z0-9.]", "").toLowerCase(Locale.US);
		}
		String name = "f" + (mNextFile++) + ext;
		write(new File(mFilesDir, name), data);
		return name;
	}

	// ---- users and sessions

	/** Registers a user; 400 when name, e-mail or password is empty, 409 when the e-mail is taken. */
	public synchronized User createUser(String name, String email, String countryCode, String phone,
			String password, String avatar) {
		if (isEmpty(name) || isEmpty(email) || isEmpty(password)) {
			throw new Refusal(400, "Name, e-mail and password are required");
		}
		return addUser(name, email, countryCode, phone, password, avatar, null);
	}

	/** Registers a Facebook user by its Facebook id; 400 without an id, 409 when the e-mail is taken. */
	public synchronized User createFacebookUser(String name, String email, String fbID, String avatarUrl) {
		if (isEmpty(fbID) || isEmpty(email)) {
			throw new Refusal(400, "Facebook id and e-mail are required");
		}
		if (userByFacebook(fbID) != null) {
			throw new Refusal(409, "This Facebook account is already registered");
		}
		return addUser(name, email, "", "", "", avatarUrl, fbID);
	}

	private User addUser(String name, String email, String countryCode, String phone, String password,
			String avatar, String fbID) {
		if (userByEmail(email) != null) {
			throw new Refusal(409, "This e-mail address is already registered");
		}
		User u = new User();
		u.id = mNextUser++;
		u.name = text(name);
		u.email = email.trim();
		u.countryCode = text(countryCode);
		u.phone = text(phone);
		u.password = text(password);
		u.avatar = text(avatar);
		u.fbID = fbID;
		u.facebook = fbID != null;
		for (String key : SETTINGS) {
			// The sharing networks start off; the rest start on.
			boolean network = key.equals("facebook") || key.equals("twitter") || key.equals("pinterest")
					|| key.equals("instagram");
			u.settings.put(key, network ? "0" : "1");
		}
		mUsers.add(u);
		return u;
	}

	/** Signs in by e-mail (or user name) and password; 401 when nothing matches. */
	public synchronized User login(String username, String password) {
		String name = text(username);
		for (User u : mUsers) {
			if ((u.email.equalsIgnoreCase(name) || u.name.equalsIgnoreCase(name)) && !u.facebook
					&& u.password.equals(text(password))) {
				return u;
			}
		}
		throw new Refusal(401, "Wrong e-mail or password");
	}

	/** Signs in a Facebook user; 403 when no user has that Facebook id yet. */
	public synchronized User loginFacebook(String fbID) {
		User u = isEmpty(fbID) ? null : userByFacebook(fbID);
		if (u == null) {
			throw new Refusal(403, "No account for this Facebook user yet");
		}
		return u;
	}

	/** Keeps the device a user signed in from, where its pushes would go. */
	public synchronized void setDevice(User u, String deviceToken, String deviceType) {
		u.deviceToken = deviceToken;
		u.deviceType = deviceType;
	}

	/** Opens a session for the user and answers its token (the session cookie's value). */
	public synchronized String openSession(int userID) {
		user(userID);
		String token = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(token, userID);
		return token;
	}

	/** The user of a session token, or null. */
	public synchronized User userForSession(String token) {
		Integer id = token == null ? null : mSessions.get(token);
		return id == null ? null : findUser(id);
	}

	/** A password reset for a registered address is recorded (a mail cannot be sent here); else 400. */
	public synchronized void forgotPassword(String email) {
		if (isEmpty(email) || userByEmail(email) == null) {
			throw new Refusal(400, "No account uses this e-mail address");
		}
		mPasswordResets.add(email.trim());
	}

	/** The user with this id; 404 when there is none. */
	public synchronized User user(int id) {
		User u = findUser(id);
		if (u == null) {
			throw new Refusal(404, "No such user");
		}
		return u;
	}

	public synchronized User userByEmail(String email) {
		for (User u : mUsers) {
			if (u.email.equalsIgnoreCase(text(email).trim())) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByFacebook(String fbID) {
		for (User u : mUsers) {
			if (fbID.equals(u.fbID)) {
				return u;
			}
		}
		return null;
	}

	/** Changes a profile; an empty password keeps the old one, a null avatar keeps the old picture; 409 when another user has the e-mail. */
	public synchronized void updateProfile(User u, String name, String email, String phone, String countryCode,
			String password, String avatar) {
		if (isEmpty(name) || isEmpty(email)) {
			throw new Refusal(400, "Name and e-mail are required");
		}
		User other = userByEmail(email);
		if (other != null && other != u) {
			throw new Refusal(409, "This e-mail address is already registered");
		}
		u.name = name.trim();
		u.email = email.trim();
		u.phone = text(phone);
		u.countryCode = text(countryCode);
		if (!isEmpty(password)) {
			u.password = password;
		}
		if (avatar != null) {
			u.avatar = avatar;
		}
	}

	public synchronized void upgrade(User u) {
		u.premium = true;
	}

	/** Stores the switches given ("0"/"1"); keys not given keep their value. */
	public synchronized void updateSettings(User u, Map<String, String> values) {
		for (String key : SETTINGS) {
			String value = values.get(key);
			if (value != null) {
				if (!value.equals("0") && !value.equals("1")) {
					throw new Refusal(400, key + " must be 0 or 1");
				}
				u.settings.put(key, value);
			}
		}
	}

	/** Keeps a report on a user's post; 404 when the user or post is unknown. */
	public synchronized Report reportUser(User reporter, int userID, int postID, String message) {
		user(userID);
		post(postID);
		Report r = new Report();
		r.reporterID = reporter.id;
		r.userID = userID;
		r.postID = postID;
		r.message = text(message);
		r.time = System.currentTimeMillis();
		mReports.add(r);
		return r;
	}

	/** Records the user's position. */
	public synchronized void setPosition(User u, double latitude, double longitude) {
		u.latitude = latitude;
		u.longitude = longitude;
	}

	/** The place text shown for a user: the last recorded position, empty when none or not shown. */
	public synchronized String location(User u) {
		if (u.latitude == null || !"1".equals(u.settings.get("showMyLiveLocation"))) {
			return "";
		}
		return String.format(Locale.US, "%.4f, %.4f", u.latitude, u.longitude);
	}

	// ---- figures

	/** Votes the user has given. */
	public synchronized int helpCount(int userID) {
		int n = 0;
		for (Vote v : mVotes) {
			if (v.userID == userID) {
				n++;
			}
		}
		return n;
	}

	public synchronized int totalPost(int userID) {
		return postsOf(userID).size();
	}

	/** Confirmed posts whose choice was chose ("1" bought, "0" not). */
	public synchronized int decisions(int userID, String chose) {
		int n = 0;
		for (Post p : mPosts) {
			if (p.userID == userID && p.confirmed && p.chose.equals(chose)) {
				n++;
			}
		}
		return n;
	}

	/** People this user advises (accepted links). */
	public synchronized int advisingPeople(int userID) {
		int n = 0;
		for (AdvisorLink l : mLinks) {
			if (l.advisorUserID == userID && l.accepted) {
				n++;
			}
		}
		return n;
	}

	// ---- posts

	/** Creates a post from one or two images, or a video and its image; records a push to each active advisor. */
	public synchronized Post createPost(User u, String caption, long votingTime, List<String> imageFiles,
			String videoFile) {
		if (imageFiles.isEmpty() || imageFiles.size() > 2 || (videoFile != null && imageFiles.size() != 1)) {
			throw new Refusal(400, "A post needs one or two images, or a video and its image");
		}
		if (votingTime <= 0) {
			throw new Refusal(400, "votingTime must be a number of seconds");
		}
		Post p = new Post();
		p.id = mNextPost++;
		p.userID = u.id;
		p.caption = text(caption);
		p.location = location(u);
		p.video = videoFile;
		for (String file : imageFiles) {
			Image i = new Image();
			i.id = mNextImage++;
			i.file = file;
			p.images.add(i);
		}
		p.votingTime = votingTime;
		p.start = System.currentTimeMillis();
		mPosts.add(p);
		for (User advisor : activeAdvisors(u.id)) {
			push(advisor, "NewPostReceived", u.name + " is waiting for your verdict", String.valueOf(p.id),
					p.video != null ? "1" : "0");
		}
		return p;
	}

	/** The post with this id; 404 when there is none. */
	public synchronized Post post(int id) {
		for (Post p : mPosts) {
			if (p.id == id) {
				return p;
			}
		}
		throw new Refusal(404, "No such post");
	}

	/** The post the caller owns; 404 when there is none, 400 when it is someone else's. */
	public synchronized Post ownPost(User u, int postID) {
		Post p = post(postID);
		if (p.userID != u.id) {
			throw new Refusal(400, "This post is not yours");
		}
		return p;
	}

	/** True while the post still collects votes. */
	public synchronized boolean isOpen(Post p) {
		return System.currentTimeMillis() < p.start + p.votingTime * 1000;
	}

	/** Whole seconds until voting ends, 0 once it has. */
	public synchronized long remainingTime(Post p) {
		long left = p.start + p.votingTime * 1000 - System.currentTimeMillis();
		return left > 0 ? (left + 999) / 1000 : 0;
	}

	/** A user's posts, newest first. */
	public synchronized List<Post> postsOf(int userID) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : mPosts) {
			if (p.userID == userID) {
				list.add(p);
			}
		}
		return newestFirst(list);
	}

	/** Posts waiting for the caller's verdict: of users the caller actively advises, still open, not yet voted by the caller. */
	public synchronized List<Post> feed(User u) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : mPosts) {
			if (isOpen(p) && voteOf(p.id, u.id) == null && isActiveLink(p.userID, u.id)) {
				list.add(p);
			}
		}
		return newestFirst(list);
	}

	/** Posts of the people who advise the caller. */
	public synchronized List<Post> advisorsPosts(User u) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : mPosts) {
			for (AdvisorLink l : mLinks) {
				if (l.userID == u.id && l.accepted && l.advisorUserID == p.userID) {
					list.add(p);
					break;
				}
			}
		}
		return newestFirst(list);
	}

	/** The caller's posts whose voting has ended with votes and whose choice is not confirmed yet. */
	public synchronized int verdictCount(User u) {
		int n = 0;
		for (Post p : mPosts) {
			if (p.userID == u.id && !isOpen(p) && !p.confirmed && votesOf(p.id).size() > 0) {
				n++;
			}
		}
		return n;
	}

	/** The post's votes in the order given. */
	public synchronized List<Vote> votesOf(int postID) {
		List<Vote> list = new ArrayList<Vote>();
		for (Vote v : mVotes) {
			if (v.postID == postID) {
				list.add(v);
			}
		}
		return list;
	}

	public synchronized Vote voteOf(int postID, int userID) {
		for (Vote v : mVotes) {
			if (v.postID == postID && v.userID == userID) {
				return v;
			}
		}
		return null;
	}

	/** Votes on the post that holds imageID; 404 for an unknown image, 707 when the vote is refused. */
	public synchronized Vote vote(User u, String voteType, String imageID, String message) {
		if (!"1".equals(voteType) && !"0".equals(voteType)) {
			throw new Refusal(400, "voteType must be 1 or 0");
		}
		Post p = postOfImage(imageID);
		if (p.userID == u.id) {
			throw new Refusal(707, "You cannot vote on your own post");
		}
		if (voteOf(p.id, u.id) != null) {
			throw new Refusal(707, "You have already voted on this post");
		}
		if (!isOpen(p)) {
			throw new Refusal(707, "Voting on this post has closed");
		}
		Vote v = new Vote();
		v.id = mNextVote++;
		v.postID = p.id;
		v.userID = u.id;
		v.voteType = voteType;
		v.imageID = imageID.trim();
		v.message = text(message);
		v.time = System.currentTimeMillis();
		mVotes.add(v);
		return v;
	}

	private Post postOfImage(String imageID) {
		for (Post p : mPosts) {
			for (Image i : p.images) {
				if (String.valueOf(i.id).equals(text(imageID).trim())) {
					return p;
				}
			}
		}
		throw new Refusal(404, "No post has this image");
	}

	/** The owner confirms the choice: chose "1" bought / "0" not, imageID one of the post's images or "0". */
	public synchronized void confirmChoice(User u, int postID, String chose, String imageID) {
		Post p = ownPost(u, postID);
		if (!"1".equals(chose) && !"0".equals(chose)) {
			throw new Refusal(400, "chose must be 1 or 0");
		}
		String image = isEmpty(imageID) ? "0" : imageID.trim();
		boolean known = image.equals("0");
		for (Image i : p.images) {
			known |= String.valueOf(i.id).equals(image);
		}
		if (!known) {
			throw new Refusal(400, "This image is not part of the post");
		}
		p.confirmed = true;
		p.chose = chose;
		p.confirmImageID = image;
	}

	/** The owner starts voting again for votingTime seconds from now. */
	public synchronized void restartVoting(User u, int postID, long votingTime) {
		Post p = ownPost(u, postID);
		if (votingTime <= 0) {
			throw new Refusal(400, "votingTime must be a number of seconds");
		}
		p.votingTime = votingTime;
		p.start = System.currentTimeMillis();
	}

	/** The owner deletes a post with its votes. */
	public synchronized void deletePost(User u, int postID) {
		Post p = ownPost(u, postID);
		mPosts.remove(p);
		for (Vote v : votesOf(p.id)) {
			mVotes.remove(v);
		}
	}

	/** Records the message as a push to each active advisor; 400 when the caller has none. */
	public synchronized List<Push> alertAdvisors(User u, String message) {
		List<User> advisors = activeAdvisors(u.id);
		if (advisors.isEmpty()) {
			throw new Refusal(400, "You have no active advisor to send this message to");
		}
		List<Push> sent = new ArrayList<Push>();
		for (User advisor : advisors) {
			sent.add(push(advisor, "SendMessageToAdvisor", text(message), String.valueOf(u.id), "0"));
		}
		return sent;
	}

	// ---- advisors

	/** A link from userID to advisorUserID: a request (recorded as a push to the advisor) or, accepted, an active advisor. */
	public synchronized AdvisorLink addAdvisorLink(int userID, int advisorUserID, boolean accepted) {
		User u = user(userID);
		User advisor = user(advisorUserID);
		if (userID == advisorUserID) {
			throw new Refusal(400, "You cannot be your own advisor");
		}
		for (AdvisorLink l : mLinks) {
			if (l.userID == userID && l.advisorUserID == advisorUserID) {
				return l;
			}
		}
		AdvisorLink l = new AdvisorLink();
		l.id = mNextLink++;
		l.userID = userID;
		l.advisorUserID = advisorUserID;
		l.accepted = accepted;
		l.active = accepted;
		mLinks.add(l);
		if (!accepted) {
			push(advisor, "addAdvisor", u.name + " asks you to be an advisor", String.valueOf(l.id), "0");
		}
		return l;
	}

	/** Sends a request to each user id; 400 when none is given. */
	public synchronized List<AdvisorLink> addAdvisors(User u, List<Integer> advisorUserIDs) {
		if (advisorUserIDs.isEmpty()) {
			throw new Refusal(400, "Choose at least one person");
		}
		List<AdvisorLink> links = new ArrayList<AdvisorLink>();
		for (int id : advisorUserIDs) {
			links.add(addAdvisorLink(u.id, id, false));
		}
		return links;
	}

	/** People advising the caller: accepted links from the caller. */
	public synchronized List<AdvisorLink> advisorsOf(User u) {
		List<AdvisorLink> list = new ArrayList<AdvisorLink>();
		for (AdvisorLink l : mLinks) {
			if (l.userID == u.id && l.accepted) {
				list.add(l);
			}
		}
		return list;
	}

	/** Requests waiting for the caller's answer. */
	public synchronized List<AdvisorLink> pendingRequests(User u) {
		List<AdvisorLink> list = new ArrayList<AdvisorLink>();
		for (AdvisorLink l : mLinks) {
			if (l.advisorUserID == u.id && !l.accepted) {
				list.add(l);
			}
		}
		return list;
	}

	/** The link with this id that the caller is part of; 404 otherwise. */
	public synchronized AdvisorLink link(User u, int linkID) {
		for (AdvisorLink l : mLinks) {
			if (l.id == linkID && (l.userID == u.id || l.advisorUserID == u.id)) {
				return l;
			}
		}
		throw new Refusal(404, "No such advisor");
	}

	/** The caller switches one of their advisors on ("1") or off ("0"); an advisor switched off gets no posts. */
	public synchronized void changeAdvisorStatus(User u, int linkID, String status) {
		AdvisorLink l = link(u, linkID);
		if (l.userID != u.id || !l.accepted) {
			throw new Refusal(404, "No such advisor");
		}
		if (!"1".equals(status) && !"0".equals(status)) {
			throw new Refusal(400, "status must be 1 or 0");
		}
		l.active = status.equals("1");
	}

	/** The asked user accepts ("accept") or rejects ("reject") a request. */
	public synchronized void respondToRequest(User u, int linkID, String action) {
		AdvisorLink l = link(u, linkID);
		if (l.advisorUserID != u.id || l.accepted) {
			throw new Refusal(404, "No such request");
		}
		if ("accept".equals(action)) {
			l.accepted = true;
			l.active = true;
		} else if ("reject".equals(action)) {
			mLinks.remove(l);
		} else {
			throw new Refusal(400, "action must be accept or reject");
		}
	}

	/** Either side ends a link. */
	public synchronized void deleteAdvisor(User u, int linkID) {
		mLinks.remove(link(u, linkID));
	}

	/** Advisors of userID who get their posts. */
	public synchronized List<User> activeAdvisors(int userID) {
		List<User> list = new ArrayList<User>();
		for (AdvisorLink l : mLinks) {
			if (l.userID == userID && l.accepted && l.active) {
				list.add(user(l.advisorUserID));
			}
		}
		return list;
	}

	private boolean isActiveLink(int userID, int advisorUserID) {
		for (AdvisorLink l : mLinks) {
			if (l.userID == userID && l.advisorUserID == advisorUserID && l.accepted && l.active) {
				return true;
			}
		}
		return false;
	}

	/** Records the caller's position and answers their advisors within NEARBY_KM of it who show their location, nearest first. */
	public synchronized List<AdvisorLink> nearbyAdvisors(User u, double latitude, double longitude) {
		setPosition(u, latitude, longitude);
		List<AdvisorLink> list = new ArrayList<AdvisorLink>();
		final Map<AdvisorLink, Double> distances = new HashMap<AdvisorLink, Double>();
		for (AdvisorLink l : advisorsOf(u)) {
			User a = user(l.advisorUserID);
			if (a.latitude != null && "1".equals(a.settings.get("showMyLiveLocation"))) {
				double km = distanceKm(latitude, longitude, a.latitude, a.longitude);
				if (km <= NEARBY_KM) {
					list.add(l);
					distances.put(l, km);
				}
			}
		}
		Collections.sort(list, new Comparator<AdvisorLink>() {
			@Override
			public int compare(AdvisorLink a, AdvisorLink b) {
				return Double.compare(distances.get(a), distances.get(b));
			}
		});
		return list;
	}

	/** Great-circle distance (haversine) in kilometres. */
	public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Other users whose name or e-mail holds the keyword and who show in public search; 400 without a keyword. */
	public synchronized List<User> search(User u, String keyword) {
		if (isEmpty(keyword)) {
			throw new Refusal(400, "Enter a name or e-mail to search for");
		}
		String k = keyword.trim().toLowerCase(Locale.US);
		List<User> list = new ArrayList<User>();
		for (User other : mUsers) {
			if (other != u && "1".equals(other.settings.get("showProfileInPublicSearch"))
					&& (other.name.toLowerCase(Locale.US).contains(k) || other.email.toLowerCase(Locale.US).contains(k))) {
				list.add(other);
			}
		}
		return list;
	}

	/** Other users whose phone number is among the given numbers (compared by digits, with or without country code). */
	public synchronized List<User> usersByPhone(User u, List<String> numbers) {
		List<User> list = new ArrayList<User>();
		for (User other : mUsers) {
			String phone = digits(other.phone);
			if (other == u || phone.length() == 0) {
				continue;
			}
			for (String number : numbers) {
				String n = digits(number);
				if (n.equals(phone) || n.equals(digits(other.countryCode) + phone) || n.replaceFirst("^0+", "").equals(phone)) {
					list.add(other);
					break;
				}
			}
		}
		return list;
	}

	/** Other users with one of the given Facebook ids. */
	public synchronized List<User> usersByFacebook(User u, List<String> fbIDs) {
		List<User> list = new ArrayList<User>();
		for (User other : mUsers) {
			if (other != u && other.fbID != null && fbIDs.contains(other.fbID)) {
				list.add(other);
			}
		}
		return list;
	}

	// ---- recorded state

	public synchronized List<User> getUsers() {
		return new ArrayList<User>(mUsers);
	}

	public synchronized List<Post> getPosts() {
		return new ArrayList<Post>(mPosts);
	}

	public synchronized List<Vote> getVotes() {
		return new ArrayList<Vote>(mVotes);
	}

	public synchronized List<AdvisorLink> getAdvisorLinks() {
		return new ArrayList<AdvisorLink>(mLinks);
	}

	public synchronized List<Report> getReports() {
		return new ArrayList<Report>(mReports);
	}

	public synchronized List<Push> getPushes() {
		return new ArrayList<Push>(mPushes);
	}

	/** E-mail addresses a password reset was asked for. */
	public synchronized List<String> getPasswordResets() {
		return new ArrayList<String>(mPasswordResets);
	}

	// ---- helpers

	private Push push(User to, String type, String message, String id, String hasVideo) {
		Push p = new Push();
		p.toUserID = to.id;
		p.deviceToken = to.deviceToken;
		p.type = type;
		p.message = message;
		p.id = id;
		p.hasVideo = hasVideo;
		p.time = System.currentTimeMillis();
		mPushes.add(p);
		return p;
	}

	private User findUser(int id) {
		for (User u : mUsers) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private static List<Post> newestFirst(List<Post> list) {
		Collections.sort(list, new Comparator<Post>() {
			@Override
			public int compare(Post a, Post b) {
				return b.id - a.id;
			}
		});
		return list;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static String digits(String s) {
		return text(s).replaceAll("[^0-9]", "");
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** A plain PNG of one colour, width x height, written byte by byte (no image library needed). */
	static byte[] png(int width, int height, int r, int g, int b) throws IOException {
		byte[] raw = new byte[height * (1 + width * 3)];
		int i = 0;
		for (int y = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) r;
				raw[i++] = (byte) g;
				raw[i++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteBuffer header = ByteBuffer.allocate(13);
		header.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", header.array());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
