/*
 * Turns CSV files from an upload into beans on UploadAllInfo, choosing the target by file-name
 * suffix. Every file is read with its first row as the header, and each later row becomes a
 * header-to-value map, then JSON, then a bean. Summary files keep only their first row and must
 * have one. Cursor files replace the cursor list, and any other CSV appends to the
 * dynamic-behavior list, so several such files add up.
 */
package com.misarel.appcheckserver.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.misarel.appcheckserver.common.ZipUploadConstant;
import com.misarel.appcheckserver.model.api.UploadAllInfo;
import com.misarel.appcheckserver.model.csv.DynamicBehaviorCsvBean;
import com.misarel.appcheckserver.model.csv.SummaryCsvBean;
import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FilenameUtils;

public class CsvUtils {

    /**
     * @Description 解析csv文件
     * @Param csvFile
     * @Return
     */
    public static UploadAllInfo parseCsvFile(File csvFile, UploadAllInfo uploadAllInfo) throws IOException, CsvException {
        // The suffix is matched on the bare file name, so a name with any prefix before the
        // summary suffix still goes to SUMMARY. Anything matching neither suffix is treated as
        // dynamic-behavior data.
        if (FilenameUtils.getName(csvFile.getAbsolutePath()).endsWith(ZipUploadConstant.SUMMARY_CSV)) {
            uploadAllInfo = getCsvResult(csvFile, ZipUploadConstant.CsvType.SUMMARY, uploadAllInfo);
        } else if (FilenameUtils.getName(csvFile.getAbsolutePath()).endsWith(ZipUploadConstant.CURSOR_CSV)) {
            uploadAllInfo = getCsvResult(csvFile, ZipUploadConstant.CsvType.CURSOR, uploadAllInfo);
        } else {
            uploadAllInfo = getCsvResult(csvFile, ZipUploadConstant.CsvType.OTHER, uploadAllInfo);
        }
        return uploadAllInfo;
    }



    /**
     * type is expected to be one of the CsvType strings; any value matching no case label falls
     * into the default branch, the same as OTHER.
     */
    private static UploadAllInfo getCsvResult(File csvFile, String type, UploadAllInfo uploadAllInfo) throws IOException, CsvException {

        switch (type) {
            case ZipUploadConstant.CsvType.SUMMARY:
                List<SummaryCsvBean> suBeans = new ArrayList<>();
                // Each record becomes a header-to-value map and then a bean via JSON, so bean
                // property names must match the CSV header names. The parser closes its file.
                try (CSVParser suCsvRecords = getCsvRecords(csvFile.getAbsolutePath())) {
                    for (CSVRecord record : suCsvRecords) {
                        Map<String, String> recordMap = record.toMap();
                        // Values stay strings in the JSON, for example {"a":"1"}, and fastjson
                        // converts them to the bean's field types; header names with no matching
                        // bean property are ignored.
                        String jsonStr = JSON.toJSONString(recordMap);
                        SummaryCsvBean summaryCsvBean = JSON.parseObject(jsonStr, new TypeReference<SummaryCsvBean>(){});
                        suBeans.add(summaryCsvBean);
                    }
                }
                // A summary file with a header but no data rows stops the whole upload parse with
                // a CsvException; with several rows only the first is kept.
                if (CollectionUtils.isNotEmpty(suBeans)){
                    uploadAllInfo.setSummaryCsvBean(suBeans.get(0));
                }else {
                    throw new CsvException("checkData " + csvFile.getName() + " info is null");
                }
                break;
            case ZipUploadConstant.CsvType.CURSOR:
                List<DynamicBehaviorCsvBean> cuBeans = new ArrayList<>();
                try (CSVParser cuCsvRecords = getCsvRecords(csvFile.getAbsolutePath())) {
                    for (CSVRecord record : cuCsvRecords) {
                        Map<String, String> recordMap = record.toMap();
                        String jsonStr = JSON.toJSONString(recordMap);
                        DynamicBehaviorCsvBean dynamicBehaviorCsvBean = JSON.parseObject(jsonStr, new TypeReference<DynamicBehaviorCsvBean>(){});
                        cuBeans.add(dynamicBehaviorCsvBean);
                    }
                }
                // This replaces, rather than extends, any cursor list set earlier, so a second
                // cursor file wins.
                uploadAllInfo.setCursorCsvBeans(cuBeans);
                break;
            default:
                List<DynamicBehaviorCsvBean> dyBeans = new ArrayList<>();
                try (CSVParser dyCsvRecords = getCsvRecords(csvFile.getAbsolutePath())) {
                    for (CSVRecord record : dyCsvRecords) {
                        Map<String, String> recordMap = record.toMap();
                        String jsonStr = JSON.toJSONString(recordMap);
                        DynamicBehaviorCsvBean dynamicBehaviorCsvBean = JSON.parseObject(jsonStr, new TypeReference<DynamicBehaviorCsvBean>(){});
                        dyBeans.add(dynamicBehaviorCsvBean);
                    }
                }
                // The rows are appended to the list the getter returns, so that list must already
                // exist on uploadAllInfo.
                uploadAllInfo.getDynamicBehaviorCsvBeans().addAll(dyBeans);
                break;
        }
        return uploadAllInfo;
    }

    private static void getCsvBeans(File csvFile, List<DynamicBehaviorCsvBean> cuBeans) throws IOException {
        CSVReader csvReader = new CSVReader(new FileReader(csvFile));
        List<String[]> dyBeansStrs = csvReader.readAll();
        for (int i = 1; i < dyBeansStrs.size(); i++) {
            if (dyBeansStrs.get(i).length >= 10) {
                DynamicBehaviorCsvBean dynamicBehaviorCsvBean = new DynamicBehaviorCsvBean(dyBeansStrs.get(i));
                cuBeans.add(dynamicBehaviorCsvBean);
            }
        }
    }

    /**
     * withHeader() with no names reads the first record as the header; for a header "a,b" and a
     * row "1,2", toMap() later yields {a=1, b=2}. The caller must close the returned parser.
     */
    public static CSVParser getCsvRecords(String csvFile) throws IOException {
        FileReader fileReader = new FileReader(csvFile);
        return CSVFormat.DEFAULT.withHeader().parse(fileReader);
    }
}
