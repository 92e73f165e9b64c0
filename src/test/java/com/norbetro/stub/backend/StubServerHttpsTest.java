package com.norbetro.stub.backend;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An object uploaded the way OssHelper does it (OSS SDK, https endpoint) is served back over HTTPS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerHttpsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anUploadedObjectIsServedBack() throws Exception {
        StubServer server = new StubServer(tmp.newFolder("data"), null, null).start(0, 0);
        try {
            server.installTrust();
            File image = tmp.newFile("a.png");
            byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
            Files.write(image.toPath(), bytes);
            OSSClient client = new OSSClient(RuntimeEnvironment.getApplication(), server.httpsBaseUrl(),
                    new OSSStsTokenCredentialProvider("ak", "secret", "sts"));
            PutObjectRequest put = new PutObjectRequest("bucket", "E01/patrol/2024-01-01/g.png", image.getPath());
            put.setCRC64(OSSRequest.CRC64Config.YES);
            client.putObject(put);

            URL url = new URL(server.httpsBaseUrl() + "/E01/patrol/2024-01-01/g.png");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = url.openStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            assertArrayEquals(bytes, out.toByteArray());
        } finally {
            server.stop();
        }
    }
}
