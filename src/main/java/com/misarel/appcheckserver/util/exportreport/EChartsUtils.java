/*
 * Renders an ECharts chart to an image by running a bundled PhantomJS binary with a conversion
 * script and the chart parameters. Both paths are resolved once from the classpath when the class
 * loads. Each call serializes the parameters, runs the process to completion and returns an
 * ImageResult pointing at the requested output file.
 */
package com.misarel.appcheckserver.util.exportreport;

import com.misarel.appcheckserver.model.ImageRenderParams;
import com.google.gson.Gson;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;

/**
 * echarts工具类
 */
public class EChartsUtils {
    private static String ECHARTS_CONVERT_PATH = EChartsUtils.class.getResource("/echarts/echarts-convert.js").getPath();  //convertJS文件路径
    private static String PHANTOMJS_PATH;  //phantomjs路径

    static {
        String os = System.getProperty("os.name");
        // The Windows build needs the .exe name, and every other OS uses the binary without an
        // extension.
        if (os.toLowerCase().contains("windows")) {
            PHANTOMJS_PATH = EChartsUtils.class.getResource("/phantomjs/phantomjs.exe").getPath();
        } else {
            PHANTOMJS_PATH = EChartsUtils.class.getResource("/phantomjs/phantomjs").getPath();
        }
    }


    public static ImageResult createEchartImage(ImageRenderParams params) throws Exception {
        Gson gson = new Gson();
        String paramsJsonStr = gson.toJson(params);  //转化为请求参数
        System.out.println("paramsJsonStr:" + paramsJsonStr);
        // Base64 of the UTF-8 JSON contains only letters, digits, plus, slash and equals signs, so
        // the whole payload passes as one argument with no quoting or whitespace issues.
        String base64Str = new Base64().encodeToString(paramsJsonStr.getBytes("UTF-8"));
        try {
            CommandLine cmdLine = new CommandLine(PHANTOMJS_PATH);
            cmdLine.addArgument(ECHARTS_CONVERT_PATH);
            cmdLine.addArgument(base64Str);
            System.out.println("cmdLine:" + cmdLine);
            DefaultExecutor executor = new DefaultExecutor();
            // Blocks until PhantomJS exits, and commons-exec throws an ExecuteException on a
            // non-zero exit code, which reaches the caller unchanged.
            executor.execute(cmdLine);
        } catch (Exception e) {
            throw e;
        }
        System.out.println("params.getOutfile():" + params.getOutfile());
        // The result holds only the path, and getImageData reads the bytes later.
        return new ImageResult(params.getOutfile());
    }

}
