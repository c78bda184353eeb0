// Stand-in for Bmob's BmobFile: upload copies the file into BmobStore's files dir; its URL is a file:// URI.
package cn.bmob.v3.datatype;

import android.net.Uri;
import cn.bmob.v3.BmobStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DeleteBatchListener;
import cn.bmob.v3.listener.UploadFileListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BmobFile {
    private final File file;
    private String fileUrl;

    public BmobFile(File file) {
        this.file = file;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void upload(UploadFileListener listener) {
        BmobException error = null;
        try {
            File dest = new File(BmobStore.dir("files"), UUID.randomUUID() + "_" + file.getName());
            Files.copy(file.toPath(), dest.toPath());
            fileUrl = Uri.fromFile(dest).toString();
        } catch (Exception e) {
            error = new BmobException(9015, e.toString());
        }
        BmobException e = error;
        BmobStore.post(() -> listener.done(e));
    }

    public static void deleteBatch(String[] urls, DeleteBatchListener listener) {
        List<String> failed = new ArrayList<>();
        String dir = BmobStore.dir("files").getPath();
        for (String url : urls) {
            String path = Uri.parse(url).getPath();
            // A URL that does not point into the store's files dir counts as failed, while the SDK
            // asks Bmob's server to delete the files.
            if (path == null || !path.startsWith(dir) || !new File(path).delete()) failed.add(url);
        }
        String[] f = failed.toArray(new String[0]);
        BmobStore.post(() -> listener.done(f, f.length > 0 ? new BmobException(151, "files not deleted") : null));
    }
}
