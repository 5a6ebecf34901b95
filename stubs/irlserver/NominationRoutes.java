package irlserver;

import irlserver.IrlServer.ApiError;
import irlserver.IrlServer.Request;
import irlserver.Store.Activity;
import irlserver.Store.Nominated;
import irlserver.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import static irlserver.Store.obj;

/**
 * Stand-in server's nomination routes: the question catalogue in rounds, anonymous nominations,
 * asking who nominated you, and revealing it.
 */
class NominationRoutes {
    private final Store store;

    NominationRoutes(Store store) {
        this.store = store;
    }

    void register(IrlServer server) {
        server.route("GET", "nomination/question", false, this::question);
        server.route("GET", "nomination/shuffle", false, this::shuffle);
        server.route("POST", "nomination/nominate", false, this::nominate);
        server.route("POST", "nomination/skip", false, r -> done(r.user, store.nominationQuestion(r.integer("nomination_id"))));
        server.route("POST", "nominations/mark-as-seen", false, this::markAsSeen);
        server.route("POST", "nomination/reveal-request", false, this::revealRequest);
        server.route("POST", "nomination/reveal", false, this::reveal);
        server.route("POST", "nomination/remove", false, this::remove);
        server.route("GET", "nomination/fetch/*/*", false, this::fetch);
    }

    private static JSONObject done(User user, JSONObject question) {
        user.roundDone.add(question.optInt("id"));
        return new JSONObject();
    }

    /** The first question not answered or skipped this round; a new round starts when none is left. */
    private JSONObject question(Request r) {
        JSONArray questions = store.list("nominations");
        JSONObject next = null;
        for (int i = 0; i < questions.length() && next == null; i++) {
            if (!r.user.roundDone.contains(questions.optJSONObject(i).optInt("id"))) next = questions.optJSONObject(i);
        }
        if (next == null) {
            r.user.roundDone.clear();
            next = questions.optJSONObject(0);
        }
        int id = next.optInt("id");
        return obj("nomination", obj("id", id, "title", next.optString("title"), "question", next.optString("question"),
                "image", store.file("nomination-" + id + ".json")));
    }

    /** Up to four friends or synced contacts, in random order. */
    private JSONObject shuffle(Request r) {
        Set<User> candidates = new LinkedHashSet<>(store.friendsOf(r.user));
        for (String phone : r.user.contacts.keySet()) {
            if (store.byPhone(phone) != null) candidates.add(store.byPhone(phone));
        }
        List<User> list = new ArrayList<>();
        for (User user : candidates) {
            if (!user.deleted && user != r.user) list.add(user);
        }
        Collections.shuffle(list, store.random);
        return obj("users", store.usersJson(list.subList(0, Math.min(4, list.size()))));
    }

    private JSONObject nominate(Request r) {
        User me = r.user;
        JSONObject question = store.nominationQuestion(r.integer("nomination_id"));
        int id = question.optInt("id");
        String title = question.optString("title");
        String[] names = me.contacts.get(Store.phone(r.required("phone")));
        User nominee = store.userForPhone(r.required("phone"), names == null ? null : names[0], names == null ? null : names[1]);
        if (nominee == me) throw new ApiError("You can't nominate yourself");
        if (nominee.removedNominations.contains(id)) throw new ApiError(store.name(nominee) + " can't be nominated for this");
        for (Nominated other : store.nominations) {
            if (other.nominatorId == me.id && other.userId == nominee.id && other.nominationId == id) {
                throw new ApiError("You already nominated " + store.name(nominee) + " for this");
            }
        }
        Nominated nominated = new Nominated();
        nominated.id = store.nextPivotId();
        nominated.nominationId = id;
        nominated.nominatorId = me.id;
        nominated.userId = nominee.id;
        store.nominations.add(nominated);
        if (!r.flag("upvote")) me.roundDone.add(id);
        String message = "A friend nominated you for '" + title + "'";
        store.activity(nominee, "nomination", id, "nominated", "view", null, message, title, store.file("nomination-" + id + ".png"));
        if (!nominee.signedUp) {
            String line = "SMS to " + nominee.phone + ": " + message + " on irl";
            store.log.add(line);
            System.out.println("irlserver " + line);
        }
        return new JSONObject();
    }

    private JSONObject markAsSeen(Request r) {
        Set<Integer> ids = new HashSet<>();
        for (Object id : r.list("nomination_ids")) ids.add(Request.number(String.valueOf(id), "nomination_ids"));
        for (Nominated nominated : store.nominations) {
            if (nominated.userId == r.user.id && ids.contains(nominated.nominationId)) nominated.seen = true;
        }
        return new JSONObject();
    }

    private Nominated find(int nomineeId, int nominationId, int nominatorId) {
        for (int i = store.nominations.size() - 1; i >= 0; i--) {
            Nominated nominated = store.nominations.get(i);
            if (nominated.userId == nomineeId && nominated.nominationId == nominationId && (nominatorId == 0 || nominated.nominatorId == nominatorId)) {
                return nominated;
            }
        }
        throw new ApiError("Nomination not found");
    }

    /** The nominee asks the nominator to reveal themselves. */
    private JSONObject revealRequest(Request r) {
        User me = r.user;
        Nominated nominated = find(me.id, r.integer("nomination_id"), r.integer("nominator_id"));
        if (!nominated.requested) {
            nominated.requested = true;
            String title = store.nominationQuestion(nominated.nominationId).optString("title");
            store.activity(store.users.get(nominated.nominatorId), "nomination", nominated.nominationId, "reveal_request", "reveal", me,
                    store.name(me) + " wants to know who nominated them for '" + title + "'", store.name(me), null);
        }
        return new JSONObject();
    }

    /** The nominator reveals; their reveal request activity loses its button. */
    private JSONObject reveal(Request r) {
        User me = r.user;
        User nominee = store.user(r.integer("nominated_user_id"));
        int id = r.integer("nomination_id");
        Nominated nominated = find(nominee.id, id, me.id);
        nominated.revealed = true;
        String title = store.nominationQuestion(id).optString("title");
        store.activity(nominee, "nomination", id, "revealed", "view", me, store.name(me) + " nominated you for '" + title + "'", store.name(me), null);
        JSONObject data = new JSONObject();
        for (Activity activity : store.activities) {
            if (activity.userId == me.id && "reveal_request".equals(activity.reason) && activity.objectId == id
                    && activity.creatorId != null && activity.creatorId == nominee.id) {
                activity.action = "";
                Store.put(data, "updated_activity_item", store.activityJson(activity));
            }
        }
        return data;
    }

    /** Takes the nomination off the user's profile for good. */
    private JSONObject remove(Request r) {
        int id = r.integer("nomination_id");
        store.nominations.removeIf(nominated -> nominated.userId == r.user.id && nominated.nominationId == id);
        r.user.removedNominations.add(id);
        return new JSONObject();
    }

    private JSONObject fetch(Request r) {
        return obj("nomination", store.nominationJson(find(r.user.id, r.arg(0), r.arg(1)), null));
    }
}
