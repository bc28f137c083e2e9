/*
 * Part of the PhantomJS stand-in (see phantomjs beside it): writes a blank PNG of the width and
 * height that the base64 ImageRenderParams JSON asks for, to its outfile.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BlankPng {
    private static String field(String json, String name, String valuePattern) {
        Matcher matcher = Pattern.compile("\"" + name + "\":" + valuePattern).matcher(json);
        if (!matcher.find()) {
            throw new IllegalArgumentException("no " + name + " in " + json);
        }
        return matcher.group(1);
    }

    public static void main(String[] args) throws Exception {
        String json = new String(Base64.getDecoder().decode(args[0]), StandardCharsets.UTF_8);
        int width = Integer.parseInt(field(json, "width", "(\\d+)"));
        int height = Integer.parseInt(field(json, "height", "(\\d+)"));
        String outfile = field(json, "outfile", "\"((?:[^\"\\\\]|\\\\.)*)\"").replace("\\\\", "\\");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ImageIO.write(image, "png", new File(outfile));
    }
}
