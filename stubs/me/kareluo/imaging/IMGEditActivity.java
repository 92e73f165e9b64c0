// Stand-in for the Imaging image editor (me.kareluo.imaging, not served here): the editor
// screen. No editor is rebuilt: it writes the image it is given (extra IMAGE_URI) unchanged to
// IMAGE_SAVE_PATH and returns RESULT_OK, as an edit the user finished without changes; if the
// image cannot be read or written it returns RESULT_CANCELED.
package me.kareluo.imaging;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IMGEditActivity extends Activity {
    private static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    private static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        String savePath = getIntent().getStringExtra(EXTRA_IMAGE_SAVE_PATH);
        int result = RESULT_CANCELED;
        if (uri != null && savePath != null) {
            File out = new File(savePath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            // The image is read whole before the save path is opened: it may be the same file.
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    image.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                setResult(result);
                finish();
                return;
            }
            try (OutputStream os = new FileOutputStream(out)) {
                image.writeTo(os);
                result = RESULT_OK;
            } catch (IOException | RuntimeException e) {
                out.delete();
            }
        }
        setResult(result);
        finish();
    }
}
