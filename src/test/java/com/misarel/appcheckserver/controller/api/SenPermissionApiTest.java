/*
 * Drives the sensitive-permission endpoints (save, list, update and delete) with GET requests that
 * carry no user header. One test adds a uniquely named row, flips its isSen flag and deletes it.
 * The other checks paging and filtering against the seeded rows, and shows that a seeded row
 * cannot be deleted.
 */
package com.misarel.appcheckserver.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.ApiTestSupport;

import org.junit.jupiter.api.Test;

/**
 * The sensitive permission list that the web pages edit.
 */
class SenPermissionApiTest extends ApiTestSupport {

    private static final String API = "/macd/report/senpermission";

    /**
     * Returns the data object of the list endpoint, which holds total and list.
     */
    private JSONObject list(String query) {
        return get(null, API + "/list?" + query).getJSONObject("data");
    }

    @Test
    void addedPermissionIsListedFlippedAndDeletedButNotTwiceAdded() {
        // The nanoTime suffix keeps the behaviour unique, so the totals below count only this
        // test's row.
        String behavior = "TEST_PERMISSION_" + System.nanoTime();
        assertEquals(1, get(null, API + "/save?chinese=测试" + behavior + "&leve=危险&isSen=1&behavior=" + behavior).getIntValue("code"));
        // Saving the same behaviour again, even under another Chinese name, gives code 5 and no
        // second row.
        assertEquals(5, get(null, API + "/save?chinese=其他&leve=危险&isSen=1&behavior=" + behavior).getIntValue("code"));

        JSONObject added = list("key=" + behavior + "&isSen=1");
        assertEquals(1, added.getIntValue("total"));
        long id = added.getJSONArray("list").getJSONObject(0).getLongValue("id");

        get(null, API + "/update?isSen=0&id=" + id);
        assertEquals(0, list("key=" + behavior + "&isSen=1").getIntValue("total"));
        assertEquals(1, list("key=" + behavior + "&isSen=0").getIntValue("total"));

        assertEquals(1, get(null, API + "/delete?id=" + id).getIntValue("code"));
        assertEquals(0, list("key=" + behavior).getIntValue("total"));
    }

    @Test
    void seededRowsArePagedAndFilteredAndDefaultsAreKept() {
        JSONObject page = list("pageNo=1&pageSize=2&leve=危险&isSen=1");
        assertEquals(2, page.getJSONArray("list").size());
        JSONObject all = list("pageNo=1&pageSize=1000&leve=危险&isSen=1");
        // total counts every matching row, not just the page, so a page of 2 still reports the
        // full size.
        assertEquals(all.getJSONArray("list").size(), page.getIntValue("total"));
        assertTrue(all.getJSONArray("list").stream().allMatch(row -> ((JSONObject) row).getIntValue("isSen") == 1));
        // At least six seeded rows are marked both dangerous and sensitive.
        assertTrue(page.getIntValue("total") >= 6);
        JSONObject camera = list("key=使用摄像头").getJSONArray("list").getJSONObject(0);
        assertEquals("CAMERA", camera.getString("behavior"));

        // Deleting the seeded CAMERA row answers code 0, and the row is still listed afterwards.
        assertEquals(0, get(null, API + "/delete?id=" + camera.getLongValue("id")).getIntValue("code"));
        assertEquals(1, list("key=CAMERA").getIntValue("total"));
    }
}
