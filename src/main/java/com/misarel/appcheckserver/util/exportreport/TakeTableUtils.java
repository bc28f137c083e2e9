/*
 * Fills a FreeMarker template from the classpath /ftl directory with a data map and writes the
 * output to a file as UTF-8.
 */
package com.misarel.appcheckserver.util.exportreport;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 *  FreeMarker导出表格工具类
 */
public class TakeTableUtils {
    private Configuration configuration = null;

    public TakeTableUtils() {
        configuration = new Configuration();
        configuration.setDefaultEncoding("utf-8");
    }


    /**
     *  导出FreeMarker模板word
     * @param dataMap
     * @param fileName
     * @param ftlName
     * @throws IOException
     * @throws TemplateException
     */
    public static void wordCreate(Map<String, Object> dataMap, String fileName,String ftlName) throws IOException, TemplateException {
        // A new Configuration on each call means the template is loaded and parsed again every
        // time, with no cache shared between calls.
        Configuration configuration = new Configuration();

        configuration.setDefaultEncoding("UTF-8"); //设置模板对象字体
        configuration.setClassForTemplateLoading(TakeTableUtils.class, "/ftl");  //设置模板所存在目录

        File outFile = new File(fileName);  //输出文件路径
        // The template is looked up before the output file is opened, so a missing template throws
        // without creating or truncating the target.
        Template template = configuration.getTemplate(ftlName); //获取模板文件（文件名）
        // Try-with-resources closes the writer and its file stream even if processing throws,
        // which can leave a partly written file.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), StandardCharsets.UTF_8))) {//输出
            template.process(dataMap,writer);
            writer.flush();
        }
    }
}
