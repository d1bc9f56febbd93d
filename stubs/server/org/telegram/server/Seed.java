package org.telegram.server;

import org.telegram.tgnet.TLJson;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The backend stand-in's state, loaded from a JSON seed file and then changed by the requests.
 * Objects are in the JSON form of {@link TLJson}; "@type" may be left out where the field's type
 * is a concrete class, e.g. the users:
 * {"signed_in": 1001, "users": [{"id": 1001, "first_name": "Wei", "phone": "8613800000001", "access_hash": 77}]}
 */
public class Seed {

    /** The account that every new client session is signed in as (the sign-in stand-in). */
    public int signed_in;
    public ArrayList<TLRPC.TL_user> users = new ArrayList<>();
    /** Each user's push token, as the app registered it. */
    public HashMap<Integer, String> push_tokens = new HashMap<>();

    public static Seed parse(String json) {
        Seed seed = TLJson.gson.fromJson(json, Seed.class);
        return seed != null ? seed : new Seed();
    }

    public static Seed load(File file) throws IOException {
        return parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public TLRPC.TL_user user(int id) {
        for (TLRPC.TL_user user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }
}
