/*
 * Renders a text file onto a fixed 1000 by 1200 RGB image and writes it out in the format named by
 * the target file's extension. The constructor allocates the image, and convert paints a white
 * background, draws each line in black and saves the result. Failures are logged and reported as
 * false.
 */
package com.misarel.appcheckserver.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextToImage{
    private static final Logger log = LoggerFactory.getLogger(TextToImage.class);

    public TextToImage(File textFile, File imageFile) {
        this.textFile = textFile;
        this.imageFile = imageFile;
        image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, IMAGE_TYPE);
    }

    private File textFile;
    private File imageFile;
    private BufferedImage image;

    private final int IMAGE_WIDTH = 1000;
    private final int IMAGE_HEIGHT = 1200;
    private final int IMAGE_TYPE = BufferedImage.TYPE_INT_RGB;

    public boolean convert() {
        //读取文件
        BufferedReader reader = null;
        try {
            // FileReader decodes with the platform default charset, so the text file must be in
            // that encoding to render correctly.
            reader = new BufferedReader(new FileReader(textFile));
        } catch (FileNotFoundException e) {
            log.error(e.getMessage());
            return false;
        }

        //创建图像
        Graphics g = createGraphics(image);

        //转换
        int yLineheight = 15;
        int lineNum = 1;
        try {
            String line;
            while ( (line=reader.readLine()) != null) {
                g.drawString(line, 0, lineNum * yLineheight);
                lineNum++;
            }
            g.dispose();
            //生成图像
            String formatName = imageFile.getName().substring(imageFile.getName().lastIndexOf(".") + 1);
            ImageIO.write(image, formatName, imageFile);
        } catch (IOException e) {
            log.error(e.getMessage());
            return false;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }

        return true;
    }

    private Graphics createGraphics(BufferedImage image) {
        Graphics g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0 , 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        g.setColor(Color.BLACK);
        g.setFont(new Font("微软雅黑", Font.PLAIN, 12));   //需要已安装对应字体，否则会出现乱码
        return g;
    }

}
