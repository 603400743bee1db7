/*
 * Scrolls a list of text lines under a title on its own thread until the last line has passed or
 * OK stops it, then reports OK back to the Pinball MIDlet. Up and down keys change the scroll
 * speed while held, and hiding the screen pauses scrolling.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollTextScreen extends Canvas
    implements Runnable, GameConstants
{
    public final void run()
    {
        // Total text height in pixels; at the default 1 pixel per 200 ms, 20 lines of 10 pixels
        // take about 40 seconds.
        int i = lines.length * lineFont.getHeight();
        stopRequested = false;
        scrollY = 0;
        scrollSpeed = 0;
        while(scrollY < i && !stopRequested)
        {
            try
            {
                Thread.sleep(200L);
            }
            catch(Exception exception) { }
            if(hidden)
                continue;
            // Holding up makes the step -3 and holding down makes it 5; scrolling back stops at 0.
            scrollY += 1 + scrollSpeed;
            if(scrollY < 0)
                scrollY = 0;
            repaint();
        }
        scrollY = 0;
        // Sending OK makes Pinball return to the menu, both when the text ends and when
        // stopRequested cut it short.
        pinball.commandAction(okCommand, this);
    }

    public final void paint(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        int i = getWidth() / 2;
        int j = headingFont.getHeight();
        int k = getHeight() - 2;
        g.setColor(0x433013);
        g.fillRect(0, 0, getWidth(), j);
        g.setColor(0);
        g.drawRect(0, j, getWidth(), 1);
        g.setColor(0x433013);
        g.drawRect(0, k, getWidth(), 1);
        g.setFont(headingFont);
        g.setColor(0xc10e12);
        g.drawString(title, i, 1, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, j + 2, getWidth(), (k - j) + -2);
        g.setFont(lineFont);
        g.setColor(0x433013);
        int l = scrollY / lineFont.getHeight();
        int i1 = j - (scrollY - l * lineFont.getHeight());
        for(int j1 = l; j1 < lines.length && i1 < getHeight(); j1++)
        {
            g.drawString(lines[j1], i, i1, Graphics.TOP | Graphics.HCENTER);
            i1 += lineFont.getHeight();
        }

        g.setClip(0, 0, getWidth(), getHeight());
    }

    public final void keyPressed(int i)
    {
        if(pinball.handleKey(i))
            return;
        int j = 0;
        try
        {
            // getGameAction throws for invalid codes, which count as no action.
            j = getGameAction(i);
        }
        catch(IllegalArgumentException illegalargumentexception) { }
        switch(j)
        {
        case UP:
            scrollSpeed = -4;
            break;

        case DOWN:
            scrollSpeed = 4;
            break;
        }
    }

    public final void keyReleased(int i)
    {
        int j = 0;
        try
        {
        j = getGameAction(i);
        }
        catch(IllegalArgumentException illegalargumentexception) { }
        // Releasing either direction key returns to the default speed.
        switch(j)
        {
        case UP:
        case DOWN:
            scrollSpeed = 0;
            break;
        }
    }

    public final void hideNotify()
    {
        hidden = true;
        pinball.stopSoundIfCurrent(this);
    }

    public final void showNotify()
    {
        hidden = false;
        // Speed is cleared on return so that a key released while hidden cannot leave the text
        // scrolling.
        scrollSpeed = 0;
    }

    public Font headingFont;
    public Font lineFont;
    public int scrollY;
    public int scrollSpeed;
    public String lines[];
    public String title;
    public Pinball pinball;
    public boolean stopRequested;
    public boolean hidden;

    public ScrollTextScreen(Pinball pinball, String title, String lines[])
    {
        headingFont = GameConstants.titleFont;
        lineFont = GameConstants.tinyFont;
        this.title = title;
        this.lines = lines;
        this.pinball = pinball;
        addCommand(okCommand);
    }
}
