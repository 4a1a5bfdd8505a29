package com.solmetro.valnoro.model;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmetro.valnoro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's error body read by Jackson into the app's model, under Robolectric with the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessageTest {

    @Test
    public void errorBodyGivesItsMessagesWithTheirCodes() throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ErrorMessage error = mapper.readValue(
                "{\"messages\":[{\"code\":5,\"text\":\"A\"},{\"code\":7,\"text\":\"B\"}],\"exceptions\":[]}",
                ErrorMessage.class);

        assertEquals("A\nB", error.getDetailMessage());
        assertEquals("(Error code: 5)\nA\n(Error code: 7)\n\nB", error.getDetailMessageWithErrorCode());
        assertEquals("", mapper.readValue("{}", ErrorMessage.class).getDetailMessage());
        assertEquals("Valnoro", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
