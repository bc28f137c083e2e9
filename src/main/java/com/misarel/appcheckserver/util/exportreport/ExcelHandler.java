/*
 * Turns dynamic behavior records into a spreadsheet of seven text columns and writes it through
 * ExportExcel2 to filePath/excelFileName. Each record is first flattened into a map of display
 * strings and then copied into an Object array in header order, so the keys read in
 * clearUpExcelData must match those written in initExcelData.
 */
package com.misarel.appcheckserver.util.exportreport;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.model.DynamicBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ExcelHandler {

    public static void createExcelFile(String filePath,String excelFileName,List<DynamicBehavior> all){
        List<HashMap<String, Object>> listMap = new ArrayList<>();
        // With an empty list the workbook still gets one sheet holding only the title and the
        // header.
        if(all.size()!=0){
            initExcelData(all, listMap);
        }
        String title= "行为日志";  //1.设置表格标题
        String[] rowsName = new String[]{ "行为时间", "行为类别", "行为内容", "行为主体", "行为主体方法","堆栈信息","详细内容" };
        List<Object[]> dataList = new ArrayList<Object[]>();
        Object[] objs = null;
        //清理数据
        clearUpExcelData(listMap, rowsName, dataList);
        ExportExcel2.pageSheetExcel(dataList, filePath+"/"+excelFileName, rowsName,title);
    }

    private static void clearUpExcelData(List<HashMap<String, Object>> listMap, String[] rowsName, List<Object[]> dataList) {
        for(int i=0;i<listMap.size();i++){
            HashMap<String, Object> data = listMap.get(i);
            // The index order here must follow rowsName, which also sizes the array, so adding a
            // header means adding a matching assignment.
            Object [] objs = new Object[rowsName.length];
            objs[0]=data.get("timeInterval");
            objs[1]=data.get("type");
            objs[2]=data.get("message");
            objs[3]=data.get("className");
            objs[4]=data.get("methodName");
            objs[5]=data.get("stack");
            objs[6]=data.get("detail");
            dataList.add(objs);
        }
    }

    private static void initExcelData(List<DynamicBehavior> all, List<HashMap<String, Object>> listMap) {
        for (DynamicBehavior dynamicBehavior : all) {
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            // Seconds get a unit suffix, so an interval of 12 is shown as 12s.
            dataMap.put("timeInterval", dynamicBehavior.getTimeInterval() +"s");
            // Permission and URL types get their own labels, and any other type value falls
            // through to the app-list label.
            dataMap.put("type", dynamicBehavior.getType() == Constant.DYNAMIC_BEHAVIOR_PERMISSION?"权限      ":(dynamicBehavior.getType() == Constant.DYNAMIC_BEHAVIOR_URL?"URL访问      ":"获取应用列表      "));
            dataMap.put("message", WordHandler.escapeXml(dynamicBehavior.getBehavior()));
            // Shows the Chinese SDK name with the English one in parentheses when the Chinese name
            // is not blank, otherwise the English name alone, or an empty string when that is
            // null.
            dataMap.put("className", WordHandler.escapeXml(StringUtils.isNoneBlank(dynamicBehavior.getCnSdkName())?dynamicBehavior.getCnSdkName()+"("+dynamicBehavior.getUsSdkName()+")":StringUtils.defaultString(dynamicBehavior.getUsSdkName())));
            dataMap.put("methodName", WordHandler.escapeXml(dynamicBehavior.getMethodName()));
            // Turns literal backslash-n pairs into CRLF line breaks, so each stack frame lands on
            // its own line inside the wrapped cell.
            dataMap.put("stack", WordHandler.escapeXml(dynamicBehavior.getStackTrace()).replace("\\n","\r\n"));
            dataMap.put("detail", WordHandler.escapeXml(dynamicBehavior.getDetail()));
            listMap.add(dataMap);
        }
    }
}
