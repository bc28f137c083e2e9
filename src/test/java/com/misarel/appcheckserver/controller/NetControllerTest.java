/*
 * Runs a shell script that drives the network settings job step by step inside fresh network and
 * mount namespaces, then checks each step's printed answer. The script prints one line per step,
 * the step name, a space, then the answer. The test gathers these lines into a map and asserts on
 * the index view, the four rejected inputs, the accepted change, the written file and addresses,
 * and a second change made from DHCP.
 */
package com.misarel.appcheckserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The network settings job, run by src/test/resources/net/net-job.sh in a private network and
 * mount namespace with its own interface eth0 and its own /etc/network/interfaces.
 */
class NetControllerTest {

    @Test
    void staticIpIsReadCheckedAndSet() throws IOException, InterruptedException {
        // unshare must be allowed to create namespaces on the host running the test; --fork runs
        // the script as a child inside them.
        Process process = new ProcessBuilder("unshare", "--net", "--mount", "--fork", "bash", "src/test/resources/net/net-job.sh")
                .redirectErrorStream(true).start();
        // The whole output is read before waitFor, so the script cannot block on a full pipe;
        // stderr is merged in, and every assertion shows the output when it fails.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        Map<String, String> answers = new HashMap<>();
        for (String line : output.split("\n")) {
            // Split at the first space only; a line without a space maps its step to an empty
            // answer, and a repeated step keeps its last answer.
            String[] stepAndAnswer = line.split(" ", 2);
            answers.put(stepAndAnswer[0], stepAndAnswer.length > 1 ? stepAndAnswer[1] : "");
        }

        assertTrue(answers.get("index").contains("\"address\":\"10.20.0.5\",\"netmask\":\"255.255.255.0\",\"gateway\":\"10.20.0.1\""), output);
        assertTrue(answers.get("badFormat").contains("地址，子网掩码或网关格式不正确"), output);
        assertTrue(answers.get("otherSegment").contains("ip与网关不在同一网段"), output);
        assertTrue(answers.get("deadGateway").contains("网关不可用"), output);
        assertTrue(answers.get("addressTaken").contains("ip已被占用"), output);
        assertTrue(answers.get("good").contains("\"code\":1"), output);
        // Each answer is one line, so the interfaces file shows | between its lines; the blank
        // line after the loopback block gives ||.
        assertEquals("auto lo|iface lo inet loopback||auto eth0|iface eth0 inet static|address 10.20.0.7|netmask 255.255.255.0|gateway 10.20.0.1|",
                answers.get("file"), output);
        assertEquals("10.20.0.7/24", answers.get("addresses").trim(), output);
        assertTrue(answers.get("indexAfter").contains("\"address\":\"10.20.0.7\""), output);
        assertTrue(answers.get("fromDhcp").contains("\"code\":1"), output);
        // The change from DHCP writes the same static block as before, now with address 10.20.0.8.
        assertEquals("auto lo|iface lo inet loopback||auto eth0|iface eth0 inet static|address 10.20.0.8|netmask 255.255.255.0|gateway 10.20.0.1|",
                answers.get("dhcpFile"), output);
    }
}
