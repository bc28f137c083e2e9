/*
 * Holds the path of a rendered chart image and loads its bytes on demand, and it also builds the
 * permission pie chart that EChartsUtils renders. getImageData reads the file once and keeps the
 * bytes for later calls. createPieImage builds an ECharts option from the type and counts and
 * renders it to a fixed name in the classpath imagePath directory. It returns nothing, so callers
 * find the image by that name.
 */
package com.misarel.appcheckserver.util.exportreport;

import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.model.ImageRenderParams;
import com.github.abel533.echarts.Label;
import com.github.abel533.echarts.Legend;
import com.github.abel533.echarts.Option;
import com.github.abel533.echarts.code.Position;
import com.github.abel533.echarts.code.X;
import com.github.abel533.echarts.data.PieData;
import com.github.abel533.echarts.series.Pie;
import com.github.abel533.echarts.series.Series;
import com.github.abel533.echarts.style.ItemStyle;
import com.github.abel533.echarts.style.itemstyle.Emphasis;
import com.github.abel533.echarts.style.itemstyle.Normal;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

public class ImageResult {
    private static final Logger log = LoggerFactory.getLogger(ImageResult.class);
    /**
     * Set only through the package-private constructor used by EChartsUtils, while the public
     * no-arg constructor leaves it null.
     */
    private String imagePath;
    private byte[] imageData;

    ImageResult(String imagePath) {
        this.imagePath = imagePath;
    }

    public ImageResult() {

    }

    public String getImagePath() {
        return imagePath;
    }

    public byte[] getImageData() throws Exception {
        // A blank or null path returns null instead of throwing.
        if (StringUtils.isBlank(this.imagePath)) {
            return null;
        } else if (this.imageData != null) {
            return this.imageData;
        } else {
            // Spring's ResourceUtils accepts plain file paths as well as classpath: and file:
            // locations.
            File file = ResourceUtils.getFile(imagePath);
            FileInputStream fi = null;
            try {
                fi = new FileInputStream(file);
                this.imageData = new byte[fi.available()];
                fi.read(this.imageData);
                IOUtils.closeQuietly(fi);
            } catch (IOException e) {
                throw e;
            } finally {
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                        log.error(e.getMessage());
                    }
                }

            }
            return this.imageData;
        }
    }

    /**
     * 创建饼图
     * @param type 类型(apply || use)
     * @param count 权限总数
     * @param applySize 申请的权限个数
     */
    public void createPieImage(String type,Integer count,Integer applySize){
        Option option = new Option();
        Legend legend = new Legend();
        legend.setBottom(10);
        legend.setLeft(X.center);
        legend.setData(Arrays.asList("一般权限","敏感权限"));
        option.setLegend(legend);
        String pieImageName = "";
        // The type picks the title wording, file name and colours, and a type matching neither
        // constant leaves pieImageName empty and the option without a title or colours.
        if(StaticConstant.PIE_TYPE_APPLY.equals(type)){
            option.title().text("共申请"+count+"项权限").x(X.center);
            pieImageName = "applyPie";
            option.setColor(Lists.newArrayList("#77bf6b","#ffb422"));
        }
        if(StaticConstant.PIE_TYPE_USE.equals(type)){
            option.title().text("共使用"+count+"项权限").x(X.center);
            pieImageName = "usePie";
            option.setColor(Lists.newArrayList("#3d8afc","#ff6c90"));
        }
        // In ECharts tooltips, {a} is the series name, {b} the slice name, {c} its value and {d}
        // its percentage.
        option.tooltip().setFormatter("{a} <br/>{b} : {c} ({d}%)"); //{}百分比
        Pie pie = new Pie();
        pie.radius("55%");  //饼图半径（外切圆）
        pie.center(new String[]{"50%", "60%"});  //中心点位置，第一个参数是相对于容器左边的距离
        pie.itemStyle(new ItemStyle().emphasis(new Emphasis()  //突出显示
                .shadowBlur(10)
                .shadowOffsetX(0)
                .shadowColor("rgba(0, 0, 0, 0.5)")
        ).normal(new Normal().label(new Label().show(true).formatter("{d}%").position(Position.inside)))
        );
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        // A zero total draws two zero slices, so there is no division by zero.
        if(count!=0){
            // The ratio is rounded to two decimals as text, parsed back and scaled to a whole
            // percent. For 3 of 7 that is 0.42857, formatted as 0.43, then 43, so the slices are
            // 57 and 43.
            String format = String.valueOf(Math.round(Double.valueOf(numberFormat.format((float) applySize / (float) count)) * 100));
            pie.data(new Object[]{
                    new PieData("一般权限", 100-Integer.valueOf(format)),
                    new PieData("敏感权限", format),
            });
        }else{
            pie.data(new Object[]{
                    new PieData("一般权限", 0),
                    new PieData("敏感权限", 0),
            });
        }
        option.series(pie);
        // Renders a 240 by 240 image into the imagePath classpath directory, named applyPie or
        // usePie according to the type.
        ImageRenderParams imageRenderParams = new ImageRenderParams(option, 240, 240,
                ImageResult.class.getResource("/imagePath").getPath(),pieImageName);
        // Rendering errors are logged and thrown on, so no caller reads an earlier chart.
        try {
            EChartsUtils.createEchartImage(imageRenderParams);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new IllegalStateException(e);
        }
    }

}
