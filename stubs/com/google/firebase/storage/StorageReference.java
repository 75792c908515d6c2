// Stand-in for the Firebase Storage client's StorageReference, written from this app's calls:
// putBytes and putFile copy the content to the matching file under FirebaseStorage's local
// folder, and getDownloadUrl answers that file's Uri (which Glide can load).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each put writes the bytes to a local file before it returns, so every Task given here is already
 * complete.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    public Task<Void> putBytes(byte[] bytes) {
        try (OutputStream out = open()) {
            out.write(bytes);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> putFile(Uri uri) {
        try (InputStream in = FirebaseStorage.context().getContentResolver().openInputStream(uri);
             OutputStream out = open()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Gives a file Uri, unlike the real client, which gives an https download URL.
     */
    public Task<Uri> getDownloadUrl() {
        File file = new File(FirebaseStorage.folder(), path);
        if (!file.isFile()) {
            return Tasks.forException(new FirebaseException("Object does not exist at location."));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private OutputStream open() throws IOException {
        File file = new File(FirebaseStorage.folder(), path);
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }
}
