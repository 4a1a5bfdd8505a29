package com.solmetro.gd.valnoro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.NoSuchElementException;

@RunWith(RobolectricTestRunner.class)
public class SendEmailServiceTest {

    @After
    public void clearSettings() {
        System.clearProperty(GDAndroid.SETTINGS_PROPERTY);
    }

    private static String provider(String service, String name, String address) {
        return "{\"service\": \"" + service + "\", \"version\": \"1.0.0.0\", \"type\": \"application\", "
                + (name == null ? "" : "\"name\": \"" + name + "\", ") + "\"address\": \"" + address + "\"}";
    }

    @Test
    public void providerListsLeaveOutThisAppAndUnnamedOnesAndLookUpAddressesByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String self = context.getPackageName();
        File settings = File.createTempFile("gd_settings", ".json");
        String email = "com.solmetro.gfeservice.send-email";
        String transfer = GDUtilHelpers.SERVICENAME;
        Files.write(settings.toPath(), ("{\"services\": ["
                + provider(email, "Self", self.toUpperCase()) + ", "
                + provider(email, null, "com.example.unnamed") + ", "
                + provider(email, "Mail", "com.example.mail") + ", "
                + provider(transfer, "Files", "com.example.files") + "]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(GDAndroid.SETTINGS_PROPERTY, settings.getPath());

        SendEmailService mail = new SendEmailService(context);
        List<GDServiceProvider> mailers = mail.getList();
        assertEquals(1, mailers.size());
        assertEquals("Mail", mailers.get(0).getName());
        assertEquals("com.example.mail", mail.addressLookup("Mail"));
        assertEquals(self.toUpperCase(), mail.addressLookup("Self"));

        FileTransferService files = new FileTransferService(context);
        assertEquals(1, files.getList().size());
        assertEquals("com.example.files", files.addressLookup("Files"));
        try {
            files.addressLookup("Mail");
            fail("a provider of another service was found");
        } catch (NoSuchElementException expected) {
        }
    }
}
