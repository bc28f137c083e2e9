/*
 * Feeds DynamicBehavior rows into a WordMatching index kept in a per-test temporary folder. The
 * index is then searched the two ways the evidence picture tasks do: cookie extraction, and
 * keyword matching into a PictureInformationFrequency. creatIndex must run before any search on
 * the same path. A last test checks that TaskIdUtils ids carry the current hour.
 */
package com.misarel.appcheckserver.util.wordmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misarel.appcheckserver.model.BehaviorMatch;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.PictureInformationFrequency;
import com.misarel.appcheckserver.model.WordMatch.PersonalInformation;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Keyword matching over the behaviour index, as the evidence picture tasks run it.
 */
class WordMatchingTest {

    /**
     * JUnit gives each test a fresh empty folder, so no test reads another's index.
     */
    @TempDir
    Path index;

    /**
     * Every row shares the same check id, behaviour, stack trace and SDK name, and only id, type
     * and detail vary.
     */
    private static DynamicBehavior behavior(long id, int type, String detail) {
        DynamicBehavior behavior = new DynamicBehavior();
        behavior.setId(id);
        behavior.setCheckDataId(1L);
        behavior.setType(type);
        behavior.setBehavior("READ_PHONE_STATE");
        behavior.setStackTrace("at com.example.Main.run(Main.java:10)");
        behavior.setUsSdkName("sdk");
        behavior.setDetail(detail);
        return behavior;
    }

    private static PersonalInformation keyWord(String word, String chinese) {
        PersonalInformation keyWord = new PersonalInformation();
        keyWord.setKeyWord(word);
        keyWord.setChinese(chinese);
        return keyWord;
    }

    @Test
    void cookieValuesAreCutAfterTheWordCookieAlsoWhereASeparatorFollowsIt() throws Exception {
        WordMatching<Object> matching = new WordMatching<>();
        // Row 1 has a space after the colon and row 2 a semicolon right after the word. As
        // asserted below, row 1 yields the text after "Cookie: " up to the first semicolon, "a=1",
        // while row 2 comes back whole.
        matching.creatIndex(index.toString(), Arrays.asList(behavior(1, 1, "Cookie: a=1; b=2"), behavior(2, 1, "cookie;x=1")));
        Map<Long, String> cookies = matching.searchCookie(index.toString(), new String[]{"detail"}).stream()
                .collect(Collectors.toMap(BehaviorMatch::getId, BehaviorMatch::getDetail));
        assertEquals("a=1", cookies.get(1L));
        assertEquals("cookie;x=1", cookies.get(2L));
    }

    @Test
    void keywordThatDoesNotParseIsSkippedAndMatchedTextIsShownEscaped() throws Exception {
        WordMatching<Object> matching = new WordMatching<>();
        matching.creatIndex(index.toString(), Arrays.asList(behavior(1, 2, "{\"header\":\"<i>imei</i>=356938035643809\"}")));
        PictureInformationFrequency picture = new PictureInformationFrequency();
        // "imei(" is an unbalanced query that cannot be parsed. It is skipped, and matching goes
        // on with "imei", whose Chinese label ends up on the picture.
        List<PersonalInformation> keyWords = Arrays.asList(keyWord("imei(", "括号"), keyWord("imei", "设备识别码"));
        matching.searchIndex(index.toString(), keyWords, new String[]{"behavior", "detail"}, picture, 1L, 8, null, null);
        assertEquals("设备识别码", picture.getChinese());
        // The detail's own markup is HTML-escaped while the hit is wrapped in a red font tag, so
        // the stored content renders only the highlight as markup.
        assertTrue(picture.getContent().contains("&lt;i&gt;<font color='red'>imei</font>&lt;"), picture.getContent());
        assertFalse(picture.getContent().contains("<i>"));
    }

    @Test
    void taskIdsCarryTheHourOfTheDay() {
        String before = new SimpleDateFormat("HH").format(new Date());
        // Characters 6 and 7 of the decimal id are the hour. Reading the clock before and after
        // the call lets the assertion pass when the hour turns during it.
        String hour = String.valueOf(TaskIdUtils.getId()).substring(6, 8);
        String after = new SimpleDateFormat("HH").format(new Date());
        assertTrue(hour.equals(before) || hour.equals(after), hour);
    }
}
