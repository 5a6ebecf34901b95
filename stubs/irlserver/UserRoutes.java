/*
 * Registers handlers on an IrlServer for the sign-in, profile, friend, contact, school, feed and
 * activity routes; each handler reads a Request, reads or changes the shared Store, and returns a
 * JSONObject or throws ApiError. Sign-in runs in order: auth stores a five-digit code under the
 * phone and "sends" it through sms, which only adds a line to store.log and prints it. verify then
 * checks and removes that code and maps a new UUID token to the user id. Later routes act on
 * r.user. A friend request stays in requestsSent until the other user adds back, which makes both
 * friends.
 */
package irlserver;

import irlserver.IrlServer.ApiError;
import irlserver.IrlServer.Request;
import irlserver.Store.Invite;
import irlserver.Store.Member;
import irlserver.Store.User;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import static irlserver.Store.obj;
import static irlserver.Store.put;

/**
 * Stand-in server's sign-in, profile, friends, contacts, schools, home, explore and activity routes.
 */
class UserRoutes {
    private final Store store;

    UserRoutes(Store store) {
        this.store = store;
    }

    void register(IrlServer server) {
        server.route("POST", "user/auth", true, this::auth);
        server.route("GET", "user/resend-code/*", true, this::resendCode);
        server.route("POST", "user/verify", true, this::verify);
        server.route("POST", "user/signup", false, this::signup);
        server.route("POST", "user/update", false, this::update);
        server.route("POST", "user/register-notifications", false, this::registerNotifications);
        server.route("GET", "user/init-data/*", false, this::initData);
        server.route("GET", "user/fetch/*", false, r -> obj("user", store.userJson(store.user(r.arg(0)))));
        server.route("POST", "user/search", false, this::search);
        server.route("POST", "user/add-friend", false, this::addFriend);
        server.route("POST", "user/ignore-friend", false, r -> ignore(r.user.ignoredUsers.add(r.integer("user_id"))));
        server.route("POST", "contact/ignore", false, r -> ignore(r.user.ignoredPhones.add(Store.phone(r.required("phone")))));
        server.route("POST", "contacts/sync", false, this::syncContacts);
        server.route("POST", "user/search-schools", false, this::searchSchools);
        server.route("GET", "user/local-schools/*/*", false, this::localSchools);
        server.route("GET", "user/home", false, this::home);
        server.route("GET", "user/explore", false, this::explore);
        server.route("GET", "suggested_invite/fetch/*", false,
                r -> obj("suggested_invite", store.suggestedInviteJson(store.suggestedInvite(r.arg(0)))));
        server.route("GET", "activities", false, this::activities);
        server.route("GET", "user/profile", false, this::ownProfile);
        server.route("GET", "user/profile/*", false, this::profile);
        server.route("GET", "user/friend-groups", false, this::friendGroups);
        server.route("POST", "user/logout", false, r -> ignore(store.tokens.remove(r.token)));
        server.route("POST", "user/delete-account", false, this::deleteAccount);
        server.route("POST", "user/track-review-journey", false, r -> ignore(r.user.reviewPromptDone = true));
        server.route("POST", "user/track-twitter-journey", false, r -> ignore(r.user.twitterPromptDone = true));
    }

    private static JSONObject ignore(Object result) {
        return new JSONObject();
    }

    /** What a real server hands to its SMS service. */
    private void sms(String phone, String text) {
        String line = "SMS to " + phone + ": " + text;
        store.log.add(line);
        System.out.println("irlserver " + line);
    }

    //region Sign-in
    private JSONObject auth(Request r) {
        User user = store.userForPhone(r.required("phone"), null, null);
        if (user.deleted) {
            user.deleted = false;
            user.signedUp = false;
        }
        if (r.str("iso_code") != null) user.isoCode = r.str("iso_code");
        sendCode(user, String.format("%05d", store.random.nextInt(100000)));
        return obj("action", user.signedUp ? "login" : "signup");
    }

    private JSONObject resendCode(Request r) {
        User user = store.byPhone(Store.phone(r.args.get(0)));
        if (user == null) throw new ApiError("Unknown phone number");
        String code = store.codes.get(user.phone);
        sendCode(user, code != null ? code : String.format("%05d", store.random.nextInt(100000)));
        return new JSONObject();
    }

    private void sendCode(User user, String code) {
        store.codes.put(user.phone, code);
        sms(user.phone, "Your irl code is " + code);
    }

    private JSONObject verify(Request r) {
        String phone = Store.phone(r.required("phone"));
        String code = store.codes.get(phone);
        if (code == null || !code.equals(r.required("code").replaceAll("[^0-9]", ""))) throw new ApiError("That code is not right");
        store.codes.remove(phone);
        User user = store.byPhone(phone);
        String token = UUID.randomUUID().toString();
        store.tokens.put(token, user.id);
        return obj("user", store.currentUserJson(user), "token", token);
    }

