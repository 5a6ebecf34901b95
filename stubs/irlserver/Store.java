package irlserver;

import co.pridalor.irl.application.AppConstants;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server's memory: the people, invites, nominations and activities it was told about, the
 * catalogue a real backend would hold (stubs/irlserver/catalogue.json), the JSON shapes the app's
 * parsers read, and the Firebase nodes the app listens on.
 */
class Store {
    static final String SOON = "0000-00-00 00:00:00";

    static class User {
        int id;
        String phone, first = "", last = "", username = "", gender = "", picture = "", schoolType = "", isoCode = "US", birthday = "";
        Integer grade, schoolId;
        boolean signedUp, deleted, grantedNotifs, reviewPromptDone, twitterPromptDone;
        int invitesCreated, invitesJoined;
        /** Synced address book: phone to {first, last}. */
        Map<String, String[]> contacts = new LinkedHashMap<>();
        Set<Integer> friends = new LinkedHashSet<>(), requestsSent = new LinkedHashSet<>(), ignoredUsers = new HashSet<>();
        /** Nominations removed from the profile, and questions answered or skipped this round. */
        Set<Integer> removedNominations = new HashSet<>(), roundDone = new HashSet<>();
        Set<String> ignoredPhones = new HashSet<>();
    }

    /** One person's relation to an invite (the "pivot"). Status: invited, attending or next_time. */
    static class Member {
        int userId, visibility;
        String status = "invited", lastOpenedAt = "";
        Integer inviterId;
        boolean didTapInvite, didTapNextTime, optedOut, hidden;
        Map<String, Integer> badges = new LinkedHashMap<>();
    }

    static class Invite {
        int id, creatorId, type, recurringType, gradientId;
        String title, key, start, end, locationName, address;
        Integer suggestedInviteId;
        Double latitude, longitude;
        boolean startTimeSet, deleted;
        Map<Integer, Member> members = new LinkedHashMap<>();
        Map<String, JSONObject> metadata = new LinkedHashMap<>();
        Map<String, Poll> polls = new LinkedHashMap<>();
    }

    static class Poll {
        String title;
        int userId;
        Map<String, Option> options = new LinkedHashMap<>();
    }

    static class Option {
        String title;
        long timestamp;
        Set<Integer> votes = new LinkedHashSet<>();
    }

    /** One nomination of a user (the nominee) by a nominator. */
    static class Nominated {
        int id, nominationId, nominatorId, userId;
        boolean seen, requested, revealed;
    }

    static class Activity {
        int id, userId, objectId;
        Integer creatorId;
        String object, image, message, bolded, action, reason;
        long time;
        boolean seen, tapped;
    }

    final String root;
    final JSONObject catalogue;
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, Invite> invites = new LinkedHashMap<>();
    final List<Nominated> nominations = new ArrayList<>();
    final List<Activity> activities = new ArrayList<>();
    final Random random = new Random();
    private int nextUserId = 1000, nextInviteId = 1, nextPivotId = 1, nextActivityId = 1, nextKey = 1;

    Store(String root) throws Exception {
        this.root = root;
        catalogue = new JSONObject(new String(Files.readAllBytes(new File("stubs/irlserver/catalogue.json").toPath()), StandardCharsets.UTF_8));
        Media.makeFiles(this);
    }

    //region People
    static String phone(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "" : "+" + digits;
    }

