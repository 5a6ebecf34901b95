package irlserver;

import irlserver.IrlServer.ApiError;
import irlserver.IrlServer.Request;
import irlserver.Store.Invite;
import irlserver.Store.Member;
import irlserver.Store.Option;
import irlserver.Store.Poll;
import irlserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import static irlserver.Store.obj;
import static irlserver.Store.put;

/**
 * Stand-in server's invite routes: creating and editing invites, who is in them, chat badges,
 * chat photos and polls. Each change is written to the invite's Firebase nodes; chat messages are
 * not, as the app writes those itself.
 */
class InviteRoutes {
    private final Store store;

    InviteRoutes(Store store) {
        this.store = store;
    }

    void register(IrlServer server) {
        server.route("POST", "invite/new", false, this::create);
        server.route("POST", "invite/update", false, this::update);
        server.route("GET", "invite/fetch/*", false, this::fetch);
        server.route("POST", "invite/add", false, this::add);
        server.route("POST", "invite/attending", false, this::attending);
        server.route("POST", "invite/unattending", false, r -> leave(r, "invited"));
        server.route("POST", "invite/next-time", false, r -> leave(r, "next_time"));
        server.route("POST", "invite/hide", false, r -> hide(r, true));
        server.route("POST", "invite/unhide", false, r -> hide(r, false));
        server.route("POST", "invite/delete", false, this::delete);
        server.route("POST", "invite/opt-recurring", false, this::optRecurring);
        server.route("POST", "invite/remove-badges", false, this::removeBadges);
        server.route("POST", "invite/chat", false, this::chat);
        server.route("POST", "invite/chat-picture", false, this::chatPicture);
        server.route("POST", "invite/emoji-reaction", false, this::emojiReaction);
        server.route("POST", "invite/create-poll", false, this::createPoll);
        server.route("POST", "invite/edit-poll", false, this::editPoll);
        server.route("POST", "invite/delete-poll", false, this::deletePoll);
        server.route("POST", "invite/vote-poll", false, this::votePoll);
        server.route("POST", "user/set-profile-invite-visibility", false, this::setVisibility);
    }

    //region Helpers
    private Invite invite(Request r) {
        Invite invite = store.invites.get(r.integer("invite_id"));
        if (invite == null || invite.deleted) throw new ApiError("Invite not found");
        return invite;
    }

    private static Member member(Invite invite, User user) {
        Member member = invite.members.get(user.id);
        if (member == null) throw new ApiError("You are not in this invite");
        return member;
    }

    private static String date(String value) {
        if (!value.equals(Store.SOON) && !value.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) throw new ApiError("Invalid date");
        return value;
    }

    private static boolean hasDateRange(Invite invite) {
        return !invite.start.substring(0, 10).equals(invite.end.substring(0, 10));
    }

    private static Member join(Invite invite, User user, String status, User inviter) {
        Member member = new Member();
        member.userId = user.id;
        member.status = status;
        member.inviterId = inviter == null ? null : inviter.id;
        invite.members.put(user.id, member);
        return member;
    }

    /** Adds people given as {user_id} or {phone}; those not on the app get an SMS. */
    private List<User> addPeople(Invite invite, User inviter, List<Object> people) {
        List<User> added = new ArrayList<>();
        for (Object item : people) {
            if (!(item instanceof Map)) continue;
            Map<String, Object> person = (Map<String, Object>) item;
            User user;
            if (person.get("user_id") != null) {
                user = store.user(Request.number((String) person.get("user_id"), "user_id"));
            } else {
                String[] names = inviter.contacts.get(Store.phone((String) person.get("phone")));
                user = store.userForPhone((String) person.get("phone"), names == null ? null : names[0], names == null ? null : names[1]);
            }
            if (invite.members.containsKey(user.id)) continue;
            join(invite, user, "invited", inviter);
            added.add(user);
            String message = store.name(inviter) + " invited you to " + invite.title;
            if (user.signedUp) {
                store.activity(user, "invite", invite.id, "invited", "", inviter, message, store.name(inviter), null);
            } else {
                String line = "SMS to " + user.phone + ": " + message + " on irl";
                store.log.add(line);
                System.out.println("irlserver " + line);
            }
        }
        return added;
    }

