/*
 * Checks that JSON-backed models round-trip their fields: a resource written back to JSON keeps
 * its id, name and creation instant, a tag value merges a later object into its fields, and an
 * error response reads its message but rejects a code that is not a number.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.misarex.TagValue;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;

public class JsonModelTest {

    @Test
    public void modelsReadTheirFieldsFromJsonAndGiveThemBack() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"7\",\"name\":\"sea\",\"created\":\"2024-05-01T10:00:00+0000\"}");
        JSONObject back = new Resource(json).toJson();
        assertEquals("7", new Resource(back).getId());
        assertEquals("sea", back.getString("name"));
        // 2024-05-01 00:00 UTC is 1714521600000 ms, and ten hours add 36000000, giving
        // 1714557600000, so the written timestamp must keep the same instant.
        assertEquals(1714557600000L, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ").parse(back.getString("created")).getTime());

        TagValue tag = new TagValue(new JSONObject("{\"clientId\":\"c\",\"tagId\":\"3\",\"value\":\"v1\"}"));
        // The merge takes the new value, while the null tagId leaves the earlier "3" in place.
        tag.fromJson(new JSONObject("{\"value\":\"v2\",\"tagId\":null}"));
        assertEquals("3", tag.getTagId());
        assertEquals("v2", tag.getValue());
        assertEquals("c", tag.toJson().getString("clientId"));

        assertEquals("Not found", new ErrorResponse(new JSONObject("{\"code\":404,\"message\":\"Not found\"}")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> new ErrorResponse(new JSONObject("{\"code\":\"x\"}")));
    }
}
