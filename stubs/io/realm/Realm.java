// Stand-in for Realm's io.realm.Realm, the store and its handles (the native Realm library does not load on this JVM)
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;
import io.realm.internal.RealmProxyMediator;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * One store per process: per class name, the list of stored (managed) objects, which queries return
 * as they are. Each commit writes it whole to filesDir/default.realm (Java serialization of each
 * object's fields by name, so field changes made to stored objects inside a write are kept).
 * Handles on every thread share it; one lock lets one thread write at a time, and reads wait for it.
 */
public class Realm implements Closeable {
    private static final ReentrantLock LOCK = new ReentrantLock();
    static volatile RealmProxyMediator mediator;
    private static File storeFile;
    /**
     * Stored objects are plain models, so setting their fields outside a write succeeds here,
     * while Realm throws IllegalStateException.
     */
    private static HashMap<String, ArrayList<RealmModel>> stored;
    private boolean closed;

    /** A transaction, run by executeTransaction inside a write. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /** Initialises the store under the app's files dir; reads what was committed there unless that dir is already open. */
    public static void init(Context context) {
        File file = new File(context.getFilesDir(), "default.realm");
        LOCK.lock();
        try {
            if (!file.equals(storeFile)) {
                mediator = new io.realm.internal.modules.CompositeMediator(new DefaultRealmModuleMediator());
                storeFile = file;
                load();
            }
        } finally {
            LOCK.unlock();
        }
    }

    /** Opens a handle on the store. */
    public static Realm getDefaultInstance() {
        if (mediator == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        // This returns a new handle on each call, while Realm returns its cached,
        // reference-counted instance for the thread. Nothing here ties a handle to its thread,
        // while Realm throws when an instance is used from another thread.
        return new Realm();
    }

    /** Starts a query on clazz; throws RealmException if it is not in the schema. */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Begins a write; other threads' writes and reads wait until it is committed. */
    public void beginTransaction() {
        checkOpen();
        if (LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Already in a write transaction");
        }
        LOCK.lock();
    }

    /** Commits the write: saves every stored object, with the changes made to them. */
    public void commitTransaction() {
        checkInWrite();
        try {
            save();
        } finally {
            LOCK.unlock();
        }
    }

    /** Runs transaction inside a write; if it throws, the write is undone (the store is reread) and the exception rethrown. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            try {
                load();
            } finally {
                LOCK.unlock();
            }
            throw e;
        }
        commitTransaction();
    }

    /** Copies a new object into the store (inside a write) and returns the stored one. */
    public <E extends RealmModel> E copyToRealm(E obj, ImportFlag... flags) {
        checkInWrite();
        if (obj == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into the store");
        }
        return mediator.copyOrUpdate(this, obj, false, new HashMap<>(), new HashSet<>(Arrays.asList(flags)));
    }

    /** Inserts a copy of obj into the store (inside a write). */
    public void insert(RealmModel obj) {
        checkInWrite();
        mediator.insert(this, obj, new HashMap<>());
    }

    /** A detached copy of a stored object. */
    public <E extends RealmModel> E copyFromRealm(E stored) {
        checkOpen();
        return locked(() -> {
            if (!objectsOf(mediator.getSimpleClassName(stored.getClass())).contains(stored)) {
                throw new IllegalArgumentException("Only stored objects can be copied from the store");
            }
            return mediator.createDetachedCopy(stored, Integer.MAX_VALUE, new HashMap<>());
        });
    }

    @Override
    public void close() {
        closed = true;
    }

    /** Adds a stored object; the mediator calls it inside a write. */
    void addStored(RealmModel obj) {
        checkInWrite();
        objectsOf(mediator.getSimpleClassName(obj.getClass())).add(obj);
    }

    void checkInWrite() {
        checkOpen();
        if (!LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a write transaction");
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This handle is closed");
        }
    }

    /** Runs s holding the store's lock. */
    static <T> T locked(Supplier<T> s) {
        // Reads also take this lock, so they wait for another thread's write, while Realm's reads
        // do not block on a write.
        LOCK.lock();
        try {
            return s.get();
        } finally {
            LOCK.unlock();
        }
    }

    /** The stored objects of a class name; call holding the lock. */
    static List<RealmModel> objectsOf(String name) {
        return stored.computeIfAbsent(name, className -> new ArrayList<>());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** Rereads the file: for each class of the mediator, its objects, made by the mediator and filled field by field. */
    @SuppressWarnings("unchecked")
    private static void load() {
        stored = new HashMap<>();
        try {
            Map<String, List<Map<String, Object>>> all = Map.of();
            if (storeFile.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(storeFile))) {
                    all = (Map<String, List<Map<String, Object>>>) in.readObject();
                }
            }
            for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
                ArrayList<RealmModel> list = new ArrayList<>();
                for (Map<String, Object> row : all.getOrDefault(mediator.getSimpleClassName(clazz), List.of())) {
                    RealmModel obj = mediator.newInstance(clazz, null, null, null, false, null);
                    for (Field f : fields(clazz)) {
                        if (row.containsKey(f.getName())) {
                            f.set(obj, row.get(f.getName()));
                        }
                    }
                    list.add(obj);
                }
                stored.put(mediator.getSimpleClassName(clazz), list);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new RealmException("Cannot read " + storeFile, e);
        }
    }

    /** Writes every stored object's fields to a temporary file, then moves it over the store's file. */
    private static void save() {
        File tmp = new File(storeFile.getPath() + ".tmp");
        try {
            HashMap<String, ArrayList<HashMap<String, Object>>> all = new HashMap<>();
            for (Map.Entry<String, ArrayList<RealmModel>> e : stored.entrySet()) {
                ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
                for (RealmModel obj : e.getValue()) {
                    HashMap<String, Object> row = new HashMap<>();
                    for (Field f : fields(obj.getClass())) {
                        row.put(f.getName(), f.get(obj));
                    }
                    rows.add(row);
                }
                all.put(e.getKey(), rows);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(all);
            }
            Files.move(tmp.toPath(), storeFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | ReflectiveOperationException e) {
            throw new RealmException("Cannot write " + storeFile, e);
        }
    }
}
