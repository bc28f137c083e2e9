/*
 * Bundles an ECharts Option with the image size and the output location used to render a PNG.
 */
package com.misarel.appcheckserver.model;

import com.github.abel533.echarts.Option;

import java.io.File;

/**
 * echarts图片渲染参数：图表option、宽高及输出目录和文件名（png）
 */
public class ImageRenderParams {
    private Option option;
    private int width;
    private int height;
    private String path;
    private String name;
    private String outfile;

    public ImageRenderParams(Option option, int width, int height, String path, String name) {
        this.option = option;
        this.width = width;
        this.height = height;
        this.path = path;
        this.name = name;
        // Built once from path and name, e.g. path /tmp/r and name chart give /tmp/r/chart.png on
        // Unix; no setters exist, so it never changes afterwards.
        this.outfile = path + File.separator + name + ".png";
    }

    public String getOutfile() {
        return outfile;
    }
}
