/*
 * Stand-in for Cloud Firestore's DocumentReference (obfuscated g_2): b_4 = its FirebaseFirestore,
 * a = its key (path); a() reads the document (get), completing the task with its snapshot.
 */
package b.j.c.x;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

public class g_2 {
    public final FirebaseFirestore b_4;
    public final b.j.c.x.e0.m a;

    public g_2(FirebaseFirestore firestore, b.j.c.x.e0.m key) {
        this.b_4 = firestore;
        this.a = key;
    }

    public Task<h_2> a() {
        Task<h_2> task = new Task<>();
        task.setResult(new h_2(b_4.i.read(a)));
        return task;
    }
}
