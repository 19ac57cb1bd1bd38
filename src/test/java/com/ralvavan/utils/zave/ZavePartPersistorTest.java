package com.ralvavan.utils.zave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZavePartPersistorTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File writeEncryptedDocInfo() throws Exception {
        String xml = "<document><resources>"
                + "<resource id=\"p1\" path=\"part1.zip\"/><resource id=\"p2\" path=\"part2.zip\"/>"
                + "</resources></document>";
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        File zave = folder.newFolder("zave");
        Files.write(new File(zave, "documentInfo.xml").toPath(),
                cipher.doFinal(xml.getBytes(StandardCharsets.UTF_8)));
        return zave;
    }

    @Test
    public void partsOfAnEncryptedDocumentAreReadWithItsDrmKeyAndSaved() throws Exception {
        File zave = writeEncryptedDocInfo();

        List<ZavePart> parts = ZavePartPersistor.getParts(zave.getPath(), Base64.encodeToString(KEY, Base64.NO_WRAP));

        assertEquals(2, parts.size());
        assertEquals("p1", parts.get(0).getId());
        assertEquals("part2.zip", parts.get(1).getPartName());
        assertTrue(new File(zave, ".zavePartList").exists());
    }

    @Test
    public void aWrongKeyGivesNoParts() throws Exception {
        File zave = writeEncryptedDocInfo();
        String wrongKey = Base64.encodeToString("fedcba9876543210".getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);

        assertTrue(ZavePartPersistor.getParts(zave.getPath(), wrongKey).isEmpty());
    }
}
