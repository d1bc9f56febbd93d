/*
 * Maps every TLObject to JSON and back with Gson. As a type adapter factory it handles each
 * TLObject type Gson meets, including nested fields. On writing it lets Gson's reflective adapter
 * build the object's fields and puts the class name under "@type". On reading it resolves "@type"
 * to a TLRPC nested class and lets the reflective adapter fill that class. toJson and fromJson
 * both use TLObject as the declared type, so the top object always carries "@type".
 */
package org.telegram.tgnet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * The JSON form of the TLObject tree, shared by the app and the backend stand-in: each object is
 * a JSON object whose "@type" names its TLRPC nested class, e.g.
 * {"@type":"TL_inputUser","user_id":5,"access_hash":0}. Without "@type" the declared type is used.
 */
public class TLJson implements TypeAdapterFactory {

    public static final String TYPE = "@type";
    /**
     * Every conversion in the app should use this instance, since only it has the factory
     * registered.
     */
    public static final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new TLJson()).create();

    public static String toJson(TLObject object) {
        return gson.toJson(object, TLObject.class);
    }

    public static TLObject fromJson(String json) {
        return gson.fromJson(json, TLObject.class);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final Class<? super T> declared = type.getRawType();
        // Null tells Gson to use its own adapter for types that are not TLObjects, e.g. ArrayList
        // or String.
        if (!TLObject.class.isAssignableFrom(declared)) {
            return null;
        }
        final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // The delegate adapter skips this factory, so it writes the class's fields
                // reflectively without recursing. Nested TLObject fields still come back here and
                // get their own "@type".
                TypeAdapter<Object> delegate = (TypeAdapter<Object>) gson.getDelegateAdapter(TLJson.this, TypeToken.get(value.getClass()));
                JsonObject object = new JsonObject();
                // Added first so "@type" leads the object. getSimpleName gives e.g. TL_inputUser
                // for TLRPC.TL_inputUser.
                object.addProperty(TYPE, value.getClass().getSimpleName());
                for (Map.Entry<String, JsonElement> e : delegate.toJsonTree(value).getAsJsonObject().entrySet()) {
                    object.add(e.getKey(), e.getValue());
                }
                elements.write(out, object);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T read(JsonReader in) throws IOException {
                JsonElement element = elements.read(in);
                if (element == null || element.isJsonNull()) {
                    // Both a missing value and JSON null give null.
                    return null;
                }
                Class<?> cls = declared;
                // Removed so the reflective adapter never sees "@type" as a field.
                JsonElement name = element.getAsJsonObject().remove(TYPE);
                if (name != null) {
                    try {
                        // E.g. "TL_inputUser" resolves to TLRPC$TL_inputUser; names not nested in
                        // TLRPC fail as unknown.
                        cls = Class.forName(TLRPC.class.getName() + "$" + name.getAsString());
                    } catch (ClassNotFoundException e) {
                        throw new JsonParseException("unknown type " + name.getAsString());
                    }
                    // Rejects a type outside the declared one, e.g. "TL_boolTrue" where a User is
                    // expected.
                    if (!declared.isAssignableFrom(cls)) {
                        throw new JsonParseException(name.getAsString() + " is not a " + declared.getSimpleName());
                    }
                } else if (Modifier.isAbstract(cls.getModifiers()) || cls == TLObject.class) {
                    throw new JsonParseException("missing " + TYPE);
                }
                return (T) gson.getDelegateAdapter(TLJson.this, TypeToken.get(cls)).fromJsonTree(element);
            }
        };
    }
}