    /** A system line in the invite's chat; the app puts the names of user_ids before the message. */
    private void metadata(Invite invite, String message, List<Integer> userIds, String reason, String icon) {
        invite.metadata.put(store.key(), obj("message", message, "timestamp", Store.seconds(),
                "user_ids", userIds.isEmpty() ? null : userIds, "reason", reason, "icon_type", icon));
    }

    private static void badge(Invite invite, User except, String type) {
        for (Member member : invite.members.values()) {
            if (member.userId != except.id) member.badges.merge(type, 1, Integer::sum);
        }
    }

    private Poll poll(Invite invite, Request r) {
        Poll poll = invite.polls.get(r.required("key"));
        if (poll == null) throw new ApiError("Poll not found");
        return poll;
    }

    private static List<String> texts(List<Object> values) {
        List<String> texts = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof String && !((String) value).trim().isEmpty()) texts.add(((String) value).trim());
        }
        return texts;
    }

    private JSONObject answer(Invite invite, User user) {
        store.publish(invite);
        return obj("invite", store.inviteJson(invite, user.id));
    }
    //endregion

    //region Invites
    private JSONObject create(Request r) {
        User me = r.user;
        List<Object> people = r.list("invited");
        if (people.isEmpty()) throw new ApiError("Invite at least one person");
        Invite invite = new Invite();
        invite.title = r.required("title").trim();
        invite.start = date(r.required("date"));
        invite.end = r.str("end_date") == null || r.str("end_date").isEmpty() || invite.start.equals(Store.SOON) ? invite.start : date(r.str("end_date"));
        invite.type = r.str("type") == null ? 0 : r.integer("type");
        invite.recurringType = invite.start.equals(Store.SOON) || r.str("recurring_type") == null ? 0 : r.integer("recurring_type");
        if (r.str("suggested_invite_id") != null && r.integer("suggested_invite_id") != 0) {
            invite.suggestedInviteId = r.integer("suggested_invite_id");
            invite.gradientId = store.suggestedInvite(invite.suggestedInviteId).optInt("gradient_id");
        } else {
            int gradientId = r.str("gradient_id") == null ? 0 : r.integer("gradient_id");
            JSONArray gradients = store.list("gradients");
            invite.gradientId = store.find("gradients", gradientId) != null ? gradientId
                    : gradients.optJSONObject(store.random.nextInt(gradients.length())).optInt("id");
        }
        invite.id = store.nextInviteId();
        invite.creatorId = me.id;
        invite.key = UUID.randomUUID().toString().substring(0, 8);
        Member creator = join(invite, me, "attending", null);
        creator.lastOpenedAt = Store.now();
        creator.didTapInvite = true;
        store.invites.put(invite.id, invite);
        addPeople(invite, me, people);
        me.invitesCreated++;
        return answer(invite, me);
    }

    /**
     * Partial edit by anyone going. "start_date"/"end_date" set both ends; "date" sets the start (the
     * end follows unless the invite spans days or "end_date" is given); "start_time" sets the start
     * with its time; "address" with "location_name", "latitude" and "longitude" sets the place.
     */
    private JSONObject update(Request r) {
        User me = r.user;
        Invite invite = invite(r);
        if (!member(invite, me).status.equals("attending")) throw new ApiError("Only people going can edit this invite");
        if (r.str("title") != null) invite.title = r.required("title").trim();
        if (r.str("type") != null) invite.type = r.integer("type");
        if (r.str("recurring_type") != null) invite.recurringType = r.integer("recurring_type");
        boolean dateChanged = false;
        String end = r.str("end_date") == null || r.str("end_date").isEmpty() ? null : date(r.str("end_date"));
        if (r.str("start_date") != null) {
            invite.start = date(r.str("start_date"));
            invite.end = end != null ? end : invite.start;
            dateChanged = true;
        } else if (r.str("date") != null) {
            boolean range = hasDateRange(invite) && !invite.end.equals(Store.SOON);
            invite.start = date(r.str("date"));
            invite.end = end != null ? end : range ? invite.end : invite.start;
            dateChanged = r.str("start_time") == null;
        }
        if (r.str("start_time") != null) {
            boolean range = hasDateRange(invite) && !invite.end.equals(Store.SOON);
            invite.start = date(r.str("start_time"));
            if (!range) invite.end = invite.start;
            invite.startTimeSet = true;
            metadata(invite, " set the time", List.of(me.id), "time", "time");
            badge(invite, me, "time");
        }
        if (r.str("address") != null) {
            invite.locationName = r.str("location_name") == null ? "" : r.str("location_name");
            invite.address = r.str("address");
            invite.latitude = Double.parseDouble(r.required("latitude"));
            invite.longitude = Double.parseDouble(r.required("longitude"));
            metadata(invite, " set the location", List.of(me.id), "location", "location");
            badge(invite, me, "location");
        }
        if (invite.start.equals(Store.SOON) || invite.end.equals(Store.SOON)) {
            invite.start = invite.end = Store.SOON;
            invite.recurringType = 0;
            invite.startTimeSet = false;
        } else if (invite.end.compareTo(invite.start) < 0) {
            invite.end = invite.start;
        }
        if (dateChanged) {
            metadata(invite, " changed the date", List.of(me.id), "date", "date");
            badge(invite, me, "date");
        }
        return answer(invite, me);
    }

    /** Opens an invite from a link: people already in it, or friends of its people when friends may invite friends. */
    private JSONObject fetch(Request r) {
        Invite invite = store.invites.get(r.arg(0));
        if (invite == null) throw new ApiError("Invite not found");
        if (!invite.members.containsKey(r.user.id)) {
            boolean friendInside = false;
            for (int id : invite.members.keySet()) friendInside |= r.user.friends.contains(id);
            if (invite.deleted || invite.type != 1 || !friendInside) throw new ApiError("You are not in this invite");
            join(invite, r.user, "invited", store.users.get(invite.creatorId));
        }
        return answer(invite, r.user);
    }

    private JSONObject add(Request r) {
        Invite invite = invite(r);
        member(invite, r.user);
        if (invite.creatorId != r.user.id && invite.type != 1) throw new ApiError("Only the creator can invite people");
        List<User> added = addPeople(invite, r.user, r.list("invited"));
        List<Integer> ids = new ArrayList<>();
        for (User user : added) {
            if (user.signedUp) ids.add(user.id);
        }
        if (!added.isEmpty()) {
            metadata(invite, ids.isEmpty() ? added.size() + (added.size() == 1 ? " person got invited" : " people got invited") : " got invited",
                    ids, "invited", null);
        }
        store.publish(invite);
        return new JSONObject();
    }

    private JSONObject attending(Request r) {
        User me = r.user;
        Invite invite = invite(r);
        Member member = member(invite, me);
        if (member.status.equals("attending")) return new JSONObject();
        member.status = "attending";
        member.hidden = false;
        member.didTapNextTime = false;
        metadata(invite, " joined", List.of(me.id), "joined", "join");
        User creator = store.users.get(invite.creatorId);
        store.activity(creator, "invite", invite.id, "joined", "", me, store.name(me) + " is going to " + invite.title, store.name(me), null);
        store.publish(invite);
        JSONObject data = new JSONObject();
        if (++me.invitesJoined >= 3 && !me.twitterPromptDone) put(data, "show_twitter_prompt", true);
        return data;
    }

    /** Not going any more ("invited"), or maybe next time ("next_time", which also hides it). */
    private JSONObject leave(Request r, String status) {
        Invite invite = invite(r);
        Member member = member(invite, r.user);
        if (invite.creatorId == r.user.id) throw new ApiError("You created this invite");
        if (member.status.equals("attending")) metadata(invite, " left", List.of(r.user.id), "left", "unjoin");
        member.status = status;
        if (status.equals("next_time")) member.didTapNextTime = member.hidden = true;
        store.publish(invite);
        return new JSONObject();
    }

    private JSONObject hide(Request r, boolean hidden) {
        member(invite(r), r.user).hidden = hidden;
        return new JSONObject();
    }

    private JSONObject delete(Request r) {
        Invite invite = invite(r);
        if (invite.creatorId != r.user.id) throw new ApiError("Only the creator can delete this invite");
        invite.deleted = true;
        store.publish(invite);
        return new JSONObject();
    }

    private JSONObject optRecurring(Request r) {
        Invite invite = invite(r);
        member(invite, r.user).optedOut = r.flag("did_opt_out");
        store.publish(invite);
        return new JSONObject();
    }

    private JSONObject removeBadges(Request r) {
        Invite invite = invite(r);
        Member member = member(invite, r.user);
        member.badges.clear();
        member.lastOpenedAt = Store.now();
        if (r.flag("did_open")) member.didTapInvite = true;
        store.publish(invite);
        return new JSONObject();
    }

    private JSONObject setVisibility(Request r) {
        Invite invite = invite(r);
        int visibility = r.integer("visibility");
        if (visibility < 0 || visibility > 3) throw new ApiError("Invalid visibility");
        member(invite, r.user).visibility = visibility;
        store.publish(invite);
        return new JSONObject();
    }
    //endregion

    //region Chat and polls
    /** The app has already written the message to Firebase: this only counts it for the others. */
    private JSONObject chat(Request r) {
        Invite invite = invite(r);
        member(invite, r.user);
        r.required("timestamp");
        badge(invite, r.user, "chat");
        store.publish(invite);
        return new JSONObject();
    }

    /** Keeps a photo sent in the chat among the files, as user/update keeps a profile picture. */
    private JSONObject chatPicture(Request r) {
        Invite invite = invite(r);
        member(invite, r.user);
        if (!(r.params.get("picture") instanceof byte[])) throw new ApiError("Missing picture");
        String name = "chat-" + invite.id + store.key() + ".jpg";
        store.files.put(name, (byte[]) r.params.get("picture"));
        return obj("picture", store.file(name));
    }

    private JSONObject emojiReaction(Request r) {
        member(invite(r), r.user);
        r.required("emoji");
        r.required("firebase_key");
        return new JSONObject();
    }

    private JSONObject createPoll(Request r) {
        Invite invite = invite(r);
        member(invite, r.user);
        List<String> titles = texts(r.list("options"));
        if (titles.size() < 2) throw new ApiError("A poll needs at least 2 options");
        Poll poll = new Poll();
        poll.title = r.required("title").trim();
        poll.userId = r.user.id;
        for (String title : titles) addOption(poll, title);
        invite.polls.put(store.key(), poll);
        metadata(invite, " created the poll \"" + poll.title + "\"", List.of(r.user.id), "poll_created", "poll");
        badge(invite, r.user, "poll_created");
        store.publish(invite);
        return new JSONObject();
    }

    private void addOption(Poll poll, String title) {
        Option option = new Option();
        option.title = title;
        option.timestamp = Store.seconds();
        poll.options.put(store.key(), option);
    }

    /** "add" takes new option titles (anyone in the invite); "delete" takes option keys (the poll's creator). */
    private JSONObject editPoll(Request r) {
        Invite invite = invite(r);
        member(invite, r.user);
        Poll poll = poll(invite, r);
        List<String> values = texts(r.list("options"));
        if ("add".equals(r.str("action"))) {
            int before = poll.options.size();
            for (String title : values) {
                boolean exists = false;
                for (Option option : poll.options.values()) exists |= option.title.equalsIgnoreCase(title);
                if (!exists) addOption(poll, title);
            }
            if (poll.options.size() == before) throw new ApiError("No new options");
        } else if ("delete".equals(r.str("action"))) {
            if (poll.userId != r.user.id) throw new ApiError("Only the poll's creator can delete options");
            if (!poll.options.keySet().containsAll(values)) throw new ApiError("Option not found");
            if (poll.options.size() - values.size() < 2) throw new ApiError("A poll needs at least 2 options");
            poll.options.keySet().removeAll(values);
        } else {
            throw new ApiError("Invalid action");
        }
        badge(invite, r.user, "poll_edited");
        store.publish(invite);
        return new JSONObject();
    }

    private JSONObject deletePoll(Request r) {
        Invite invite = invite(r);
        Poll poll = poll(invite, r);
        if (poll.userId != r.user.id && invite.creatorId != r.user.id) throw new ApiError("Only the poll's creator can delete it");
        invite.polls.values().remove(poll);
        store.publish(invite);
        return new JSONObject();
    }

    /** Toggles the user's vote on one option. */
    private JSONObject votePoll(Request r) {
        Invite invite = invite(r);
        member(invite, r.user);
        Option option = poll(invite, r).options.get(r.required("option_key"));
        if (option == null) throw new ApiError("Option not found");
        boolean added = option.votes.add(r.user.id);
        if (added) {
            badge(invite, r.user, "poll_voted");
        } else {
            option.votes.remove(r.user.id);
        }
        store.publish(invite);
        return obj("result", added ? "added" : "removed");
    }
    //endregion
}
