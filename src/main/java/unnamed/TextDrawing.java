/*
 * Draws one line of text within a width: text that fits is aligned, and text that is too wide is
 * cut according to a truncation mode. drawText measures the range once and passes the width to the
 * helpers. The helpers use breakTextRange to count the characters that fit from the start (true)
 * or from the end (false).
 */
package unnamed;

public final class TextDrawing
{
    private TextDrawing()
    {
    }
    
    private static void drawAligned(String str, int pos, int len, int x, int y,
            int maxWidth, int textWidth, Canvas2 g, int align)
    {
        switch (align) {
        case 1:
            // Align 1 pushes the text to the right edge and 2 centres it: with maxWidth 100 and
            // text 60 wide, x moves by 40 or 20. Other values keep x.
            x += maxWidth - textWidth;
            break;
        case 2:
            x += (maxWidth - textWidth) / 2;
            break;
        default:
            // no offset
            break;
        }
        
        g.drawTextAligned(str, pos, len, x, y, 0);
    }
    
    private static void drawTruncatedStart(String str, int pos, int len, int x, int y,
            int maxWidth, int textWidth, Canvas2 g, Font font)
    {
        String ellipsis = "...";
        int ellipsisWidth = font.measureWidth(ellipsis);
        // Room for the ellipsis is reserved first; the kept characters are the last of the range,
        // and nothing is drawn when none fit.
        int visibleLen = font.breakTextRange(str, pos, len, false, maxWidth - ellipsisWidth);
        
        if (visibleLen != 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(ellipsis);
            sb.append(str.substring(pos + len - visibleLen, pos + len));
            g.drawText(sb.toString(), x, y, 0);
        }
    }
    
    private static void drawWithMode(String str, int pos, int len, int x, int y,
            int maxWidth, int textWidth, Canvas2 g, Font font, int mode)
    {
        // Modes 0 and 1 draw the fitting prefix with no marker. Mode 2 clips the full text to a
        // box maxWidth wide and one font height tall. Modes 3-5 put the ellipsis at the start, end
        // or middle. Any other mode draws nothing.
        switch (mode) {
        case 0:
        case 1:
            drawFittedPrefix(str, pos, len, x, y, maxWidth, g, font);
            break;
            
        case 2:
            drawClipped(str, pos, len, x, y, maxWidth, g, font);
            break;
            
        case 3:
            drawTruncatedStart(str, pos, len, x, y, maxWidth, textWidth, g, font);
            break;
            
        case 4:
            drawTruncatedEnd(str, pos, len, x, y, maxWidth, textWidth, g, font);
            break;
            
        case 5:
            drawTruncatedMiddle(str, pos, len, x, y, maxWidth, textWidth, g, font);
            break;
            
        default:
            // no-op
            break;
        }
    }
    
    private static void drawFittedPrefix(String str, int pos, int len, int x, int y,
            int maxWidth, Canvas2 g, Font font)
    {
        int visibleLen = font.breakTextRange(str, pos, len, true, maxWidth);
        if (visibleLen > 0) {
            g.drawTextAligned(str, pos, visibleLen, x, y, 0);
        }
    }
    
    public static void drawText(String str, int pos, int len, int x, int y,
            int maxWidth, Canvas2 g, Font font, int truncationMode, int align)
    {
        // An empty range draws nothing and leaves the canvas font unchanged.
        if (len == 0) {
            return;
        }
        
        g.setFont(font);
        int textWidth = font.measureWidthRange(str, pos, len);
        
        if (textWidth <= maxWidth) {
            drawAligned(str, pos, len, x, y, maxWidth, textWidth, g, align);
        } else {
            drawWithMode(str, pos, len, x, y, maxWidth, textWidth, g, font, truncationMode);
        }
    }
    
    public static void drawWholeText(String str, int x, int y, int maxWidth,
            Canvas2 g, Font font, int truncationMode, int align)
    {
        drawText(str, 0, str.length(), x, y, maxWidth, g, font, truncationMode, align);
    }
    
    private static void drawTruncatedEnd(String str, int pos, int len, int x, int y,
            int maxWidth, int textWidth, Canvas2 g, Font font)
    {
        String ellipsis = "...";
        int ellipsisWidth = font.measureWidth(ellipsis);
        int visibleLen = font.breakTextRange(str, pos, len, true, maxWidth - ellipsisWidth);
        
        if (visibleLen != 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(str.substring(pos, pos + visibleLen));
            sb.append(ellipsis);
            g.drawText(sb.toString(), x, y, 0);
        }
    }
    
    private static void drawClipped(String str, int pos, int len, int x, int y,
            int maxWidth, Canvas2 g, Font font)
    {
        g.getPixel(2);
        g.clipRect(x, y, maxWidth, font.getHeight());
        g.drawTextAligned(str, pos, len, x, y, 0);
        g.flush();
    }
    
    private static void drawTruncatedMiddle(String str, int pos, int len, int x, int y,
            int maxWidth, int textWidth, Canvas2 g, Font font)
    {
        // Each side gets half of what remains after the ellipsis: with maxWidth 100 and a 10-wide
        // ellipsis, head and tail may each be 45 wide. Both must hold at least one character or
        // nothing is drawn.
        int halfWidth = (maxWidth - font.measureWidth("...")) / 2;
        int headLen = font.breakTextRange(str, pos, len, true, halfWidth);
        int tailLen = font.breakTextRange(str, pos, len, false, halfWidth);
        
        if (headLen != 0 && tailLen != 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(str.substring(pos, pos + headLen));
            sb.append("...");
            sb.append(str.substring(pos + len - tailLen, pos + len));
            g.drawText(sb.toString(), x, y, 0);
        }
    }
}
