/*
 * Writes a list of string rows to an .xlsx file with POI's streaming workbook and splits the rows
 * across sheets of at most 10000 each. Every sheet gets the same layout: a title merged over rows
 * 0–1, a header in row 2 and data from row 3. Column 0 stays a narrow spacer, so content starts in
 * column 1. The whole workbook is built before the file is opened for writing.
 */
package com.misarel.appcheckserver.util.exportreport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  excel导出
 *  功能：大批量数据导出，增加标题和表格边框，超过一万行自动分页
 *
 */
public class ExportExcel2 {

    private static final Logger log = LoggerFactory.getLogger(ExportExcel2.class);

    /**
     *  存储自动多页的excel
     * @param dataMsg 需要存储的数据信息
     * @param path 存储的地址
     * @param headerMsg
     * @param title
     */
    public static void pageSheetExcel(List<Object []> dataMsg ,String path,String [] headerMsg,String title){
        // Keeps 100 rows per sheet in memory and flushes older rows to temporary files, which
        // dispose removes afterwards.
        SXSSFWorkbook wk = new SXSSFWorkbook(100);  // 缓存100行，超过则内存转硬盘暂存
        int maxRow = 10000; //最多可以存储一万行 超过则分页
        // Integer division plus one gives the sheet count. For 25000 rows that is 3 sheets with
        // 5000 on the last. Exactly 20000 also gives 3 sheets, and the last one holds only the
        // title and header because unFill is 0.
        int pageSheet = ((dataMsg.size()/maxRow))+1;  //得到sheet页数量
        int unFill = dataMsg.size()%maxRow;  //得到最后一页填充数据量
        for(int k = 0; k<pageSheet;k++){
            SXSSFSheet sheet = wk.createSheet("第" +(k+1)+"页");
            sheet.setColumnWidth(0,900);  //设置第一列宽
            initTitle(headerMsg, title, sheet, wk); //设置标题
            initHeader(headerMsg, sheet, wk); //设置表头样式属性
            String [][] data = new String [0][];
            //如果不是最后一页
            if(k!=pageSheet-1){
                //得到数据
                data = new String[maxRow][dataMsg.get(0).length];
                for(int i = 0 ;i<(maxRow);i++){
                    for(int j = 0; j<dataMsg.get(0).length;j++){
                        // Rows are taken by absolute index k*maxRow+i, so the second sheet (k=1)
                        // reads entries 10000 to 19999, and each value must be a String for the
                        // cast to succeed.
                        data[i][j] = (String) dataMsg.get(k*maxRow+i)[j];
                    }
                }
            }else{
                //如果为最后一页
                if(dataMsg.size()!=0){
                    data = new  String[unFill][dataMsg.get(0).length];
                    for(int i = 0 ;i<unFill;i++){
                        for(int j = 0;j<dataMsg.get(0).length;j++){
                            data[i][j]= (String) dataMsg.get(k*maxRow+i)[j];
                        }
                    }
                }
            }

            creatCell(data, sheet, wk);
        }

        FileOutputStream fileOut = null;
        try{
            File file = new File(path);
            // Creates the file if it is absent, and the stream opened next overwrites any existing
            // content.
            file.createNewFile();
            fileOut = new FileOutputStream(file);
            wk.write(fileOut);
        } catch(Exception e){
            log.error("[报告导出]生成EXCEL异常", e);
            // The failure is logged and rethrown unchecked, so callers handle no checked exception
            // but still see the cause.
            throw new IllegalStateException("[报告导出]生成EXCEL异常", e);
        } finally {
            // Both are closed and the workbook's temporary files deleted, even if the write fails.
            IOUtils.closeQuietly(wk);
            IOUtils.closeQuietly(fileOut);
            wk.dispose();
        }
    }