    User byPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) return user;
        }
        return null;
    }

    /** The user with this phone, or a new placeholder (not signed up) named as given. */
    User userForPhone(String rawPhone, String first, String last) {
        String phone = phone(rawPhone);
        if (phone.isEmpty()) throw new IrlServer.ApiError("Invalid phone");
        User user = byPhone(phone);
        if (user == null) {
            user = new User();
            user.id = nextUserId;
            nextUserId += 7;
            user.phone = phone;
            user.first = first == null ? "" : first;
            user.last = last == null ? "" : last;
            users.put(user.id, user);
        }
        publishUser(user);
        return user;
    }

    User user(int id) {
        User user = users.get(id);
        if (user == null) throw new IrlServer.ApiError("User not found");
        return user;
    }

    String name(User user) {
        return user.last.isEmpty() ? user.first : user.first + " " + user.last.charAt(0) + ".";
    }

    List<User> requestsReceived(User user) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) {
            if (other.requestsSent.contains(user.id) && !user.friends.contains(other.id)) list.add(other);
        }
        return list;
    }

    List<User> friendsOf(User user) {
        List<User> list = new ArrayList<>();
        for (int id : user.friends) list.add(users.get(id));
        return list;
    }
    //endregion

    //region Dates and keys
    static String db(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String now() {
        return db(System.currentTimeMillis());
    }

    static long seconds() {
        return System.currentTimeMillis() / 1000;
    }

    /** A push-style key: never numeric, increasing. */
    String key() {
        return String.format("-Irl%06d%c", nextKey++, (char) ('a' + random.nextInt(26)));
    }

    int nextInviteId() {
        return nextInviteId++;
    }

    int nextPivotId() {
        return nextPivotId++;
    }

    /** Past means a set end date already gone by; "Soon" invites are never past. */
    static boolean isPast(Invite invite) {
        return !invite.end.equals(SOON) && invite.end.compareTo(now()) < 0;
    }
    //endregion

    //region Catalogue
    JSONArray list(String name) {
        JSONArray array = catalogue.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    JSONObject find(String name, int id) {
        JSONArray array = list(name);
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optInt("id") == id) return array.optJSONObject(i);
        }
        return null;
    }

    /** Suggested invites of every group, each once. */
    List<JSONObject> suggestedInvites() {
        Map<Integer, JSONObject> all = new LinkedHashMap<>();
        JSONArray groups = list("suggested_invite_groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray items = groups.optJSONObject(i).optJSONArray("suggested_invites");
            for (int j = 0; j < items.length(); j++) all.put(items.optJSONObject(j).optInt("id"), items.optJSONObject(j));
        }
        return new ArrayList<>(all.values());
    }

    JSONObject suggestedInvite(int id) {
        for (JSONObject suggestedInvite : suggestedInvites()) {
            if (suggestedInvite.optInt("id") == id) return suggestedInvite;
        }
        throw new IrlServer.ApiError("Suggested invite not found");
    }

    String copy(String key) {
        return catalogue.optJSONObject("copy").optString(key);
    }

    String file(String name) {
        return root + "files/" + name;
    }
    //endregion

    //region JSON shapes
    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    /**
     * Puts the value unless it is null, so optional keys are left out: Firebase drops nulls, and the
     * app's parsers stop at a missing key ("" stands for no date).
     */
    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            if (value instanceof Collection) value = new JSONArray((Collection) value);
            if (value != null) object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    JSONObject userJson(User user) {
        JSONObject json = obj("id", user.id, "birthday", user.birthday, "first", user.first, "last", user.last,
                "picture", user.picture, "image", file("avatar.png"), "profile_background", file("profile-background.png"),
                "signed_up", user.signedUp, "is_deleted", user.deleted, "phone", user.phone, "gender", user.gender,
                "username", user.username, "grade", user.grade);
        JSONObject school = user.schoolId == null ? null : find("schools", user.schoolId);
        if (school != null) {
            put(json, "school", obj("name", school.optString("name"), "state", school.optString("state"), "type", school.optString("type")));
        }
        return json;
    }

    JSONArray usersJson(Collection<User> list) {
        JSONArray array = new JSONArray();
        for (User user : list) array.put(userJson(user));
        return array;
    }

    JSONObject currentUserJson(User user) {
        return put(put(put(userJson(user), "granted_notifs", user.grantedNotifs), "school_type", user.schoolType), "iso_code", user.isoCode);
    }

    JSONObject gradientJson(int id) {
        String name = "gradient-" + id;
        return obj("id", id, "tile_background", file(name + "-tile.png"), "full_screen_background", file(name + "-full.png"),
                "invite_circle", file(name + "-circle.png"), "featured_invite_background", file(name + "-featured.png"));
    }

    JSONObject suggestedInviteJson(JSONObject suggestedInvite) {
        int id = suggestedInvite.optInt("id");
        return obj("id", id, "name", suggestedInvite.optString("name"), "priority", suggestedInvite.optInt("priority"),
                "filter", obj("image", file("suggested-invite-" + id + ".json"), "featured_image", file("suggested-invite-" + id + ".png")),
                "gradient", gradientJson(suggestedInvite.optInt("gradient_id")));
    }

    JSONObject inviteJson(Invite invite, int viewerId) {
        Member pivot = invite.members.containsKey(viewerId) ? invite.members.get(viewerId) : new Member();
        JSONArray invited = new JSONArray(), attending = new JSONArray();
        for (Member member : invite.members.values()) {
            if (member.status.equals("attending")) attending.put(userJson(users.get(member.userId)));
            if (member.status.equals("invited")) invited.put(userJson(users.get(member.userId)));
        }
        return obj("id", invite.id, "recurring_type", invite.recurringType, "start_date", invite.start, "date", invite.end,
                "pivot", obj("last_opened_at", pivot.lastOpenedAt, "did_tap_invite", pivot.didTapInvite,
                        "did_tap_next_time", pivot.didTapNextTime, "did_opt_out_of_recurring", pivot.optedOut,
                        "profile_visibility", pivot.visibility),
                "title", invite.title, "key", invite.key, "type", invite.type, "is_deleted", invite.deleted,
                "start_time_set", invite.startTimeSet, "is_default", false, "location_name", invite.locationName,
                "address", invite.address, "latitude", invite.latitude, "longitude", invite.longitude,
                "creator", userJson(users.get(invite.creatorId)),
                "inviter", pivot.inviterId == null ? null : userJson(users.get(pivot.inviterId)),
                "has_date_range", !invite.start.substring(0, 10).equals(invite.end.substring(0, 10)),
                "users_invited", invited, "users_attending", attending,
                "suggested_invite", invite.suggestedInviteId == null ? null : suggestedInviteJson(suggestedInvite(invite.suggestedInviteId)),
                "gradient", gradientJson(invite.gradientId));
    }

    JSONArray invitesJson(Collection<Invite> list, int viewerId) {
        JSONArray array = new JSONArray();
        for (Invite invite : list) array.put(inviteJson(invite, viewerId));
        return array;
    }

    JSONObject nominationQuestion(int id) {
        JSONObject question = find("nominations", id);
        if (question == null) throw new IrlServer.ApiError("Nomination not found");
        return question;
    }

    /** The N shape; with a viewer, also whether the viewer nominated this person for it too. */
    JSONObject nominationJson(Nominated nominated, Integer viewerId) {
        JSONObject question = nominationQuestion(nominated.nominationId);
        String title = question.optString("title");
        String by = nominated.revealed ? name(users.get(nominated.nominatorId)) : "A friend";
        JSONObject json = obj("id", nominated.nominationId, "image", file("nomination-" + nominated.nominationId + ".json"),
                "question", question.optString("question"), "title", title,
                "share_image", file("nomination-" + nominated.nominationId + ".png"), "gradient", gradientJson(question.optInt("gradient_id")),
                "pivot", obj("id", nominated.id, "nominator_id", nominated.nominatorId, "nomination_id", nominated.nominationId,
                        "user_id", nominated.userId, "seen", nominated.seen, "requested", nominated.requested,
                        "message", by + " nominated you for '" + title + "'", "bolded_string", title));
        if (viewerId != null) {
            boolean voted = false;
            for (Nominated other : nominations) {
                voted |= other.userId == nominated.userId && other.nominationId == nominated.nominationId && other.nominatorId == viewerId;
            }
            put(json, "current_user_has_voted", voted);
        }
        return json;
    }

    JSONArray nominationsJson(User nominee, Integer viewerId, boolean unseenOnly) {
        JSONArray array = new JSONArray();
        for (Nominated nominated : nominations) {
            if (nominated.userId == nominee.id && !(unseenOnly && nominated.seen)) array.put(nominationJson(nominated, viewerId));
        }
        return array;
    }

    JSONObject activityJson(Activity activity) {
        long age = seconds() - activity.time / 1000;
        String timeAgo = age < 60 ? "now" : age < 3600 ? age / 60 + "m" : age < 86400 ? age / 3600 + "h" : age < 604800 ? age / 86400 + "d" : age / 604800 + "w";
        return obj("id", activity.id, "object_id", activity.objectId, "image", activity.image, "updated_at", db(activity.time),
                "bolded_string", activity.bolded, "message", activity.message, "object", activity.object, "type", activity.object,
                "action", activity.action, "reason", activity.reason, "seen", activity.seen, "tapped", activity.tapped,
                "time_ago", timeAgo, "notif_creator", activity.creatorId == null ? null : userJson(users.get(activity.creatorId)));
    }

    /**
     * Adds the friend-suggestion block: requests received, then people the user may know (in their
     * contacts, having them in contacts, or sharing friends); "Friends" and "Contacts" are filled by
     * the app from its own data.
     */
    JSONObject addFriendSuggestions(JSONObject data, User user) {
        JSONArray requests = new JSONArray(), mayKnow = new JSONArray();
        List<User> received = requestsReceived(user);
        for (User other : received) requests.put(userJson(other));
        for (User other : users.values()) {
            if (!other.signedUp || other.deleted || other.id == user.id || user.friends.contains(other.id) || received.contains(other)
                    || user.requestsSent.contains(other.id) || user.ignoredUsers.contains(other.id)) continue;
            int mutual = 0;
            for (int id : other.friends) mutual += user.friends.contains(id) ? 1 : 0;
            String reason = user.contacts.containsKey(other.phone) ? "In your contacts"
                    : other.contacts.containsKey(user.phone) ? "Has you in contacts"
                    : mutual > 0 ? mutual + (mutual == 1 ? " mutual friend" : " mutual friends") : null;
            if (reason != null) mayKnow.put(put(userJson(other), "suggested_reason", reason));
        }
        put(data, "friend_suggestion_sections_order", new JSONArray(List.of("Friend Requests", "People You May Know", "Friends", "Contacts")));
        return put(data, "friend_suggestion_sections", obj(
                "Friend Requests", obj("users", requests, "settings", obj("button_copy", "Accept", "button_copy_success", "Friends")),
                "People You May Know", obj("users", mayKnow, "settings", obj("button_copy", "Add", "button_copy_success", "Requested"))));
    }
    //endregion

    //region Activity and Firebase
    /** Records an activity for the user and bumps their missed count in Firebase. */
    Activity activity(User user, String object, int objectId, String reason, String action, User creator, String message, String bolded, String image) {
        Activity activity = new Activity();
        activity.id = nextActivityId++;
        activity.userId = user.id;
        activity.object = object;
        activity.objectId = objectId;
        activity.reason = reason;
        activity.action = action;
        activity.creatorId = creator == null ? null : creator.id;
        activity.message = message;
        activity.bolded = bolded;
        activity.image = image;
        activity.time = System.currentTimeMillis();
        activities.add(activity);
        long missed = 0;
        for (Activity each : activities) missed += each.userId == user.id && !each.seen ? 1 : 0;
        firebase("notifications/" + user.id + "/missed", missed);
        return activity;
    }

    void publishUser(User user) {
        firebase("users/" + user.id, userJson(user));
    }

    /** Writes the invite's public lists, metadata and polls, and each member's own view and badges. */
    void publish(Invite invite) {
        String base = "invites/" + invite.id + "/";
        Map<String, JSONObject> lists = new LinkedHashMap<>();
        for (String status : List.of("attending", "invited", "next_time")) lists.put(status, new JSONObject());
        for (Member member : invite.members.values()) {
            publishUser(users.get(member.userId));
            put(lists.get(member.status), Integer.toString(member.userId), true);
        }
        for (String status : lists.keySet()) firebase(base + "public/" + status, lists.get(status));
        firebase(base + "public/metadata", new JSONObject(invite.metadata));
        JSONObject polls = new JSONObject();
        for (String pollKey : invite.polls.keySet()) {
            Poll poll = invite.polls.get(pollKey);
            JSONObject options = new JSONObject();
            for (String optionKey : poll.options.keySet()) {
                Option option = poll.options.get(optionKey);
                JSONObject votes = new JSONObject();
                for (int voter : option.votes) put(votes, Integer.toString(voter), true);
                put(options, optionKey, obj("title", option.title, "timestamp", option.timestamp, "votes", votes.length() > 0 ? votes : null));
            }
            put(polls, pollKey, obj("title", poll.title, "user_id", poll.userId, "options", options));
        }
        firebase(base + "public/polls", polls);
        for (Member member : invite.members.values()) {
            JSONObject badges = new JSONObject();
            for (String type : member.badges.keySet()) put(badges, type, obj("value", member.badges.get(type)));
            firebase(base + "private/" + member.userId + "/info", inviteJson(invite, member.userId));
            firebase(base + "private/" + member.userId + "/badges", badges);
        }
    }

    void firebase(String path, Object value) {
        FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl + path).setValue(toFirebase(value));
    }

    /** JSON to the plain values Firebase stores: maps, lists, strings, booleans, longs and doubles. */
    static Object toFirebase(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = toFirebase(((JSONObject) value).opt(key));
                if (child != null) map.put(key, child);
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toFirebase(((JSONArray) value).opt(i)));
            return list;
        }
        return value instanceof Integer ? (Object) ((Integer) value).longValue() : value;
    }
    //endregion
}
