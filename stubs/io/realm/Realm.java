// Stand-in for Realm (its native core can't load here): a small object store kept as JSON (gson) in the
// file that RealmConfiguration names, with transactions, equality queries, sorting and copies out.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Gson GSON = new Gson();
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final File file;
    Map<String, List<Object>> tables;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(File file, Map<String, List<Object>> tables) {
        this.file = file;
        this.tables = tables;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (filesDir == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init() and setDefaultConfiguration() first");
        }
        File file = new File(filesDir, defaultConfiguration.getRealmFileName());
        // Each call reads the file afresh into a new instance, while Realm hands out a cached,
        // reference-counted instance per thread.
        return new Realm(file, load(file));
    }

    private static Map<String, List<Object>> load(File file) {
        Map<String, List<Object>> tables = new LinkedHashMap<>();
        if (!file.exists()) {
            return tables;
        }
        try (Reader reader = new FileReader(file)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                Class<?> type = Class.forName(table.getKey());
                List<Object> rows = new ArrayList<>();
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    rows.add(GSON.fromJson(row, type));
                }
                tables.put(table.getKey(), rows);
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            throw new IllegalStateException("Can't read " + file, e);
        }
        return tables;
    }

    private void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, List<Object>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (Object row : table.getValue()) {
                rows.add(GSON.toJsonTree(row));
            }
            root.add(table.getKey(), rows);
        }
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            // If the transaction throws, nothing is saved, but the in-memory tables keep its
            // partial changes; Realm cancels the transaction instead.
            tables = load(file);
            transaction.execute(this);
            save();
        }
    }

    List<Object> table(Class<?> clazz) {
        List<Object> rows = tables.get(clazz.getName());
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz.getName(), rows);
        }
        return rows;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object, replacing the row with the same primary key if there is one. */
    public void insertOrUpdate(RealmObject object) {
        // There is no write-transaction check here, while Realm throws outside one; rows added
        // outside executeTransaction are dropped by its reload and never saved.
        List<Object> rows = table(object.getClass());
        Object copy = copy(object);
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = RealmQuery.valueOf(copy, key);
            for (int i = 0; i < rows.size(); i++) {
                if (value != null && value.equals(RealmQuery.valueOf(rows.get(i), key))) {
                    rows.set(i, copy);
                    return;
                }
            }
        }
        rows.add(copy);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * The body is empty here, while Realm's close releases the instance and its resources.
     */
    public void close() {
    }
}
