/*
 * Builds a DynamicBehavior from a CSV bean, the way data processing reads a URL row, and reads
 * getIsEncrypt. The request body travels hex-encoded inside the row's data JSON. The cases show
 * that readable text, ASCII or UTF-8 Chinese, gives 0 and other bytes give 1.
 */
package com.misarel.appcheckserver.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.misarel.appcheckserver.model.csv.DynamicBehaviorCsvBean;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;

/**
 * A check client's URL behaviour row, as data processing reads it.
 */
class DynamicBehaviorTest {

    /**
     * Wraps the body as uppercase hex in the data field, which is the last of the eight CSV
     * columns. An empty map is passed as the constructor's second argument.
     */
    private static int isEncrypt(byte[] body) throws Exception {
        String data = "{\"url\":\"http://114.114.114.114/upload\",\"body\":\"" + Hex.encodeHexString(body, false) + "\"}";
        return new DynamicBehavior(new DynamicBehaviorCsvBean(new String[]{"okhttp3.Call", "url", "execute",
                "http://114.114.114.114/upload", "at com.example.Main.run(Main.java:10)", "1765792801000", "114.114.114.114", data}),
                new HashMap<>()).getIsEncrypt();
    }

    @Test
    void readableBodyIsMarkedUnencryptedAndOtherBytesEncrypted() throws Exception {
        assertEquals(0, isEncrypt("latitude=30.1".getBytes(StandardCharsets.UTF_8)));
        assertEquals(0, isEncrypt("纬度=30.1".getBytes(StandardCharsets.UTF_8)));
        // Bytes that do not read as text are marked encrypted.
        assertEquals(1, isEncrypt(new byte[]{(byte) 0x8f, 0x12, (byte) 0xc3, (byte) 0xff, 0x41}));
    }
}
