/*
 * End-to-end tests of the check and report pages, run as the users tester and other, an anonymous
 * caller and an inserted admin. Each test first makes a check: it builds an APK with a unique
 * version, uploads a result zip for tester and processes it, then makes a report from that
 * version. The unique version keeps a report to this test's check, although the database keeps
 * rows from earlier tests and runs. Results are read from the JSON answers, the database and the
 * exported zip's Word and Excel files.
 */
package com.misarel.appcheckserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.ApiTestSupport;
import com.misarel.appcheckserver.TestApks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;

/**
 * The web pages' check data and reports: list, rename, delete, create, overview, checks, behaviours, export.
 */
class ReportDataControllerTest extends ApiTestSupport {

    /**
     * One SDK row whose count 5 is the 3 analytics plus 2 commonsdk contacts queries in the test
     * zip.
     */
    private static final String UMENG = "[{\"sdkName\":\"友盟统计\",\"sdkPackages\":\"com.umeng.analytics,com.umeng.commonsdk\",\"count\":5}]";

    /** a file (IO) row as the check client sends it: the stack trace is only "IO" */
    private static final String IO_ROW = "java.io.FileOutputStream,IO,write,/sdcard/maps/cache.db,IO,1765792805000,,cache\n";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Looks through data.result.list of a list page's answer for a row with that id.
     */
    private static boolean hasId(JSONObject page, long id) {
        return page.getJSONObject("data").getJSONObject("result").getJSONArray("list").stream()
                .anyMatch(row -> id == ((JSONObject) row).getLongValue("id"));
    }

    /** A check of a new app version processed for tester, with the test zip's rows and extraRows; its id. */
    private long newCheck(String version, String... extraRows) throws Exception {
        File apk = TestApks.buildApk("report.apk", "com.example.report", version);
        // A random uuid ties the upload to its t_check_data row, which is then looked up by
        // only_uuid.
        String uuid = UUID.randomUUID().toString();
        // code 1 means the upload was processed; anything else fails the test here rather than at
        // the later lookup.
        assertEquals(1, uploadAndProcess(TestApks.buildResultZip("report.zip", apk, "tester", uuid, extraRows), uuid).getIntValue("code"));
        return jdbcTemplate.queryForObject("select id from t_check_data where only_uuid = ?", Long.class, uuid);
    }

    /** A report made by tester of the checks of that app version; its id. */
    private long newReport(String version) {
        return newReport("R-" + version, version);
    }

    private long newReport(String name, String version) {
        // Type 1,2 is the default; adding 4 brings file (IO) rows into the report, as the
        // file-behaviour export test shows.
        return newReport(name, version, "1,2");
    }

    private long newReport(String name, String version, String type) {
        JSONObject created = get("tester", "/macd/report/createcommit?reportName=" + name + "&appName=Test App&appVersion=" + version + "&type=" + type);
        return created.getJSONObject("data").getLongValue("id");
    }

