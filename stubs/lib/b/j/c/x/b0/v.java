/*
 * Stand-in for Cloud Firestore's client (obfuscated v), and for the server behind it: the
 * documents are kept in memory, by path. c(mutations) applies a write (all its mutations or,
 * when one's precondition fails, none), completing the task with null or the failure; read(key)
 * gives a copy of a document's fields, or null when it does not exist.
 */
package b.j.c.x.b0;

import b.j.c.x.e0.m;
import b.j.c.x.e0.r;
import b.j.c.x.e0.w.f_2;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class v {
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    public Task<Void> c(List<f_2> mutations) {
        Task<Void> task = new Task<>();
        synchronized (documents) {
            for (f_2 mutation : mutations) {
                boolean exists = documents.containsKey(mutation.key.path);
                if (!mutation.precondition.allows(exists)) {
                    task.setException(new IllegalStateException((exists ? "ALREADY_EXISTS: " : "NOT_FOUND: ")
                            + "precondition failed for document " + mutation.key.path));
                    return task;
                }
            }
            for (f_2 mutation : mutations) {
                documents.put(mutation.key.path, mutation.applyTo(documents.get(mutation.key.path)));
            }
        }
        task.setResult(null);
        return task;
    }

    public Map<String, Object> read(m key) {
        synchronized (documents) {
            Map<String, Object> document = documents.get(key.path);
            return document == null ? null : r.copy(document);
        }
    }
}