    private JSONObject signup(Request r) {
        User user = r.user;
        setNames(user, r.required("first"), r.str("last"), r.required("username"));
        user.signedUp = true;
        store.publishUser(user);
        return obj("user", store.currentUserJson(user));
    }

    private void setNames(User user, String first, String last, String username) {
        username = username.trim().replaceFirst("^@", "");
        for (User other : store.users.values()) {
            if (other != user && other.signedUp && other.username.equalsIgnoreCase(username)) throw new ApiError("That username is taken");
        }
        user.first = first.trim();
        user.last = last == null ? "" : last.trim();
        user.username = username;
    }

    private JSONObject update(Request r) {
        User user = r.user;
        if (r.str("first") != null || r.str("username") != null) {
            setNames(user, r.str("first") != null ? r.required("first") : user.first, r.str("last") != null ? r.str("last") : user.last,
                    r.str("username") != null ? r.required("username") : user.username);
        }
        if (r.str("birthday") != null) {
            String[] parts = r.str("birthday").split("-");
            if (parts.length != 3) throw new ApiError("Invalid birthday");
            user.birthday = String.format("%04d-%02d-%02d", Request.number(parts[0], "birthday"), Request.number(parts[1], "birthday"),
                    Request.number(parts[2], "birthday"));
        }
        if (r.str("gender") != null) {
            if (!List.of("m", "f", "o").contains(r.str("gender"))) throw new ApiError("Invalid gender");
            user.gender = r.str("gender");
        }
        if (r.str("school_type") != null) {
            if (!List.of("m", "h", "c", "o").contains(r.str("school_type"))) throw new ApiError("Invalid school type");
            user.schoolType = r.str("school_type");
            user.grade = null;
        }
        if (r.str("grade") != null) {
            int grade = r.integer("grade");
            if (grade < 5 || grade > 16) throw new ApiError("Invalid grade");
            user.grade = grade;
        }
        if (r.str("school_id") != null) {
            if (store.find("schools", r.integer("school_id")) == null) throw new ApiError("School not found");
            user.schoolId = r.integer("school_id");
        }
        if (r.flag("shown_review_prompt")) user.reviewPromptDone = true;
        if (r.params.get("picture") instanceof byte[]) {
            String name = "picture-" + user.id + store.key() + ".jpg";
            store.files.put(name, (byte[]) r.params.get("picture"));
            user.picture = store.file(name);
        }
        store.publishUser(user);
        JSONObject data = obj("user", store.currentUserJson(user));
        if (r.str("birthday") != null) {
            boolean adult = Period.between(LocalDate.parse(user.birthday), LocalDate.now(ZoneOffset.UTC)).getYears() >= 18;
            put(put(data, "skip_flow", adult), "skip_all_allowed", adult);
        }
        return data;
    }

    private JSONObject registerNotifications(Request r) {
        r.user.grantedNotifs = r.flag("granted");
        return new JSONObject();
    }

    private JSONObject deleteAccount(Request r) {
        r.user.deleted = true;
        store.tokens.values().removeIf(id -> id == r.user.id);
        store.publishUser(r.user);
        return new JSONObject();
    }

    private JSONObject initData(Request r) {
        User user = r.user;
        JSONArray gradients = new JSONArray(), nominations = store.nominationsJson(user, null, true);
        for (int i = 0; i < store.list("gradients").length(); i++) gradients.put(store.gradientJson(store.list("gradients").optJSONObject(i).optInt("id")));
        List<User> sent = new ArrayList<>();
        for (int id : user.requestsSent) {
            if (store.users.get(id).signedUp && !user.friends.contains(id)) sent.add(store.users.get(id));
        }
        return obj("user", store.currentUserJson(user), "gradients", gradients, "friends", store.usersJson(store.friendsOf(user)),
                "friend_requests_sent", store.usersJson(sent), "friend_requests_received", store.usersJson(store.requestsReceived(user)),
                "unseen_nominations", nominations);
    }
    //endregion

    //region Friends and contacts
    private JSONObject search(Request r) {
        String text = r.required("search_text").trim().toLowerCase();
        List<User> found = new ArrayList<>();
        for (User other : store.users.values()) {
            String names = (other.first + " " + other.last + " " + other.username).toLowerCase();
            if (other.signedUp && !other.deleted && other != r.user && found.size() < 25
                    && (names.contains(text) || (other.first + " " + other.last).toLowerCase().contains(text))) found.add(other);
        }
        return obj("users", store.usersJson(found));
    }

