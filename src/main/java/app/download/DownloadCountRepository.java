/*
 * Reads and writes the six download-count fields of a users/{userId} record through
 * FirebaseFirestore and reports results to a ChoosePlaceFragment. setDownloadCount parses the
 * whole map into one write and sends either an l or an o mutation, depending on whether a mask
 * results. updateDownloadCount instead parses each key into a field path and always sends a masked
 * l mutation with precondition m.a(true). fetchDownloadCount stores the read record on the
 * fragment directly, while increaseDownloadCount hands it to DownloadCountSuccessListener. Each
 * public method first checks p0.g(context); the two writers show a toast when it is false, and the
 * two readers then do nothing.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.fragments.ChoosePlaceFragment;

import b.c.a.p0;
import b.j.c.x.b0.q0;
import b.j.c.x.b0.r0;
import b.j.c.x.e0.i_2;
import b.j.c.x.e0.m;
import b.j.c.x.e0.p;
import b.j.c.x.e0.r;
import b.j.c.x.e0.w.f_2;
import b.j.c.x.e0.w.l;
import b.j.c.x.e0.w.o;
import b.j.c.x.g_2;
import b.j.c.x.h0.s;
import b.j.c.x.h_2;
import b.j.c.x.k_2;
import b.j.c.x.v;
import b.j.c.x.y;

import com.rallevik.builderformcpe.data.model.DownloadCountModel;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadCountRepository {

    /**
     * Shared log tag; DownloadCountFetchListener and DownloadCountSuccessListener log under it
     * too.
     */
    public static final String TAG = "a";
    /**
     * Reassigned from FirebaseFirestore.b() at the start of every network call, so its earlier
     * value is never read.
     */
    public FirebaseFirestore firestore;
    public DownloadCountRepository() {
    }

    /**
     * Writes all six fields of the model to users/{userId}; neither task callback reaches the
     * caller, so it learns nothing of the outcome.
     */
    public void setDownloadCount(Context context, DownloadCountModel downloadCount, String userId) {
        if(p0.g(context)){
            // The stored keys mix camelCase and leading-capital names; updateDownloadCount writes
            // the same six keys, so renaming one means changing both maps.
            Map<String, Object> userData = new HashMap<>();
            userData.put("downloadCount", downloadCount.getDownloadCount());
            userData.put("downloadCountLimit", downloadCount.getDownloadCountLimit());
            userData.put("uploadDateTime", downloadCount.getUploadDateTime());
            userData.put("SubtractCount", downloadCount.getSubtractCount());
            userData.put("SubtractTime", downloadCount.getSubtractTime());
            userData.put("SubtractCountLimit", downloadCount.getSubtractCountLimit());

            firestore = FirebaseFirestore.b();
            g_2 document = firestore.a("users").a(userId);
            v options = v.a_4;
            b.j.a.c.a.B(userData, "Provided data must not be null.");
            b.j.a.c.a.B(options, "Provided options must not be null.");
            r0 parsedData;
            // options.b_4 picks the branch: when true the result may carry a field mask, otherwise
            // the mask stays null.
            if (options.b_4) {
                // Merge write: every masked field must be present in the data
                y dataReader = document.b_4.g;
                b.j.c.x.e0.w.d_2 fieldMask = options.c;
                b.j.c.x.b0.p0 accumulator = new b.j.c.x.b0.p0(2);
                // After parsing, accumulator.b_4 holds the parsed p paths and accumulator.c the
                // transforms that the mask checks below use.
                r data = dataReader.a(userData, accumulator.a());
                if (fieldMask != null) {
                    // Every mask path must match, via i, at least one parsed path or the field a
                    // of a transform; one unmatched path aborts the write with
                    // IllegalArgumentException before anything is sent.
                    for (p maskPath : fieldMask.b_4) {
                        boolean covered = false;
                        for (p fieldPath : accumulator.b_4) {
                            if (maskPath.i(fieldPath)) {
                                covered = true;
                                break;
                            }
                        }
                        if (!covered) {
                            for (b.j.c.x.e0.w.e_2 transform : accumulator.c) {
                                if (maskPath.i(transform.a)) {
                                    covered = true;
                                    break;
                                }
                            }
                        }
                        if (!covered) {
                            throw new IllegalArgumentException("Field '" + maskPath.c()
                                    + "' is specified in your field mask but not in your input data.");
                        }
                    }
                    // Keep only the transforms that fall under the mask
                    List<b.j.c.x.e0.w.e_2> maskedTransforms = new ArrayList<>();
                    // A transform is added at most once, because the inner loop breaks on its
                    // first matching mask path.
                    for (b.j.c.x.e0.w.e_2 transform : accumulator.c) {
                        for (p maskPath : fieldMask.b_4) {
                            if (maskPath.i(transform.a)) {
                                maskedTransforms.add(transform);
                                break;
                            }
                        }
                    }
                    parsedData = new r0(data, fieldMask, Collections.unmodifiableList(maskedTransforms));
                } else {
                    // With no explicit mask, the mask is built from all parsed paths and every
                    // transform is kept.
                    b.j.c.x.e0.w.d_2 dataMask = new b.j.c.x.e0.w.d_2(accumulator.b_4);
                    parsedData = new r0(data, dataMask, Collections.unmodifiableList(accumulator.c));
                }
            } else {
                y dataReader = document.b_4.g;
                b.j.c.x.b0.p0 accumulator = new b.j.c.x.b0.p0(1);
                r data = dataReader.a(userData, accumulator.a());
                // This branch leaves the mask null, which later selects the o mutation.
                parsedData = new r0(data, null, Collections.unmodifiableList(accumulator.c));
            }
            b.j.c.x.b0.v client = document.b_4.i;
            m documentKey = document.a;
            // setDownloadCount uses m.a_4 for either mutation type, whereas updateDownloadCount
            // builds its precondition with m.a(true).
            b.j.c.x.e0.w.m precondition = b.j.c.x.e0.w.m.a_4;
            b.j.c.x.e0.w.d_2 mask = parsedData.b;
            f_2 mutation;
            if (mask != null) {
                mutation = new l(documentKey, parsedData.a, mask, precondition, parsedData.c);
            } else {
                mutation = new o(documentKey, parsedData.a, precondition, parsedData.c);
            }
            // The list always holds a single mutation.
            client.c(Collections.singletonList(mutation)).continueWith(s.a, b.j.c.x.h0.y.a_4)
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @SuppressLint("LogNotTimber")
                @Override
                public void onFailure(@NonNull Exception e) {


                }
            });
        } else{
            // When the check fails nothing is written and the toast is the only feedback.
            Toast.makeText(context, "No Internet Connection found", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Sends the same six fields as a masked update and reports true or false to
     * fragment.showSubtractResult.
     */
    public void updateDownloadCount(Context context, final ChoosePlaceFragment fragment,  DownloadCountModel downloadCount, String userId) {
        if(p0.g(context)){
            Map<String, Object> userData = new HashMap<>();
            userData.put("downloadCount", downloadCount.getDownloadCount());
            userData.put("downloadCountLimit", downloadCount.getDownloadCountLimit());
            userData.put("uploadDateTime", downloadCount.getUploadDateTime());
            userData.put("SubtractCount", downloadCount.getSubtractCount());
            userData.put("SubtractTime", downloadCount.getSubtractTime());
            userData.put("SubtractCountLimit", downloadCount.getSubtractCountLimit());


            firestore = FirebaseFirestore.b();
            g_2 document = firestore.a("users").a(userId);
            y dataReader = document.b_4.g;
            b.j.a.c.a.B(userData, "Provided update data must not be null.");
            b.j.c.x.b0.p0 accumulator = new b.j.c.x.b0.p0(3);
            q0 parseContext = accumulator.a();
            r updateData = new r();
            // HashMap iteration order is not fixed, so keys are parsed in no set order; an invalid
            // key throws before any write is sent.
            for (Map.Entry<String, Object> entry : userData.entrySet()) {
                String key = entry.getKey();
                b.j.a.c.a.B(key, "Provided field path must not be null.");
                // A key is rejected when the k_2.a_4 pattern finds a match anywhere in it.
                boolean validKey = !k_2.a_4.matcher(key).find();
                b.j.a.c.a.u(validKey, "Use FieldPath.of() for field names containing '~*/[]'.");
                k_2 fieldPath;
                try {
                    // The limit of -1 keeps trailing empty segments, so "a." splits into ["a", ""]
                    // and reaches k_2.a instead of quietly becoming "a".
                    fieldPath = k_2.a(key.split("\\.", -1));
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("Invalid field path (" + key
                            + "). Paths must not be empty, begin with '.', end with '.', or contain '..'");
                }
                p path = fieldPath.b_4;
                Object value = entry.getValue();
                // Delete markers only go into the mask
                if (value instanceof b.j.c.x.l.c_2) {
                    parseContext.a(path);
                    continue;
                }
                i_2 parentPath = parseContext.b_4;
                p childPath;
                if (parentPath == null) {
                    childPath = null;
                } else {
                    childPath = (p) parentPath.a(path);
                }
                q0 childContext = new q0(parseContext.a_4, childPath, false);
                if (childPath != null) {
                    // For a non-null child path, each of its j() segments is passed to
                    // childContext.e, starting at index 0.
                    for (int i = 0; i < childContext.b_4.j(); i++) {
                        childContext.e(childContext.b_4.g(i));
                    }
                }
                b.j.d.b.s parsedValue = dataReader.b(value, childContext);
                // A null parse result leaves the key out of both parseContext and updateData.
                if (parsedValue != null) {
                    parseContext.a(path);
                    updateData.i(path, parsedValue);
                }
            }
            // Built after the loop, so the mask reflects every key parsed above.
            b.j.c.x.e0.w.d_2 fieldMask = new b.j.c.x.e0.w.d_2(accumulator.b_4);
            List<b.j.c.x.e0.w.e_2> transforms = Collections.unmodifiableList(accumulator.c);
            b.j.c.x.b0.v client = document.b_4.i;
            m documentKey = document.a;
            b.j.c.x.e0.w.m precondition = b.j.c.x.e0.w.m.a(true);
            // Always an l mutation carrying a mask, never o.
            client.c(Collections.singletonList(new l(documentKey, updateData, fieldMask, precondition, transforms)))
                    .continueWith(s.a, b.j.c.x.h0.y.a_4)
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            // fragment is captured when this method is called, and
                            // showSubtractResult(true) runs only after the write task succeeds.
                            fragment.showSubtractResult(true);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @SuppressLint("LogNotTimber")
                @Override
                public void onFailure(@NonNull Exception e) {
                    fragment.showSubtractResult(false);
                }
            });
        } else{
            // On this path showSubtractResult is never called, so the fragment gets neither true
            // nor false.
            Toast.makeText(context, "No Internet Connection found", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stores the result straight into fragment.downloadInfo and sets it to null when a() is
     * false. On failure the field is left unchanged.
     */
    public void fetchDownloadCount(Context context, final ChoosePlaceFragment fragment, String userId) {
        // Unlike the writers there is no toast here; when the check fails downloadInfo keeps
        // whatever value it had.
        if(p0.g(context)){
            firestore = FirebaseFirestore.b();

            // The read finishes asynchronously, so downloadInfo is not yet set when this method
            // returns.
            firestore
                    .a("users").a(userId).a()
                    .addOnSuccessListener(new OnSuccessListener<h_2>() {
                        @Override
                        public void onSuccess(h_2 documentSnapshot) {
                            if (documentSnapshot.a()) {
                                DownloadCountModel model = documentSnapshot.b(DownloadCountModel.class);
                                fragment.downloadInfo = model;
                            } else {
                                Log.d(TAG, "onSuccess: LIST EMPTY");
                                fragment.downloadInfo = null;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @SuppressLint("LogNotTimber")
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
        }

    }

    /**
     * Reads users/{userId} and hands the record (or null) to fragment.updateDownloadCount, which
     * writes the next count or shows the limit dialog.
     */
    public void increaseDownloadCount(Context context, final ChoosePlaceFragment fragment, String userId) {
        // When the check fails no read starts and the fragment is never called.
        if(p0.g(context)){
            firestore = FirebaseFirestore.b();

            firestore
                    .a("users").a(userId).a()
                    .addOnSuccessListener(new DownloadCountSuccessListener(this, fragment))
                    .addOnFailureListener(new UpdateFailureListener(this));
        }

    }


}