    /** The files of the report's exported zip, as the signed-in user. */
    private Map<String, byte[]> export(String user, long reportId) throws Exception {
        // execute is used so the raw zip bytes are read straight from the response; the request
        // callback adds the user header.
        byte[] zip = rest.execute("/macd/report/export?id=" + reportId, HttpMethod.GET,
                request -> request.getHeaders().addAll(headers(user)), response -> StreamUtils.copyToByteArray(response.getBody()));
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each entry's bytes are read up to that entry's end and stored under its name.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                files.put(entry.getName(), in.readAllBytes());
            }
        }
        return files;
    }

    @Test
    void reportIsMadeFromACheckAndShowsItsAppPermissionsUrlsAndBehaviours() throws Exception {
        // nanoTime makes the version unique, so neither the create list nor the report picks up
        // checks from other tests.
        String version = "3." + System.nanoTime();
        long checkId = newCheck(version);
        // The create page's data must mention the new version before a report is made from it.
        assertTrue(get("tester", "/macd/report/create").getJSONArray("data").toJSONString().contains(version));
        long reportId = newReport(version);

        assertTrue(hasId(get("tester", "/macd/report/list?pageSize=1000"), reportId));
        // other is a different user, who sees neither tester's report nor tester's check.
        assertTrue(!hasId(get("other", "/macd/report/list?pageSize=1000"), reportId));
        assertTrue(!hasId(get("other", "/macd/check/list?pageSize=1000"), checkId));

        JSONObject allInfo = get("tester", "/macd/report/allinfo?id=" + reportId).getJSONObject("data");
        assertEquals("com.example.report", allInfo.getJSONObject("appTitleInfo").getString("packageName"));
        // CAMERA and READ_PHONE_STATE declared; SEND_SMS, called in the code only, is not
        assertEquals(2, allInfo.getIntValue("applyPermissionSize"));
        // the contacts queries of both 友盟统计 packages make one SDK row
        assertTrue(allInfo.getJSONArray("useNoApplys").stream().anyMatch(row -> UMENG.equals(((JSONObject) row).getString("behaviorBody"))));
        // The upload row's IP is the first URL count, and its position holds the place found for
        // that IP.
        JSONObject url = allInfo.getJSONArray("urlCount").getJSONObject(0);
        assertEquals("114.114.114.114", url.getString("behavior"));
        assertTrue(url.getString("position").contains("中国 江苏省 南京市"));

        JSONObject checks = get("tester", "/macd/report/checkDataList?pageNo=1&pageSize=10&id=" + reportId).getJSONObject("data").getJSONObject("result");
        assertEquals(checkId, checks.getJSONArray("list").getJSONObject(0).getLongValue("id"));
        // type=2 lists URL behaviours: only the single upload row, whose behavior is its URL.
        JSONArray urls = get("tester", "/macd/report/behaviors?type=2&id=" + reportId).getJSONObject("data").getJSONObject("result").getJSONArray("list");
        assertEquals(1, urls.size());
        assertTrue(urls.getJSONObject(0).getString("behavior").startsWith("http://114.114.114.114/"));
        // type=0 counts all 8 rows of the zip: the device id, the upload, the permission result
        // and 5 contacts queries.
        assertEquals(8, get("tester", "/macd/report/behaviors?type=0&id=" + reportId).getJSONObject("data").getJSONObject("result").getIntValue("totalRow"));
    }

    @Test
    void exportedZipHoldsTheWordReportAndTheExcelBehaviourLog() throws Exception {
        String version = "5." + System.nanoTime();
        newCheck(version);
        // exported straight after createcommit: export works out the report's permissions and URLs as the overview does
        long reportId = newReport(version);
        // the Excel workbook's temporary row files are deleted
        File poiFiles = new File(System.getProperty("java.io.tmpdir"), "poifiles");
        // The file count in poifiles must be the same after the export as before it, whatever
        // earlier runs left there.
        int tempFiles = poiFiles.exists() ? poiFiles.list().length : 0;
        Map<String, byte[]> files = export("tester", reportId);
        assertEquals(tempFiles, poiFiles.exists() ? poiFiles.list().length : 0);
        String doc = new String(files.get("R-" + version + ".doc"), StandardCharsets.UTF_8);
        assertTrue(doc.contains("<w:wordDocument"));
        assertTrue(doc.contains("应用名称：Test App"));
        assertTrue(doc.contains("CAMERA"));
        assertTrue(doc.contains("READ_CONTACTS"));
        // 5 must appear and 3 must not, which shows the two umeng packages are counted as one SDK
        // and not listed separately.
        assertTrue(doc.contains("友盟统计: 5"));
        assertTrue(!doc.contains("友盟统计: 3"));
        // The pie chart is referenced as an image embedded in the Word XML document.
        assertTrue(doc.contains("wordml://usePie.png"));

        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(files.get("R-" + version + ".xls")))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("行为日志", sheet.getRow(0).getCell(1).getStringCellValue());
            // getLastRowNum is 0-based and data starts at row 3, so for 8 rows the last index is
            // 10 and 10 - 2 = 8.
            assertEquals(8, sheet.getLastRowNum() - 2);
            // Row 4 is the second data row, which holds the upload URL.
            assertTrue(sheet.getRow(4).getCell(3).getStringCellValue().startsWith("http://114.114.114.114/"));
        }
    }

    @Test
    void exportOfFileBehavioursListsTheFileRowsWithAnEmptySdkCell() throws Exception {
        String version = "7." + System.nanoTime();
        // IO_ROW is added as a ninth behaviour row, timed after all the others.
        newCheck(version, IO_ROW);
        long reportId = newReport("R-" + version, version, "1,2,4");
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(export("tester", reportId).get("R-" + version + ".xls")))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Same count as above: last index 11 minus 2 gives 9 rows, the last of them the IO
            // row.
            assertEquals(9, sheet.getLastRowNum() - 2);
            Row io = sheet.getRow(sheet.getLastRowNum());
            assertEquals("/sdcard/maps/cache.db", io.getCell(3).getStringCellValue());
            // The stack trace is only IO, so no SDK package is found and the SDK cell stays empty.
            assertEquals("", io.getCell(4).getStringCellValue());
            assertEquals("write", io.getCell(5).getStringCellValue());
        }
    }

    @Test
    void checkIsRenamedAndDeletedAndNeedsASignedInUser() throws Exception {
        long checkId = newCheck("4." + System.nanoTime());
        // A unique tag lets the list search by key find only this check.
        String tag = "tag" + System.nanoTime();

        assertEquals(1, get("tester", "/macd/check/update?newRecodeTag=" + tag + "&id=" + checkId).getIntValue("code"));
        assertTrue(hasId(get("tester", "/macd/check/list?key=" + tag), checkId));
        // Without a user the delete answers code 3 and the check stays listed.
        assertEquals(3, get(null, "/macd/check/delete?id=" + checkId).getIntValue("code"));
        assertTrue(hasId(get("tester", "/macd/check/list?key=" + tag), checkId));
        assertEquals(1, get("tester", "/macd/check/delete?id=" + checkId).getIntValue("code"));
        assertTrue(!hasId(get("tester", "/macd/check/list?key=" + tag), checkId));

        // The list pages also answer code 3 without a user.
        assertEquals(3, get(null, "/macd/check/list").getIntValue("code"));
        assertEquals(3, get(null, "/macd/report/list").getIntValue("code"));
    }

    @Test
    void reportIsShownToItsCustomerOrAnAdminOnlyAndExportedUnderTheLastPartOfItsName() throws Exception {
        String version = "6." + System.nanoTime();
        long checkId = newCheck(version);
        // The name contains a slash; the export below is named after its last part, R- plus the
        // version.
        long reportId = newReport("2026/R-" + version, version);
        long otherCheckId = newCheck("6a." + System.nanoTime());
        String[] pages = {"allinfo?", "checkDataList?", "behaviors?type=0&"};
        for (String page : pages) {
            // Each report page answers code 3 with no user and code 4 for other, who neither owns
            // the report nor is an admin.
            assertEquals(3, get(null, "/macd/report/" + page + "id=" + reportId).getIntValue("code"));
            assertEquals(4, get("other", "/macd/report/" + page + "id=" + reportId).getIntValue("code"));
        }
        // A checkDataId that is not in the report is refused with code 4, even for the owner,
        // while the report's own check gives its 8 rows.
        assertEquals(4, get("tester", "/macd/report/behaviors?type=0&id=" + reportId + "&checkDataId=" + otherCheckId).getIntValue("code"));
        assertEquals(8, get("tester", "/macd/report/behaviors?type=0&id=" + reportId + "&checkDataId=" + checkId)
                .getJSONObject("data").getJSONObject("result").getIntValue("totalRow"));

        // an admin of another customer, who sees every report, opens it first: the app's permissions are still counted
        jdbcTemplate.update("insert ignore into t_user (id, username, customer_id, valid, u_data_permission_type) values (5, 'admin2', 2, 1, 1)");
        assertEquals(2, get("admin2", "/macd/report/allinfo?id=" + reportId).getJSONObject("data").getIntValue("applyPermissionSize"));

        // A null request entity sends no X-Username, and the export answers 403 Forbidden instead
        // of a JSON code.
        assertEquals(HttpStatus.FORBIDDEN, rest.exchange("/macd/report/export?id=" + reportId, HttpMethod.GET, null, byte[].class).getStatusCode());
        assertTrue(export("tester", reportId).containsKey("R-" + version + ".doc"));
    }
}