    /**
     * A request to someone who asked first makes friends; otherwise it is a request. A phone not on
     * the app gets an SMS invitation.
     */
    private JSONObject addFriend(Request r) {
        User me = r.user;
        User target;
        if (r.str("user_id") != null) {
            target = store.user(r.integer("user_id"));
        } else {
            String[] names = me.contacts.get(Store.phone(r.required("phone")));
            target = store.userForPhone(r.required("phone"), names == null ? null : names[0], names == null ? null : names[1]);
        }
        if (target == me) throw new ApiError("You can't add yourself");
        if (target.deleted) throw new ApiError("This account was deleted");
        if (!target.signedUp) {
            me.requestsSent.add(target.id);
            sms(target.phone, store.name(me) + " invited you to irl");
        } else if (target.requestsSent.contains(me.id)) {
            target.requestsSent.remove(me.id);
            me.requestsSent.remove(target.id);
            me.friends.add(target.id);
            target.friends.add(me.id);
            store.activity(target, "user", me.id, "friend_accepted", "", me, store.name(me) + " accepted your friend request", store.name(me), null);
        } else if (!me.friends.contains(target.id) && me.requestsSent.add(target.id)) {
            store.activity(target, "user", me.id, "friend_request", "add_friend", me, store.name(me) + " sent you a friend request", store.name(me), null);
        }
        return obj("user", store.userJson(target));
    }

    private JSONObject syncContacts(Request r) {
        for (Object item : r.list("contacts")) {
            if (!(item instanceof Map)) continue;
            Map<String, Object> contact = (Map<String, Object>) item;
            String phone = Store.phone((String) contact.get("phone"));
            if (phone.isEmpty() || phone.equals(r.user.phone)) continue;
            String first = (String) contact.get("first"), last = (String) contact.get("last");
            r.user.contacts.put(phone, new String[] {first, last});
            store.userForPhone(phone, first, last);
        }
        return new JSONObject();
    }

    private JSONObject friendGroups(Request r) {
        JSONArray groups = new JSONArray();
        List<Invite> invites = new ArrayList<>(store.invites.values());
        for (int i = invites.size() - 1; i >= 0 && groups.length() < 5; i--) {
            Invite invite = invites.get(i);
            JSONArray people = new JSONArray();
            for (int id : invite.members.keySet()) {
                if (r.user.friends.contains(id)) people.put(obj("id", id));
            }
            if (!invite.deleted && invite.members.containsKey(r.user.id) && people.length() > 0) {
                groups.put(obj("title", invite.title, "people", people));
            }
        }
        return obj("groups", groups);
    }
    //endregion

    //region Schools
    private JSONObject searchSchools(Request r) {
        String text = r.required("search_text").trim().toLowerCase();
        List<JSONObject> schools = new ArrayList<>();
        for (int i = 0; i < store.list("schools").length(); i++) {
            JSONObject school = store.list("schools").optJSONObject(i);
            if (school.optString("name").toLowerCase().contains(text)) schools.add(school);
        }
        return obj("schools", schoolsJson(schools));
    }

    private JSONObject localSchools(Request r) {
        double latitude = Double.parseDouble(r.args.get(0)), longitude = Double.parseDouble(r.args.get(1));
        List<JSONObject> schools = new ArrayList<>();
        for (int i = 0; i < store.list("schools").length(); i++) schools.add(store.list("schools").optJSONObject(i));
        schools.sort(Comparator.comparingDouble(school -> Math.pow(school.optDouble("lat") - latitude, 2)
                + Math.pow((school.optDouble("lng") - longitude) * Math.cos(Math.toRadians(latitude)), 2)));
        return obj("schools", schoolsJson(schools.subList(0, Math.min(20, schools.size()))));
    }

    private static JSONArray schoolsJson(List<JSONObject> schools) {
        JSONArray array = new JSONArray();
        for (JSONObject school : schools) {
            array.put(obj("id", school.optInt("id"), "name", school.optString("name"), "state", school.optString("state"), "type", school.optString("type")));
        }
        return array;
    }
    //endregion