    /**
     * 设置标题
     * @param headerMsg
     * @param title
     * @param sheet
     * @param wk
     */
    private static void initTitle(String[] headerMsg, String title, SXSSFSheet sheet, SXSSFWorkbook wk) {
        // The title sits in column 1. The merge below spans rows 0–1 across columns 1 to
        // headerMsg.length, which with seven headers covers columns 1–7, exactly above the header
        // cells.
        SXSSFRow titleRow = sheet.createRow(0);
        SXSSFCell titleCell = titleRow.createCell(1);
        CellStyle style = wk.createCellStyle();//设置标题样式
        Font font = wk.createFont();
        font.setFontName("宋体");
        font.setFontHeightInPoints((short) 16);
        style.setFont(font);
        titleRow.setHeightInPoints(20);//设置标题行高度
        titleCell.setCellStyle(style);
        style.setWrapText(true);//自动换行
        style.setBorderBottom(CellStyle.BORDER_THIN); //下边框
        style.setBorderLeft(CellStyle.BORDER_THIN);//左边框
        style.setBorderRight(CellStyle.BORDER_THIN);//右边框
        style.setBorderTop(CellStyle.BORDER_THIN);//上边框
        titleCell.setCellValue(title);
        //合并标题
        sheet.addMergedRegion(new CellRangeAddress(0, 1, 1, headerMsg.length));
    }

    /**
     * 设置表头
     * @param headerMsg
     * @param sheet
     * @param wk
     */
    private static void initHeader(String[] headerMsg, SXSSFSheet sheet, SXSSFWorkbook wk) {
        SXSSFRow headerRow = sheet.createRow(2);  //设置第三行，给标题栏设置样式，调用函数设置样色
        CellStyle style = wk.createCellStyle();//设置标题样式
        Font font = wk.createFont();
        font.setFontName("宋体");
        font.setFontHeightInPoints((short) 11);
        style.setFont(font);
        style.setWrapText(true);
        style.setAlignment(CellStyle.ALIGN_LEFT);//水平左对齐
        style.setBorderBottom(CellStyle.BORDER_THIN); //下边框
        style.setBorderLeft(CellStyle.BORDER_THIN);//左边框
        style.setBorderRight(CellStyle.BORDER_THIN);//右边框
        style.setBorderTop(CellStyle.BORDER_THIN);//上边框
        for(int i = 0;i < headerMsg.length;i++){
            // Shifted one column right to line up with the title merge and the data cells.
            SXSSFCell headerCell = headerRow.createCell(i+1);
            headerCell.setCellStyle(style);
            headerCell.setCellValue(headerMsg[i]);
        }
    }

    /**
     *  放置数据
     * @param dataMsg
     * @param sheet
     * @param wk
     */
    private static void creatCell(String[][] dataMsg, SXSSFSheet sheet, SXSSFWorkbook wk) {
        // 给单元格设置样式
        CellStyle style = wk.createCellStyle();
        style.setWrapText(true);
        style.setAlignment(CellStyle.ALIGN_LEFT);//水平左对齐
        style.setBorderBottom(CellStyle.BORDER_THIN); //下边框
        style.setBorderLeft(CellStyle.BORDER_THIN);//左边框
        style.setBorderRight(CellStyle.BORDER_THIN);//右边框
        style.setBorderTop(CellStyle.BORDER_THIN);//上边框
        //设置字体 小号
        Font font =wk.createFont();
        font.setFontName("宋体");
        font.setFontHeightInPoints((short) 8);
        style.setFont(font);
        //循环放入数据
        if (dataMsg.length!=0){
            for (int i = 0; i < dataMsg.length; i++) {
                // Offset by 3 to sit below the title rows 0–1 and the header in row 2.
                SXSSFRow dataRow = sheet.createRow(i + 3);
                // The column count comes from the first row, so every row must have the same
                // length.
                for (int j = 0; j < dataMsg[0].length; j++) {
                    SXSSFCell headerCell = dataRow.createCell(j + 1);
                    headerCell.setCellStyle(style);
                    // Text longer than 30000 characters is cut to its first 30000, which keeps
                    // each cell below Excel's 32767-character limit.
                    if(dataMsg[i][j].length() > 30000){
                        String substring = dataMsg[i][j].substring(0, 30000);
                        headerCell.setCellValue(substring);
                    }
                    else headerCell.setCellValue(dataMsg[i][j]);
                }
            }
        }
    }



}
