/*
 * A single static routine that lays text out line by line with the Graphics object's current font.
 * Each line grows one character at a time until it no longer fits or a newline follows.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * 按 209 像素宽度及换行符自动换行绘制文本，返回绘制的行数
 */
public final class TextRenderer {
    /**
     * Lines start at (x, y), each FontHeight + 2 pixels below the last, anchored TOP|LEFT.
     */
    public static int drawWrappedText(Graphics g, int xcenter, int x, int y, int lineSpace1,
            char xlen, String str) {
        int screenWidth = 209;
        int linesdrawed = 0;
        Font f = g.getFont();
        int FontHeight = f.getHeight();
        int dis_x = x;
        int dis_y = y;
        int pos = 0;
        int len = str.length();
        int next = 0;
        boolean newline = false;
        while (pos < len) {
            next = 0;

            // A '\n' at the start of a line is skipped without drawing, so "a\n\nb" draws two
            // lines with no blank line between them.
            if (str.charAt(pos) == '\n') {// 换行符
                pos = pos + 1;
                continue;
            }

            for (int i = 1; pos + i <= len; i++) {
                next++;

                if (pos + i < len) {
                    if (str.charAt(pos + i) == '\n') {
                        newline = true;
                        break;
                    }
                }

                // 实现自动换行的测试.
                if (screenWidth < f.substringWidth(str, pos, i)) {
                    next--;
                    break;
                }
            }

            g.drawSubstring(str, pos, next, dis_x, dis_y, Graphics.TOP | Graphics.LEFT);
            dis_y += FontHeight + 2;
            linesdrawed++;// 统计一幅字符到底占了多少行

            pos += next;

            // Skips the '\n' that ended this line.
            if (newline) {// 处理换行符
                pos++;
                newline = false;
            }
        }

        return linesdrawed;
    }
}