    //region Feeds and profiles
    /** The user's invites still to come, hidden ones apart, soonest first and "Soon" last. */
    private JSONObject home(Request r) {
        User me = r.user;
        List<Invite> visible = new ArrayList<>(), hidden = new ArrayList<>();
        for (Invite invite : store.invites.values()) {
            Member member = invite.members.get(me.id);
            if (member == null || invite.deleted || Store.isPast(invite)) continue;
            (member.hidden || member.status.equals("next_time") ? hidden : visible).add(invite);
        }
        Comparator<Invite> soonest = Comparator.comparing(invite -> invite.start.equals(Store.SOON) ? "9" : invite.start);
        visible.sort(soonest);
        hidden.sort(soonest);
        JSONObject data = obj("invites", store.invitesJson(visible, me.id), "hidden_invites", store.invitesJson(hidden, me.id),
                "suggested_invites", suggestedInvites(false), "featured_suggested_invites", suggestedInvites(true),
                "notification_banner_suggestion", obj("message", store.copy("notification_banner")),
                "send_noms_copy", store.copy("send_noms_copy"), "greeting", String.format(store.copy("greeting"), me.first),
                "suggested_invites_title", store.copy("suggested_invites_title"),
                "friend_suggestion_sections_title", store.copy("friend_suggestion_sections_title"),
                "send_noms_is_active", !me.friends.isEmpty() || !me.contacts.isEmpty());
        // Asked for on the feed the user comes back to, once three invites are made
        if (me.invitesCreated >= 3 && !me.reviewPromptDone) put(data, "show_review_prompt", true);
        return store.addFriendSuggestions(data, me);
    }

    private JSONArray suggestedInvites(boolean featured) {
        JSONArray array = new JSONArray();
        for (JSONObject suggestedInvite : store.suggestedInvites()) {
            if (suggestedInvite.optBoolean("featured") == featured) array.put(store.suggestedInviteJson(suggestedInvite));
        }
        return array;
    }

    private JSONObject explore(Request r) {
        JSONArray groups = new JSONArray();
        for (int i = 0; i < store.list("suggested_invite_groups").length(); i++) {
            JSONObject group = store.list("suggested_invite_groups").optJSONObject(i);
            JSONArray suggestedInvites = new JSONArray();
            for (int j = 0; j < group.optJSONArray("suggested_invites").length(); j++) {
                suggestedInvites.put(store.suggestedInviteJson(group.optJSONArray("suggested_invites").optJSONObject(j)));
            }
            groups.put(obj("id", group.optInt("id"), "name", group.optString("name"), "priority", group.optInt("priority"),
                    "suggested_invites", suggestedInvites));
        }
        return obj("suggested_invite_groups", groups, "featured_suggested_invites", suggestedInvites(true));
    }

    /** Newest first; fetching them marks them seen. */
    private JSONObject activities(Request r) {
        List<Store.Activity> mine = new ArrayList<>();
        for (Store.Activity activity : store.activities) {
            if (activity.userId == r.user.id) mine.add(0, activity);
        }
        JSONArray array = new JSONArray();
        for (Store.Activity activity : mine) {
            array.put(store.activityJson(activity));
            activity.seen = true;
        }
        return obj("activities", array);
    }

    /** Invites the user went to that are over, for the profile's timeline. */
    private List<Invite> pastInvites(User user) {
        List<Invite> list = new ArrayList<>();
        for (Invite invite : store.invites.values()) {
            Member member = invite.members.get(user.id);
            if (member != null && member.status.equals("attending") && !invite.deleted && Store.isPast(invite)) list.add(invite);
        }
        list.sort(Comparator.comparing((Invite invite) -> invite.start).reversed());
        return list;
    }

    private JSONObject ownProfile(Request r) {
        List<Invite> shown = new ArrayList<>(), hidden = new ArrayList<>();
        for (Invite invite : pastInvites(r.user)) (invite.members.get(r.user.id).visibility == 3 ? hidden : shown).add(invite);
        JSONObject data = obj("nominations", store.nominationsJson(r.user, null, false), "invites", store.invitesJson(shown, r.user.id),
                "hidden_invites", store.invitesJson(hidden, r.user.id));
        return store.addFriendSuggestions(data, r.user);
    }

    /** Someone's profile: invites shown to everyone, or to the people who were in them. */
    private JSONObject profile(Request r) {
        User me = r.user, user = store.user(r.arg(0));
        List<Invite> shown = new ArrayList<>();
        for (Invite invite : pastInvites(user)) {
            int visibility = invite.members.get(user.id).visibility;
            if (visibility == 0 || (visibility == 1 && invite.members.containsKey(me.id)) || user == me && visibility != 3) shown.add(invite);
        }
        List<User> mutual = new ArrayList<>();
        for (User friend : store.friendsOf(user)) {
            if (me.friends.contains(friend.id)) mutual.add(friend);
        }
        JSONObject json = store.userJson(user);
        put(json, "nominations", store.nominationsJson(user, me.id, false));
        put(json, "invites", store.invitesJson(shown, me.id));
        put(json, "friends", store.usersJson(store.friendsOf(user)));
        put(json, "mutual_friends", store.usersJson(mutual));
        return obj("user", json);
    }
    //endregion
}
