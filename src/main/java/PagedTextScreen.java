import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that shows (possibly long) text 
 */
public class PagedTextScreen extends Canvas implements GameConstants {

	public Pinball pinball;
    public String heading;
    public Font headingFont;
    public String lines[];
    public Font bodyFont;
    public int firstLine;
    public int visibleLines;
    public int headingBackground;
    public int borderColor;
    public int bodyBackground;
    public int accentColor;
    public int arrowSize;
    public int height;
    public int width;
    
    public PagedTextScreen(Pinball pinball, String heading,
                    Font headingFont, int headingBackground,
                    int borderColor, String text,
                    Font bodyFont, int bodyBackground,
                    int accentColor)
    {
        this.pinball = pinball;
        this.width = getWidth();
        this.height = getHeight();
        this.heading = heading;
        this.headingFont = headingFont;
        this.bodyFont = bodyFont;
        wrapText(text);
        this.headingBackground = headingBackground;
        this.borderColor = borderColor;
        this.bodyBackground = bodyBackground;
        this.accentColor = accentColor;
        addCommand(okCommand);
        // Rows that fit below the heading font.
        visibleLines = (height - headingFont.getHeight()) / bodyFont.getHeight();
        firstLine = 0;
        arrowSize = headingFont.getHeight() / 2;
    }

    /**
     * Breaks each line at the last space before the text exceeds width - 4, or at '\n'. The break
     * character is dropped and the next line starts after it. A word wider than a line is cut where
     * it exceeds the width, losing no character. Empty text gives no lines.
     */
    public final void wrapText(String text)
    {
        Vector vector = new Vector();
        int i = text.length();
        int paraStart = 0;
        int lineEnd = 0;
        for(int j = 0; j < i; j = lineEnd + 1)
        {
            int lineWidth = 0;
            int l = j;
            while(true)
            {
                if(l == i)
                {
                    lineEnd = l;
                    break;
                }
                char ch = text.charAt(l);
                lineWidth += bodyFont.charWidth(ch);
                if(ch == ' ')
                    lineEnd = l;
                else
                {
                    if(ch == '\n')
                    {
                        lineEnd = l;
                        break;
                    }
                    if(lineWidth > width - 4)
                    {
                        // A word wider than the line, with no space before it, is cut before this
                        // character, which starts the next line (a character wider alone stays).
                        if(lineEnd < j)
                            lineEnd = l > j ? l : l + 1;
                        break;
                    }
                }
                l++;
            }

            String paraLine = text.substring(j, lineEnd);
            vector.addElement(paraLine);
            if(lineEnd < i && text.charAt(lineEnd) > ' ')
                lineEnd--;
        }

        lines = new String[vector.size()];
        for(int k = 0; k < lines.length; k++)
            lines[k] = (String)vector.elementAt(k);

    }

    public final void paint(Graphics g)
    {
        int yOffset = 0;
        int halfWidth = width / 2;
        if(heading != null)
        {
            yOffset = headingFont.getHeight() + 1;
            g.setColor(headingBackground);
            g.fillRect(0, 0, width, yOffset);
            g.setColor(borderColor);
            g.drawRect(0, 0, width - 1, yOffset);
            g.setFont(headingFont);
            g.drawString(heading, halfWidth, 3, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(bodyBackground);
        g.fillRect(0, yOffset, width, height - yOffset);
        g.setColor(accentColor);
        g.drawRect(0, yOffset, width - 1, (height - yOffset) - 1);
        g.setFont(bodyFont);
        yOffset += 2;
        // Each row reads lines[firstLine + i], so firstLine must stay within 0..lines.length -
        // visibleLines (0 for text shorter than the screen), as keyPressed keeps it, and the rows
        // end at the last line.
        for(int i = 0; i < visibleLines && firstLine + i < lines.length; i++)
        {
            g.drawString(lines[firstLine + i], halfWidth, yOffset, Graphics.TOP | Graphics.HCENTER);
            yOffset += bodyFont.getHeight();
        }

        g.setColor(borderColor);
        if(firstLine + visibleLines < lines.length)
        {
            // Down arrow at the top right when more lines follow, drawn as horizontal strokes that
            // narrow by 2 px per row.
            for(int j = 0; j < arrowSize; j++)
                g.drawRect((width - 3 - arrowSize) + j, 3 + j, arrowSize - 2 * j, 0);

        }

        if(firstLine > 0)
        {
            // Up arrow, 8 px further left, narrowing upward from the heading's lower edge.
            for(int k = 0; k < arrowSize; k++)
                g.drawRect((width - 11 - arrowSize) + k, (headingFont.getHeight() - 3) - k, arrowSize - 2 * k, 0);

        }
    }

    public final void keyRepeated(int keyCode)
    {
        // Holding a key keeps scrolling.
        keyPressed(keyCode);
    }

    public final void keyPressed(int keyCode)
    {
        if(pinball.handleKey(keyCode))
            return;
        // Compares against the key code the device maps to the UP game action.
        if(keyCode == getKeyCode(UP))
        {
            firstLine--;
            if(firstLine <= 0)
                firstLine = 0;
            repaint();
        } else
        if(keyCode == getKeyCode(DOWN))
        {
            firstLine++;
            if(firstLine + visibleLines >= lines.length)
                firstLine = Math.max(0, lines.length - visibleLines);
            repaint();
        }
    }

    public final void hideNotify()
    {
        pinball.stopSoundIfCurrent(this);
    }
}
